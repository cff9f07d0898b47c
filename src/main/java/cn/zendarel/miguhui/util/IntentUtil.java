/*
 * Holds the broadcast actions and extra keys shared across screens, plus typed setters and getters
 * so writer and reader use the same key and value type. Objects that may cross processes have two
 * modes chosen by inMultiProcess. In one mode they are stored as Parcelables; in the other they
 * are flattened with writeToParcel into a byte array and rebuilt from a fresh Parcel. A value must
 * be read with the same flag it was written with, since the key holds a Parcelable in one mode and
 * a byte array in the other.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.reader.datamodule.ReadChapter;

import elmero.uiframe.proto.ShareInfo;

public class IntentUtil extends elmero.uiframe.util.IntentUtil {

    // /////////////// 广播ACTION ///////////////
    public static final String ACTION_AUTHEN_RESULT_LOGGED = "elmero.authen.result.logged";
    public static final String ACTION_AUTHEN_RESULT_ORDERED = "elmero.authen.result.ordered";
    public static final String ACTION_AUTHEN_RESULT_NOTLOGGED = "elmero.authen.result.notlogged";
    public static final String ACTION_AUTHEN_RESULT_NOTORDER = "elmero.authen.result.notorder";
    /**
     * Action sent by syncTokenInfo, and the TokenInfo travels inside the intent via
     * TokenInfo.toIntent.
     */
    public static final String ACTION_SYNC_TOKENINFO = "action.sync.tokeninfo";
    public static final String ACTION_SYNC_BAIDU_CHANNELID = "action.sync.baidu.channelid";

    // ///////////// 参数KEY //////////////
    public static final String FIELD_CONTENT_URL = "url";
    public static final String FIELD_CHANNEL_TYPE = "chn.type";
    public static final String FIELD_BAIDU_CHANNELID = "baidu.channelid";
    public static final String FIELD_SHARE_BY = "share.by";
    public static final String FIELD_IS_SHARE = "is.share";
    public static final String FIELD_SHARE_PROGRAMID = "share.programid";
    public static final String FIELD_SHARE_CONTENTTYPE = "share.contenttype";
    public static final String FIELD_SHARE_CONTENTID = "share.contentid";
    public static final String FIELD_SHARE_ITEMTYPE = "share.itemtype";
    public static final String FIELD_IS_LOCALURL = "is.localurl";
    public static final String FIELD_SELECTED_TABIDS = "selectedtabids";
    public static final String FIELD_TABTYPE = "FIELD_TABTYPE";
    public static final String FIELD_FROM_H5_DIVERSION = "from.h5.diversion";

    /**
     * Private keys are reachable only through the helpers below, which keeps their value types
     * consistent.
     */
    private static final String FIELD_GOODS_ITEM_DATA = "gds.item.data";
    private static final String FIELD_LOCALPLAY_URL = "localplay_url";

    private static final String FIELD_ORDER_RESULT_DATA = "order.result.data";
    private static final String FIELD_PROGRAM_ITEM_DATA = "program.item.data";
    private static final String FIELD_MIGU_SHAREINFO_DATA = "migu.shareinfo.data";
    private static final String FIELD_READCHAPTER = "migu.reader.chapter";

    public static void syncTokenInfo(Context context, TokenInfo tokenInfo) {
        Intent intent = new Intent(ACTION_SYNC_TOKENINFO);
        // Restricting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        TokenInfo.toIntent(intent, tokenInfo);
        context.sendBroadcast(intent);

    }

    /**
     * 通过Intent传递Item
     * 
     * @param intent
     * @param goodsItem
     */
    public static void setGoodsItem(Intent intent, Item goodsItem) {
        // A null intent is ignored and nothing is written.
        if (intent != null) {
            intent.putExtra(FIELD_GOODS_ITEM_DATA, goodsItem);
        }
    }

    public static void setGoodsItem(Bundle bundle, Item goods) {
        if (bundle != null) {
            bundle.putParcelable(FIELD_GOODS_ITEM_DATA, goods);
        }
    }

    public static Item getGoodsItem(Intent intent) {
        if (intent != null) {
            // Returns null for a null intent or when the extra is absent.
            return intent.getParcelableExtra(FIELD_GOODS_ITEM_DATA);
        }
        return null;
    }

    public static Item getGoodsItem(Bundle intent) {
        if (intent != null) {
            return intent.getParcelable(FIELD_GOODS_ITEM_DATA);
        }
        return null;
    }

    public static String getLocalPlayUrl(Bundle intent) {
        if (intent != null) {
            return intent.getString(FIELD_LOCALPLAY_URL);
        }
        return null;
    }

    /**
     * A null bundle is ignored and the url is not stored.
     */
    public static void setLocalPlayUrl(Bundle bundle, String url) {
        if (bundle != null) {
            bundle.putString(FIELD_LOCALPLAY_URL, url);
        }
    }

    public static void setProgramItem(Intent intent, ProgramItem item, boolean inMultiProcess) {
        if (!inMultiProcess) {
            // The cast selects the Parcelable overload of putExtra. Neither intent nor item is
            // null-checked.
            intent.putExtra(FIELD_PROGRAM_ITEM_DATA, (Parcelable) item);
            return;
        }
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The byte array is taken before recycle returns the parcel to its pool.
        intent.putExtra(FIELD_PROGRAM_ITEM_DATA, parcel.marshall());
        parcel.recycle();
    }

    public static ProgramItem getProgramItem(Intent intent, boolean inMultiProcess) {
        if (intent == null) {
            return null;
        }
        if (!inMultiProcess) {
            return intent.getParcelableExtra(FIELD_PROGRAM_ITEM_DATA);
        }
        ProgramItem programItem = null;
        byte[] data = intent.getByteArrayExtra(FIELD_PROGRAM_ITEM_DATA);
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so rewinding to 0 is
            // required before any field can be read.
            parcel.setDataPosition(0);
            programItem = new ProgramItem();
            // cloneFromParcel fills the fresh instance, and it must read fields in the order
            // writeToParcel wrote them.
            programItem.cloneFromParcel(parcel);
            parcel.recycle();
        }
        // Null when the byte extra is absent.
        return programItem;
    }

    public static void setMiguShareInfo(Bundle bundle, ShareInfo shareInfo, boolean inMultiProcess) {
        if (!inMultiProcess) {
            bundle.putParcelable(FIELD_MIGU_SHAREINFO_DATA, shareInfo);
            return;
        }
        Parcel parcel = Parcel.obtain();
        shareInfo.writeToParcel(parcel, 0);
        bundle.putByteArray(FIELD_MIGU_SHAREINFO_DATA, parcel.marshall());
        parcel.recycle();

    }

    public static ShareInfo getMiguShareInfo(Bundle bundle, boolean inMultiProcess) {
        ShareInfo shareInfo = null;

        if (bundle == null) {
            return shareInfo;
        }

        // Any exception thrown while reading is printed and turns the result into null rather than
        // propagating.
        try {
            if (!inMultiProcess) {
                return bundle.getParcelable(FIELD_MIGU_SHAREINFO_DATA);
            }

            byte[] data = bundle.getByteArray(FIELD_MIGU_SHAREINFO_DATA);
            if (data != null) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                shareInfo = new ShareInfo();
                // Strings are read in the fixed order message, iconurl, shareurl, title. That
                // order must match what ShareInfo.writeToParcel produced in setMiguShareInfo, or
                // values land in the wrong fields.
                shareInfo.message = parcel.readString();
                shareInfo.iconurl = parcel.readString();
                shareInfo.shareurl = parcel.readString();
                shareInfo.title = parcel.readString();
                parcel.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            shareInfo = null;
        }

        return shareInfo;

    }

    /**
     * Same two storage modes as setProgramItem, and the Bundle overload below uses the same key
     * and layout.
     */
    public static void setOrderResult(Intent intent, OrderResult result, boolean inMultiProcess) {
        if (!inMultiProcess) {
            intent.putExtra(FIELD_ORDER_RESULT_DATA, result);
            return;
        }
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        intent.putExtra(FIELD_ORDER_RESULT_DATA, parcel.marshall());
        parcel.recycle();
    }

    public static OrderResult getOrderResult(Intent intent, boolean inMultiProcess) {
        if (intent == null) {
            return null;
        }
        if (!inMultiProcess) {
            return intent.getParcelableExtra(FIELD_ORDER_RESULT_DATA);
        }
        OrderResult orderResult = null;
        byte[] data = intent.getByteArrayExtra(FIELD_ORDER_RESULT_DATA);
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            orderResult = new OrderResult();
            orderResult.cloneFromParcel(parcel);
            parcel.recycle();
        }
        return orderResult;
    }

    public static void setOrderResult(Bundle bundle, OrderResult result, boolean inMultiProcess) {
        if (!inMultiProcess) {
            bundle.putParcelable(FIELD_ORDER_RESULT_DATA, result);
            return;
        }
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        bundle.putByteArray(FIELD_ORDER_RESULT_DATA, parcel.marshall());
        parcel.recycle();
    }

    /**
     * Mirrors the Intent variant for Bundles: null for a null bundle or a missing byte array.
     */
    public static OrderResult getOrderResult(Bundle bundle, boolean inMultiProcess) {
        if (bundle == null) {
            return null;
        }
        if (!inMultiProcess) {
            return bundle.getParcelable(FIELD_ORDER_RESULT_DATA);
        }
        OrderResult orderResult = null;
        byte[] data = bundle.getByteArray(FIELD_ORDER_RESULT_DATA);
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            orderResult = new OrderResult();
            orderResult.cloneFromParcel(parcel);
            parcel.recycle();
        }
        return orderResult;
    }

    /**
     * bundle and, in multi-process mode, readChapter must be non-null.
     */
    public static void setReadChapter(Bundle bundle, ReadChapter readChapter, boolean inMultiProcess) {
        if (!inMultiProcess) {
            bundle.putParcelable(FIELD_READCHAPTER, readChapter);
            return;
        }
        Parcel parcel = Parcel.obtain();
        readChapter.writeToParcel(parcel, 0);
        bundle.putByteArray(FIELD_READCHAPTER, parcel.marshall());
        parcel.recycle();
    }

    public static ReadChapter getReadChapter(Bundle bundle, boolean inMultiProcess) {
        if (bundle == null) {
            return null;
        }
        if (!inMultiProcess) {
            return bundle.getParcelable(FIELD_READCHAPTER);
        }
        ReadChapter orderResult = null;
        byte[] data = bundle.getByteArray(FIELD_READCHAPTER);
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            orderResult = new ReadChapter();
            orderResult.createFromParcel(parcel);
            parcel.recycle();
        }
        return orderResult;
    }

    public static int getChannelType(Intent intent) {
        // intent must be non-null. Returns -1 when no channel type was stored.
        return intent.getIntExtra(FIELD_CHANNEL_TYPE, -1);
    }

    /**
     * 传递URL时用的字符串
     * 
     * @param intent
     * @param url
     */
    public static void setContentUrl(Intent intent, String url) {
        intent.putExtra(FIELD_CONTENT_URL, url);
    }

    public static String getContentUrl(Intent intent) {
        // Unlike most getters here, this one tolerates a null intent and returns null.
        return intent != null ? intent.getStringExtra(FIELD_CONTENT_URL) : null;
    }

    /**
     * 传递配置的标签
     * 
     * @param intent
     * @param selected
     */
    public static void setSelectedTabIds(Intent intent, int[] selected) {
        intent.putExtra(FIELD_SELECTED_TABIDS, selected);
    }

    public static int[] getSelectedTabIds(Intent intent) {
       // Returns null when no ids were stored. intent must be non-null.
       return intent.getIntArrayExtra(FIELD_SELECTED_TABIDS);
    }

    /**
     * Tab type
     * @param intent
     * @param tabtype
     */
    public static void setTabType(Intent intent, int tabtype) {
        intent.putExtra(FIELD_TABTYPE, tabtype);
    }
    
    public static int getTabType(Intent intent) {
       // Returns 0 when no tab type was stored.
       return intent.getIntExtra(FIELD_TABTYPE, 0);
    }

    
    ////////////////H5分流///////////////
    public static void setIsFromH5Diversion(Bundle bundle, boolean isShare) {
        // The isShare parameter is what gets stored as the H5 diversion flag. bundle must be
        // non-null.
        bundle.putBoolean(FIELD_FROM_H5_DIVERSION, isShare);
    }

    public static boolean getIsFromH5Diversion(Bundle bundle) {
        // Returns false when the flag was never set.
        return bundle.getBoolean(FIELD_FROM_H5_DIVERSION, false);
    }
}
