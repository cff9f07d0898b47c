package elmero.util;

public class MMURI {
}
