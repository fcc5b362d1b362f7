// Stand-in for the host platform: the request context holding the current user.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private String userName;

    public static RequestContext get() { return CURRENT; }

    /** Set by the host before it calls the plug-ins. */
    public void setUser(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() { return String.valueOf(userId); }
    public long getCurrUserId() { return userId; }
    public String getUserName() { return userName; }
}
