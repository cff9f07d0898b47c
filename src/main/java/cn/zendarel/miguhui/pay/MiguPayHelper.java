/*
 * Wraps MiguSdk behind a lazily created singleton that loads the SDK library in the main process,
 * initializes the SDK, queries order policy for single or combo purchases and requests SMS codes.
 * Library loading reports back as a LoadLibraryData event that the constructor subscribes to. The
 * handler records the outcome in IsLoadLibrarySuccess and, if InitializeApp was already called,
 * calls it again, so initialization still happens when loading finishes later. The static flags
 * are shared by all instances, and ExitApp drops the singleton so the next getInstance builds and
 * subscribes a fresh one.
 */
package cn.zendarel.miguhui.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.Utils;

import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.zendarel.sdk.api.VerifyInfo;

import java.net.URLEncoder;

import elmero.eventbus.EventBus;
import elmero.eventbus.EventThread;
import elmero.eventbus.ObserverCallback;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.PackageUtil;

public class MiguPayHelper {
    private static String TAG = "migupayhelper";

    // 是否加载支付等库成功
    public static boolean IsLoadLibrarySuccess = false;
    /**
     * Set only by the init callback: true when the SDK reports code 1, false for any other code.
     */
    public static boolean IsInitialSuccess = false;

    /**
     * Kept so the load-event handler can re-run InitializeApp with the same activity.
     */
    private Activity mInitialActivity = null;
    /**
     * Becomes true after the first InitializeApp call, whether or not the SDK was actually
     * initialized then.
     */
    private static boolean isLoadInitial = false;
    private static MiguPayHelper mInstance = null;
    private MiguPayHelper(){
        // Subscribing here routes LoadLibraryInMainProcess's posted result to mLoadLibraryCallback
        // on the main thread.
        EventBus.subscribeEvent(this, LoadLibraryData.class, EventThread.MAIN_THREAD, mLoadLibraryCallback);
    }
    public static MiguPayHelper getInstance(){
        if(mInstance == null){
            mInstance = new MiguPayHelper();
        }

        return  mInstance;
    }

    public void InitializeApp(final Activity firstActivity,
                              final CallBack.IInitCallBack callback){
        // Stored before the load check, so a later successful load can initialize with this
        // activity.
        mInitialActivity = firstActivity;

        CallBack.IInitCallBack initCallback = new CallBack.IInitCallBack(){
            @Override
            public void onResult(int code, String desc) {
                if(code == 1){
                    IsInitialSuccess = true;
                }else{
                    IsInitialSuccess = false;
                }

                if(callback != null){
                    callback.onResult(code, desc);
                }
            }
        };

        // If the library is not loaded yet, the SDK call is skipped and neither callback runs now;
        // the load handler repeats this call once the load event arrives.
        if(IsLoadLibrarySuccess)
            MiguSdk.initializeApp(firstActivity, initCallback);

        isLoadInitial = true;
    }

    public void ExitApp(Activity primitiveActivity){
        MiguSdk.exitApp(primitiveActivity);
        // After unsubscribing, the instance is cleared, but the static flags keep their values.
        EventBus.unsubscribeEvent(this);
        mInstance = null;
    }

    private ObserverCallback mLoadLibraryCallback = new ObserverCallback() {
        @Override
        public void handleBusEvent(Object observable, Object data) {
            if(data != null && data instanceof LoadLibraryData){
                if(((LoadLibraryData) data).retcode ==  LoadLibraryData.LoadLibrarySuccess){
                    IsLoadLibrarySuccess = true;

                }else {
                    IsLoadLibrarySuccess = false;
                }
            }

            // This retry passes a null callback, so its outcome shows only in IsInitialSuccess; if
            // loading failed, the retry again skips the SDK call.
            if(isLoadInitial){
                InitializeApp(mInitialActivity, null);
            }
        }
    };

    public class LoadLibraryData{
        /**
         * Filled in by LoadLibraryInMainProcess: LoadLibrarySuccess when the SDK returns 1,
         * otherwise LoadLibraryFailure.
         */
        private int retcode;
        public static final int LoadLibrarySuccess = 1;
        public static final int LoadLibraryFailure = 0;
    }

