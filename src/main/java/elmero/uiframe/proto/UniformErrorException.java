package elmero.uiframe.proto;

/**
 * Carries a code and message for a uniform error. Unchecked, so the reader of a response can
 * raise it from readObject (JsonUniformErrorObjectReader) through every caller up to the parser.
 * The message is not passed to the superclass, so getMessage() returns null. Use
 * getErrorMessage().
 */
public class UniformErrorException extends RuntimeException {

    private int errorCode;
    private String errorMessage;

    public UniformErrorException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Builds a new response on each call, copying code and message.
     */
    public UniformErrorResponse getError() {
        UniformErrorResponse err = new UniformErrorResponse();
        err.errorCode = this.errorCode;
        err.errorMessage = this.errorMessage;
        return err;
    }

    @Override
    public String toString() {
        new StringBuilder().append(errorMessage).append('(').append(errorCode).append(')');
        return super.toString();
    }

}
