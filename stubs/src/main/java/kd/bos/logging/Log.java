// Stand-in for the host platform: a logger writing to standard error, with `{}` placeholders.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void warn(String msg) {
        write("WARN", msg);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    /** Fills `{}` with the arguments in turn; a Throwable left over prints its stack trace. */
    private void write(String level, String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        String rest = String.valueOf(msg);
        int used = 0;
        int at;
        while (used < args.length && (at = rest.indexOf("{}")) >= 0) {
            sb.append(rest, 0, at).append(args[used++]);
            rest = rest.substring(at + 2);
        }
        System.err.println("[" + level + "] " + name + ": " + sb.append(rest));
        if (used < args.length && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
