package app.auth;

/**
 * A pay reply with an error code; the message is the reply.
 */
public final class PayResponseException extends RuntimeException {
    public PayResponseException(String response) {
        super(response);
    }
}
