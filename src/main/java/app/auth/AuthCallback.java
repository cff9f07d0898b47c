package app.auth;

import android.os.Bundle;

/**
 * Receives the result bundle of one request to the sign-in server (resultCode and fields).
 */
public interface AuthCallback {
    void onResult(Bundle result);
}
