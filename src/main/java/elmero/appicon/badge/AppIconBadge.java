/*
 * Shows a count on the app's launcher icon by picking one launcher-specific subclass and handing
 * the count to it. On the first call it picks the Xiaomi subclass when the device maker is Xiaomi.
 * Otherwise it resolves the package of the default home activity and tries each registered class
 * in order, keeping the first whose supported-launcher list contains that package, with
 * DefaultBadge as the fallback. The choice is cached in a static field, so later calls skip the
 * lookup. Subclasses build their broadcasts from mContext and getEntryActivityName.
 */
package elmero.appicon.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.Vector;

import elmero.appicon.badge.impl.AdwLauncherBadge;
import elmero.appicon.badge.impl.AnddoesLauncherBadge;
import elmero.appicon.badge.impl.AsusLauncherBadge;
import elmero.appicon.badge.impl.DefaultBadge;
import elmero.appicon.badge.impl.HtcLauncherBadge;
import elmero.appicon.badge.impl.HuaweiLauncherBadge;
import elmero.appicon.badge.impl.LgeLauncherBadge;
import elmero.appicon.badge.impl.SamsungBadge;
import elmero.appicon.badge.impl.SonyBadge;
import elmero.appicon.badge.impl.XiaomiBadge;
import elmero.proguard.IProguard;
import elmero.util.ReflectHelper;

public abstract class AppIconBadge implements IProguard.ProtectConstructs {
	
	/**
	 * Order matters: when two classes list the same home package, the one added first wins. Each
	 * class needs a constructor taking a single Context, since the lookup creates instances
	 * through it.
	 */
	private static final Vector<Class<? extends AppIconBadge>> badgeClasses = new Vector<Class<? extends AppIconBadge>>();
	static {
		badgeClasses.add(XiaomiBadge.class);
		badgeClasses.add(SonyBadge.class);
		badgeClasses.add(SamsungBadge.class);
		badgeClasses.add(AdwLauncherBadge.class);
		badgeClasses.add(AnddoesLauncherBadge.class);
		badgeClasses.add(AsusLauncherBadge.class);
		badgeClasses.add(LgeLauncherBadge.class);
		badgeClasses.add(HtcLauncherBadge.class);
		badgeClasses.add(HuaweiLauncherBadge.class);
	}
	
	
	/**
	 * Set on the first setBadge call and never cleared, so a launcher change later in the same
	 * process is not picked up.
	 */
	private static AppIconBadge currentBadge = null;
	
	public static void setBadge(Context context, int badgecount) {
		if (currentBadge == null) {
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				currentBadge = new XiaomiBadge(context);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// Resolving the HOME intent with MATCH_DEFAULT_ONLY yields the default launcher's
				// activity, whose package is matched against each subclass's list.
				ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				String currentHomePackage = info.activityInfo.packageName;
				for(Class<? extends AppIconBadge> clazz : badgeClasses){
					// A null result from ReflectHelper is skipped and the loop moves on to the
					// next class.
					AppIconBadge badge = (AppIconBadge) ReflectHelper.newInstance(clazz, new Class<?>[]{Context.class}, new Object[]{context});
					if(badge != null){
						List<String> list =  badge.getSupportLaunchers();
						if(list != null && list.contains(currentHomePackage)){
							currentBadge = badge;
							break;
						}
					}
				}
				if(currentBadge == null)
					currentBadge = new DefaultBadge(context);
			}
		}
		if(currentBadge != null)
			currentBadge.setBadge(badgecount);
	}
	
	
	protected final String TAG = this.getClass().getSimpleName();
	protected abstract List<String> getSupportLaunchers();
	protected abstract void setBadge(int badgecount);
	protected Context mContext;
	public AppIconBadge(Context context){
		mContext = context;
	}
	
	/**
	 * Returns the class name of the activity the package manager would start for this app, or an
	 * empty string when the launch intent has no component; subclasses send it next to the package
	 * name.
	 */
	protected String getEntryActivityName() {  
		PackageManager pm = mContext.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(mContext.getPackageName());
		ComponentName comp = intent.getComponent();
		if (comp != null) {
			return comp.getClassName();
		} else {
			return "";
		}  
	}
	
}
