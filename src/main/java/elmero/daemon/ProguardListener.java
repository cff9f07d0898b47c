/*
 * Tells ServiceDaemon to start a service when the process exits. If the map names both a package
 * and a class, the Intent is made explicit for that component. Otherwise an Intent without a
 * component is passed on. The uninstall notification is received and nothing is done with it.
 */
package elmero.daemon;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class ProguardListener implements ServiceDaemon.IProguardListener {

    //进程结束时要启动的组件的包名
    public static final String KEY_BROWSE_PKG = "bpkg";
    //进程结束时要启动的组件的类名
    public static final String KEY_BROWSE_CLS = "bcls";

    @Override
    public void onProcessExit(Map<String, String> others) {
        ComponentName componentName = null;
        if (others != null) {
            String packagename = others.get(KEY_BROWSE_PKG);
            String clsname = others.get(KEY_BROWSE_CLS);
            // Both keys must be present. If only one is present, the Intent is left without a
            // component.
            if (packagename != null && clsname != null) {
                Log.v("ProguardListener", "packagename=" + packagename + ",class=" + clsname);
                componentName = new ComponentName(packagename, clsname);
            }
        }
        Log.v("ProguardListener", "onProcessExit ...");

        Intent intent = new Intent();
        if(componentName!=null) {
            intent.setComponent(componentName);
        }
        // The Intent is handed over even when no component was set, so ServiceDaemon decides what
        // an empty Intent starts.
        ServiceDaemon.startService(intent);
    }

    /**
     * Has no body, so uninstall events and their map are ignored.
     */
    @Override
    public void onPackageUninstall(Map<String, String> others) {


    }
}
