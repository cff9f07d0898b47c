package elmero.util;

public class ReflectHelper {
}
