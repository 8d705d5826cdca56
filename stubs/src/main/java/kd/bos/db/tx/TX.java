/*
 * Stand-in for the host platform's TX: opens a transaction handle on the one H2 database. Both
 * kinds join a transaction that is already active.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
