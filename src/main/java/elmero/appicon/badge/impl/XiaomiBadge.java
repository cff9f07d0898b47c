/*
 * Sets the icon count on MIUI launchers. It first writes the count into a MiuiNotification object
 * created by class name through reflection. It then always sends an APPLICATION_MESSAGE_UPDATE
 * broadcast whose component extra is "package/entryActivity". It is also picked directly by
 * manufacturer, without the launcher lookup.
 */
package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;
import elmero.util.ReflectHelper;

public class XiaomiBadge extends AppIconBadge {
	
	public XiaomiBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		// A null result, as on systems without this class, skips the reflective field write below,
		// while the broadcast is still sent.
		Object miuiNotification = ReflectHelper.newInstance("android.app.MiuiNotification");
		// Zero becomes an empty string so the count text is cleared: 0 gives "" and 7 gives "7".
		String count = badgecount == 0 ? "" : badgecount+"";
		
		/* Try the MiuiNotification message count field first */
		boolean handledByMiuiApi = false;
		if (miuiNotification != null) {
			ReflectHelper.setDeclaredFieldValue(miuiNotification, "messageCount", count);
			if(ReflectHelper.getDeclaredFieldValue(miuiNotification, "messageCount") != null)
				handledByMiuiApi = true;
		}

		/* Always send the application message update broadcast, since the MiuiNotification object is not attached to any posted notification */
		{
			Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
			intent.putExtra("android.intent.extra.update_application_component_name",mContext.getPackageName() + "/" + getEntryActivityName());
			intent.putExtra("android.intent.extra.update_application_message_text", count);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.miui.miuihome",
				"com.miui.miuihome2",
				"com.miui.mihome",
				"com.miui.mihome2",
				"com.miui.miuilite",
				"com.miui.home"
				);
	}

}
