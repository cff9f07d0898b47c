package app.auth;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

/**
 * The worker behind SsoService: it takes request bundles and answers each through its callback.
 */
public interface SsoTask {
    void init(Context context);

    void stopRunning();

    void submit(Bundle command, IPCCallback callback);
}
