// Stand-in for the host platform: the result of a service call (here, of an import save).
package kd.bos.entity.api;

public class ApiResult {
    private final boolean success;
    private final Object data;

    public ApiResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() { return success; }
    public Object getData() { return data; }
}
