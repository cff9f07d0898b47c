package elmero.uiframe.util;

public class LaunchUtil {
}