    /**
     * Loads the SDK library only in the process named "cn.zendarel.miguhui"; other processes of the
     * app skip it. The outcome arrives as a LoadLibraryData event.
     */
    public void LoadLibraryInMainProcess(final Context pContext){
        try {
            String currentProcess = PackageUtil.getCurrentProgressName(pContext);

            // The comparison ignores case, and a null process name gives false, so nothing loads.
            boolean isLoad = "cn.zendarel.miguhui".equalsIgnoreCase(currentProcess);

            if(AspLog.isPrintLog){
                AspLog.e(TAG, "process:" + currentProcess + " needload:" + isLoad);
            }
            if(isLoad){
                // 加载功能库
                MiguSdk.loadLibary(new CallBack.IInitCallBack() {
                    @Override
                    public void onResult(int resultCode, String msg) {

                        LoadLibraryData data = new LoadLibraryData();
                        // Only result code 1 counts as success; every other code is posted as a
                        // failure.
                        if(resultCode == 1){
                            data.retcode = LoadLibraryData.LoadLibrarySuccess;
                        }else{
                            data.retcode = LoadLibraryData.LoadLibraryFailure;
                        }

                        EventBus.postEvent(data);
                    }
                });
            }

        }catch (Exception e){
            // An exception here posts no event, so IsLoadLibrarySuccess keeps its previous value.
            e.printStackTrace();
        }
    }

    public void queryPolicy(Activity primitiveActivity, MiguPayPolicyParams params,
                            final IHandleQueryMiguPayPolicyListener listener){
        CommonInfo commonInfo = null;
        if (params == null) {
            // With null params, neither listener method is called.
            return;
        }

        final MiguPayPolicyParams finalParams = params;

        // Builds the semicolon-separated key:value string that ends up in params.ext.
        StringBuffer sb = new StringBuffer();

        String localIP = Utils.getLocalIpAddress();
        String Send_Addr = localIP == null ? "" : URLEncoder.encode(localIP);

        sb.append("Send_Addr").append(":").append(Send_Addr).append(";");
        sb.append("UserType").append(":").append("1").append(";");

        String IMEI = NetworkManager.getIMEI(primitiveActivity);
        String IMEI2 = IMEI;
        if (IMEI == null || IMEI.equals("000000000000000"))
            IMEI2 = "";
        // The IMEI is hashed with Utils.getMD5; a null IMEI or the literal compared above is
        // hashed as an empty string.
        sb.append("IMEI").append(":").append(Utils.getMD5(IMEI2)).append(";");

        String IMSI = NetworkManager.getSubscriberId(primitiveActivity);
        String IMSI2 = IMSI;
        if (IMSI == null || IMSI.equals("")) {
            IMSI2 = "";
        }
        sb.append("IMSI").append(":").append(Utils.getMD5(IMSI2)).append(";");

        String OSID = "1";
        sb.append("OSID").append(":").append(OSID).append(";");

        int currentNetworkType = NetworkManager.getCurrentNetworkType(primitiveActivity);

        // 4 is the WIFI network type
        if(4 == currentNetworkType){
            sb.append("NetInfo").append(":").append("WIFI").append(";");
        }else{
            sb.append("NetInfo").append(":").append("GPRS").append(";");
        }

        sb.append("SubsID").append(":").append(params.subsid).append(";");
        // seqid has no trailing separator; the ";charpterid:" prefix is always appended next, and
        // its value depends on the business type.
        sb.append("seqid").append(":").append(params.seqid);

        PayInfo[] payInfos = null;
        sb.append(";").append("charpterid").append(":");
        // 请求检测策略
        if (finalParams.businesstype == MiguPayPolicyParams.BUSINESSTYPE_SingleOrder && finalParams.item != null) {

            // Single-order branch: builds one CommonInfo and one PayInfo keyed by the item's gcid.
            Item item = finalParams.item;
            // The price is scaled by 100 and rounded to whole cents, e.g. 2.5 becomes 250, then
            // sent as a string.
            int price = Math.round(item.price * 100f);
            commonInfo = new CommonInfo();

            commonInfo.setOrderId(finalParams.subsid);
            commonInfo.setDesc(item.name);
            commonInfo.setPrice(String.valueOf(price));
            // The phone number comes from the app's stored token info.
            commonInfo.setTel(MiguApplication.getTokenInfo(primitiveActivity.getApplicationContext()).msisdn);
            commonInfo.setcType("0");
            commonInfo.setMonthly(false);

            String saleChannel = Utils.getSaleChannel(primitiveActivity);
            PayInfo payInfo = new PayInfo();
            payInfo.setChannelId(saleChannel);
            payInfo.setCpId(finalParams.cpid);
            payInfo.setContentId(item.gcid);

            // channelclass is set on the PayInfo only when it is non-empty.
            if (!TextUtils.isEmpty(finalParams.channelclass))
                payInfo.setChannelClass(finalParams.channelclass);

            payInfo.setPrice(String.valueOf(price));
            payInfo.setVasType("0");
            // The item type is mapped to a service type code by getServType.
            payInfo.setServType(getServType(item.type));
            payInfo.setOrderId(finalParams.subsid);

            payInfos = new PayInfo[]{payInfo};
            StringBuffer sb2 = new StringBuffer();

            String charpterId = item.charpterid;
            // With gcid "G" and chapter "C" the segment is "1|G|C"; with no chapter it becomes
            // "0|G|".
            if (!TextUtils.isEmpty(charpterId))
                sb2.append("1").append("|").append(item.gcid).append("|").append(item.charpterid);
            else
                sb2.append("0").append("|").append(item.gcid).append("|");
            sb.append(sb2.toString());
        }

        // Combo branch: the package id is the product id, with monthly set to true and service
        // type "0".
        if (finalParams.businesstype == MiguPayPolicyParams.BUSINESSTYPE_Combo && finalParams.comboitem != null) {

            ComboItem comboitem = finalParams.comboitem;
            int price = Math.round(comboitem.price * 100f);
            commonInfo = new CommonInfo();

            commonInfo.setOrderId(finalParams.subsid);
            commonInfo.setPrice(String.valueOf(price));
            commonInfo.setTel(MiguApplication.getTokenInfo(primitiveActivity.getApplicationContext()).msisdn);
            commonInfo.setcType("0");
            commonInfo.setMonthly(true);

            PayInfo payInfo = new PayInfo();
            payInfo.setChannelId(Utils.getSaleChannel(primitiveActivity));
            payInfo.setCpId(finalParams.cpid);
            payInfo.setProductId(comboitem.packageid);

            if (!TextUtils.isEmpty(finalParams.channelclass))
                payInfo.setChannelClass(finalParams.channelclass);

            payInfo.setPrice(String.valueOf(price));
            payInfo.setVasType("0");
            payInfo.setServType("0");
            payInfo.setOrderId(finalParams.subsid);

            payInfos = new PayInfo[]{payInfo};
            StringBuffer sb2 = new StringBuffer();
            // Combo segment is always "0|packageid|", for example "0|P7|".
            sb2.append("0").append("|").append(comboitem.packageid).append("|");
            sb.append(sb2.toString());
        }

        // The full string, such as "...;SubsID:S1;seqid:Q9;charpterid:1|G|C", is written into
        // params, which the success result carries back.
        finalParams.ext = sb.toString();

        // If neither branch matched, commonInfo and payInfos are still null here and are passed to
        // the SDK as null.
        MiguSdk.queryPolicy(primitiveActivity,  commonInfo, payInfos, new CallBack.IPolicyCallback() {
            @Override
            public void onResult(int resultCode, String result, String desc, boolean redFlag) {
                QueryOrderPolicyResult queryResult = new QueryOrderPolicyResult();
                // Only result code 1 is success; the policy text is taken from desc, not result.
                if (resultCode == 1){
                    if(listener != null){
                        queryResult.retcode = 1;
                        queryResult.policy = desc;
                        queryResult.params = finalParams;
                        listener.onQueryPolicySuccess(queryResult);
                    }
                }else{
                    if(listener != null){
                        // The failure message joins desc and result, for example "desc:result".
                        listener.onQueryPolicyFailure(desc + ":" + result);
                    }
                }
            }
        });
    }

