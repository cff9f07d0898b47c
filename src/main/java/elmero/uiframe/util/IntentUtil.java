/*
 * Static helpers that store screen-setup values as extras of an Intent, and in a few cases of a
 * Bundle, and read them back, so the starting code and the started activity agree on keys and
 * defaults. Most setters do nothing when the intent is null. The getters then return null, false,
 * a fixed number or the caller's default. Refer-module lookups fall back from an explicit string
 * extra to a UniComponentInfo parcelable, and their Activity overloads also climb the parent
 * chain. The class also holds broadcast action names and sends the float-window broadcast.
 */
package elmero.uiframe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.uiframe.activity.WapBrowserActivity.AbsWapBrowserDecorator;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.AspLog;

public class IntentUtil extends elmero.loader.util.IntentUtil {
    /**
     * Broadcast action names for download events; FIELD_DIALOG_CHOICE is the int extra key that
     * setDialogChoice and getDialogChoice share.
     */
    public static final String ACTION_SERVICE_DLG_CHOICE = "elmero.download.dialog.choice";
    public static final String FIELD_DIALOG_CHOICE = "choice";
    public static final String ACTION_DOWNLOAD_NOTIFY_ONLY_USING_WIFI_CHANGED = "elmero.download.notifyonlywifichanged";
    public static final String ACTION_DOWNLOAD_ONLY_USING_WIFI_CHANGED = "elmero.download.onlywifichanged";
    public static final String ACTION_TASKCOUNT_CHANGED = "elmero.download.taskcountchanged";

    /**
     * Key of the UniComponentInfo parcelable, read by getUniComponentInfo and used as the fallback
     * source for the refer-module id, description and tag.
     */
    public static final String FIELD_UNI_COMPONENT_INFO = "uni.component.info";

    public static void setIPhoneStyle(Intent intent, boolean iPhoneStyle) {
        if (intent != null) {
            intent.putExtra("iphonestyle", iPhoneStyle);
        }
    }

    public static boolean getIPhoneStyle(Intent intent) {
        return intent != null ? intent.getBooleanExtra("iphonestyle", false) : false;
    }

    public static void setPageInfo(Intent intent, PageInfo pageInfo) {
        if (intent != null) {
            intent.putExtra("pageinfo", pageInfo);
        }
    }

    public static PageInfo getPageInfo(Intent intent) {
        // The cast assumes the extra is a PageInfo; the result is null when the extra is absent.
        return intent != null ? (PageInfo) intent.getParcelableExtra("pageinfo") : null;
    }

    public static void setListViewRecycler(Intent intent, String name) {
        if (intent != null) {
            intent.putExtra("list.recycler", name);
        }
    }

    public static String getListViewRecycler(Intent intent) {
        return intent != null ? intent.getStringExtra("list.recycler") : null;
    }

    public static void setCollectBackgroundIsShowError(Intent intent, boolean isShow){
        if (intent != null) {
            intent.putExtra("collect_is_show_error", isShow);
        }
    }

    public static boolean getCollectBackgroundIsShowError(Intent intent){
        return intent != null ? intent.getBooleanExtra("collect_is_show_error", false) : false;
    }


    /**
     * uri must not be null because toString is called before any check; the String overload then
     * handles a null intent.
     */
    public static void setContentUrl(Intent intent, Uri uri) {
        setContentUrl(intent, uri.toString());
    }

    /**
     * Surrounding whitespace is trimmed, so "  page  " is stored as "page"; a null url is still
     * written, as a null extra, rather than skipped.
     */
    public static void setContentUrl(Intent intent, String url) {
        if (intent != null) {
            intent.putExtra("url", url!=null?url.trim():url);
        }
    }

    public static String getContentUrl(Intent intent) {
        return intent != null ? intent.getStringExtra("url") : null;
    }
    
    /**
     * Trimmed the same way as setContentUrl but under its own key, so the content url and the base
     * url are kept apart.
     */
    public static void setBaseUrl(Intent intent, String url) {
        if (intent != null) {
            intent.putExtra("base.url", url!=null?url.trim():url);
        }
    }
    
    public static String getBaseUrl(Intent intent) {
        return intent != null ? intent.getStringExtra("base.url") : null;
    }

    public static void setContentFactoryClass(Intent intent, String className) {
        if (intent != null) {
            intent.putExtra("confactclass", className);
        }
    }

    public static String getContentFactoryClass(Intent intent) {
        return intent != null ? intent.getStringExtra("confactclass") : null;
    }

