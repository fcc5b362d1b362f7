// Stand-in for the host platform: acknowledges messages; the host reads which ids were acked.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;

public class MessageAcker {
    private final List<String> acked = new ArrayList<>();

    public void ack(String messageId) { acked.add(messageId); }
    public List<String> getAcked() { return acked; }
}
