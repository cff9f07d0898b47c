package elmero.util;

public class AspThreadFactory {
}
