/*
 * Stand-in for the host platform's RequestContext: the signed-in user that the host sets. Leaves
 * out tenant, account, organisation, language and the per-thread contexts.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /**
     * Host side: signs a user in.
     */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