    public static void setCalling(Intent intent, String value) {
        if (intent != null) {
            intent.putExtra("calling", value);
        }
    }

    public static String getCalling(Intent intent) {
        return intent != null ? intent.getStringExtra("calling") : null;
    }

    public static void setDialogChoice(Intent intent, int choice) {
        if (intent != null) {
            intent.putExtra(FIELD_DIALOG_CHOICE, choice);
        }
    }

    /**
     * -1 is returned both when the extra is missing and when the intent is null, so callers cannot
     * tell those two cases apart.
     */
    public static int getDialogChoice(Intent intent) {
        return intent != null ? intent.getIntExtra(FIELD_DIALOG_CHOICE, -1) : -1;
    }

    public static void setHardwareAccelerate(Intent intent, boolean hardwareAccelerate) {
        if (intent != null) {
            intent.putExtra("hw.accelerate", hardwareAccelerate);
        }
    }

    public static boolean getHardwareAccelerate(Intent intent) {
        return intent != null ? intent.getBooleanExtra("hw.accelerate", false) : false;
    }

    public static void setTheme(Intent intent, int theme) {
        if (intent != null) {
            intent.putExtra("theme", theme);
        }
    }

    public static int getTheme(Intent intent) {
        return intent != null ? intent.getIntExtra("theme", 0) : 0;
    }

    /**
     * The array is stored as given; getStartAnim returns null when none was set, so readers must
     * check for null before indexing.
     */
    public static void setStartAnim(Intent intent, int[] anims) {
        if (intent != null) {
            intent.putExtra("start.amin", anims);
        }
    }

    public static int[] getStartAnim(Intent intent) {
        return intent != null ? intent.getIntArrayExtra("start.amin") : null;
    }

    public static void setFinishAnim(Intent intent, int[] anims) {
        if (intent != null) {
            intent.putExtra("finish.amin", anims);
        }
    }

    public static int[] getFinishAnim(Intent intent) {
        return intent != null ? intent.getIntArrayExtra("finish.amin") : null;
    }

    private static final String TASKROOT = "as.taskroot";

    public static void setAsTaskRoot(Intent intent, boolean aliasTaskRoot) {
        if (intent != null) {
            intent.putExtra(TASKROOT, aliasTaskRoot);
        }
    }

    public static boolean asTaskRoot(Intent intent) {
        return intent != null ? intent.getBooleanExtra(TASKROOT, false) : false;
    }

    private static final String GO_BACK_FINISH_CHILD = "finish.child";

    public static void setGoBackFinishChild(Intent intent, boolean finish) {
        if (intent != null) {
            intent.putExtra(GO_BACK_FINISH_CHILD, finish);
        }
    }

    public static boolean isGoBackFinishChild(Intent intent) {
        return intent != null ? intent.getBooleanExtra(GO_BACK_FINISH_CHILD, false) : false;
    }

    private static final String FIELD_LAYOUTID = "layoutid";

    public static int getLayoutID(Intent intent) {
        return intent != null ? intent.getIntExtra(FIELD_LAYOUTID, -1) : -1;
    }

    public static void setLayoutID(Intent intent, int layoutid) {
        if (intent != null) {
            intent.putExtra(FIELD_LAYOUTID, layoutid);
        }
    }

    private static final String FIELD_REFER_MODULE_ID = "ref.module.id";
    private static final String FIELD_REFER_MODULE_DESC = "ref.module.desc";
    private static final String FIELD_REFER_MODULE_TAG = "ref.module.tag";

    /**
     * A null moduleId is skipped, so an id set earlier on the same intent stays in place; any
     * non-null value, including an empty string, overwrites it.
     */
    public static void setReferModuleId(Intent intent, String moduleId) {
        if (intent != null && moduleId != null) {
            intent.putExtra(FIELD_REFER_MODULE_ID, moduleId);
        }
    }

    /**
     * Stored as its decimal string, e.g. 1203 becomes "1203", so ids from both overloads are read
     * back by the same String getter.
     */
    public static void setReferModuleId(Intent intent, int moduleId) {
        if (intent != null) {
            intent.putExtra(FIELD_REFER_MODULE_ID, String.valueOf(moduleId));
        }
    }

