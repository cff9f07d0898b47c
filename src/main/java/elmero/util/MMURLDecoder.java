package elmero.util;

public class MMURLDecoder {
}
