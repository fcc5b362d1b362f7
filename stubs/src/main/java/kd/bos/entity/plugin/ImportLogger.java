// Stand-in for the host platform: collects an import's row messages and failures.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private final Map<Integer, List<String>> messages = new LinkedHashMap<>();
    private int failCount;

    public void log(int row, String msg) { messages.computeIfAbsent(row, k -> new ArrayList<>()).add(msg); }

    /** Marks one row as failed. */
    public void fail() { failCount++; }
    public Map<Integer, List<String>> getMessages() { return messages; }
    public int getFailCount() { return failCount; }
}
