/*
 * Applies device- and version-specific workarounds that push an HTTP proxy into WebView, mostly by
 * reflecting on hidden framework classes and fields, and adjusts display density for WebView on
 * KitKat and later. Each nested class pairs a detection method with a fixWebViewProxyBug method,
 * and callers pick which fix applies. Static state is shared across calls: the cached default
 * browser package, and Android44Later.cachedDensity, which only needReduceDensityForWebView fills.
 * That method must therefore run before reduceDensityIfNeed or restoreDensity, because with a
 * density of 0 neither of them changes anything.
 */
package elmero.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;

public final class BugfixUtil {
	private static String logTag = "BugfixUtil";
	private static String defaultBrowserPackage = null;
	private static String[] proxyBugModels = new String[] { "L550", "lephone T6",
			"Lenovo A3900", "HL-6380T", "HL-6370T", "Coolpad 8021D",
			"Coolpad 8702D", "CP8702D", "Lenovo A768t", "Haipai Noble D3",
			"SM-G5308W", "Lenovo Z2t", "HUAWEI G621-TL00" };

	/**
	 * Exact, case-sensitive match against the list; an empty model or empty list entries never
	 * match. Its only caller is reduceDensityIfNeed, which skips the density cut for listed
	 * models.
	 */
	static boolean isProxyBugModel(String model, String[] proxyBugModels) {
		if (!TextUtils.isEmpty(model)) {
			for (String notLoadFontModel : proxyBugModels) {
				if (!TextUtils.isEmpty(notLoadFontModel)
						&& model.equals(notLoadFontModel)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Takes the package of the first activity that resolves for MAIN plus the browser category and
	 * falls back to "com.android.browser". The result, fallback included, is cached for the life
	 * of the process, so context matters only on the first call.
	 */
	static String getDefaultBrowserPackage(Context context) {
		if (defaultBrowserPackage == null) {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_BROWSER);
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

			if (list != null) {
				for (ResolveInfo r : list) {
					if (r.activityInfo != null) {
						defaultBrowserPackage = r.activityInfo.packageName;
						break;
					}
				}
			}

			if (defaultBrowserPackage == null) {
				defaultBrowserPackage = "com.android.browser";
			}
		}

		return defaultBrowserPackage;
	}

	/**
	 * Makes the field accessible only for the read and then restores the earlier flag. Any failure
	 * during get, such as a null target for an instance field, is printed and yields null, so the
	 * callers' chains pass null to the next hop.
	 */
	private static Object getFieldValue(Field f, Object target)
			throws IllegalArgumentException, IllegalAccessException {
		Object value = null;
		boolean accessible = f.isAccessible();
		f.setAccessible(true);
		try {
			value = f.get(target);
		} catch (Exception e) {
			System.out.println("exception = " + e);
		}
		f.setAccessible(accessible);
		return value;
	}

	public static class SamsungI9308 {
		public static boolean isSamSungI9308() {
			String brand = Build.BRAND;
			String model = Build.MODEL;
			AspLog.i(logTag, "Build.BRAND = " + brand + " & Build.MODEL = "
					+ model);
			boolean result = false;
			 // True only for a "samsung" brand (any case) from Ice Cream Sandwich on, and only
			 // when ReflectHelper.methodSupported returns true for
			 // JWebCoreJavaBridge.updateProxy(ProxyProperties). If ProxyProperties is absent, the
			 // result is logged and false.
			 if (brand.equalsIgnoreCase("samsung") && AndroidVersion.getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				 try {
					 if(ReflectHelper.methodSupported("android.webkit.JWebCoreJavaBridge", "updateProxy",
							 new Class[]{Class.forName("android.net.ProxyProperties")})){// 通过反射判断是否有Bug
						 result = true;
					 }
				} catch (ClassNotFoundException e) {
					AspLog.e(logTag, Log.getStackTraceString(e));
				}
			 }
			AspLog.d(logTag, "isSamSungI9308 result = " + result);
			return result;
		}

		@SuppressWarnings("unchecked")
		public static void fixWebViewProxyBug(Context context,
				WebView webView, HttpHost proxy) {
			try {
				AspLog.d(logTag, "SamsungV4Later ensureWebViewProxy: " + proxy);

				// Walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then
				// BrowserFrame.sJavaBridge, and calls updateProxy on the bridge with new
				// ProxyProperties(host, port, null). Any failure along the way, a null proxy
				// included, is caught and only logged.
				Class jwebcoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
				Method updateProxyMethod = jwebcoreJavaBridgeClass.getDeclaredMethod("updateProxy",
								Class.forName("android.net.ProxyProperties"));

				Field mProviderField = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
				Object mWebViewCore = getFieldValue(mProviderField, webView);

				Object mBrowserFrameField = getFieldValue(
						Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame"),
								mWebViewCore);

				updateProxyMethod.invoke(
						getFieldValue(Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge"),
								mBrowserFrameField),
						Class.forName("android.net.ProxyProperties").getConstructor(
								new Class[] {String.class,int.class,String.class }).newInstance(
										new Object[]{proxy.getHostName(),proxy.getPort(),null }));

			} catch (Exception e) {
				AspLog.e(logTag, "SamsungI9308.fixWebViewProxyBug fail,reason="
						+ e);
			}
		}

	}

	public static class SamsungMultApn {
		public static boolean isMultApnModel() {
			return NetworkManager.isSamsungMulApn() && Build.BRAND.equals("samsung");
		}

		public static void fixWebViewProxyBug(Context context, Object mSendQueue) {
			// If the queue's mContext belongs to a package other than the default browser, it is
			// replaced with a package context of that browser; a null mContext counts as a
			// mismatch. The apn property at the end is set even when creating that context fails.
			Context sendQueueContext = (Context) ReflectHelper.getDeclaredFieldValue(mSendQueue,"mContext");
			String packagename = "";
			if (sendQueueContext!=null) {
				packagename = sendQueueContext.getPackageName();
			}
			AspLog.i(logTag, "SamsungMultApn fixWebViewProxyBug packagename="+packagename) ;
			if (!packagename.equals(getDefaultBrowserPackage(context))) {
				try {
					ReflectHelper.setDeclaredFieldValue(mSendQueue,"mContext", context.createPackageContext(getDefaultBrowserPackage(context), 0));
				} catch (PackageManager.NameNotFoundException e) {
					AspLog.w(logTag, "ensureProxyConfig sendQueue.Context=fail!");
					e.printStackTrace();
				}
			}
			System.setProperty("android.com.browser.apn", "cmnet");
		}
	}

	public static class GenericV16Later
	{
		public static boolean isV16Later() {
			return AndroidVersion.getVersion() >= Build.VERSION_CODES.JELLY_BEAN;
		}

		public static void fixWebViewProxyBug(Context context, WebView webView,
				HttpHost proxy) {
			try {
				AspLog.d(logTag, "GenericV16Later ensureWebViewProxy: " + proxy);
				// Same bridge call as the Samsung fix, but with one more hop: the core is reached
				// through WebView.mProvider and then WebViewClassic.mWebViewCore.
				Method updateProxyMethod = Class
						.forName("android.webkit.JWebCoreJavaBridge")
						.getDeclaredMethod(
								"updateProxy",
								new Class[] { Class
										.forName("android.net.ProxyProperties") });

				Field mProviderField = Class.forName("android.webkit.WebView")
						.getDeclaredField("mProvider");
				Object mWebViewProvider = getFieldValue(mProviderField, webView);

				Object mWebViewCore = getFieldValue(Class.forName(
						"android.webkit.WebViewClassic").getDeclaredField(
						"mWebViewCore"), mWebViewProvider);

				Object mBrowserFrameField = getFieldValue(
						Class.forName("android.webkit.WebViewCore")
								.getDeclaredField("mBrowserFrame"),
						mWebViewCore);

				updateProxyMethod.invoke(getFieldValue(Class.forName(
						"android.webkit.BrowserFrame").getDeclaredField(
						"sJavaBridge"), mBrowserFrameField), Class
						.forName("android.net.ProxyProperties")
						.getConstructor(
								new Class[] { String.class, int.class,
										String.class }).newInstance(
								new Object[] { proxy.getHostName(),
										proxy.getPort(), null }));
			} catch (Exception e) {
				AspLog.w(logTag,
						"GenericV16Later.fixWebViewProxyBug fail, reason="
								+ e);
			}
		}
	}

	public static class GenericV4Later
	{
		public static boolean isV4Later() {
			return AndroidVersion.getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		}

		public static void fixWebViewProxyBug(Context context, HttpHost proxy) {
			// The "proxy" extra is added only when proxy is non-null and ReflectHelper.newInstance
			// returns an object, so a null proxy sends the broadcast without it. The intent is
			// handed straight to WebView's static handleProxyBroadcast rather than being
			// broadcast.
			Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

			final String PROXY_PROPERTIES = "android.net.ProxyProperties";
			Class<?>[] proxyParamTypes = new Class[] { String.class,
					int.class, String.class };
			Object proxyProperties = null;
			if (proxy != null) {
				Object[] paramValues = new Object[] { proxy.getHostName(),
						proxy.getPort(), null };
				proxyProperties = ReflectHelper.newInstance(PROXY_PROPERTIES,
						proxyParamTypes, paramValues);
			}

			if (proxyProperties != null) {
				intent.putExtra("proxy", (Parcelable) proxyProperties);
			}
			ReflectHelper.callStaticMethod(WebView.class, "handleProxyBroadcast",
					new Class[] { Intent.class }, new Object[] { intent });
		}
	}

	public static class HtcG6 {
		public static boolean isHtcG6(Object mSendQueue) {
			// Detection depends only on whether reading flag_proxy_configured from the queue gives
			// a non-null value; the fix sets that field to true.
			return null != ReflectHelper.getDeclaredFieldValue(mSendQueue,
					"flag_proxy_configured");
		}

		public static void fixWebViewProxyBug(Context context,
				Object mSendQueue) {
			AspLog.i(logTag, "HtcG6 fixWebViewProxyBug ");
			ReflectHelper.setDeclaredFieldValue(mSendQueue,
					"flag_proxy_configured", Boolean.valueOf(true));
		}
	}

	public static class Android44Later {
		private static float cachedDensity = 0f;

		public static boolean isAndroid44Later() {
			return AndroidVersion.getVersion() >= Build.VERSION_CODES.KITKAT;
		}

		public static void fixWebViewProxyBug(Context context, HttpHost proxy) {
			// A null proxy clears both host properties but leaves any earlier port values in
			// place.
			if (proxy == null) {
				System.setProperty("http.proxyHost", "");

				System.setProperty("https.proxyHost", "");
			} else {
				System.setProperty("http.proxyHost", proxy.getHostName());
				System.setProperty("http.proxyPort", Integer.toString(proxy.getPort()));
				
				System.setProperty("https.proxyHost", proxy.getHostName());
				System.setProperty("https.proxyPort", Integer.toString(proxy.getPort()));
			}

			final Context appContext = context.getApplicationContext();
			// Reads Application.mLoadedApk and then LoadedApk.mReceivers; each value of that map
			// is itself a map whose keys are registered receivers.
			Object mLoadedApk = ReflectHelper.getDeclaredFieldValue(appContext,
					"android.app.Application", "mLoadedApk");
			Object mReceivers = ReflectHelper.getDeclaredFieldValue(mLoadedApk,
					"android.app.LoadedApk", "mReceivers");
			AspLog.i(logTag, "receivers = " + mReceivers);

			@SuppressWarnings("unchecked")
			Collection<Object> receivers = (Collection<Object>) ReflectHelper
					.callMethod(mReceivers, "values", null, null);
			if (receivers != null) {
				Iterator<Object> it = receivers.iterator();
				while (it.hasNext()) {
					Object lr = it.next();
					@SuppressWarnings("unchecked")
					Set<Object> recs = (Set<Object>) ReflectHelper.callMethod(
							lr, "keySet", null, null);
					for (Object rec : recs) {
						// Only receivers whose class name contains "ProxyChangeListener$" get
						// onReceive with a PROXY_CHANGE intent, called directly with the
						// application context. With a null proxy the "proxy" extra is put as null.
						if (rec.getClass().getName()
								.contains("ProxyChangeListener$")) {
							Intent intent = new Intent(
									"android.intent.action.PROXY_CHANGE");
							Object proxyProperties = null;

							final String PROXY_PROPERTIES = "android.net.ProxyProperties";
							if (proxy != null) {
								Class<?>[] proxyParamTypes = new Class[] {
										String.class,
										int.class,
										String.class };
								Object[] paramValues = new Object[] {
										proxy.getHostName(), proxy.getPort(),
										null };
								proxyProperties = ReflectHelper.newInstance(
										PROXY_PROPERTIES, proxyParamTypes,
										paramValues);
							}
							intent.putExtra("proxy",
									(Parcelable) proxyProperties);
							Class<?>[] paramClazzs = new Class[2];
							paramClazzs[0] = Context.class;
							paramClazzs[1] = Intent.class;
							Object[] paramObjs = new Object[2];
							paramObjs[0] = appContext;
							paramObjs[1] = intent;
							ReflectHelper.callMethod(rec, "onReceive",
									paramClazzs, paramObjs);
							AspLog.i(logTag, "fixWebViewProxyBug proxy="
									+ System.getProperty("http.proxyHost") + ","
									+ System.getProperty("http.proxyPort"));
						}
					}
				}
			}
		}

		/**
		 * On the first call on KitKat or later, caches the default density from
		 * DisplayMetrics.setToDefaults. Returns true only when that density is above 1.0, so 2.0
		 * gives true and 1.0 gives false.
		 */
		public static boolean needReduceDensityForWebView() {
			if (isAndroid44Later()) {
				if (cachedDensity == 0) {
					DisplayMetrics resources = new DisplayMetrics();
					resources.setToDefaults();
					cachedDensity = resources.density;
				}

				if (cachedDensity > 1.00f) {
					return true;
				}
			}
			return false;
		}

		public static void reduceDensityIfNeed(Context context) {
			if (isAndroid44Later()) {
				try {
					// Turns the release string into one number by keeping the first dot and
					// removing the rest: "4.4.2" becomes 4.42 and goes on, while "4.4.4" becomes
					// 4.44 and "5.0" stays 5.0, and both return. A release that fails to parse
					// also returns without change.
					String release = android.os.Build.VERSION.RELEASE;
					int dotIdx = release.indexOf(".");
					if(dotIdx > 0){
						String release1 = release.substring(0, dotIdx+ 1);
						String release2 = release.substring(dotIdx).replace(".", "");
						release= release1 + release2;
						double xrelease = Double.parseDouble(release);
						if (xrelease > 4.43) {
							AspLog.e(logTag, "release=" + android.os.Build.VERSION.RELEASE);
							return;
						}
					} else {
						if (Double.parseDouble(release) > 4.43) {
							return;
						}
					}
				} catch (Exception e) {
					return;
				}
				// Changes the application's shared DisplayMetrics in place. A cached density
				// between 1 and 3 is cut by 0.5 (2.0 becomes 1.5) unless the model is listed, in
				// which case only scaledDensity is set to the current density; a density of 3 or
				// more is cut by 1 (3.0 becomes 2.0).
				DisplayMetrics resources = context.getApplicationContext().getResources().getDisplayMetrics();
				if (cachedDensity > 1 && cachedDensity < 3) {
					String model = Build.MODEL;
					AspLog.e(logTag + "==model========", model);

					if (!isProxyBugModel(model, proxyBugModels)) {
						AspLog.e(logTag + "====gDpiDensity", "=====" + cachedDensity);
						resources.density = cachedDensity - 0.5f;
					}
					resources.scaledDensity = resources.density;
					AspLog.e(logTag + "====density", "=====" + resources.density);
				} else if (cachedDensity >= 3) {
					resources.density = cachedDensity - 1f;
					AspLog.e(logTag + "====density3.0f", "=====" + resources.density);
					resources.scaledDensity = resources.density;
				}
			}
		}

		/**
		 * 恢复原来的dpi
		 */
		public static void restoreDensity(Context context) {
			if (isAndroid44Later()) {
				DisplayMetrics resources = context.getApplicationContext().getResources().getDisplayMetrics();
				// Acts only when the density was lowered below the cached value. setToDefaults
				// also resets the pixel sizes, so width and height are saved and put back.
				if (resources.density < cachedDensity) {					
					int width = resources.widthPixels;
					int height = resources.heightPixels;
					resources.setToDefaults();
					resources.heightPixels = height;
					resources.widthPixels = width;
				}	
			}
		}
	}
}
