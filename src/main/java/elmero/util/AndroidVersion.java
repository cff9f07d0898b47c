package elmero.util;

public class AndroidVersion {
}
