/*
 * Runs a chain of asynchronous XML-over-HTTP requests for one content item: a product lookup, then
 * authorization or subscription, then bit-rate selection, and finally a play or download URL.
 * startOrder posts the first request. Each reply is handled by an inner parser, which stores what
 * it read in the outer object's fields and posts the next request. The parsers therefore share
 * state such as contentId, productId, version and the rate list. Progress is reported through
 * start/finish P_ codes around each step, and outcomes through R_ codes, both sent to the
 * registered listeners. getPlayUrl and getDownloadUrl only find a rate once a coderate reply has
 * filled the rate list.
 */
package elmero.video.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.video.baseorder.Option;
import elmero.video.baseorder.OptionMsg;
import elmero.video.data.Coderate;
import elmero.video.data.PlayData;
import elmero.video.data.Product;
import elmero.video.data.ReqCoderate;
import elmero.video.data.ReqGetDownloadUrl;
import elmero.video.data.ReqGetPlayUrl;
import elmero.video.data.ReqGetProduct;
import elmero.video.data.Request;
import elmero.video.data.RequestHead;
import elmero.video.data.RespCoderate;
import elmero.video.data.RespCoderateV1;
import elmero.video.data.RespGetDownloadUrl;
import elmero.video.data.RespGetPlayUrl;
import elmero.video.data.RespGetProduct;
import elmero.video.data.Response;
import elmero.video.data.VideoOrderAuthReqBody;
import elmero.video.data.VideoOrderAuthRespBody;
import elmero.video.data.VideoSubscripeReqBody;
import elmero.video.data.VideoSubscripeRespBody;
import elmero.video.tools.SelectGroupAdapter;

/**
 * Holds the state of one order; contentId and nodeId are overwritten by each startOrder call and
 * then reused by every later request.
 */
public class VideoOrderTool extends OrderTool {

	/**
	 * Progress codes come in start/finish pairs, one pair per network step, and are passed to
	 * onOrderProgress together with this tool.
	 */
	public static final int P_getProduct_start = 0; //获取订购关系
	public static final int P_getProduct_finish = 1;
	public static final int P_access_start = 2; //鉴权
	public static final int P_access_finish = 3;
	public static final int P_access_videosubscribe_start = 4; //包月
	public static final int P_access_videosubscribe_finish = 5;
	public static final int P_getCoderateType_start = 6; //获取码率
	public static final int P_getCoderateType_finish = 7;
	public static final int P_getPlayUrl_start = 8;
	public static final int P_getPlayUrl_finish = 9;
	public static final int P_getDownloadUrl_start = 10;
	public static final int P_getDownloadUrl_finish = 11;

	/**
	 * R_OK and R_OK_getDownloadUrl mean a play or download URL can now be read from the getters;
	 * each negative value names the step that failed.
	 */
	public static final int R_OK = 0;
	public static final int R_UNKNOWN = 1;
	public static final int R_OK_getDownloadUrl = 2;
	public static final int R_FAIL_getProduct = -1;
	public static final int R_FAIL_access = -2;
	public static final int R_FAIL_videosubscribe = -3;
	public static final int R_FAIL_getCoderateType = -4;
	public static final int R_FAIL_getPlayUrl = -5;
	public static final int R_FAIL_getDownloadUrl = -6;
	public static final int P_IDLE = -1;

	/**
	 * Copied from mData.item by startOrder and sent with each later request of the chain.
	 */
	String contentId;
	String nodeId;

	protected Activity mActivity;
	protected PlayData mData;

	private ReqGetProduct reqProduct;
	private RespGetProduct respProduct;

	private Request authRequest;
	private Response authResponse;

	Request subscribeRequest;

	private Response subscribeResponse;

	/**
	 * Set by one of three paths: the free single-product shortcut in ProductParser, a successful
	 * authorization, or a successful subscription.
	 */
	private String productId; // 当前所选择的产品
	/**
	 * Product the user picked in the subscription dialog; it becomes productId only after
	 * SubscribeParser accepts the reply.
	 */
	String subscribeProductId;

	private RespCoderate respCoderate;
	private RespCoderateV1 respCoderateV1;
	/**
	 * Filled by CoderateParser and cleared only when a reply actually carries rate codes;
	 * getPlayUrl and getDownloadUrl look up rate codes here.
	 */
	private List<Coderate> listCoderate = new ArrayList<Coderate>();
	private String selectedRateCode; // 播放时选定的码率
	private Coderate currentCoderate; // 当前选择的码率
	/**
	 * Version passed to the most recent requestCoderate call, reused in play and download URL
	 * requests.
	 */
	private String version; // 码率版本

