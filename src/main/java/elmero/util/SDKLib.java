package elmero.util;

public class SDKLib {
}