    /**
     * Walks from the given activity up through getParent and returns the first non-empty id; e.g.
     * a child intent with no id under a parent holding "7" yields "7". If no activity has one, the
     * value from the top-most activity is returned, which may be null or empty.
     */
    public static String getReferModuleId(Activity activity) {
        String v = null;

        while (activity != null) {
            v = getReferModuleId(activity.getIntent());
            if (!TextUtils.isEmpty(v)) {
                break;
            }
            activity = activity.getParent();
            if (activity == null) {
                break;
            }
        }

        return v;
    }

    /**
     * The explicit string extra wins; only when it is null or empty does the lookup fall back to
     * the UniComponentInfo in the extras, whose component id is turned into a string by
     * concatenating it with "".
     */
    public static String getReferModuleId(Intent intent) {
        if (intent != null) {
            String v = intent.getStringExtra(FIELD_REFER_MODULE_ID);
            if (!TextUtils.isEmpty(v))
                return v;
            
            UniComponentInfo uniComponentInfo = getUniComponentInfo(intent.getExtras());
            if (null != uniComponentInfo)
                return uniComponentInfo.getComponentId() + "";
            // Reached only when there is no UniComponentInfo, so this is the null or empty value
            // read from the extra.
            return v;
        }

        return null;
    }

    /**
     * Same parent-chain walk as getReferModuleId(Activity), but each intent is resolved through
     * getReferModuleDesc(Intent).
     */
    public static String getReferModuleDesc(Activity activity) {
        String v = null;

        while (activity != null) {
            v = getReferModuleDesc(activity.getIntent());
            if (!TextUtils.isEmpty(v)) {
                break;
            }
            activity = activity.getParent();
            if (activity == null) {
                break;
            }
        }

        return v;
    }

    /**
     * The explicit description extra wins; otherwise the UniComponentInfo description is returned
     * as is, even when it is null or empty.
     */
    public static String getReferModuleDesc(Intent intent) {
        if (intent != null) {
            String v = intent.getStringExtra(FIELD_REFER_MODULE_DESC);
            if (!TextUtils.isEmpty(v))
                return v;
            
            UniComponentInfo uniComponentInfo = getUniComponentInfo(intent.getExtras());
            if (null != uniComponentInfo)
                return uniComponentInfo.getComponentDesc();
            return v;
        }
        return null;
    }

    /**
     * Same parent-chain walk, resolving the tag of each intent in turn.
     */
    public static String getReferModuleTag(Activity activity) {
        String v = null;
        while (activity != null) {
            v = getReferModuleTag(activity.getIntent());
            if (!TextUtils.isEmpty(v)) {
                break;
            }
            activity = activity.getParent();
            if (activity == null) {
                break;
            }
        }

        return v;
    }

    /**
     * Same lookup order as the id and the description: the explicit extra first, then
     * UniComponentInfo.
     */
    public static String getReferModuleTag(Intent intent) {
        if (intent != null) {
            String v = intent.getStringExtra(FIELD_REFER_MODULE_TAG);
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
            
            UniComponentInfo uniComponentInfo = getUniComponentInfo(intent.getExtras());
            if (null != uniComponentInfo)
                return uniComponentInfo.getComponentTag();
            return v;
        }
        return null;
    }

    public static void setSelectedTabIds(Intent intent, int[] tabids) {
        if (intent != null) {
            intent.putExtra("selectedtabids", tabids);
        }
    }

    public static int[] getSelectedTabIds(Intent intent) {
        return intent != null ? intent.getIntArrayExtra("selectedtabids") : null;
    }

    /**
     * Only the class name is stored, so readers get a String. caller is dereferenced whenever the
     * intent is non-null, so in that case it must not be null.
     */
    public static void setObjCaller(Intent intent, Class<?> caller) {
        if (intent != null) {
            intent.putExtra("objcaller", caller.getName());
        }
    }

    /**
     * Records the runtime class of the context, so a subclass instance stores the subclass name
     * rather than Context.
     */
    public static void setObjCaller(Intent intent, Context caller) {
        if (intent != null) {
            intent.putExtra("objcaller", caller.getClass().getName());
        }
    }

    public static String getObjCaller(Intent intent) {
        return intent != null ? intent.getStringExtra("objcaller") : null;
    }

    /**
     * The index and the persist flag are written together, but removeCollectionIndex clears only
     * the index, so isCollectionPersist keeps its last value after a removal.
     */
    public static void setCollectionIndex(Intent intent, int idx, boolean persist) {
        if (intent != null) {
            intent.putExtra("collectionidx", idx);
            intent.putExtra("collpersist", persist);
        }
    }

    public static boolean isCollectionPersist(Intent intent) {
        return intent != null ? intent.getBooleanExtra("collpersist", false) : false;
    }

