/*
 * Runs the ordering flow for one playable item as a chain of asynchronous XML requests: chapter
 * list, order authorization, product query, subscription, and then the play URL. Each step starts
 * a DataLoader request. The step's parser inner class stores the response in a field of the outer
 * object, then starts the next step, repeats the same step, or reports a failure code. Progress
 * codes come in start/finish pairs for each step and go out through the OrderToolBase listeners.
 * R_OK is reported only after a successful play-URL response. startOrder begins the chain, and
 * getPlayUrl and getAllDefiniton read the stored play-URL response afterwards.
 */
package elmero.cartoon.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.xml.stream.XMLObjectReader;

import java.util.ArrayList;
import java.util.List;

import elmero.cartoon.data.Adress;
import elmero.cartoon.data.Chapter;
import elmero.cartoon.data.PlayData;
import elmero.cartoon.data.ProductInfo;
import elmero.cartoon.data.RespBase;
import elmero.cartoon.data.RespGetChapters;
import elmero.cartoon.data.RespGetUrl;
import elmero.cartoon.data.RespOrderAuth;
import elmero.cartoon.data.RespQueryProduct;
import elmero.cartoon.data.RespSubscribeProduct;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.video.R;
import elmero.video.baseorder.Option;
import elmero.video.baseorder.OptionMsg;
import elmero.video.tools.SelectGroupAdapter;

public class OTOrder extends OrderToolBase {
    private static final String TAG = OTOrder.class.getSimpleName();

    /**
     * Each step has a start and a finish progress code, and each failure result is a distinct
     * negative code. Progress and result values overlap (P_orderAuth_start and R_OK are both 0),
     * so the two are told apart only by which listener receives them.
     */
    public static final int P_orderAuth_start = 0;
    public static final int R_FAIL_orderAuth = -1;
    
    public static final int P_orderAuth_finish = 1;

    public static final int P_queryProductList_start = 2;
    public static final int R_FAIL_queryProductList = -2;
    
    public static final int P_queryProductList_finish = 3;

    public static final int P_subscribeProduct_start = 4;
    public static final int R_FAIL_subscribeProduct = -3;
    
    public static final int P_subscribeProduct_finish = 5;
    
    public static final int P_getUrl_start = 6;
    public static final int R_FAIL_getUrl = -4;
    
    public static final int P_getUrl_finish = 7;

    public static final int P_getChapter_start=8;
    public static final int R_FAIL_getChapter=-5;
    
    public static final int P_getChapter_finish=9;

    
    public static final int R_OK = 0;

    /**
     * The auth, query and dialog steps choose the fee type and deduction codes, and getUrl sends
     * them.
     */
    public static final String feeType_free = "01";
    public static final String feeType_onetime = "02";
    public static final String feeType_package = "03";
    
    public static final String deduction_free = "0";
    public static final String deduction_charge = "1";

    /**
     * getUrl sends flag_play and showType_play. The authorization and product query requests send
     * objectType_content, and the query step also compares it with a product's parent type.
     */
    public static final String flag_download = "1";
    public static final String flag_play = "2";
    
    public static final String objectType_content = "2";
    
    public static final String showType_download = "2";
    public static final String showType_play = "3";
    
    public static final int DEFINITION_RESERVE_1 = 1;
    public static final int DEFINITION_RESERVE_2 = 2;
    public static final int DEFINITION_GQ      = 3;
    public static final int DEFINITION_LC      = 4;
    public static final int DEFINITION_QX      = 5;
    public static final int DEFINITION_CX      = 6;
    public static final int DEFINITION_LG      = 7;
    public static final int DEFINITION_RESERVE_3 = 8;
    public static final int DEFINITION_RESERVE_4 = 9;
    public static final int DEFINITION_RESERVE_5 = 10;
    
    /**
     * getAllDefiniton probes the address for play URLs in this order, and the resulting list keeps
     * the same order. getPlayUrl can never return a URL for a type that is not listed here.
     */
    public static final int DEFINITION_ARRAY[] = new int[] {
        DEFINITION_LG, DEFINITION_CX, DEFINITION_GQ, DEFINITION_QX, DEFINITION_LC,
    };
    
