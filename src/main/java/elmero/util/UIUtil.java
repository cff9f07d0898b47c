package elmero.util;

public class UIUtil {
}