    public static void removeCollectionIndex(Intent intent) {
        if (intent != null) {
            intent.removeExtra("collectionidx");
        }
    }

    /**
     * def is returned when the index was never set, was removed, or the intent is null.
     */
    public static int getCollectionIndex(Intent intent, int def) {
        return intent != null ? intent.getIntExtra("collectionidx", def) : def;
    }

    public static void setDataFrom(Intent intent, int datafrom) {
        if (intent != null) {
            intent.putExtra("datafrom", datafrom);
        }
    }

    public static int getDataFrom(Intent intent) {
        return intent != null ? intent.getIntExtra("datafrom", -1) : -1;
    }

    public static void setListItemsCreator(Intent intent, String className) {
        if (intent != null) {
            intent.putExtra("listitem.creator.classname", className);
        }
    }

    public static String getListItemsCreator(Intent intent) {
        return intent != null ? intent.getStringExtra("listitem.creator.classname") : null;
    }

    public static void setListIndLoadingFillType(Intent intent, int fillType) {
        if (intent != null) {
            intent.putExtra("list.ind.filltype", fillType);
        }
    }

    public static int getListIndLoadingFillType(Intent intent, int def) {
        return intent != null ? intent.getIntExtra("list.ind.filltype", def) : def;
    }

    public static void setListErrFillType(Intent intent, int fillType) {
        if (intent != null) {
            intent.putExtra("list.err.filltype", fillType);
        }
    }

    public static int getListErrFillType(Intent intent, int def) {
        return intent != null ? intent.getIntExtra("list.err.filltype", def) : def;
    }

    public static void setContentViewId(Intent intent, int viewId) {
        if (intent != null) {
            intent.putExtra("content.view.id", viewId);
        }
    }

    public static int getContentViewId(Intent intent) {
        return intent != null ? intent.getIntExtra("content.view.id", -1) : -1;
    }

    public static void setTitleBarClass(Intent intent, String className) {
        if (intent != null) {
            intent.putExtra("titlebar.class", className);
        }
    }

    /**
     * asSubclass throws for a null class or for one not assignable to ITitleBar, e.g. one passed
     * through a raw type. The exception is swallowed and nothing is stored, so any earlier title
     * bar class stays.
     */
    public static void setTitleBarClass(Intent intent, Class<? extends ITitleBar> clazz) {
        try {
            clazz.asSubclass(ITitleBar.class);
            if (intent != null) {
                intent.putExtra("titlebar.class", clazz.getName());
            }
        } catch (Exception e) {
        }
    }

    public static String getTitleBarClass(Intent intent) {
        return intent != null ? intent.getStringExtra("titlebar.class") : null;
    }

    public static void setUniformErrHandler(Intent intent, String className) {
        if (intent != null) {
            intent.putExtra("uniform.err.handler.class", className);
        }
    }

    public static String getUniformErrHandler(Intent intent) {
        return intent != null ? intent.getStringExtra("uniform.err.handler.class") : null;
    }

    /**
     * Bundle form of the same key, for code that reads from a bundle such as an intent's extras.
     */
    public static String getUniformErrHandler(Bundle bundle) {
        return bundle != null ? bundle.getString("uniform.err.handler.class") : null;
    }

    public static void setIdValue(Intent intent, int value) {
        if (intent != null) {
            intent.putExtra("id.value", value);
        }
    }

    public static int getIdValue(Intent intent, int def) {
        return intent != null ? intent.getIntExtra("id.value", def) : def;
    }

    private static final String FIELD_TITLE_TEXT = "uiframe.titletext";

    /**
     * Tests whether the key is present, not its value, so a title stored as null through
     * setTitleText still counts as present.
     */
    public static boolean containTitleText(Bundle option) {
        if (option == null)
            return false;
        else
            return option.containsKey(FIELD_TITLE_TEXT);
    }

    public static void setTitleText(Bundle option, String text) {
        if (option != null) {
            option.putString(FIELD_TITLE_TEXT, text);
        }
    }

    public static void setTitleText(Intent intent, String text) {
        if (intent != null) {
            intent.putExtra(FIELD_TITLE_TEXT, text);
        }
    }

    public static String getTitleText(Intent intent) {
        return intent == null ? null : intent.getStringExtra(FIELD_TITLE_TEXT);
    }

    private final static String WAP_BROWSER_DECORATOR = "wapbrowser.decorator";