    private String contentCode;
    /**
     * Set only when playData carried no chapter ID and the chapter is taken from the chapter
     * response; otherwise it stays null.
     */
    Chapter currentChapter;
    /**
     * Every request after the chapter list uses this ID. It comes from playData and is replaced by
     * the first usable chapter from the response when empty.
     */
    String chapterId;
    PlayData playData;

    /**
     * Product ID sent by subscribeProduct. It is set by the auth step, by the query step for free
     * products, or by the dialog selection.
     */
    String subscribeProductId;

    String feeType;
    String deduction;
    /**
     * Product accepted during authorization; getRestProductPackageCount reads its use counts.
     */
    ProductInfo productInfo;
    
    /**
     * A single retry budget shared by all steps and never reset, so retries spent on one step
     * reduce those left for later steps.
     */
    private int retryCount = 0;
    /**
     * When false, a paid product found by the query step ends the flow with
     * R_FAIL_queryProductList instead of showing the order dialog.
     */
    private boolean cnMobileUser = true;
    private Activity activity;
    /**
     * Localized description that marks an authorized product as free; OrderAuthParser compares it
     * with productDes.
     */
    private String freeProductDes;
    
    RespOrderAuth respOrderAuth;
    RespQueryProduct respQueryProduct;
    RespSubscribeProduct respSubscribeProduct;
    RespGetUrl respGetUrl;
    RespGetChapters respGetChapters;
    
    /**
     * Entries offered by showOrderDialog. The two package entries are null when packageNoRest
     * reports that no package is left.
     */
    ProductInfo oneTimeProduct;
    ProductInfo productThreeYuan;
    ProductInfo productFiveYuan;
    
    /**
     * Filled lazily by getAllDefiniton from respGetUrl.
     */
    private List<Definition> definitions = new ArrayList<Definition>();

    public OTOrder(Activity activity, PlayData playData) {
        super(activity);
        this.playData = playData;
        this.activity = activity;
        freeProductDes = activity.getString(R.string.cartoon_productdes_free);
    }
    
    /**
     * Returns at once; outcomes arrive later through the listeners set on OrderToolBase.
     */
    public void startOrder() {
        loadChapters();
    }
    
    /**
     * Only detaches the listeners. Requests already started still complete, and the parsers still
     * update fields and p_state/r_state, but nobody is notified.
     */
    public void cancelOrder() {
        mProgressListener = null;
        mResultListener = null;
    }

    public OTOrder setIsCNMobileUser(boolean cnMobileUser) {
    	this.cnMobileUser = cnMobileUser;
    	return this;
    }

    /**
     * Returns false before authorization has completed, so a missing response never counts as
     * expired.
     */
    public boolean isOrderAuthTokenExpired() {
        if (respOrderAuth != null) {
            return respOrderAuth.checkTokenIfExpired();
        }
        return false;
    }
    
    /**
     * Counts the uses left after the current one: total 10 and used 3 give 10 - 3 - 1 = 6. Returns
     * -1 when no product or no use counts are known, and a fully used package (total 5, used 5)
     * also yields -1.
     */
    public int getRestProductPackageCount() {
        int count = -1;
        if (productInfo != null) {
            ProductInfo.UseTimes useTimes = productInfo.getUseTimes();
            if (useTimes != null) {
                count = useTimes.total - useTimes.used - 1;
            }
        }
        return count;
    }

    public Chapter getCurrentChapter() {
        return currentChapter;
    }
    
