package app.auth;

import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

/**
 * One queued request of BusinessThread with the callback that gets its answer.
 */
final class Command {
    final Bundle bundle;
    final IPCCallback callback;

    Command(Bundle bundle, IPCCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }
}
