package elmero.uiframe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the user for runtime permissions on behalf of a caller that is no activity of its own
 * (a web page's upload, say): it shows the system's request and hands the result to the
 * DefaultDeniedPermissionHandler given to grantPermissions, then closes.
 */
public class PermissionsGrantActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_HANDLER_ID = "handlerid";
    private static final int REQUEST_CODE = 1;

    private static final Map<Integer, DefaultDeniedPermissionHandler> sHandlers = new ConcurrentHashMap<Integer, DefaultDeniedPermissionHandler>();
    private static final AtomicInteger sHandlerIds = new AtomicInteger();

    /**
     * Already granted permissions are answered at once; otherwise this activity asks for them.
     */
    public static void grantPermissions(Context context, String[] permissions, DefaultDeniedPermissionHandler handler) {
        if (isAllGranted(context, permissions)) {
            handler.onPermissionsResult(permissions, new String[0]);
            return;
        }
        int id = sHandlerIds.incrementAndGet();
        sHandlers.put(id, handler);
        Intent intent = new Intent(context, PermissionsGrantActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_HANDLER_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isAllGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean containPermission(String[] permissions, String permission) {
        if (permissions != null) {
            for (String p : permissions) {
                if (p.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every permission is denied and the system will no longer ask for it (the user
     * chose "don't ask again"), so only the settings page can grant it.
     */
    public static boolean shouldAllPermissionAutoDenied(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                    || activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(permissions != null ? permissions : new String[0], new String[0]);
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        deliver(granted.toArray(new String[0]), denied.toArray(new String[0]));
    }

    private void deliver(String[] granted, String[] denied) {
        DefaultDeniedPermissionHandler handler = sHandlers.remove(getIntent().getIntExtra(EXTRA_HANDLER_ID, -1));
        if (handler != null) {
            handler.onPermissionsResult(granted, denied);
        }
        finish();
    }
}
