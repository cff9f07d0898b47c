package elmero.message;

public class MessageHandler {
}
