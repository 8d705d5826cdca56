/*
 * Stand-in for the host platform's TXHandle: a transaction on the one H2 database. A handle opened
 * while another is active joins it; close rolls back what was not committed or was marked.
 * Leaves out real nesting of requiresNew, timeouts and the in-memory ORM store, which is not
 * transactional.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.exception.KDException;

public class TXHandle {

    private static int depth;

    private static boolean rollbackOnly;

    private final boolean outer;

    private boolean committed;

    TXHandle() {
        outer = depth++ == 0;
        if (outer) {
            run(() -> DB.getConnection().setAutoCommit(false));
        }
    }

    public void commit() {
        committed = true;
        if (outer && !rollbackOnly) {
            run(() -> DB.getConnection().commit());
        }
    }

    public void markRollback() {
        rollbackOnly = true;
    }

    public void close() {
        rollbackOnly |= !committed;
        if (--depth == 0) {
            Connection connection = DB.getConnection();
            run(() -> {
                if (rollbackOnly) {
                    connection.rollback();
                }
                connection.setAutoCommit(true);
            });
            rollbackOnly = false;
        }
    }

    private interface SqlStep {
        void run() throws SQLException;
    }

    private static void run(SqlStep step) {
        try {
            step.run();
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
