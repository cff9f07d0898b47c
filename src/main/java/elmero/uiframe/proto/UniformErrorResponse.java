package elmero.uiframe.proto;

import elmero.proguard.IProguard;

/**
 * The error fields every response of the server may carry. A reader that meets a non-zero
 * errorCode stops with a UniformErrorException (see JsonUniformErrorObjectReader).
 */
public class UniformErrorResponse implements IProguard.ProtectMembers {
    /** The code the server gives when the user's token is no longer valid. */
    public static final int ERROR_TOKEN_EXPIRED = 401;

    public int errorCode;
    public String errorMessage;

    public boolean checkTokenIfExpired() {
        return errorCode == ERROR_TOKEN_EXPIRED;
    }
}