	private ReqGetPlayUrl reqPlayUrl;
	private RespGetPlayUrl respPlayUrl;
	private String resultPlayUrl;

	private ReqGetDownloadUrl reqDownloadUrl;
	private RespGetDownloadUrl respDownloadUrl;
	private String resultDownloadUrl;
	private String downloadRateCode;

	private OrderProgressListener progressListener;
	private OrderResultListener resultListener;

	/**
	 * Defaults to true; when false, ProductParser skips authorization and continues only for a
	 * single free product.
	 */
	private boolean isCNMobileUser = true;

	public VideoOrderTool(Activity activity, PlayData data) {
		super(activity);
		this.mData = data;
		this.mActivity = activity;
	}

	public List<Coderate> getListCoderate() {
		return listCoderate;
	}

	/**
	 * Linear search for an exact rateCode match. The first match becomes the selected and current
	 * rate and starts a play URL request whose outcome arrives through the listeners. The return
	 * value therefore only says whether a request was started; an unknown code returns false and
	 * sends no notification.
	 */
	public boolean getPlayUrl(String rateCode) {
		int i;
		Coderate coderate ;
		boolean match = false;
		for (i = 0; i < listCoderate.size(); i++) {
			coderate = listCoderate.get(i);
			if (coderate.rateCode.equals(rateCode)) {
				match = true;
				this.selectedRateCode = rateCode;
				this.currentCoderate = coderate;
				requestPlayUrl();
				break;
			}
		}
		return match;
	}

	/**
	 * Same lookup as getPlayUrl, but the matched code is kept only as downloadRateCode, so the
	 * selected and current play rate stay as they were.
	 */
	public boolean getDownloadUrl(String rateCode) {
		int i;
		Coderate coderate ;
		boolean match = false;
		for (i = 0; i < listCoderate.size(); i++) {
			coderate = listCoderate.get(i);
			if (coderate.rateCode.equals(rateCode)) {
				match = true;
				this.downloadRateCode = rateCode;

				notifyProgress(P_getDownloadUrl_start);

				try {
					reqDownloadUrl = new ReqGetDownloadUrl();
					reqDownloadUrl.contentId = this.contentId;
					reqDownloadUrl.nodeId = this.nodeId;
					reqDownloadUrl.productId = this.productId;
					reqDownloadUrl.coderate = this.downloadRateCode;
					reqDownloadUrl.version = this.version;
					// The body is serialized under a "request" root element, posted through the
					// shared DataLoader with video headers, and the reply goes to
					// DownloadUrlParser.
					String postdata = XMLObjectWriter.writeObjectAsString(
							reqDownloadUrl, null, "request");
					if (postdata != null) {
						AspLog.d(TAG, "getDownloadUrl postdata: " + postdata);
					}
					String url = UrlManager.getInstance(mActivity)
							.getDownloadUrl();
					DataLoader.getDefault(mActivity).loadUrl(url,
							new StringEntity(postdata),
							new VideoHttpHeaderMaker(mActivity),
							new DownloadUrlParser(mActivity));
				} catch (Exception e) {
					// A failure while building or posting the request ends the step at once with a
					// finish/failure pair, since no reply will follow.
					notifyProgress(P_getDownloadUrl_finish);
					notifyResult(R_FAIL_getDownloadUrl);
				}
				break;
			}

		}
		return match;
	}

	public VideoOrderTool setIsCNMobileUser(boolean isCNMobileUser) {
		this.isCNMobileUser = isCNMobileUser;
		return this;
	}

	public String getResultDownloadUrl() {
		return this.resultDownloadUrl;
	}

	@Override
	public void setOrderProgressListener(
			final OrderProgressListener progressListener) {
		this.progressListener = progressListener;

	}

	@Override
	public void setOrderResultListener(final OrderResultListener listener) {
		this.resultListener = listener;

	}

	/**
	 * Listeners are null before registration and after cancelOrder; in that case notifications are
	 * simply dropped.
	 */
	private void notifyProgress(int progressCode) {
		if (progressListener != null) {
			progressListener.onOrderProgress(progressCode, this);
		}
	}

	final void notifyResult(int resultCode) {
		if (resultListener != null) {
			resultListener.onOrderResult(resultCode, this);
		}
	}

