/*
 * Runs a chain of XML-over-HTTP requests that ends with a download URL for the item in the
 * PlayData. The stages run in order: fetch the item's products, authorize one or subscribe to one,
 * fetch its coderates, then fetch the URL. Each stage posts a serialized request object through
 * DataLoader and hands the reply to an inner parser, whose parseXMLData reads it into a field and
 * then either starts the next stage or reports a result. contentId, nodeId, productId, coderate
 * and coderateVersion are set by earlier stages and read by later ones, so the chain must begin at
 * startOrder. When the user must choose a product or coderate, a dialog is shown on the UI thread
 * and its buttons continue or end the chain.
 */
package elmero.video.order;

import android.app.Activity;
import android.content.Context;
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
import elmero.video.data.ReqGetProduct;
import elmero.video.data.Request;
import elmero.video.data.RequestHead;
import elmero.video.data.RespCoderate;
import elmero.video.data.RespCoderateV1;
import elmero.video.data.RespGetDownloadUrl;
import elmero.video.data.RespGetProduct;
import elmero.video.data.Response;
import elmero.video.data.VideoOrderAuthReqBody;
import elmero.video.data.VideoOrderAuthRespBody;
import elmero.video.data.VideoSubscripeReqBody;
import elmero.video.data.VideoSubscripeRespBody;
import elmero.video.tools.SelectGroupAdapter;
import elmero.video.tools.Tools;

public class VideoToolDownload extends OrderTool {

	/**************************************************
	 * Constants
	 **************************************************/

	/**
	 * P:transact progress
	 */
	public static final int P_IDLE = -1;
	/**
	 * Progress codes come in start/finish pairs, one pair per stage, numbered 0 to 9 in the order
	 * the stages run.
	 */
	public static final int P_getProduct_start = 0;
	public static final int P_getProduct_finish = 1;
	public static final int P_access_start = 2;
	public static final int P_access_finish = 3;
	public static final int P_access_videosubscribe_start = 4;
	public static final int P_access_videosubscribe_finish = 5;
	public static final int P_getCoderateType_start = 6;
	public static final int P_getCoderateType_finish = 7;
	public static final int P_getPlayUrl_start = 8;
	public static final int P_getPlayUrl_finish = 9;

	/**
	 * R:transact result
	 */
	/** 返回成功 */
	public static final int R_OK = 0;

	public static final int R_UNKNOWN = 1;

	/**
	 * Failure codes are negative and name the stage where the chain stopped, so a listener can
	 * tell success by R_OK being 0.
	 */
	public static final int R_FAIL_getProduct = -1;

	public static final int R_FAIL_access = -2;

	public static final int R_FAIL_videosubscribe = -3;

	public static final int R_FAIL_getCoderateType = -4;

	public static final int R_FAIL_getPlayUrl = -5;

	/**************************************************
	 * Variables
	 **************************************************/

	private List<Coderate> coderateList = new ArrayList<Coderate>();

	/**************************************************
	 * Variables
	 **************************************************/

	protected Activity mActivity;
	/**
	 * Supplies contentid, nodeid, starttime and endtime. startOrder fails at once when this object
	 * or its item is null, or when contentid is empty.
	 */
	protected PlayData mData;

	// getProduct
	String contentId;
	/**
	 * contentId and nodeId are copied from the item in startOrder and reused by the subscribe,
	 * coderate and download URL requests.
	 */
	String nodeId;
	/**
	 * Holds the product picked in the subscribe dialog. It is copied into productId only after the
	 * subscribe reply succeeds.
	 */
	String subscribeProductId;
	/**
	 * Version of the last coderate request ("2.0", "1.0" or ""). It is sent again with the
	 * download URL request.
	 */
	String coderateVersion;

	// getDownloadUrl
	String coderate;

	// get product
	private ReqGetProduct productRequest;
	private RespGetProduct productResponse;

	private Request authRequest;
	private Response authResponse;

	Request subscribeRequest;
	private Response subscribeResponse;

	// getCoderate
	private RespCoderate coderateResponse;
	private RespCoderateV1 coderateResponseV1;

