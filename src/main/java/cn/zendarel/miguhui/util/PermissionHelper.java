/*
 * Checks whether this app's package is allowed certain app-op operations by calling AppOpsManager
 * methods through reflection, so they are looked up at run time. isNotificationEnabled reads the
 * notification op code from a field and checks it for the app's own uid. checkOp and
 * isFloatWindowOpAllowed check a given op code for the calling uid. Every path returns true only
 * when the returned mode is zero, the allowed mode, and any reflection or invocation failure gives
 * false.
 */
package cn.zendarel.miguhui.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionHelper {
    
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Pre-KitKat fallback for checkOp. It checks op 24 for the calling uid and this package, and
     * returns false when the service is missing or any reflective step throws.
     */
    private static boolean getAppOps(Context context) {
        boolean isAllowed = false;
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager != null) {
                Method method = manager.getClass().getMethod("checkOp", int.class, int.class, String.class);
                if (method != null) {
                    int op = 24,
                    uid = Binder.getCallingUid();
                    String packagename = context.getPackageName();
                    int mode = (Integer) method.invoke(manager, op, uid, packagename);
                    // Only mode 0 counts as allowed; every other mode returns false.
                    isAllowed = (0 == mode);
                }
            }

        } catch (Exception e) {

        }
        return isAllowed;
    }
    
    /**
     * Takes the uid from ApplicationInfo rather than from Binder, so the answer is about this
     * app's own package whoever is calling.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        
        boolean canPost;
        
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            // The op code is read from a field, not hard-coded; if the field or method is missing,
            // the catch returns false.
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            
            // The field is static, so Field.get ignores the object passed to it.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            canPost = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0;
            
        } catch (Exception e) {
            e.printStackTrace();
            canPost = false;
        }
        
        return canPost;
    }

    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;

        // Passes the fixed op 24 to checkOp.
        return checkOp(context, 24);
    }

    public static boolean checkOp(Context context, int op) {
        // On KitKat and later it calls the declared checkOp on the AppOpsManager with the calling
        // uid and package; earlier releases use getAppOps instead. A reflection failure is logged
        // and falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = manager.getClass().getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                if (method != null) {
                    int property = ((Integer) method.invoke(manager, new Object[]{op, Integer.valueOf(Binder.getCallingUid()), context.getPackageName()}))
                            .intValue();
                    // Only MODE_ALLOWED gives true; ignored, errored or default modes give false.
                    return property == AppOpsManager.MODE_ALLOWED;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return getAppOps(context);
        }
        return false;
    }
}
