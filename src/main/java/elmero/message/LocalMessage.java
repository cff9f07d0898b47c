package elmero.message;

public class LocalMessage {
}
