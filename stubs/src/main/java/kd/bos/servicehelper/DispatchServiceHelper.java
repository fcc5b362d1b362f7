// Stand-in for the host platform: calls a service registered with the host by app, service and method.
package kd.bos.servicehelper;

import java.util.function.Function;

import kd.bos.host.Host;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Function<Object[], Object> impl = Host.service(app, service, method);
        if (impl == null) {
            throw new IllegalStateException("No service " + app + "/" + service + "/" + method);
        }
        return impl.apply(args);
    }
}
