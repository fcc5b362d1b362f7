// Stand-in for the host platform: a consumer of message-queue messages.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object msg, String messageId, boolean resend, MessageAcker acker);
}
