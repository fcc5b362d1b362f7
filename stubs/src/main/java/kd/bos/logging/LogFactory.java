// Stand-in for the host platform: hands out loggers that write to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) { return new Log(cls.getSimpleName()); }
}
