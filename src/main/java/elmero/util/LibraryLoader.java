package elmero.util;

public class LibraryLoader {
}