    /**
     * True only when authorization succeeded but returned no product. The query step then leaves
     * the package entries out of the dialog.
     */
    public boolean packageNoRest() {
        if (respOrderAuth != null && respOrderAuth.success() && (
                respOrderAuth.productInfoList == null ||
                respOrderAuth.productInfoList.productInfo == null ||
                respOrderAuth.productInfoList.productInfo.length <= 0
                )) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new list on every call and skips null chapters and chapters with empty IDs. Before
     * the chapter response arrives it returns an empty list.
     */
    public List<Chapter> getListChapter(){
    	List<Chapter> listChapter = new ArrayList<Chapter>();
    	if (respGetChapters == null || respGetChapters.chapters == null || respGetChapters.chapters.chapter == null) {
    		return listChapter;
    	}
    	for (Chapter chapter : respGetChapters.chapters.chapter) {
    		if (chapter != null && !TextUtils.isEmpty(chapter.chapterId)) {
    			listChapter.add(chapter);
    		}
    	}
    	return listChapter;
    }
    
    /**
     * Fails at once with the finish code plus R_FAIL_getChapter when playData or its item is
     * missing. The same pair is reported if building or starting the request throws.
     */
    private void loadChapters() {
        notifyProgress(P_getChapter_start); 
        if ((this.playData == null) || (this.playData.item==null)) {
                   	notifyProgress(P_getChapter_finish);   
              	    notifyResult(R_FAIL_getChapter);
                    return ;
            }
        contentCode = this.playData.item.contentCode;
        try{    
                    String url = UrlManager.getInstance(mContext).getChapter(contentCode);
                    String parms = UrlManager.getQuery(url);
                    DataLoader dataLoader = DataLoader.getDefault(mContext);
                    dataLoader.cancel(url, (String) null);
                    CartoonHttpHeaderMakder headmaker = new CartoonHttpHeaderMakder(mContext);
                    headmaker.setParams(url, parms);
                    GetChaptersParser xmlParser = new GetChaptersParser(mContext);
                    dataLoader.loadUrl(url, (String) null, headmaker, xmlParser);
        }catch(Exception e){
        
           notifyProgress(P_getChapter_finish);   
           notifyResult(R_FAIL_getChapter);
        }
    }
    /**
     * Only responses that parsed but report nodata are retried; a null response or any other
     * failure is not. Because the check retryCount <= 5 comes before the increment, six retries
     * are allowed in total across the whole order.
     */
    private boolean shouldRetry(RespBase resp) {
        if (resp != null && resp.nodata()) {
            AspLog.d(TAG, "resut need retry, resp is " + resp.getClass().getSimpleName() + ", retry count is " + retryCount + ".");
            if (retryCount <= 5) {
                retryCount ++;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks authorization for the chapter as a content object. Its parser then chooses between
     * direct play, product query, retry or failure.
     */
    private void orderAuth() {
        notifyProgress(P_orderAuth_start);
        String url = UrlManager.getInstance(mContext).orderAuth(objectType_content, chapterId);
        String parms = UrlManager.getQuery(url);
        DataLoader dataLoader = DataLoader.getDefault(mContext);
        dataLoader.cancel(url, (String) null);
        CartoonHttpHeaderMakder headmaker = new CartoonHttpHeaderMakder(mContext);
        headmaker.setParams(url, parms);
        OrderAuthParser xmlParser = new OrderAuthParser(mContext);
        dataLoader.loadUrl(url, (String) null, headmaker, xmlParser);
    }
    
    private void queryProductList() {
        notifyProgress(P_queryProductList_start);
        String url = UrlManager.getInstance(mContext).queryProductList(objectType_content, chapterId);
        String parms = UrlManager.getQuery(url);
        DataLoader dataLoader = DataLoader.getDefault(mContext);
        dataLoader.cancel(url, (String) null);
        CartoonHttpHeaderMakder headmaker = new CartoonHttpHeaderMakder(mContext);
        headmaker.setParams(url, parms);
        QueryProductParser xmlParser = new QueryProductParser(mContext);
        dataLoader.loadUrl(url, (String) null, headmaker, xmlParser);
    }

    /**
     * feeType and deduction must already be set before this runs, because the subscribe parser
     * goes straight to getUrl on success.
     */
    void subscribeProduct() {
        notifyProgress(P_subscribeProduct_start);
        String url = UrlManager.getInstance(mContext).subscribeProduct(subscribeProductId, chapterId);
        String parms = UrlManager.getQuery(url);
        DataLoader dataLoader = DataLoader.getDefault(mContext);
        dataLoader.cancel(url, (String) null);
        CartoonHttpHeaderMakder headmaker = new CartoonHttpHeaderMakder(mContext);
        headmaker.setParams(url, parms);
        SubscribeProductParser xmlParser = new SubscribeProductParser(mContext);
        dataLoader.loadUrl(url, (String) null, headmaker, xmlParser);
    }
    
    /**
     * Requests the play address using the feeType and deduction chosen by earlier steps; the
     * parser ends the flow with R_OK on success.
     */
    private void getUrl() {
        notifyProgress(P_getUrl_start);
        String url = UrlManager.getInstance(mContext).getUrl(feeType, showType_play, deduction, flag_play, chapterId);
        String parms = UrlManager.getQuery(url);
        DataLoader dataLoader = DataLoader.getDefault(mContext);
        dataLoader.cancel(url, (String) null);
        CartoonHttpHeaderMakder headmaker = new CartoonHttpHeaderMakder(mContext);
        headmaker.setParams(url, parms);
        GetUrlParser xmlParser = new GetUrlParser(mContext);
        dataLoader.loadUrl(url, (String) null, headmaker, xmlParser);
    }
    
    final class GetChaptersParser extends XMLObjectParser {
        private OTOrder order;
        public GetChaptersParser(Context context) {
            super(context);
            this.order = OTOrder.this;
        }
        
        @Override
        protected final boolean parseXMLData(XMLObjectReader reader, String localInnerID, boolean doubleCheck) {
            // The finish code is reported before any branch, so every outcome of this step follows
            // P_getChapter_finish.
            order.notifyProgress(P_getChapter_finish);
            // Reset from playData on every response, retries included, before it can be replaced
            // from the list.
            order.chapterId = order.playData.item.chapterId;
            if (null != reader) {
                order.respGetChapters = new RespGetChapters();
                reader.readObject(order.respGetChapters);
                if(TextUtils.isEmpty(order.chapterId) && order.respGetChapters!=null && order.respGetChapters.success()){
                  if(null!=order.respGetChapters.chapters && null!=order.respGetChapters.chapters.chapter && order.respGetChapters.chapters.chapter.length>0){ 
	                  // no chapter given: take the first usable one
	                  for (Chapter chapter : order.respGetChapters.chapters.chapter) {
	                      if (chapter == null || TextUtils.isEmpty(chapter.chapterId)) {
	                          continue;
	                      }
                             order.currentChapter=chapter;
	                      order.chapterId = chapter.chapterId;
	                      break;
	                  }
                  
                 }
                  
                }
            }
           // A chapter ID from playData is enough to continue even when the chapter response
           // failed or was null. A retry happens only when no ID is available.
           if(!TextUtils.isEmpty(order.chapterId)){
             orderAuth();
              
        }
             
            else if (order.shouldRetry(order.respGetChapters)) {
                order.loadChapters();
            } 
            else {
                order.notifyResult(R_FAIL_getChapter);
            }	
            
            return false;
        }
    }

    final class OrderAuthParser extends XMLObjectParser {
        private OTOrder order;
        public OrderAuthParser(Context context) {
            super(context);
            this.order = OTOrder.this;
        }
        
        @Override
        protected final boolean parseXMLData(XMLObjectReader reader, String localInnerID, boolean doubleCheck) {
            order.notifyProgress(P_orderAuth_finish);
            if (null != reader) {
                order.respOrderAuth = new RespOrderAuth();
                reader.readObject(order.respOrderAuth);
                if (order.respOrderAuth.success()) {
                    if (order.respOrderAuth.productInfoList != null && order.respOrderAuth.productInfoList.productInfo != null) { 
                        // only the first non-null product is considered
                        for (ProductInfo info : order.respOrderAuth.productInfoList.productInfo) {
                            if (info == null) {
                                continue;
                            }
                            // An empty product ID stops the scan, so no later product is
                            // considered and control falls through to the product query.
                            if (TextUtils.isEmpty(info.productID)) {
                                break;
                            }
                            order.productInfo = info;
                            order.subscribeProductId = info.productID;
                            // The two package IDs, the same ones QueryProductParser offers, are
                            // charged as packages. Any other product is free only when its
                            // description equals freeProductDes; otherwise it is a one-time
                            // charge.
                            if ("MDSP2000048343".equals(info.productID) || "MDSP2000048344".equals(info.productID)) {
                            	order.feeType = feeType_package;
                                order.deduction = deduction_charge;
                            }
                            else {
                            	if (order.freeProductDes.equals(info.productDes)) {
                            		order.feeType = feeType_free;
                                    order.deduction = deduction_free;
                            	}
                            	else {
                            		order.feeType = feeType_onetime;
                                    order.deduction = deduction_charge;
                            	}
                            }
                            // Subscription is skipped because the product is already authorized,
                            // and the flow goes straight to the play URL.
                            order.getUrl();
                            return false;
                        }
                    }
                }

                // A not-authorized response and a successful one without a usable product both
                // lead to the product query.
                if (order.respOrderAuth.isNotAuth() || order.respOrderAuth.success()) {
                    order.queryProductList();
                } 
                else if (order.shouldRetry(order.respOrderAuth)) {
                    order.orderAuth();
                } 
                else {
                    order.notifyResult(R_FAIL_orderAuth);
                }
            } 
            else if (order.shouldRetry(order.respOrderAuth)) {
                order.orderAuth();
            } 
            else {
                order.notifyResult(R_FAIL_orderAuth);
            }
            return false;
        }
    }
    
    final class QueryProductParser extends XMLObjectParser {
        private OTOrder order;
        public QueryProductParser(Context context) {
            super(context);
            this.order = OTOrder.this;
        }
        
        @Override
        protected final boolean parseXMLData(XMLObjectReader reader, String localInnerID, boolean doubleCheck) {
            order.notifyProgress(P_queryProductList_finish);
            if (null != reader) {
                order.respQueryProduct = new RespQueryProduct();
                reader.readObject(order.respQueryProduct);
                if (order.respQueryProduct.success()) {
                    
                    // pick the product that belongs to this chapter
                    ProductInfo product = null;
                    if (order.respQueryProduct.productInfoList != null && order.respQueryProduct.productInfoList.productInfo != null) {
                    	for (ProductInfo info : order.respQueryProduct.productInfoList.productInfo) {
                    		if (info == null) continue;
                    		// A product matches when its parent is this chapter and its numeric
                    		// parent type, converted to text, equals objectType_content;
                    		// parentType 2 becomes "2" and matches.
                    		if (order.chapterId.equals(info.parentID) && objectType_content.equals(Integer.toString(info.parentType))) {
                    			product = info;
                    			break;
                    		}
                    	}
                    }
                    if (product != null) {
                        int fee = product.fee;
                        // A zero or negative fee is subscribed at once as free, without the
                        // dialog.
                        if (fee <= 0) {
                            order.subscribeProductId = product.productID;
                            order.feeType = feeType_free;
                            order.deduction = deduction_free;
                            order.subscribeProduct();
                            return false;
                        } 
                        else if (order.cnMobileUser) {
                            order.oneTimeProduct = product;
                            String prices = null;
                            // The fee is in hundredths: 300 shows as "3", and 250 shows as "2.50"
                            // through %.2f.
                            if ((fee % 100) == 0) {
                                prices = Integer.toString(fee / 100);
                            }
                            else {
                                prices = String.format("%.2f", fee / 100.0f);  
                            }
                            // Overwrites productDes on the response object itself, and the dialog
                            // shows that formatted text.
                            order.oneTimeProduct.productDes = String.format(order.mContext.getString(R.string.cartoon_one_time_title), prices);
                            // Package entries are dropped only when authorization succeeded with
                            // an empty product list; after a not-authorized response they are
                            // still offered.
                            if (order.packageNoRest()) {
                            	order.productThreeYuan = null;
                                order.productFiveYuan = null;
                            }
                            else {
                            	order.productThreeYuan = new ProductInfo();
                            	order.productThreeYuan.productID = "MDSP2000048343";
                                order.productThreeYuan.productDes = order.mContext.getString(R.string.cartoon_3_yuan_title);
                                order.productFiveYuan = new ProductInfo();
                                order.productFiveYuan.productID = "MDSP2000048344";
                                order.productFiveYuan.productDes = order.mContext.getString(R.string.cartoon_5_yuan_title);
                            }
                            order.showOrderDialog();
                            return false;
                        }
                        // A paid product for a user flagged as not a CN mobile user fails here
                        // without any retry.
                        order.notifyResult(R_FAIL_queryProductList);
                        return false;
                    }
                }
            }
            // Reached for failed or empty responses and when no product matches the chapter; of
            // these, only nodata responses are retried.
            if (order.shouldRetry(order.respQueryProduct)) {
                order.queryProductList();
            } 
            else {
                order.notifyResult(R_FAIL_queryProductList);
            }
            return false;
        }
    }
    
    /**
     * On success, moves on to the play URL, using the feeType and deduction that the step that
     * chose the product already set.
     */
    final class SubscribeProductParser extends XMLObjectParser {
        private OTOrder order;

        public SubscribeProductParser(Context context) {
            super(context);
            this.order = OTOrder.this;
        }
        
        @Override
        protected final boolean parseXMLData(XMLObjectReader reader, String localInnerID, boolean doubleCheck) {
            order.notifyProgress(P_subscribeProduct_finish);
            if (null != reader) {
                order.respSubscribeProduct = new RespSubscribeProduct();
                reader.readObject(order.respSubscribeProduct);
                if (order.respSubscribeProduct.success()) {
                    order.getUrl();
                    return false;
                }
            }
            if (order.shouldRetry(order.respSubscribeProduct)) {
                order.subscribeProduct();
            } 
            else {
                order.notifyResult(R_FAIL_subscribeProduct);
            }
            return false;
        }
    }
    /**
     * Builds one choice group named productId from the non-null entries, in the order
     * oneTimeProduct, productThreeYuan, productFiveYuan, and marks the first entry as the default.
     */
    private void showOrderDialog() {
		final CustomAlertDialogBuilder dlg = new CustomAlertDialogBuilder(activity);
		dlg.setTitle("订购选项");
		List<OptionMsg> options = new ArrayList<OptionMsg>();
		OptionMsg msg = new OptionMsg();
		msg.name = "productId";
		msg.prompt = "请选择以下订购套餐";
		if(oneTimeProduct != null) {
			Option option = new Option();
			option.info = oneTimeProduct.productDes;
			option.value = oneTimeProduct.productID;
			msg.options.add(option);
		}
		if(productThreeYuan != null) {
			Option option = new Option();
			option.info = productThreeYuan.productDes;
			option.value = productThreeYuan.productID;
			msg.options.add(option);
		}
		if(productFiveYuan != null) {
			Option option = new Option();
			option.info = productFiveYuan.productDes;
			option.value = productFiveYuan.productID;
			msg.options.add(option);
		}
		if(msg.options.size() > 0) {
			msg.options.get(0).defaultvalue = true;
		}
		options.add(msg);

		final SelectGroupAdapter adp = new SelectGroupAdapter(activity, options);
		dlg.setAdapter(adp, null);
		
		// Confirm reads the selected productId. An empty selection, or an exception while reading
		// it, ends the flow like a cancel, with the subscribe finish code and
		// R_FAIL_subscribeProduct.
		DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(dialog != null) {
					dialog.cancel();
				}
				try {
					String productId = adp.getSelectParams().get("productId");
	                if (!TextUtils.isEmpty(productId)) {
	                    subscribeProductId = productId;
	                    // Both package IDs get feeType_package and any other ID gets
	                    // feeType_onetime; deduction is a charge in either case.
	                    feeType = ("MDSP2000048343".equals(productId) || "MDSP2000048344".equals(productId)) ? feeType_package : feeType_onetime;
	                    deduction = deduction_charge;
	                    subscribeProduct();
	                    return;
	                }
				} catch(Exception e) {
				}

				notifyProgress(P_subscribeProduct_finish);
                notifyResult(R_FAIL_subscribeProduct);
			}
		};
		
		// Cancel reports the same failure pair as an empty confirm, so leaving the dialog this way
		// still delivers a result.
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(dialog != null) {
					dialog.cancel();
				}
				
				notifyProgress(P_subscribeProduct_finish);
                notifyResult(R_FAIL_subscribeProduct);
			}
		};
		
		dlg.setPositiveButton("订购", confirm).setNegativeButton("取消", cancel);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key closes the dialog with the same failure pair and returns true to
				// consume the press; all other keys pass through.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(dialog != null) {
						dialog.cancel();
					}
					
