package elmero.message;

public class MessageLooper {
}
