package elmero.util;

public class UriUtil {
}
