package elmero.util;

public class SignalHandler {
}
