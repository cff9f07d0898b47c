package elmero.uiframe.util;

public class CmccUtil {
}
