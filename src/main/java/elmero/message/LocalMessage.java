package elmero.message;

/** A message of a {@link MessageHandler}: what, two ints and an object. */
public class LocalMessage {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    MessageHandler target;

    public LocalMessage() {
    }

    public void setTarget(MessageHandler target) {
        this.target = target;
    }

    public MessageHandler getTarget() {
        return target;
    }

    /** Queues the message on its handler's looper. */
    public void sendToTarget() {
        if (target == null) {
            throw new IllegalStateException("message has no target");
        }
        target.sendMessage(this);
    }
}
