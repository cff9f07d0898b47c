package elmero.util;

public class SystemSettingUtil {
}