    /**
     * Maps an item type to the service type code passed to the pay SDK.
     */
    private String getServType(int type){
        // For example, type 7 maps to "4", type 12 to "2", and an unlisted type such as 1 falls
        // through to "0".
        String servType = "0";
        if(type == 3 ||
                type == 4){
            servType = "1";
        }else if(type == 5 ||
                type == 12){
            servType = "2";
        }else if(type == 2){
            servType = "3";
        }else if(type == 7 ||
                type == 8){
            servType = "4";
        }else if(type == 6 ||
                type == 10){
            servType = "5";
        }else{
            servType = "0";
        }

        return servType;
    }

    // 创建流水号
    private static String CreateSdkSeq(){
        return "";
    }

    private static String CreateFeeRequestSeq(){
        return "";
    }

    /**
     * Requests an SMS code for the stored phone number and returns a VerifyInfo holding the same
     * sequence values given to the SDK.
     */
    public static VerifyInfo getSmsCode(Context pContext, CallBack.ISmsCallBack smsCallback){
        String msisdn = MiguApplication.getTokenInfo(pContext).msisdn;

        String sdkSeq = CreateSdkSeq();
        String feeRequestSeq = CreateFeeRequestSeq();

        VerifyInfo verifyInfo = new VerifyInfo();
        verifyInfo.setFeeRequestSeq(feeRequestSeq);
        verifyInfo.setSdkSeq(sdkSeq);

        MiguSdk.querySmsCode(pContext, false,
                msisdn, sdkSeq, feeRequestSeq, smsCallback);

        return verifyInfo;
    }
}