	/**
	 * Entry point: checks the item, remembers its ids and posts the product query; the rest of the
	 * chain continues in ProductParser.
	 */
	@Override
	public void startOrder() {
		notifyProgress(P_getProduct_start);

		// A missing item or empty content id fails before any request is made.
		if (mData == null || mData.item == null
				|| TextUtils.isEmpty(mData.item.contentid)) {
			notifyProgress(P_getProduct_finish);
			notifyResult(R_FAIL_getProduct);
			return ;
		}

		try {
			reqProduct = new ReqGetProduct();
			reqProduct.contentId = mData.item.contentid;
			reqProduct.nodeId = mData.item.nodeid;

			this.contentId = mData.item.contentid;
			this.nodeId = mData.item.nodeid;

			String postdata = XMLObjectWriter.writeObjectAsString(reqProduct,
					null, "request");
			if (postdata != null) {
				AspLog.d(TAG, "getProduct postdata: " + postdata);
			}
			String url = UrlManager.getInstance(mActivity).getProduct();
			DataLoader.getDefault(mActivity).loadUrl(url,
					new StringEntity(postdata),
					new VideoHttpHeaderMaker(mActivity), new ProductParser(mActivity));
		} catch (Exception e) {
			AspLog.d(TAG, e.getMessage());
			notifyProgress(P_getProduct_finish);
			notifyResult(R_FAIL_getProduct);
		}

	}



	/**
	 * Only detaches the listeners. Requests already posted still complete and their parsers still
	 * update fields, but no further progress or result reaches the caller.
	 */
	@Override
	public void cancelOrder() {
		progressListener = null;
		resultListener = null;
	}

	public String getResultPlayUrl() {
		return resultPlayUrl;
	}

	public Coderate getCurrentCoderate() {
		return this.currentCoderate;
	}

	/**
	 * Turns the products of the last product reply into one option group whose key, productId, is
	 * the key the subscribe dialog reads back from the adapter. Each option shows the product name
	 * and carries its productID, and the first one is marked default: products A and B give
	 * options A (default) and B. This relies on respProduct having a products array, which holds
	 * here because authorization is only requested when that array is non-empty.
	 */
	private OptionMsg buildProductOptions() {
		OptionMsg optionMsg = new OptionMsg();
		optionMsg.name = "productId";
		optionMsg.prompt = "请选择以下订购套餐";

		Product product;
		Option option;
		for (int i = 0; i < respProduct.products.product.length; i++) {
			product = respProduct.products.product[i];
			option = new Option();
			option.info = product.name;
			option.value = product.productID;
			optionMsg.options.add(option);
		}

		if(optionMsg.options.size() > 0){
			optionMsg.options.get(0).defaultvalue = true;
		}
		return optionMsg;
	}

	/**
	 * Asks for the bit rates available for the content; the version decides both the request field
	 * and the format CoderateParser expects in the reply.
	 */
	@SuppressWarnings("deprecation")
	private void requestCoderate(String version) {
		notifyProgress(P_getCoderateType_start);

		// Stored before sending so that later play and download requests carry the same version.
		version = this.version = version;

		try {
			ReqCoderate reqCoderate = new ReqCoderate();
			reqCoderate.contentId = this.contentId;
			reqCoderate.nodeId = this.nodeId;

			if (!TextUtils.isEmpty(mData.item.starttime)
					&& !TextUtils.isEmpty(mData.item.endtime)) {
				// 回看
				reqCoderate.playMode = 0;
			} else {
				// 点播或直播
				reqCoderate.playMode = 1;
			}
			// Only 2.0 and 1.0 are written into the request; any other value leaves the field
			// unset but is still handed to the parser, which then uses the single-string format.
			if ("2.0".equals(version) || "1.0".equals(version)) {
				reqCoderate.version = version;
			}

			String postdata = XMLObjectWriter.writeObjectAsString(reqCoderate,
					null, "request");
			if (postdata != null) {
				AspLog.d(TAG, "getCoderateType postdata: " + postdata);
			}
			String url = UrlManager.getInstance(mActivity).getCoderateType();
			DataLoader.getDefault(mActivity).loadUrl(url,
					new StringEntity(postdata),
					new VideoHttpHeaderMaker(mActivity), new CoderateParser(mActivity, version));
		} catch (Exception e) {
			e.printStackTrace();
			notifyProgress(P_access_finish);
			notifyResult(R_FAIL_access);
		}
	}
	/**
	 * Sends the selected rate, product, time range and version. It is reached from CoderateParser
	 * once a default rate is chosen, or from getPlayUrl.
	 */
	private void requestPlayUrl() {
		notifyProgress(P_getPlayUrl_start);

			try {
				reqPlayUrl = new ReqGetPlayUrl();
				reqPlayUrl.contentId = this.contentId;
				reqPlayUrl.nodeId = this.nodeId;
				reqPlayUrl.productId = this.productId;
				reqPlayUrl.coderate = this.selectedRateCode;
				reqPlayUrl.starttime = mData.item.starttime;
				reqPlayUrl.endtime = mData.item.endtime;
				reqPlayUrl.version = this.version;

				String postdata = XMLObjectWriter.writeObjectAsString(
						reqPlayUrl, null, "request");
				if (postdata != null) {
					AspLog.d(TAG, "getPlayUrl postdata: " + postdata);
				}
				String url = UrlManager.getInstance(mActivity).getPlayUrl();
				DataLoader.getDefault(mActivity).loadUrl(url,
						new StringEntity(postdata),
						new VideoHttpHeaderMaker(mActivity),
						new PlayUrlParser(mActivity));
			} catch (Exception e) {
				notifyProgress(P_getCoderateType_finish);
				notifyResult(R_FAIL_getCoderateType);
			}

	}

