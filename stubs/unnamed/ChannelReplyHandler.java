package unnamed;

/**
 * Stand-in for Flutter's channel reply: receives the Dart side's answer to a message.
 */
public interface ChannelReplyHandler {
    void onReply(Object reply);
}
