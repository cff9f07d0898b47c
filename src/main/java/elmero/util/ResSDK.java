package elmero.util;

public class ResSDK {
}