	/**
	 * Handles the download URL reply: success needs messageCode "000000" and a non-empty URL.
	 * resultDownloadUrl is assigned before that check, so it can hold a value even after a failure
	 * result.
	 */
	final class DownloadUrlParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;

		public DownloadUrlParser(Context context) {
			super(context);
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {

			if (xmlObjReader != null) {
				respDownloadUrl = new RespGetDownloadUrl();
				xmlObjReader.readObject(respDownloadUrl);
				resultDownloadUrl = respDownloadUrl.downloadUrl;
				if (!"000000"
						.equals(respDownloadUrl.messageCode)
						|| TextUtils.isEmpty(respDownloadUrl.downloadUrl)) {
					notifyProgress(P_getDownloadUrl_finish);
					notifyResult(R_FAIL_getDownloadUrl);
				} else {
					notifyProgress(P_getDownloadUrl_finish);
					notifyResult(R_OK_getDownloadUrl);
				}
			}else{
				notifyProgress(P_getDownloadUrl_finish);
				notifyResult(R_FAIL_getDownloadUrl);
			}
			return false;
		}

	}

	/**
	 * Reads the coderate reply in the format chosen by the version the request used, fills
	 * listCoderate and picks a current rate, then either requests the play URL or falls back to
	 * another version.
	 */
	final class CoderateParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;
		private String mReqVersion = "";

