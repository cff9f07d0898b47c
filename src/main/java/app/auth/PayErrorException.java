package app.auth;

/**
 * A pay reply that fails its checks (code 9104: signature not valid or reply unreadable).
 */
public final class PayErrorException extends RuntimeException {
    public PayErrorException(String code) {
        super(code);
    }
}
