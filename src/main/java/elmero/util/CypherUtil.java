package elmero.util;

public class CypherUtil {
}
