package elmero.util;

public class FileUtil {
}
