package elmero.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.content.Context;
import android.content.res.Resources;

/**
 * Points a library's R class at the app's resources: each static, non-final int field of the
 * nested classes (drawable, layout, string ...) takes the id that the app's resources give to the
 * same type and name. Final fields (an R made for this app) are right already and stay.
 */
public final class ResSDK {
    private static final String TAG = "ResSDK";

    private ResSDK() {
    }

    public static void loadResource(Context context, Class<?> rClass) {
        if (context == null || rClass == null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (Class<?> type : rClass.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            if ("styleable".equals(typeName)) {
                continue;
            }
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() != int.class) {
                    continue;
                }
                int id = res.getIdentifier(f.getName(), typeName, pkg);
                if (id == 0) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.setInt(null, id);
                } catch (Exception e) {
                    AspLog.w(TAG, "loadResource " + typeName + "." + f.getName() + " fail, reason=" + e);
                }
            }
        }
    }
}