	// get download url
	ReqGetDownloadUrl downloadUrlRequest;
	private RespGetDownloadUrl downloadUrlResponse;

	/**
	 * Set from every download reply, even one whose message code is not a success, so it is only
	 * meaningful after R_OK.
	 */
	private String downloadUrl;

	// 事务进度使能监听
	private OrderProgressListener progressListener;
	private OrderResultListener resultListener;

	/**
	 * The product the URL is requested for: the single zero-price product, the authorized product,
	 * or the subscribed one.
	 */
	String productId;

	/**************************************************
	 * Constructors & Overrides
	 **************************************************/

	public VideoToolDownload(Activity activity, PlayData data) {
		// The activity serves as the context for loaders, URLs and dialogs, and as the target of
		// runOnUiThread.
		super(activity);
		this.mData = data;
		this.mActivity = activity;
	}

	/**
	 * Returns the field itself, which the coderate parser clears and refills whenever a reply
	 * yields entries.
	 */
	public List<Coderate> getListCoderate() {
		return coderateList;
	}


	@Override
	public void setOrderProgressListener(OrderProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public void setOrderResultListener(OrderResultListener listener) {
		resultListener = listener;
	}

	/**
	 * Both notify helpers do nothing once cancelOrder has cleared the listeners, so replies that
	 * arrive later go unreported.
	 */
	private void notifyProgress(int progress) {
		if (progressListener != null) {
			progressListener.onOrderProgress(progress, this);
		}
	}

	final void notifyResult(int result) {
		if (resultListener != null) {
			resultListener.onOrderResult(result, this);
		}
	}

	/**************************************************
	 * Play Logics
	 **************************************************/

	/** 开始事务 */
	@Override
	public void startOrder() {
		notifyProgress(P_getProduct_start);

		// Even on validation failure the finish code is reported, so listeners see a start/finish
		// pair before the result.
		if (mData == null
				|| mData.item == null
				|| TextUtils.isEmpty(mData.item.contentid)) {
			notifyProgress(P_getProduct_finish);
			notifyResult(R_FAIL_getProduct);
			return;
		}

		try {
			// 1. 请求套餐
			productRequest = new ReqGetProduct();
			productRequest.contentId = mData.item.contentid;
			productRequest.nodeId = mData.item.nodeid;

			contentId = mData.item.contentid;
			nodeId = mData.item.nodeid;

			// Product and coderate requests use "request" as the root element; auth and subscribe
			// requests use "Req".
			String postData = XMLObjectWriter.writeObjectAsString(
					productRequest, null, "request");
			if (postData != null) {
				AspLog.d(TAG, "getProduct postdata: " + postData);
			}

			DataLoader loader = DataLoader.getDefault(mActivity);
			String link = UrlManager.getInstance(mActivity).getProduct();
			StringEntity entity = new StringEntity(postData);
			VideoHttpHeaderMaker headersMaker = new VideoHttpHeaderMaker(mActivity);
			XMLObjectParser parser = new ProductParser(mActivity);
			// The chain continues in ProductParser.parseXMLData, which receives the reply.
			loader.loadUrl(link, entity, headersMaker, parser);

		} catch (Exception e) {
			AspLog.d(TAG, e.getMessage());
			notifyProgress(P_getProduct_finish);
			notifyResult(R_FAIL_getProduct);
		}
	}

	/** 取消事务 */
	@Override
	public void cancelOrder() {
		// Only drops the listeners. Requests already sent and dialogs already shown carry on, but
		// their outcomes are not reported.
		progressListener = null;
		resultListener = null;
	}

	public String getResultDownloadUrl() {
		return downloadUrl;
	}

	/**************************************************
	 * Inner Functions
	 **************************************************/

	final class ProductParser extends XMLObjectParser {

		public ProductParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseXMLData(XMLObjectReader reader, String item,
				boolean asset) {
			// A null reader counts as a product failure, reported with the same finish/result pair
			// as a bad message code.
			if (reader != null) {
				productResponse = new RespGetProduct();
				reader.readObject(productResponse);
				notifyProgress(P_getProduct_finish);

				// "000000" is the success code that every parser here checks for.
				if ("000000".equals(productResponse.messageCode)) {
					onProductResponse();

				} else {
					notifyResult(R_FAIL_getProduct);
				}

			} else {
				notifyProgress(P_getProduct_finish);
				notifyResult(R_FAIL_getProduct);
			}
			return false;
		}
	}

	private void onProductResponse() {
		// 2. 鉴权鉴定

		notifyProgress(P_access_start);
		// A missing or empty product list fails the access stage.
		if (productResponse != null
				&& productResponse.products != null
				&& productResponse.products.product != null
				&& productResponse.products.product.length > 0) {
			Product[] products = productResponse.products.product;

			// Exactly one product priced 0 skips authorization. With one product at 0 the call is
			// skipped; with two products, even if one is at 0, authorization still runs.
			boolean isOnly0Price = products.length == 1 && products[0].price == 0;
			if (!isOnly0Price) {
				// 没有0元套餐，就直接进行鉴权。鉴权成功会给出productId

				if (products.length <= 0) {
					notifyProgress(P_access_finish);
					notifyResult(R_FAIL_access);
					return;
				}

				try {
					// 2. 鉴权请求包
					VideoOrderAuthReqBody reqBody = new VideoOrderAuthReqBody();
					reqBody.contentId = productRequest.contentId;
					reqBody.nodeId = productRequest.nodeId;
					String productIDS = "";

					// 第二个循环从第一个有效套餐之后继续
					int i = 0;
					for (; i < products.length; i++) {
						if (products[i] != null
								&& !TextUtils.isEmpty(products[i].productID)) {
							productIDS += products[i].productID;
							i++;
							break;
						}
					}

					for (; i < products.length; i++) {
						if (products[i] != null
								&& !TextUtils.isEmpty(products[i].productID)) {
							productIDS += "," + products[i].productID;
						}
					}

					reqBody.productIDS = productIDS;

					RequestHead reqHead = new RequestHead();
					// Auth and subscribe both post to the access URL and are told apart by
					// RequestApiName in the head.
					reqHead.RequestApiName = "videoorderauth";

					authRequest = new Request();
					authRequest.Body = reqBody;
					authRequest.Head = reqHead;

					String postData = XMLObjectWriter.writeObjectAsString(
							authRequest, null, "Req");
					if (postData != null) {
						AspLog.d(TAG, "accessOrderAuth postdata: " + postData);
					}
					String link = UrlManager.getInstance(mActivity).access();
					DataLoader loader = DataLoader.getDefault(mActivity);
					StringEntity entity = new StringEntity(postData);
					VideoHttpHeaderMaker headersMaker = new VideoHttpHeaderMaker(mActivity);
					XMLObjectParser parser = new OrderAuthParser(mActivity);
					loader.loadUrl(link, entity, headersMaker, parser);

				} catch (Exception e) {
					notifyProgress(P_access_finish);
					notifyResult(R_FAIL_access);
				}

			} else {
				// 只有一个0元套餐，不需鉴权，直接获取coderate
				productId = products[0].productID;
				notifyProgress(P_access_finish);
				requestCoderate("2.0");
			}
		} else {
			// 套餐列表是空的
			notifyProgress(P_access_finish);
			notifyResult(R_FAIL_access);
		}
	}

	final class OrderAuthParser extends XMLObjectParser {

		public OrderAuthParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseXMLData(XMLObjectReader reader, String item,
				boolean asset) {
			if (reader != null) {
				// 创建返回的xml数据对象
				authResponse = new Response();
				// Body is given its concrete type before readObject, and the cast below relies on
				// that.
				authResponse.Body = new VideoOrderAuthRespBody();
				reader.readObject(authResponse);
				notifyProgress(P_access_finish);

				VideoOrderAuthRespBody res = (VideoOrderAuthRespBody) authResponse.Body;

				if (res != null) {
					if ("000000".equals(res.messageCode)
							&& res.sucAuthInfo != null
							&& !TextUtils.isEmpty(res.sucAuthInfo.productID)) {
						// Passing "" sends no version field, and CoderateParser then takes its
						// 1.0-style branch, because only "2.0" selects RespCoderate.
						productId = res.sucAuthInfo.productID;
						// 直接获取coderate
						requestCoderate("");

					} else {
						// An auth reply that is not a success, or that has no productID, offers
						// the products for subscription instead of failing.
						showProductDialog();
					}

				} else {
					// parse error
					notifyProgress(P_access_finish);
					notifyResult(R_FAIL_access);
				}

			} else {
				notifyProgress(P_access_finish);
				notifyResult(R_FAIL_access);
			}

			return false;
		}
	}

	private void showProductDialog() {

		notifyProgress(P_access_videosubscribe_start);

		final CustomAlertDialogBuilder productDialog = new CustomAlertDialogBuilder(
				mActivity);
		productDialog.setTitle("");

		List<OptionMsg> optionMsgs = new ArrayList<OptionMsg>();
		// A single option group named "productId", which is the key used below to read the
		// adapter's selection.
		OptionMsg optionMsg = buildProductOptions();
		optionMsgs.add(optionMsg);

		final SelectGroupAdapter productAdapter = new SelectGroupAdapter(
				mActivity, optionMsgs);
		productDialog.setAdapter(productAdapter, null);

		productDialog
				.setPositiveButton(
						"",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								try {
									// This local hides the field. The field is set from
									// subscribeProductId only when SubscribeParser sees success.
									String productId = productAdapter
											.getSelectParams().get("productId");
									String postData = buildSubscribeRequest(productId);
									if (postData != null) {
										AspLog.d(TAG, "Subscripe postdata: " + postData);
									}

									String link = UrlManager.getInstance(
											mActivity).access();
									DataLoader loader = DataLoader
											.getDefault(mActivity);
									StringEntity entity = new StringEntity(
											postData);
									VideoHttpHeaderMaker headersMaker = new VideoHttpHeaderMaker(mActivity);
									XMLObjectParser parser = new SubscribeParser(mActivity);
									loader.loadUrl(link, entity, headersMaker, parser);

								} catch (Exception e) {
									notifyProgress(P_access_videosubscribe_finish);
									notifyResult(R_FAIL_videosubscribe);
								}

							}
						})
				.setNegativeButton(
						"",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {

								// Declining the subscription ends the chain with
								// R_FAIL_videosubscribe.
								if (dialog != null) {
									dialog.cancel();
								}
								notifyProgress(P_access_videosubscribe_finish);
								notifyResult(R_FAIL_videosubscribe);
							}
						})
				.setOnKeyListener(
						new android.content.DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(
									android.content.DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Returning false leaves the key to the dialog's default handling
								// after the failure is reported.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (dialog != null) {
										dialog.cancel();
									}
									notifyProgress(P_access_videosubscribe_finish);
									notifyResult(R_FAIL_videosubscribe);
								}

								return false;
							}
						});

		// The dialog is built on whatever thread runs the parser callback, but it is shown through
		// runOnUiThread, since Android dialogs must be shown on the UI thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				productDialog.create().show();
			}
		});

	}

	private OptionMsg buildProductOptions() {
		OptionMsg optionMsg = new OptionMsg();
		optionMsg.name = "productId";
		optionMsg.prompt = "请选择以下订购套餐";
		// Lists each returned product, with its name as the label and its productID as the value.
		// The first option is preselected.
		Product[] products = productResponse.products.product;
		for (Product p : products) {
			Option option = new Option();
			option.info = p.name;
			option.value = p.productID;
			optionMsg.options.add(option);
		}

		if (optionMsg.options.size() > 0) {
			optionMsg.options.get(0).defaultvalue = true;
		}
		return optionMsg;
	}

	private String buildSubscribeRequest(String productId) {

		subscribeRequest = new Request();
		subscribeRequest.Head = new RequestHead();
		subscribeRequest.Head.RequestApiName = "videosubscribe";
		VideoSubscripeReqBody subscribeReqBody = new VideoSubscripeReqBody();
		subscribeReqBody.contentId = contentId;
		subscribeReqBody.nodeId = nodeId;
		subscribeReqBody.productId = productId;
		subscribeRequest.Body = subscribeReqBody;
		// Stored so SubscribeParser can adopt this product as productId once the reply succeeds.
		subscribeProductId = productId;
		return XMLObjectWriter.writeObjectAsString(subscribeRequest, null,
				"Req");
	}

	final class SubscribeParser extends XMLObjectParser {

		public SubscribeParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseXMLData(XMLObjectReader reader, String item,
				boolean asset) {
			if (reader != null) {
				// 先通知事务结束
				notifyProgress(P_access_videosubscribe_finish);
				subscribeResponse = new Response();
				subscribeResponse.Body = new VideoSubscripeRespBody();
				reader.readObject(subscribeResponse);

				VideoSubscripeRespBody res = (VideoSubscripeRespBody) subscribeResponse.Body;
				// An empty message code also counts as a subscription success.
				if ("000000".equals(res.messageCode)
						|| "".equals(res.messageCode)) {

					productId = subscribeProductId;
					// 直接获取coderate
					requestCoderate("");
				} else {
					// 订购失败
					notifyResult(R_FAIL_videosubscribe);
					return false;
				}

			} else {
				notifyProgress(P_access_videosubscribe_finish);
				notifyResult(R_FAIL_videosubscribe);
			}
			return false;
		}

	}

	/**
	 * Used by all three access paths. The version picks both the request's version field and the
	 * reply format CoderateParser expects.
	 */
	private void requestCoderate(String version) {
		notifyProgress(P_getCoderateType_start);

		coderateVersion = version;

		try {
			// 请求规格
			ReqCoderate coderateRequest = new ReqCoderate();
			coderateRequest.contentId = contentId;
			coderateRequest.nodeId = nodeId;
			// playMode is 1 when either starttime or endtime is empty, and 0 only when both are
			// present.
			coderateRequest.playMode = TextUtils.isEmpty(mData.item.starttime)
					|| TextUtils.isEmpty(mData.item.endtime) ? 1 : 0;
			// Only "2.0" or "1.0" is written; for any other value, including "", the version field
			// stays unset.
			if ("2.0".equals(version) || "1.0".equals(version))
				coderateRequest.version = version;

			String postData = XMLObjectWriter.writeObjectAsString(
					coderateRequest, null, "request");
			if (postData != null) {
				AspLog.d(TAG, "getCoderateType postdata: " + postData);
			}

			String link = UrlManager.getInstance(mActivity).getCoderateType();
			DataLoader loader = DataLoader.getDefault(mActivity);
			StringEntity entity = new StringEntity(postData);
			VideoHttpHeaderMaker headersMaker = new VideoHttpHeaderMaker(mActivity);
			XMLObjectParser parser = new CoderateParser(mActivity, version);
			loader.loadUrl(link, entity, headersMaker, parser);

		} catch (Exception e) {
			e.printStackTrace();
			notifyProgress(P_access_finish);
			notifyResult(R_FAIL_access);
		}
	}

	final class CoderateParser extends XMLObjectParser {

		/**
		 * Each parser keeps the version it was created with, so the reply is read in the format
		 * that was requested.
		 */
		private String coderateVersion;

		public CoderateParser(Context context, String version) {
			super(context);
			coderateVersion = version;
		}

		@Override
		protected boolean parseXMLData(XMLObjectReader reader, String item,
				boolean asset) {
			if (reader != null) {

				if ("2.0".equals(coderateVersion)) {
					coderateResponse = new RespCoderate();
					reader.readObject(coderateResponse);

					if ("000000".equals(coderateResponse.messageCode)) {

						if (coderateResponse.coderateType != null
								&& coderateResponse.coderateType.coderate != null
								&& coderateResponse.coderateType.coderate.length > 0) {
							Coderate[] clist = coderateResponse.coderateType.coderate;
							// Only entries with a non-empty rateCode are kept for the dialog. Null
							// or empty entries are dropped.
							coderateList.clear();
							for (Coderate c : clist) {
								if (c != null
										&& !TextUtils.isEmpty(c.rateCode)) {
									coderateList.add(c);
								}
							}
							// Prefers the first entry whose _default is "1" as the coderate to
							// request.
							for (Coderate c : clist) {
								if (c != null && "1".equals(c._default)) {
									coderate = c.rateCode;
									break;
								}
							}
							// With no marked default, the first entry with a non-empty rateCode is
							// used.
							if (TextUtils.isEmpty(coderate)) {
								for (Coderate c : clist) {
									if (c != null && !TextUtils
											.isEmpty(c.rateCode)) {
										coderate = c.rateCode;
										break;
									}
								}
							}
						}

						// When the 2.0 reply yields no coderate, the request is retried with
						// "1.0". The 1.0 branch never requests again, so the retry cannot loop.
						if (TextUtils.isEmpty(coderate)) {
							requestCoderate("1.0");
							// 当版本是2.0且获取不到时，使用1.0的版本再次获取。但此时如果版本还是1.0，说明已经获取过，就不应再次获取。
						} else {
							// More than one usable coderate asks the user to choose. Exactly one
							// goes straight to the URL request.
							if (coderateList.size() > 1) {
								showCoderateDialog();

							} else {
								// 规格只有一种的话，就直接获取url
								notifyProgress(P_getCoderateType_finish);
								requestDownloadUrl();
							}
						}

					} else {
						notifyProgress(P_getCoderateType_finish);
						notifyResult(R_FAIL_getCoderateType);
					}

				} else {
					// The 1.0 reply carries its coderates as one string separated by ";". Empty
					// pieces are skipped, so "a;;b" gives two entries.
					coderateResponseV1 = new RespCoderateV1();
					reader.readObject(coderateResponseV1);

					if ("000000".equals(coderateResponseV1.messageCode)) {
						if (!TextUtils.isEmpty(coderateResponseV1.coderateType)) {
							String[] clist = coderateResponseV1.coderateType
									.split(";");
							if (clist != null && clist.length > 0) {
								coderateList.clear();
								for (String s : clist) {
									if (!TextUtils.isEmpty(s)) {
										Coderate c = new Coderate();
										c.rateCode = s;
										coderateList.add(c);
									}
								}
								if (coderateList.size() > 0) {
									// rateType follows list position, capped at "4". With seven
									// codes the types are 0,1,2,3,4,4,4.
									String[] rateTypes = new String[] {"0", "1", "2", "3", "4"};
									for (int i = 0; i < coderateList.size(); i++) {
										int index = i < rateTypes.length ? i : 4;
										coderateList.get(i).rateType = rateTypes[index];
									}
									// The first code is taken as the default. The dialog
									// preselects the same entry.
									coderate = coderateList.get(0).rateCode;
								}
							}
						}
					}
					// Success and non-success replies both reach this check, and the stage fails
					// when coderate is empty.
					if (!TextUtils.isEmpty(coderate)) {
						if (coderateList.size() > 1) {
							showCoderateDialog();
						} else {
							// 规格只有一种的话，就直接获取url
							notifyProgress(P_getCoderateType_finish);
							requestDownloadUrl();
						}
					} else {
						notifyProgress(P_getCoderateType_finish);
						notifyResult(R_FAIL_getCoderateType);
					}

				}

			} else {
				notifyProgress(P_getCoderateType_finish);
				notifyResult(R_FAIL_getCoderateType);
			}
			return false;
		}
	}

	private void showCoderateDialog() {
		final CustomAlertDialogBuilder coderateDialog = new CustomAlertDialogBuilder(
				mActivity);
		coderateDialog.setTitle("");

		List<OptionMsg> optionMsgs = new ArrayList<OptionMsg>();
		OptionMsg optionMsg = buildCoderateOptions();
		optionMsgs.add(optionMsg);

		final SelectGroupAdapter coderateAdapter = new SelectGroupAdapter(
				mActivity, optionMsgs);
		coderateDialog.setAdapter(coderateAdapter, null);

		coderateDialog
				.setPositiveButton(
						"",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								try {
									// The key "coderate" matches the option group name set in
									// buildCoderateOptions.
									coderate = coderateAdapter
											.getSelectParams().get("coderate");
									requestDownloadUrl();

								} catch (Exception e) {
									notifyProgress(P_getCoderateType_finish);
									notifyResult(R_FAIL_getCoderateType);
								}

							}
						})
				.setNegativeButton(
						"",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {

								if (dialog != null) {
									dialog.cancel();
								}
								notifyProgress(P_getCoderateType_finish);
								notifyResult(R_FAIL_getCoderateType);
							}
						})
				.setOnKeyListener(
						new android.content.DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(
									android.content.DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (dialog != null) {
										dialog.cancel();
									}
									notifyProgress(P_getCoderateType_finish);
									notifyResult(R_FAIL_getCoderateType);
								}

								return false;
							}
						});

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				coderateDialog.create().show();
			}
		});
	}

	private OptionMsg buildCoderateOptions() {
		OptionMsg optionMsg = new OptionMsg();
		optionMsg.name = "coderate";
		optionMsg.prompt = "";
		for(int i = 0; i < coderateList.size(); i++) {
			Coderate c = coderateList.get(i);
			Option option = new Option();
			// The label comes from Tools.getRateText with 0 as its second argument. The value is
			// the rateCode later sent in the download request.
			option.info = Tools.getRateText(c, 0);
			option.value = c.rateCode;

			optionMsg.options.add(option);
		}

		if (optionMsg.options.size() > 0) {
			optionMsg.options.get(0).defaultvalue = true;
		}
		return optionMsg;
	}

	private void requestDownloadUrl() {
		notifyProgress(P_getPlayUrl_start);
		try {
			downloadUrlRequest = new ReqGetDownloadUrl();
			downloadUrlRequest.contentId = contentId;
			downloadUrlRequest.nodeId = nodeId;
			downloadUrlRequest.productId = productId;
			downloadUrlRequest.coderate = coderate;
			// Sends the same version as the last coderate request, so the URL server sees which
			// coderate format was used.
			downloadUrlRequest.version = coderateVersion;

			String postData = XMLObjectWriter.writeObjectAsString(
					downloadUrlRequest, null, "request");
			if (postData != null) {
				AspLog.d(TAG, "getPlayUrl postdata: " + postData);
			}

			String link = UrlManager.getInstance(mActivity).getDownloadUrl();
			DataLoader loader = DataLoader.getDefault(mActivity);
			StringEntity entity = new StringEntity(postData);
			VideoHttpHeaderMaker headersMaker = new VideoHttpHeaderMaker(mActivity);
			XMLObjectParser parser = new DownloadUrlParser(mActivity);
			loader.loadUrl(link, entity, headersMaker, parser);

		} catch (Exception e) {
			notifyProgress(P_getCoderateType_finish);
			notifyResult(R_FAIL_getCoderateType);
		}
	}

	final class DownloadUrlParser extends XMLObjectParser {

		public DownloadUrlParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseXMLData(XMLObjectReader reader, String item,
				boolean asset) {
			if (reader != null) {

				downloadUrlResponse = new RespGetDownloadUrl();
				reader.readObject(downloadUrlResponse);
				// Copied before the success check, so a failing reply can still leave a value
				// here.
				downloadUrl = downloadUrlResponse.downloadUrl;

				// Success needs both the "000000" code and a non-empty URL. Only this path reports
				// R_OK.
				if ("000000".equals(downloadUrlResponse.messageCode)
						&& !TextUtils.isEmpty(downloadUrlResponse.downloadUrl)) {

					notifyProgress(P_getPlayUrl_finish);
					notifyResult(R_OK);

				} else {
					notifyProgress(P_getPlayUrl_finish);
					notifyResult(R_FAIL_getPlayUrl);
				}

			} else {
				notifyProgress(P_getPlayUrl_finish);
				notifyResult(R_FAIL_getPlayUrl);
			}
			return false;
		}
	}
}