					notifyProgress(P_subscribeProduct_finish);
	                notifyResult(R_FAIL_subscribeProduct);
					return true;
				}
				return false;
			}
			
		});
		
		// Creation and display are posted to the UI thread, whichever thread the parser callback
		// that requests the dialog runs on.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dlg.create().show();
			}
		});
	}
    final class GetUrlParser extends XMLObjectParser {
        private OTOrder order;
        public GetUrlParser(Context context) {
            super(context);
            this.order = OTOrder.this;
        }
        
        @Override
        protected final boolean parseXMLData(XMLObjectReader reader, String localInnerID, boolean doubleCheck) {
            // On success, the stored respGetUrl becomes the source for getAllDefiniton, and the
            // flow ends with R_OK.
            order.notifyProgress(P_getUrl_finish);
            if (null != reader) {
                order.respGetUrl = new RespGetUrl();
                reader.readObject(order.respGetUrl);
                if (order.respGetUrl.success()) {
                    order.notifyResult(R_OK);
                    return false;
                }
            }
            if (order.shouldRetry(order.respGetUrl)) {
                order.getUrl();
            } 
            else {
               order.notifyResult(R_FAIL_getUrl);     
            }
            return false;
        }
    }
    
    /**
     * Returns an empty string when the type is not found or there is no play-URL response yet.
     */
    public String getPlayUrl(int definition) {
    	getAllDefiniton();	
    	 for (Definition def : definitions) {
    		 if (def.type == definition) {
    			 return def.url;
    		 }
    	 }
    	 return "";
    }
    
    /**
     * Maps each type in DEFINITION_ARRAY to its display label; any other type gives an empty
     * string.
     */
    public String getText(int type) {
    	String text = "";
    	switch (type) {
		case DEFINITION_CX:
			text = "超清";
			break;
		case DEFINITION_GQ:
			text = "高清";
			break;
		case DEFINITION_LC:
			text = "流畅";
			break;
		case DEFINITION_LG:
			text = "蓝光";
			break;
		case DEFINITION_QX:
			text = "清晰";
			break;
		}    	
    	return text;
    }
    
    /**
     * Once any entry exists, the cached list is returned unchanged, but an empty result is rebuilt
     * on the next call. Only the first non-null address is used, and a type is added only when
     * that address yields a non-empty URL, in DEFINITION_ARRAY order.
     */
    public List<Definition> getAllDefiniton() {
    	 if (definitions.size() > 0) {
    		 return definitions;
    	 }
    	 
    	 if (respGetUrl == null) {
    		 return definitions;
    	 }
    	 
    	 Adress address = null;
    	 if (respGetUrl.adressList == null) {
    		 return definitions;
    	 }
    	 if (respGetUrl.adressList.adress == null) {
    		 return definitions;
    	 }
    	 if (respGetUrl.adressList.adress.length <= 0) {
    		 return definitions;
    	 }
    	 for(Adress tempAdd : respGetUrl.adressList.adress){
    		 if(tempAdd != null) {
    			 address = tempAdd;
    			 break;
    		 }
    	 }
    	 if (address == null) {
    		 return definitions;
    	 }

         for (int type : DEFINITION_ARRAY) {
             String url = address.getPlayUrl(type);
             if (!TextUtils.isEmpty(url)) {
            	 Definition definition = new Definition();
            	 definition.type = type;
            	 definition.url = url;
            	 definition.name = getText(type);
            	 definitions.add(definition);
             }
         } 
         return definitions;
    }
}
