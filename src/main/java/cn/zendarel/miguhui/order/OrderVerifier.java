/*
 * Checks whether the current user has ordered a goods item before it is downloaded or played, and
 * then starts the download or opens a player page. The download and play entry points first report
 * a statistics event, then go through ensureOrder4Using. That method either runs a silent HTTP
 * query, whose JSON reply QueryOrderRelationParser turns into a result, or opens an interactive
 * order screen. The screen's outcome comes back as a broadcast, which OrderResultReceiver matches
 * to the request by a random magic id. mOrderResultReceiver is the only per-instance state. It is
 * created on demand, handed to each newer request, and dropped once a broadcast arrives.
 */
package cn.zendarel.miguhui.order;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.order.datafactory.OrderAutherDelegate;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.transaction.VideoGlobal;

import com.android.json.stream.JsonObjectReader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadManager;
import elmero.download.DownloadParams;
import elmero.loader.dataloader.DataLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public class OrderVerifier {
    private static final String TAG = "OrderVerifier";
    /**
     * Static source of the per-request ids that are carried in the result broadcasts and compared
     * in OrderResultReceiver.onReceive.
     */
    private static final SecureRandom MAGIC_RANDOM = new SecureRandom();
    protected Context mContext;
    /**
     * Registered lazily by verifyOrderRelation and reused by later calls with a new handler and
     * id. OrderResultReceiver.onReceive unregisters it and sets it back to null.
     */
    private OrderResultReceiver mOrderResultReceiver;
    
    public OrderVerifier(Context context) {
        mContext = context;
    }

    /**
     * 用于下载（下载管理器）的订购。
     * 
     * @param user_type 用户类型
     * @param goods_items 需要订购的前台商品的列表
     * @param handler 订购结果处理对象
     */
	public void ensureOrder4Downloading(final int user_type,
			final Item[] goods_items, final OrderResultHandler handler) {
		// A null or empty array returns at once and the handler is never called.
		if (goods_items == null || goods_items.length == 0)
			return;
		// The items go into a private list, so the removals below leave the caller's array
		// untouched.
		final List<Item> queue_items = new ArrayList<Item>();
		for (Item goods_item : goods_items) {
			queue_items.add(goods_item);
		}

		// Orders run one at a time. Each result, success or failure, is passed to the caller's
		// handler, and only then is the next item started. A failure therefore does not stop the
		// queue. Example: for items A, B, C the handler sees A's result before B is ordered.
		OrderResultHandler next = new OrderResultHandler() {
			@Override
			public void onOrderSuccess(Bundle result) {
				if (handler != null)
					handler.onOrderSuccess(result);
				orderNext();
			}

			@Override
			public void onOrderFail(Bundle result) {
				if (handler != null)
					handler.onOrderFail(result);
				orderNext();
			}

			private void orderNext() {
				if (queue_items.size() > 0) {
					// Passing this reuses the same chaining handler for every remaining item.
					ensureOrder4Downloading(user_type, queue_items.remove(0),
							this);
				}
			}
		};
		// The first item is removed before it starts, so the list only ever holds the items still
		// waiting.
		Item item = queue_items.remove(0);
		ensureOrder4Downloading(user_type, item, next);
	}

    /**
     * 用于下载（下载管理器）的订购。
     * 
     * @param user_type 用户类型
     * @param goods_item 需要订购的前台商品
     * @param handler 订购结果处理对象
     */
    public void ensureOrder4Downloading(final int user_type,
            final Item goods_item, final OrderResultHandler handler) {
        // orderurl may be rewritten below before the order check, so the original is kept here and
        // restored by both callbacks.
        final String orgOrderUrl = goods_item.orderurl;
        // The order type maps to a statistics object type and category name. Unknown types keep -1
        // and an empty category.
        int orderType = Utils.getOrderType(goods_item.orderurl);
        int objectIdType = -1;
        String categoryType = "";
        if (orderType == 3) {
            objectIdType = 5;
            categoryType = "book";
        } else if (orderType == 5) {
            objectIdType = 4;
            categoryType = "cartoon";
        } else if (orderType == 6) {
            objectIdType = 4;
            categoryType = "comic";
        } else if (orderType == 1) {
            objectIdType = 1;
            categoryType = "game";
        } else if (orderType == 2) {
            objectIdType = 2;
            categoryType = "music";
        } else if (orderType == 4) {
            objectIdType = 3;
            categoryType = "video";
        }

        // Reports event 10. The object is built from the category and the id that getEventReportId
        // reads from the order URL.
        MiguEvent.Builder builder = new MiguEvent.Builder(mContext);
        builder.setEvent(10).setEventType(objectIdType)
                .setObjectId(7)
                .setObject(MiguEvent.fixgcid(categoryType, getEventReportId(goods_item.orderurl)));
        builder.build().report();
        // 如果有DownUrl,则构造DownParam时使用这个DownUrl,否则取orderUrl
		String downurl = null;
		String requestId = null;
        // The immediate-download path is considered only when orderurl or downurl passes
        // Utils.isUrlString.
        if (goods_item != null && (Utils.isUrlString(goods_item.orderurl) || Utils.isUrlString(goods_item.downurl))) {
			// A parse failure is ignored and leaves requestId null, which sends the item down the
			// immediate-download branch.
			try {
				Uri ori_url = Uri.parse(goods_item.orderurl);
				requestId = Utils.getQueryParameter(ori_url, "requestid");
			} catch (Exception e) {
			}
			
			// Only a queryorder_v1 order URL with no downurl needs an order check first. Anything
			// else downloads at once from downurl, or from orderurl when downurl is empty.
			if (!("queryorder_v1".equals(requestId) && TextUtils
					.isEmpty(goods_item.downurl))) {
				downurl = TextUtils.isEmpty(goods_item.downurl) ? goods_item.orderurl : goods_item.downurl;
				DownloadParams params = DownloadParams.buildAppParams(downurl, null, null,
						goods_item.name);
				// 如果当前是resource类型，需要进行判断：资源接口的类型
				if (goods_item.isValidType()) {
					params.resType = Utils
							.convertItemType2ResType(goods_item.type);
				} else {
					params.resType = Utils.convertOrderType2ResType(orderType);
				}
				// For resource type 2 the author name is attached as extendData, encoded with the
				// platform default charset.
				if (params.resType == 2) {
					if (!TextUtils.isEmpty(goods_item.author)) {
						params.extendData = goods_item.author.getBytes();
					}
				}
				params.iconUrl = goods_item.iconurl;
				params.length = goods_item.datasize;
				DownloadManager.startDownload(mContext, params);
				// The handler gets the goods item and an OrderResult whose resurl is the URL being
				// downloaded. The return skips the order check.
				if (handler != null) {
					Bundle bundle = new Bundle();
					IntentUtil.setGoodsItem(bundle, goods_item);
					OrderResult orderResult = new OrderResult();
					orderResult.resurl = downurl;
					IntentUtil.setOrderResult(bundle, orderResult, true);
					handler.onOrderSuccess(bundle);
				}
				return;
			} else {
				// The order URL is rewritten into a download URL. Item type 6 or order type 4 also
				// passes carttonClarity.
				if (goods_item.type != 6
						&& orderType != 4) {
					goods_item.orderurl = VideoGlobal.orderurlToDownloadurl(goods_item.orderurl);
				} else {
					goods_item.orderurl = VideoGlobal.orderurlToDownloadurl(goods_item.orderurl, goods_item.carttonClarity);
				}
			}
		}
        ensureOrder4Using(user_type, goods_item,
                new OrderResultHandler() {
                    @Override
                    public void onOrderSuccess(Bundle result) {
                        goods_item.orderurl = orgOrderUrl;
                        // A success bundle without an OrderResult is treated as a failure, which
                        // restores the URL and forwards the failure.
                        OrderResult orderResult = IntentUtil
                                .getOrderResult(result, true);
                        if (orderResult == null) {
                            onOrderFail(result);
                            return;
                        }
						// For item type 7, or order type 5 on the restored URL, resurl is picked
						// from allresurls entries of the form level>>url that match
						// carttonClarity. The first match wins and entries with non-numeric levels
						// are skipped. Example: clarity 2 with entries 1>>u1 and 2>>u2 gives u2.
						if ((goods_item.isValidType() && goods_item.type == 7)
								|| Utils.getOrderType(goods_item.orderurl) == 5) {
							if (orderResult.allresurls != null
									&& orderResult.allresurls.length > 0) {
								for (String singeRes : orderResult.allresurls) {
									if (!TextUtils.isEmpty(singeRes)
											&& singeRes.indexOf(">>") != -1) {
										String[] temp = singeRes.split(">>");
										int levelType;
										try {
											levelType = Integer
													.parseInt(temp[0]);
											if (goods_item.carttonClarity == levelType) {
												orderResult.resurl = temp[1];
												break;
											}
										} catch (Exception e) {
										}

									}
								}
							}

							// If no resurl remains, the user is shown a toast and the request
							// fails. With no handler nothing is reported.
							if (TextUtils.isEmpty(orderResult.resurl)) {
								ToastUtil
										.showToast(mContext, "没有对应的类型");
								if (handler != null) {
									onOrderFail(result);
								}
								return;
							}

						}
                        // Unlike the immediate path, this passes both the original order URL and
                        // the resolved resource URL to the download parameters.
                        DownloadParams params = DownloadParams
                                .buildAppParams(orgOrderUrl,
                                        orderResult.resurl, null, goods_item.name);
                        if (goods_item.isValidType()) {
                            params.resType = Utils
                                    .convertItemType2ResType(goods_item.type);
                        } else {
                            // The order type is recomputed from the restored original URL.
                            params.resType = Utils
                                    .convertOrderType2ResType(Utils
                                            .getOrderType(goods_item.orderurl));
                        }
                        if (params.resType == 2) {
                            if (!TextUtils.isEmpty(goods_item.author)) {
                                    params.extendData = goods_item.author
                                            .getBytes();
                            }
                        }
                        params.iconUrl = goods_item.iconurl;
                        params.length = goods_item.datasize;
						// The download is started before the caller is told of success.
						DownloadManager.startDownload(mContext, params);
						if (handler != null) {
                        handler.onOrderSuccess(result);
                        }

                    }

                    @Override
                    public void onOrderFail(Bundle result) {
                        goods_item.orderurl = orgOrderUrl;
                        if (handler != null) {
                            handler.onOrderFail(result);
                        }
                    }

                }
        );
    }

    /**
     * Returns an empty string for a null URL. It reads programid when the URL contains programid
     * and the order type is 4, and reads contentid otherwise.
     */
    private String getEventReportId(String orderurl) {
		if (orderurl == null)
			return "";

        String reportId = "";

        int orderType = Utils.getOrderType(orderurl);
        if (orderurl.contains("programid") && orderType == 4) {
            Uri ori_uri = Uri.parse(orderurl);
            reportId = Utils.getQueryParameter(ori_uri, "programid");
        }else{
            Uri ori_uri = Uri.parse(orderurl);
            reportId = Utils.getQueryParameter(ori_uri, "contentid");
        }
        return reportId;
    }
    
    public void ensureOrder4Playing(final int user_type,
            final Item goods_item, final OrderResultHandler handler, final UniComponentInfo componentInfo) {
        // The order URL is normalised for the order check and restored at the end of the method.
        // That restore runs once ensureOrder4Using returns, so callbacks that arrive later see the
        // original URL.
        final String orgOrderUrl = goods_item.orderurl;

        goods_item.orderurl = VideoGlobal.ensureOrderUrl(goods_item.orderurl);

        String contentId = "";
        // contentId comes from programid only when the order type is 4 and programid is present.
        // Otherwise it comes from the contentid query parameter, falling back to
        // goods_item.contentid.
        int orderType = Utils.getOrderType(goods_item.orderurl);
        if (!TextUtils.isEmpty(goods_item.orderurl)) {
            Uri ori_uri = Uri.parse(goods_item.orderurl);
            if (TextUtils.isEmpty(ori_uri.getQueryParameter("programid")) || orderType != 4) { // 视频数据使用programid
                if (!TextUtils.isEmpty(ori_uri.getQueryParameter("contentid"))) {
                    contentId = ori_uri.getQueryParameter("contentid");
                }
                if (TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(goods_item.contentid)) {
                    contentId = goods_item.contentid;
                }
            } else {
                contentId = ori_uri.getQueryParameter("programid");
            }

        }

        // This mapping differs from the download one: it has no game entry (1) and adds order type
        // 7, reported as object type 7 under book.
        int objectIdType = -1;
        String categoryType = "";
        if (orderType == 3) {
            objectIdType = 5;
            categoryType = "book";
        } else if (orderType == 5) {
            objectIdType = 4;
            categoryType = "cartoon";
        } else if (orderType == 6) {
            objectIdType = 4;
            categoryType = "comic";
        } else if (orderType == 2) {
            objectIdType = 2;
            categoryType = "music";
        } else if (orderType == 4) {
            objectIdType = 3;
            categoryType = "video";
        }else if(orderType == 7){ // 可播放文本的订购类型
        	objectIdType = 7;
        	categoryType = "book";
        }

        // Reports event 7 with object id 4, using the content id resolved above.
        MiguEvent.Builder builder = new MiguEvent.Builder(mContext);
        builder.setEvent(7).setEventType(objectIdType)
                .setObjectId(4)
                .setObject(MiguEvent.fixgcid(categoryType, contentId));
        builder.build().report();

        ensureOrder4Using(user_type, goods_item,
                new OrderResultHandler() {
                    @Override
                    public void onOrderSuccess(Bundle result) {
                        OrderResult orderResult = IntentUtil
                                .getOrderResult(result, true);
                        // A missing OrderResult is turned into a failure through this handler's
                        // own onOrderFail.
                        if (orderResult == null) {
                            onOrderFail(result);
                            return;
                        }
                        // With a caller handler, the caller decides what to do. Without one, a
                        // player page is opened here, chosen by the URL type and the item type.
                        if (handler != null) {
                            handler.onOrderSuccess(result);
                        } else {
                            int type = goods_item.type;
                            Uri goodUri = Uri.parse(goods_item.orderurl);
                            String urlType = Utils.getQueryParameter(goodUri,
                                    "type");
                            // This local shadows the outer orderType. It is read from the URL's
                            // type parameter and stays -1 when that is absent, non-numeric or too
                            // large to parse.
                            int orderType = -1;
                            try {
                                if (!TextUtils.isEmpty(urlType) && TextUtils.isDigitsOnly(urlType)) {
                                    orderType = Integer.parseInt(urlType);
                                }
                            } catch (Exception e) {
 
                            }

                            // Branches are checked in order, so the first match wins. Example: URL
                            // type 4 with item type 5 opens book_play, not video_play. URL type 2,
                            // or item type 3 or 4, opens nothing.
                            if (orderType == 2 || type == 4 || type == 3) {
                                // 这些类型不在此处跳转
                            } else if (orderType == 3
                                    || type == 5) {
                                LaunchUtil lu = new LaunchUtil(mContext);
                                IntentUtil.setGoodsItem(result, goods_item);
                                IntentUtil.setUniComponentInfo(result, componentInfo);
                                lu.launchBrowser("",
                                        "miguhui://book_play", result,
                                        true);
                                PlayLogic playLogic = PlayLogic
                                        .getInstance(mContext.getApplicationContext());
                                playLogic.clearFloatWindonView();
                            } else if (orderType == 6
                                    || type == 8) {
                                LaunchUtil lu = new LaunchUtil(mContext);
                                IntentUtil.setGoodsItem(result, goods_item);
                                IntentUtil.setUniComponentInfo(result, componentInfo);
                                lu.launchBrowser("", "miguhui://comic_plugin", result, true);
                                PlayLogic playLogic = PlayLogic
                                        .getInstance(mContext.getApplicationContext());
                                playLogic.clearFloatWindonView();
                            } else if (orderType == 4
                                    || type == 6) {
                                LaunchUtil lu = new LaunchUtil(mContext);
                                IntentUtil.setGoodsItem(result, goods_item);
                                IntentUtil.setUniComponentInfo(result, componentInfo);
                                lu.launchBrowser("",
                                        "miguhui://video_play", result,
                                        true);
                                PlayLogic playLogic = PlayLogic
                                        .getInstance(mContext.getApplicationContext());
                                playLogic.clearFloatWindonView();
                            }else if(orderType == 5
                                	|| type == 7){
                                LaunchUtil lu = new LaunchUtil(mContext);
                                IntentUtil.setGoodsItem(result, goods_item);
                                IntentUtil.setUniComponentInfo(result, componentInfo);
                                lu.launchBrowser("",
                                		"miguhui://cartoon_play", result,
                                        true);
                                PlayLogic playLogic = PlayLogic
                                        .getInstance(mContext.getApplicationContext());
                                playLogic.clearFloatWindonView();
                            }
                        }
                    }

                    @Override
                    public void onOrderFail(Bundle result) {
                        // Failures are only forwarded when a caller handler exists. No page is
                        // launched on failure.
                        if (handler != null) {
                            handler.onOrderFail(result);
                        }

                    }

                }
        );
        goods_item.orderurl = orgOrderUrl;
    }

    /**
     * 使用（下载或播放）前的订购。
     * 
     * @param user_type 用户类型
     * @param goods_item 需要订购的前台商品
     * @param orderResultHandler 订购结果处理对象
     */
    public void ensureOrder4Using(int user_type, Item goods_item,
            OrderResultHandler orderResultHandler) {
        // When showOrderToast is false the check is a silent background query. It runs only if the
        // user is logged in or the item type is 3, 4, 5, 6 or 12. Otherwise nothing is started and
        // the handler is never called.
        if (!goods_item.showOrderToast) {
            if (MiguApplication.isLogged(mContext) || goods_item.type == 5
                || goods_item.type == 6 || goods_item.type == 3
                || goods_item.type == 4 || goods_item.type == 12) {
                verifyOrderRelationInBackground(user_type, goods_item,
                        orderResultHandler);
            }
        } else {
            
            // When showOrderToast is true the interactive order screen is used. Success is
            // forwarded without a null check, so this path needs a non-null handler.
            verifyOrderRelation(user_type, goods_item, new OrderResultHandler() {
                @Override
                public void onOrderSuccess(Bundle result) {
                    orderResultHandler.onOrderSuccess(result);
                }

                @Override
                public void onOrderFail(Bundle result) {
                    // A null failure bundle is dropped without notifying the caller.
                    if (result == null) {
                        return;
                    }
                    // The failure goes straight to the caller unless it was caused by not being
                    // logged in and the item is not auto-play. The caller then gets a fresh bundle
                    // holding only the goods item.
                    if (!result.getBoolean(
                            "elmero.authen.result.notlogged", false)
                            || goods_item.isAutoPlay ) {
                        if (orderResultHandler != null) {
                            Bundle bundle = new Bundle();
                            IntentUtil.setGoodsItem(bundle, goods_item);
                            orderResultHandler.onOrderFail(bundle);
                        }
                    } else {
                        // 订购之前先校验登入
                        LoginVerifier loginVerifier = new LoginVerifier(
                                mContext);
                        // After a successful login the order check is retried with the caller's
                        // handler, not this wrapper. A second not-logged failure therefore reaches
                        // the caller without another login attempt.
                        loginVerifier.ensureLoggedUsing(user_type, true,
                                new LoginResultHandler() {
                                    @Override
                                    public void onLoggedSuccess() {
                                        verifyOrderRelation(user_type,
                                                goods_item,
                                                orderResultHandler);
                                    }

                                    @Override
                                    public void onLoggedFail() {
                                        // A failed login is reported as an order failure carrying
                                        // only the goods item.
                                        if (orderResultHandler != null) {
                                            Bundle bundle = new Bundle();
                                            IntentUtil.setGoodsItem(bundle,
                                            		goods_item);
                                            orderResultHandler
                                                    .onOrderFail(bundle);
                                        }
                                    }

                                });
                    }
                }
            });
        }
    }

    /**
     * Receives the ordered and not-ordered broadcasts for the latest verifyOrderRelation call of
     * its owner. It holds that call's handler, magic id and item.
     */
    private static class OrderResultReceiver extends BroadcastReceiver {
        private OrderVerifier mOwner;
        private OrderResultHandler mOrderResultHandler;
        private long mMagicId;
        private Item mGoodItem;

        private OrderResultReceiver(OrderVerifier owner,
                OrderResultHandler handler) {
            mOwner = owner;
            mOrderResultHandler = handler;
        }

        private void setOrderResultHandler(OrderResultHandler handler) {
            mOrderResultHandler = handler;
        }

        private void setMagicId(long magicId) {
            mMagicId = magicId;
        }

        private void setItem(Item item) {
            mGoodItem = item;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (mOrderResultHandler == null)
                return;

            Context srcContext = mOwner.mContext;

            // Unregisters itself and clears the owner's field as soon as a broadcast is delivered,
            // even one whose magic id does not match. The next verifyOrderRelation then registers
            // a new receiver.
            if (mOwner.mOrderResultReceiver != null) {
                try {
                    srcContext.unregisterReceiver(mOwner.mOrderResultReceiver);
                } catch (Exception e) {
                    AspLog.w(TAG,
                            "unregisterReceiver in OrderResultReceiver called fail,reason="
                                    + e);
                }
                mOwner.mOrderResultReceiver = null;
            }

            String action = intent.getAction();
            int userType = intent.getIntExtra("user.type",
                    -1);
            long magicId = intent.getLongExtra("magicid", -1);
            boolean notLoggedFlag = intent
                    .getBooleanExtra(
            		"elmero.authen.result.notlogged",
                            false);
            AspLog.v(TAG, "AuthenResult onReceiver: action=" + action
                    + ",usertype=" + userType + ",magic_id=" + magicId
                    + ",origmagic=" + mMagicId);

            // A broadcast whose magicid differs, or is missing and so reads -1, is ignored.
            // nextMagicId never returns -1.
            if (magicId != mMagicId)
                return;

            Bundle resultBundle = intent.getExtras();
            // The ordered action becomes a success with the intent extras plus the goods item.
            if ("elmero.authen.result.ordered".equals(action)) {
                if (resultBundle == null) {
                    resultBundle = new Bundle();
                }
                if (mGoodItem != null) {
                    IntentUtil.setGoodsItem(resultBundle, mGoodItem);
                }
                mOrderResultHandler.onOrderSuccess(resultBundle);
            } else if ("elmero.authen.result.notorder"
                    .equals(action)) {
                if (resultBundle == null) {
                    resultBundle = new Bundle();
                }
                if (mGoodItem != null) {
                    IntentUtil.setGoodsItem(resultBundle, mGoodItem);
                }
                // The not-logged flag is copied into the failure bundle so that ensureOrder4Using
                // can decide whether to ask for login.
                resultBundle.putBoolean(
                		"elmero.authen.result.notlogged",
                        notLoggedFlag);
                mOrderResultHandler.onOrderFail(resultBundle);
            }
        }
    }

    /**
     * Only one receiver exists per verifier. A second call before the first result arrives
     * replaces the handler, magic id and item, so only the latest request's outcome is delivered.
     */
    private void verifyOrderRelation(int user_Type, Item item,
            OrderResultHandler orderResultHandler) {
        if (mOrderResultReceiver == null) {
            mOrderResultReceiver = new OrderResultReceiver(this,
                    orderResultHandler);
            IntentFilter filter = new IntentFilter(
                    "elmero.authen.result.ordered");
            filter.addAction("elmero.authen.result.notorder");
            mContext.registerReceiver(mOrderResultReceiver, filter);
        } else {
            mOrderResultReceiver.setOrderResultHandler(orderResultHandler);
        }
        long magicId = nextMagicId();
        mOrderResultReceiver.setMagicId(magicId);
        mOrderResultReceiver.setItem(item);
        Intent orderSucc = new Intent(
                "elmero.authen.result.ordered");
        // Limiting both broadcasts to this app's package keeps other apps from receiving them.
        orderSucc.setPackage(mContext.getPackageName());
        orderSucc.putExtra("magicid", magicId);
        orderSucc.putExtra("user.type", user_Type);
        // Sets the class loader used when the extras are unparcelled, so that an OrderResult can
        // be read from them.
        orderSucc.setExtrasClassLoader(OrderResult.class.getClassLoader());
        Intent orderFail = new Intent(
                "elmero.authen.result.notorder");
        orderFail.setPackage(mContext.getPackageName());
        orderFail.putExtra("magicid", magicId);
        orderFail.putExtra("user.type", user_Type);
        orderFail.setExtrasClassLoader(OrderResult.class.getClassLoader());
        // Request codes 8001 and 8002 with FLAG_UPDATE_CURRENT reuse the same PendingIntents and
        // overwrite their extras with the new magic id.
        PendingIntent pOrderSucc = PendingIntent.getBroadcast(mContext,
                8001, orderSucc,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pOrderFail = PendingIntent.getBroadcast(mContext,
                8002, orderFail,
                PendingIntent.FLAG_UPDATE_CURRENT);
		Intent intent = OrderAutherDelegate.getLaunchMeIntent(mContext, item,
				pOrderSucc, pOrderFail);
        // NEW_TASK is needed because mContext need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Loops until the value is not -1, the default that onReceive uses when the magicid extra is
     * missing.
     */
    private static long nextMagicId() {
        long magicId;
        do {
            magicId = MAGIC_RANDOM.nextLong();
        } while (magicId == -1);
        return magicId;
    }
    
	/**
	 * Loads the order URL with a tid parameter appended, and the parser reports the outcome. The
	 * timestamp here is unrelated to the broadcast magic ids.
	 */
	private void verifyOrderRelationInBackground(int user_Type, Item item,
			OrderResultHandler orderResultHandler) {
		DataLoader dll = DataLoader.getDefault(mContext);

		QueryOrderRelationParser parser = new QueryOrderRelationParser(
				mContext, item, orderResultHandler);
		String url = item.orderurl;
		long magicId = System.currentTimeMillis();
		// Keeps the random part at five digits: values below 10000 are raised by 10000, so 4321
		// becomes 14321 and the range is 10000 to 99999.
		int random = (int)(Math.random() * 100000);
		if(random < 10000) {
			random += 10000;
		}
		String deviceId = MiguApplication.getClientId()+
				magicId + random;
		
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		
		builder.appendQueryParameter("tid", deviceId);
		uri = builder.build();
		
		String reqId = uri.toString();
		dll.loadUrl(reqId, (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(mContext), parser);
    }
  
    /**
     * Turns the order-query JSON into an OrderResult and calls exactly one of the handler's two
     * methods for each parse.
     */
    static class QueryOrderRelationParser extends JsonBaseParser {
        OrderResultHandler mHandler;
        Item mItem;

        public QueryOrderRelationParser(Context context, Item item, OrderResultHandler handler) {
            super(context);
            mHandler = handler;
            mItem = item;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String serType,
                boolean isCache) throws UniformErrorException {
        	OrderResult orderResult = new OrderResult();
        	QueryOrderResult myQueryResult;
        	Bundle bundle = new Bundle();
        	// A missing reader counts as a failure with retcode -1. When mItem is null, the
        	// handler receives an empty bundle.
        	if(reader == null) {
        		// 无数据时按失败处理
        		orderResult.retcode = -1;
        		if (mItem != null) {
        			IntentUtil.setGoodsItem(bundle, mItem);
        			IntentUtil.setOrderResult(bundle, orderResult, true);
                }
        		mHandler.onOrderFail(bundle);
        	} else {        		
        		myQueryResult = new QueryOrderResult();
        		try {
	        		reader.readObject(myQueryResult);
	        		orderResult.retcode = myQueryResult.retcode;
	        		// Success requires retcode 1 and at least one of bookdata, resurl or
	        		// streamlist. Example: retcode 1 with only lrc set is a failure.
	        		if(myQueryResult.retcode != 1
	        				|| (myQueryResult.bookdata == null
	        				&& myQueryResult.resurl == null
	        				&& myQueryResult.streamlist == null)) {
	        			if (mItem != null) {
	        				IntentUtil.setGoodsItem(bundle, mItem);
	    					IntentUtil.setOrderResult(bundle, orderResult, true);
	                    }
	        			mHandler.onOrderFail(bundle);
	        		} else {
	        			// 复制查询结果
	        			orderResult.resurl = myQueryResult.resurl;
	        			orderResult.ratelevel = myQueryResult.ratelevel;
	        			orderResult.allresurls = myQueryResult.allresurls;
	        			orderResult.allratelevels = myQueryResult.allratelevels;
	        			orderResult.bookdata = myQueryResult.bookdata;
	        			orderResult.lrc = myQueryResult.lrc;
	        			orderResult.charpterlink = myQueryResult.charpterlink;
	        			orderResult.streamlist = myQueryResult.streamlist;
	        			if (mItem != null) {
	        				IntentUtil.setGoodsItem(bundle, mItem);
	    					IntentUtil.setOrderResult(bundle, orderResult, true);
	                    }
	        			mHandler.onOrderSuccess(bundle);
	        		}
        		} catch (Exception e) {
            		orderResult.retcode = -1;
        			if (mItem != null) {
        				IntentUtil.setGoodsItem(bundle, mItem);
    					IntentUtil.setOrderResult(bundle, orderResult, true);
                    }
        			mHandler.onOrderFail(bundle);
            	}
        	}
        	return false;
        }
    }
}
