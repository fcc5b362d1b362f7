package kd.fi.er.business.log;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Data logging of the expense bills. The level comes from the setting er.datalog.level (system
 * property, default "info"); at "debug" the forms log where entry rows are deleted from.
 */
public class LogUtils {
    private static final Log log = LogFactory.getLog(LogUtils.class);

    /** The data log level, never null. */
    public static String getDataLogLevel() {
        return System.getProperty("er.datalog.level", "info");
    }

    /** Logs a stack, one frame a line. */
    public static void LogStackTraceStr(StackTraceElement[] stack) {
        log.info("调用堆栈：\n\tat {}", Arrays.stream(stack).map(String::valueOf).collect(Collectors.joining("\n\tat ")));
    }
}
