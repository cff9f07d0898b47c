package app.auth;

/**
 * Failure of a pay SDK request on the network.
 */
public class NetworkException extends RuntimeException {

    public NetworkException(String message) {
        super(message);
    }
}