    /**
     * There is no null check, so intent and decoratorClass must both be non-null. Only the class
     * name is stored, and getWapBrowserDecorator loads the class again from it.
     */
    public static void setWapBrowserDecorator(Intent intent, Class<? extends AbsWapBrowserDecorator> decoratorClass) {
        intent.putExtra(WAP_BROWSER_DECORATOR, decoratorClass.getName());
    }

    /**
     * Bundle variant with the same key and the same rule that neither argument may be null.
     */
    public static void setWapBrowserDecorator(Bundle args, Class<? extends AbsWapBrowserDecorator> decoratorClass) {
        args.putString(WAP_BROWSER_DECORATOR, decoratorClass.getName());
    }

    /**
     * Delegates to the Bundle overload with the intent's extras, which are null when the intent
     * carries none.
     */
    public static Class<? extends AbsWapBrowserDecorator> getWapBrowserDecorator(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return getWapBrowserDecorator(intent.getExtras());
        }
    }

    /**
     * Resolves the stored name with Class.forName and checks that the class extends
     * AbsWapBrowserDecorator. An unknown name or a class of another type throws, which is logged
     * and gives null, and a missing or empty name also gives null.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends AbsWapBrowserDecorator> getWapBrowserDecorator(Bundle args) {
        if (args != null) {
            String decoratorClass = args.getString(WAP_BROWSER_DECORATOR);
            if (!TextUtils.isEmpty(decoratorClass)) {
                try {
                    Class<?> clazz = Class.forName(decoratorClass);
                    // The unchecked cast rests on asSubclass, which has already thrown if the
                    // class is of another type.
                    return (Class<? extends AbsWapBrowserDecorator>) clazz.asSubclass(AbsWapBrowserDecorator.class);
                } catch (Exception e) {
                    AspLog.e("IntentUtil","getWapBrowserDecorator fail,reason="+e);
                }
            }
        }
        return null;
    }

    private static final String LIST_VIEW_PRELOAD_TYPE = "list.preloadtype";

    public static void setListViewPreload(Intent intent, boolean value) {
        if (intent != null) {
            intent.putExtra(LIST_VIEW_PRELOAD_TYPE, value);
        }
    }

    public static boolean getListViewPreloadType(Intent intent) {
        return intent != null ? intent.getBooleanExtra(LIST_VIEW_PRELOAD_TYPE, false) : false;
    }

    public static final String ACTION_SHOW_FLOAT_WINDOWN_VIEW = "ACTION_show_float_windown_view";
    public static final String ACTION_HIDE_FLOAT_WINDOWN_VIEW = "ACTION_hide_float_windown_view";
    public static final String ACTION_HIDE_FLOAT_WINDOWN_VIEW_SPE = "ACTION_hide_float_windown_view_spe";

    /**
     * Sends a broadcast that carries only the action and no extras; ctx must not be null.
     */
    public static void sendFloatWindownState(Context ctx, String action) {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        ctx.sendBroadcast(mIntent);
    }
    
    public static final String FIELD_USERTYPE = "user.type";

    /**
     * args must not be null; the info is stored as a Parcelable under FIELD_UNI_COMPONENT_INFO,
     * where the refer-module lookups look for it.
     */
    public static void setUniComponentInfo(Bundle args, UniComponentInfo uniComponentInfo) {
        args.putParcelable(FIELD_UNI_COMPONENT_INFO, uniComponentInfo);
    }

    public static UniComponentInfo getUniComponentInfo(Bundle args) {
        return args != null ? (UniComponentInfo) args.getParcelable(FIELD_UNI_COMPONENT_INFO) : null;
    }

    /**
     * Reads from the intent's extras bundle, so it returns null when the intent, its extras or the
     * parcelable is absent.
     */
    public static UniComponentInfo getUniComponentInfo(Intent intent) {
        return null != intent ? getUniComponentInfo(intent.getExtras()) : null;
    }
    
    public static final String FIELD_SHARE_RESULT = "share.result";

    public static final String FIELD_SHARE_INFO = "share.info";

    public static final String FIELD_SHARE_DESC = "share.desc";
    public static final String FIELD_SHARE_SEQ = "share.seq";
    public static final String FIELD_SHARE_JUMPURL = "share.jumpurl";
    public static final String FIELD_SHARE_ICONURL = "share.iconurl";
    public static final String FIELD_SHARE_CONTENT = "share.content";
    public static final String FIELD_SHARE_TYPE = "share.type";

    public static final String ACTION_SHARE_RESULT = "action.share.result";
}
