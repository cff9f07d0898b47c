package elmero.uiframe.util;

public class ASViewGroupUtil {
}