		public CoderateParser(Context context, String version) {
			super(context);
			mReqVersion = version;
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {
			if (xmlObjReader != null) {
				if ("2.0".equals(mReqVersion)) {
					respCoderate = new RespCoderate();
					// The 2.0 reply is read with the reader's default token map, which the other
					// branch does not set.
					xmlObjReader.setTokenMap(xmlObjReader
							.getDefaultTokenMap());
					xmlObjReader.readObject(respCoderate);
					notifyProgress(P_getCoderateType_finish);
					if ("000000"
							.equals(respCoderate.messageCode)) {
						Coderate[] coderates = null;
						if (respCoderate.coderateType == null
								|| respCoderate.coderateType.coderate == null
								|| respCoderate.coderateType.coderate.length <= 0) {
							// 没有返回码率信息
						} else {
							// 对响应的数据进行摘录
							// 找出默认码率
							coderates = respCoderate.coderateType.coderate;
							// Entries that are null or lack a rate code are left out of the list.
							listCoderate.clear();
							Coderate coderate;
							for (int i = 0; i < coderates.length; i++) {
								coderate = coderates[i];
								if (coderate != null
										&& !TextUtils
												.isEmpty(coderate.rateCode)) {
									listCoderate.add(coderate);
								}
							}
							// The first entry flagged "1" as default wins; if none is flagged, the
							// first entry with a rate code is used. For example, rates [H,
							// M(default), L] select M, while [H, M, L] with no flag select H.
							for (int i = 0; i < coderates.length; i++) {
								coderate = coderates[i];
								if (coderate != null
										&& "1".equals(coderate._default)) {
									selectedRateCode = coderate.rateCode;
									currentCoderate = coderate;
									break;
								}
							}

							if (TextUtils.isEmpty(selectedRateCode)) {
								for (int i = 0; i < coderates.length; i++) {
									coderate = coderates[i];
									if (coderate != null
											&& !TextUtils
													.isEmpty(coderate.rateCode)) {
										selectedRateCode = coderate.rateCode;
										currentCoderate = coderate;
										break;
									}
								}
							}
						}

						// When a 2.0 reply yields no usable rate, the request is repeated as 1.0,
						// and that reply goes through the single-string branch below.
						if (TextUtils.isEmpty(selectedRateCode)) {
							// 没有返回码率信息
							requestCoderate("1.0");
						} else {
							requestPlayUrl();
						}
					} else {
						// A non-success messageCode ends the chain here; the finish progress was
						// already sent above.
						notifyResult(R_FAIL_getCoderateType);
					}
				} else {
					// Version 1.0, and any other value than 2.0, expects the rate codes as one
					// semicolon-separated string.
					respCoderateV1 = new RespCoderateV1();
					xmlObjReader.readObject(respCoderateV1);
					notifyProgress(P_getCoderateType_finish);
					if ("000000"
							.equals(respCoderateV1.messageCode)
							&& !TextUtils.isEmpty(respCoderateV1.coderateType)) {
						// 有返回码率
						String[] rateCodes = respCoderateV1.coderateType
								.split(";");
						if (rateCodes != null && rateCodes.length > 0) {
							listCoderate.clear();
							Coderate coderate;
							// Empty segments are skipped, so "a;;b;" yields a and b.
							for (String rateCode : rateCodes) {
								if (!TextUtils.isEmpty(rateCode)) {
									coderate = new Coderate();
									coderate.rateCode = rateCode;
									listCoderate.add(coderate);
								}
							}

							if (listCoderate.size() > 0) {
								String[] myratetype = new String[] { "0", "1",
										"2", "3", "4" };
								// rateType is the list position capped at "4": seven codes get 0,
								// 1, 2, 3, 4, 4, 4. The first code then becomes the current rate.
								for (int i = 0; i < listCoderate.size(); i++) {
									if (i >= 5) {
										listCoderate.get(i).rateType = myratetype[4];
									} else {
										listCoderate.get(i).rateType = myratetype[i];
									}
								}
								selectedRateCode = listCoderate.get(0).rateCode;
								currentCoderate = listCoderate.get(0);
							}
						}
					}

					if (!TextUtils.isEmpty(selectedRateCode)) {
						requestPlayUrl();
					} else {
						notifyResult(R_FAIL_getCoderateType);
					}
				}
			}else{
				notifyProgress(P_getCoderateType_finish);
				notifyResult(R_FAIL_getCoderateType);
			}
			return false;
		}
	}

	/**
	 * Last step of the play path: it stores the URL, then reports R_OK only for messageCode
	 * "000000" together with a non-empty URL.
	 */
	final class PlayUrlParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;

