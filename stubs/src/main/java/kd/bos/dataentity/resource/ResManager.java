// Stand-in for the host platform: the resource text lookup (returns the given text).
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text, formatted with the arguments only when some are given. */
    public static String loadKDString(String text, String resKey, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
