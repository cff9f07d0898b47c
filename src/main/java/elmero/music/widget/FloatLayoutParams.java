/*
 * Builds overlay window parameters with the given flags and format, using TYPE_TOAST from API 19
 * up and TYPE_SYSTEM_ALERT below that.
 */
package elmero.music.widget;

import android.os.Build;
import android.view.WindowManager;

public class FloatLayoutParams {
	public static WindowManager.LayoutParams getFloatLayoutParams(
			int flags, int format) {
		
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.TYPE_TOAST,
				flags, format);
	    
	    int api = Integer.parseInt(Build.VERSION.SDK);
	    if (api < 19) {
	    	params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	    }
	    return params;
	}
}
