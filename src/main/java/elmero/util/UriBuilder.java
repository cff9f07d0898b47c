package elmero.util;

public class UriBuilder {
}
