package elmero.util;

public class StorageSelector {
}