		public PlayUrlParser(Context context) {
			super(context);

		}
		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {

			if (xmlObjReader != null) {
				respPlayUrl = new RespGetPlayUrl();
				xmlObjReader.readObject(respPlayUrl);
				resultPlayUrl = respPlayUrl.playUrl;
				if (!"000000"
						.equals(respPlayUrl.messageCode)
						|| TextUtils.isEmpty(respPlayUrl.playUrl)) {
					notifyProgress(P_getPlayUrl_finish);
					notifyResult(R_FAIL_getPlayUrl);
				} else {
					notifyProgress(P_getPlayUrl_finish);
					notifyResult(R_OK);
				}
			}else{
				notifyProgress(P_getPlayUrl_finish);
				notifyResult(R_FAIL_getPlayUrl);
			}
			return false;
		}
	}

	/**
	 * Decides from the product reply whether to authorize, go straight to bit rates, or fail the
	 * order.
	 */
	final class ProductParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;

		public ProductParser(Context context) {
			super(context);
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {
			if (xmlObjReader != null) {
				respProduct = new RespGetProduct();
				xmlObjReader.readObject(respProduct);
				notifyProgress(P_getProduct_finish);

				if (!"000000".equals(respProduct.messageCode)) {
					notifyResult(R_FAIL_getProduct);
				} else {
					notifyProgress(P_access_start);

					boolean needAccess = false;
					boolean needGetCoderateType = false;
					// With no products there is nothing to authorize, and the order fails as no
					// permission.
					if (respProduct == null || respProduct.products == null
							|| respProduct.products.product == null
							|| respProduct.products.product.length <= 0) {
						// 没有可供选择的套餐
					} else {
						// 有可供选择的套餐
						Product[] products = respProduct.products.product;
						// A user who is not a CN mobile user continues only when exactly one
						// product exists and its price is 0; that product is then used for a 2.0
						// bit-rate request. Any other product list fails for such a user. For CN
						// mobile users, a non-empty list always leads to authorization.
						if (products.length <= 0 || !isCNMobileUser) {
							if (products.length == 1 && !isCNMobileUser) {
								if (products[0].price == 0) {
									needGetCoderateType = true;
								}
							}
							if (needGetCoderateType) {
								// 免费的唯一套餐，直接获取码率
								this.owner.productId = products[0].productID;
								this.owner.notifyProgress(P_access_finish);
								this.owner.requestCoderate("2.0");
								// Returning here skips the no-permission failure below.
								return false;
							}
						} else {
							needAccess = true;
						}
					}

					if (needAccess) {
						try {
							VideoOrderAuthReqBody reqBody = new VideoOrderAuthReqBody();
							reqBody.contentId = this.owner.reqProduct.contentId;
							reqBody.nodeId = this.owner.reqProduct.nodeId;

							Product[] products = respProduct.products.product;
							Product product;
							// 以逗号连接所有有效的产品ID
							String productIds = "";
							int i = 0;
							for (; i < products.length; i++) {
								product = products[i];
								if (product == null
										|| TextUtils.isEmpty(product.productID)) {
									continue;
								}
								productIds += product.productID;
								i++;
								break;
							}
							for (; i < products.length; i++) {
								product = products[i];
								if (product == null
										|| TextUtils.isEmpty(product.productID)) {
									continue;
								}
								productIds += "," + product.productID;
							}
							reqBody.productIDS = productIds;

							// Authorization is posted to the access URL in a "Req" envelope whose
							// head names the API; the subscription request below uses the same URL
							// and envelope with a different API name.
							RequestHead reqHead = new RequestHead();
							reqHead.RequestApiName = "videoorderauth";

							this.owner.authRequest = new Request();
							this.owner.authRequest.Body = reqBody;
							this.owner.authRequest.Head = reqHead;
							String postdata = XMLObjectWriter
									.writeObjectAsString(this.owner.authRequest, null, "Req");

							if (postdata != null) {
								AspLog.d(TAG, "accessOrderAuth postdata: "
										+ postdata);
							}
							String url = UrlManager.getInstance(owner.mActivity).access();
							DataLoader.getDefault(owner.mActivity).loadUrl(url,
									new StringEntity(postdata),
									new VideoHttpHeaderMaker(owner.mActivity),
									new OrderAuthParser(owner.mActivity));
						} catch (Exception e) {
							notifyProgress(P_access_finish);
							notifyResult(R_FAIL_access);
						}
					} else {
						// 无权限
						notifyProgress(P_access_finish);
						notifyResult(R_FAIL_access);
					}
				}
			}else{
				notifyProgress(P_getProduct_finish);
				notifyResult(R_FAIL_getProduct);
			}
			return false;
		}
	}

	/**
	 * A granted product moves on to bit rates; any other reply lets the user subscribe to one of
	 * the products from the earlier product reply.
	 */
	final class OrderAuthParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;

		public OrderAuthParser(Context context) {
			super(context);
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {

			if (xmlObjReader != null) {
				this.owner.authResponse = new Response();
				this.owner.authResponse.Body = new VideoOrderAuthRespBody();
				xmlObjReader.readObject(this.owner.authResponse);
				this.owner.notifyProgress(P_access_finish);
				VideoOrderAuthRespBody respBody = (VideoOrderAuthRespBody) this.owner.authResponse.Body;
				if (respBody != null) {
					// Treated as not authorized unless messageCode is "000000" and sucAuthInfo
					// names a product.
					if (!"000000"
							.equals(respBody.messageCode)
							|| respBody.sucAuthInfo == null
							|| TextUtils.isEmpty(respBody.sucAuthInfo.productID)) {
						this.owner.notifyProgress(P_access_videosubscribe_start);
						// 让用户选择订购套餐

						final CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(owner.mActivity);
						builder.setTitle("");
						List<OptionMsg> msgs = new ArrayList<OptionMsg>();
						msgs.add(this.owner.buildProductOptions());

						final SelectGroupAdapter adapter = new SelectGroupAdapter(
								owner.mActivity, msgs);
						// The adapter renders the option group, and its current selection is read
						// back when the positive button is pressed.
						builder.setAdapter(adapter, null);
						builder.setPositiveButton("",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										try {
											// The chosen product is kept in subscribeProductId,
											// not productId, until SubscribeParser sees a
											// successful reply.
											String productId = adapter
													.getSelectParams().get("productId");

											owner.subscribeRequest = new Request();
											owner.subscribeRequest.Head = new RequestHead();
											owner.subscribeRequest.Head.RequestApiName = "videosubscribe";
											VideoSubscripeReqBody subscripeReqBody = new VideoSubscripeReqBody();
											subscripeReqBody.contentId = owner.contentId;
											subscripeReqBody.nodeId = owner.nodeId;
											subscripeReqBody.productId = productId;
											owner.subscribeRequest.Body = subscripeReqBody;
											owner.subscribeProductId = productId;
											String postdata = XMLObjectWriter
													.writeObjectAsString(owner.subscribeRequest,
															null, "Req");
											if (postdata != null) {
												AspLog.d(TAG, "Subscripe "
														+ "postdata: "
														+ postdata);
											}
											String url = UrlManager
													.getInstance(owner.mActivity)
													.access();
											DataLoader.getDefault(owner.mActivity)
													.loadUrl(
															url,
															new StringEntity(
																	postdata),
															new VideoHttpHeaderMaker(owner.mActivity),
															new SubscribeParser(owner.mActivity));
										} catch (Exception e) {
											owner.notifyProgress(P_access_videosubscribe_finish);
											owner.notifyResult(R_FAIL_videosubscribe);
										}
									}
								}).setNegativeButton("",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.cancel();
										}
										// Declining ends the order with a subscription failure.
										owner.notifyProgress(P_access_videosubscribe_finish);
										owner.notifyResult(R_FAIL_videosubscribe);
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// The back key is handled like the negative button.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (dialog != null) {
										dialog.cancel();
									}
									owner.notifyProgress(P_access_videosubscribe_finish);
									owner.notifyResult(R_FAIL_videosubscribe);
								}
								// Returning false leaves the key event to the dialog's default
								// handling.
								return false;
							}
						});
						// The dialog is created and shown through runOnUiThread, so it is shown on
						// the UI thread whichever thread runs this parser.
						owner.mActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								builder.create().show();
							}
						});
					} else {
						// 鉴权成功
						this.owner.productId = respBody.sucAuthInfo.productID;
						// A version other than 2.0 or 1.0 makes CoderateParser read the reply in
						// the single-string format.
						this.owner.requestCoderate("");
					}
				} else {
					this.owner.notifyProgress(P_access_finish);
					this.owner.notifyResult(R_FAIL_access);
				}
			}else{
				this.owner.notifyProgress(P_access_finish);
				this.owner.notifyResult(R_FAIL_access);
			}
			return false;
		}
	}

	/**
	 * Accepts messageCode "000000" or an empty code as a completed subscription. The chosen
	 * product then becomes productId, and bit rates are requested the same way as after
	 * authorization.
	 */
	final class SubscribeParser extends XMLObjectParser {

		private VideoOrderTool owner = VideoOrderTool.this;

		public SubscribeParser(Context context) {
			super(context);
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader xmlObjReader,
				String msgCode, boolean logined) {
			if (xmlObjReader != null) {
				this.owner.notifyProgress(P_access_videosubscribe_finish);
				this.owner.subscribeResponse = new Response();
				this.owner.subscribeResponse.Body = new VideoSubscripeRespBody();
				xmlObjReader.readObject(this.owner.subscribeResponse);
				VideoSubscripeRespBody respBody = (VideoSubscripeRespBody) this.owner.subscribeResponse.Body;
				if (!"000000".equals(respBody.messageCode)
						&& !"".equals(respBody.messageCode)) {
					// 订购失败
					this.owner.notifyResult(R_FAIL_videosubscribe);
				} else {
					this.owner.productId = this.owner.subscribeProductId;
					this.owner.requestCoderate("");
				}
			}else{
				this.owner.notifyProgress(P_access_videosubscribe_finish);
				this.owner.notifyResult(R_FAIL_videosubscribe);
			}
			return false;
		}
	}
}
