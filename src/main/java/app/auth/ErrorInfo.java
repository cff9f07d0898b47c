package app.auth;

/**
 * Error code and message, written out by SsoUtils.toXmlRequest for an error callback.
 */
public final class ErrorInfo {
    private final String code;
    private final String message;

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
