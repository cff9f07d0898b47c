package elmero.util;

public class ApkSignature {
}
