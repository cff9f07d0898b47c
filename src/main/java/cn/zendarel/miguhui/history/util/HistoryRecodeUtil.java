/*
 * Sends history deletes, playback reports and sync requests to the PPS server, and applies the
 * replies to the local history database. Each request goes through DataLoader to the PPS base
 * address with a requestid query parameter, and an inner JsonBaseParser handles the reply. Delete
 * and report replies share one parser class. That parser picks its branch from the instance field
 * stateType when the reply is parsed, not when the request is sent. So a reply is handled as
 * whichever kind of request this instance started last. Results reach the optional Handler as
 * messages; the static helpers build instances without a Handler, and those write to the database
 * instead.
 */
package cn.zendarel.miguhui.history.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.datamodule.CollectResultsInfo;
import cn.zendarel.miguhui.history.datamodule.DelHisItemsInfo;
import cn.zendarel.miguhui.history.datamodule.DelHisitemInfo;
import cn.zendarel.miguhui.history.datamodule.ReportHistoryInfo;
import cn.zendarel.miguhui.proto.TokenInfo;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;

public class HistoryRecodeUtil {

	/**
	 * Message what codes. obj holds the DelHisItemsInfo on delete success, the server's
	 * errormessage on failure, a CollectResultsInfo on sync and the Integer result code on report.
	 */
	public static final int HANDLER_MESSAGE_DELETE_SUCCESS = 0;
	public static final int HANDLER_MESSAGE_DELETE_FAILURE = 1;
	public static final int HANDLER_MESSAGE_SYNC_RESULT = 3;
	public static final int HANDLER_MESSAGE_REPORT_RESULT = 4;
	

	private Handler mHandler;
	/**
	 * Request ids appended as ?requestid= to the PPS base address.
	 */
	private String batchRequestId = "delhistory_v1";
	private String reportRequestId = "reportpos_v1";
	private String syncHistoryRequestId = "synchistory_v1";

	Context mContext;

	public HistoryRecodeUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 批量删除历史记录
	 * 
	 * @param delitems
	 *            参数对象,包含需要删除项的信息。
	 */
	public void batchCancleCollect(DelHisItemsInfo delitems) {
		// An empty item list returns at once, with no Handler message and no request.
		if (delitems == null || delitems.items.length <= 0) {
			return;
		}
		try {
			// Routes the next reply this instance parses to bathDelResult.
			stateType = CANCLE;
			DelHisitemInfo delitem;
			int len = delitems.items.length;
			// Counts entries that are non-null and whose userid is not anonymous; only these are
			// sent to the server.
			int expertUserCount = 0;
			for (int i = 0; i < len; i++) {
				delitem = delitems.items[i];
				if (delitem != null
						&& !HistoryDBUtil.isAnonymousUser(delitem.userid)) {
					expertUserCount++;
				}
			}

			// If every entry is anonymous or null, no request is made: success is posted at once
			// and the rows are deleted locally. For example, 3 anonymous items give a count of 0,
			// so only the local delete runs. Both steps happen only when a Handler is set.
			if (expertUserCount <= 0) {
				if (mHandler != null) {
					Message message = new Message();
					message.obj = delitems;
					message.what = HANDLER_MESSAGE_DELETE_SUCCESS;
					mHandler.sendMessage(message);
					for (DelHisitemInfo delItem : delitems.items) {
						HistoryDBUtil.deleteHistoryDB(mContext, delItem.type,
								delItem.userid, delItem.contentid,
								delItem.programid, true);
					}
				}
				return;
			}
			// The array is sized exactly to the count, and the j < expertUserCount guard keeps
			// every write in bounds.
			DelHisItemsInfo expertUserItemInfo = new DelHisItemsInfo();
			expertUserItemInfo.items = new DelHisitemInfo[expertUserCount];
			int j = 0;
			for (int i = 0; i < len; i++) {
				delitem = delitems.items[i];
				if (delitem != null
						&& !HistoryDBUtil.isAnonymousUser(delitem.userid)
						&& j < expertUserCount) {
					expertUserItemInfo.items[j] = delitem;
					j++;
				}
			}

			// Only the non-anonymous entries are sent, but the parser gets the full delitems. So
			// on success every entry, anonymous ones included, is deleted locally.
			String strJson = JsonObjectWriter.writeObjectAsString(expertUserItemInfo);
			String url = MiguApplication.getServiceAddress(mContext)
					.getPPSBaseAddress() + "?requestid=" + batchRequestId;
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
					strJson.getBytes());
			DataLoader
					.getDefault(mContext)
					.loadUrl(
							url,
							byteArrayEntity,
							MiguApplication.getDefaultHttpHeaderMaker(mContext),
							new HistoryRecodeDelDataParser(mContext, delitems));
			AspLog.d("LOG", "strJson:" + strJson);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Latest report passed to reportUserHistory; each new parser copies it into mReportInfo when
	 * it is built.
	 */
	ReportHistoryInfo reportHistoryInfo;

	/**
	 * 上报用户播放历史记录。
	 * 
	 * @param info
	 */
	public void reportUserHistory(ReportHistoryInfo info) {
		try {
			// Marks the next reply as a report reply. The info is kept for the parser made below,
			// so its reply flags this info's database rows.
			stateType = REPORT_HISTORY;
			reportHistoryInfo = info;
			String strJson = JsonObjectWriter.writeObjectAsString(info);
			String url = MiguApplication.getServiceAddress(mContext)
					.getPPSBaseAddress() + "?requestid=" + reportRequestId;
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
					strJson.getBytes());
			DataLoader
					.getDefault(mContext)
					.loadUrl(
							url,
							byteArrayEntity,
							MiguApplication.getDefaultHttpHeaderMaker(mContext),
							new HistoryRecodeDelDataParser(mContext, null));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getReportUserHistoryUrl() {
	}

	/**
	 * Shared by every parser of this instance and read at reply time; starts at 0, which is
	 * CANCLE.
	 */
	private int stateType = 0;
	private static final int CANCLE = 0;
	private static final int REPORT_HISTORY = 1;

	/**
	 * Parses the common result reply to both delete and report requests; mDelItems is null for
	 * reports.
	 */
	final class HistoryRecodeDelDataParser extends JsonBaseParser {

		Context context;

		DelHisItemsInfo mDelItems;

		// The report this parser's reply answers, taken when the request is made.
		ReportHistoryInfo mReportInfo = reportHistoryInfo;

		public HistoryRecodeDelDataParser(Context context,DelHisItemsInfo delItems) {
			super(context);
			this.context = context;
			mDelItems = delItems;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader in,
				String dataFormatVersion, boolean formatCheckOnly)
				throws UniformErrorException {
			// Reads the reply into a CollectNetDataResultInfo and dispatches on the current
			// stateType. Any exception is printed and swallowed, and false is returned on every
			// path.
			CollectNetDataResultInfo cancleFavResult = new CollectNetDataResultInfo();
			try {

				in.readObject(cancleFavResult);
				switch (stateType) {
				case CANCLE:
					bathDelResult(cancleFavResult, mDelItems);
					break;
				case REPORT_HISTORY:
					bathReportHistoryResult(cancleFavResult, mReportInfo);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
	}

	/**
	 * A nonzero result posts the server's errormessage as a failure. A result of 0 posts the
	 * original items as success and deletes each one from the local database. Both outcomes need a
	 * Handler, so without one nothing happens here.
	 */
	private void bathDelResult(CollectNetDataResultInfo cancleFavResult,
			DelHisItemsInfo mDelItem) {
		if (cancleFavResult.result != 0) {
			if (mHandler != null) {
				Message message = new Message();
				message.obj = cancleFavResult.errormessage;
				message.what = HANDLER_MESSAGE_DELETE_FAILURE;
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = new Message();
				message.obj = mDelItem;
				message.what = HANDLER_MESSAGE_DELETE_SUCCESS;
				mHandler.sendMessage(message);
				for (DelHisitemInfo delItem : mDelItem.items) {
					HistoryDBUtil.deleteHistoryDB(mContext, delItem.type,
							delItem.userid, delItem.contentid,
							delItem.programid, true);
				}
			}
		}
	}

	private void bathReportHistoryResult(
			CollectNetDataResultInfo cancleFavResult, ReportHistoryInfo reportHistoryInfo) {
		// Rows are flagged true only for result 0. The raw result code is then posted as
		// HANDLER_MESSAGE_REPORT_RESULT.
		if (cancleFavResult.result != 0) {
			HistoryDBUtil.updateHistoryDB(mContext, reportHistoryInfo, false);
		} else {
			HistoryDBUtil.updateHistoryDB(mContext, reportHistoryInfo, true);
		}
		sendReportHistoryMessage(cancleFavResult.result);
	}

	/**
	 * The int result is boxed to an Integer in obj; this does nothing when there is no Handler,
	 * while the database update above has already run.
	 */
	private void sendReportHistoryMessage(int result) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = HANDLER_MESSAGE_REPORT_RESULT;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 从服务端同步历史记录
	 */
	public void syncHistoryRecode() {
		// The user is the msisdn from the current token; with no token or an empty msisdn, no
		// request is made.
		String url = MiguApplication.getServiceAddress(mContext)
				.getPPSBaseAddress() + "?requestid=" + syncHistoryRequestId;
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mContext);
		String user = null;
		if (tokenInfo != null) {
			user = tokenInfo.msisdn;
		}

		if (TextUtils.isEmpty(user)) {
			return;
		}
		// The cast to String picks which loadUrl overload receives the null body.
		DataLoader
		.getDefault(mContext)
		.loadUrl(
				url,
				(String)null,
				MiguApplication.getDefaultHttpHeaderMaker(mContext),
				new SyncHistoryRecodeDataParser(mContext,user));

	}

	/**
	 * Applies a sync reply; mUser is the account whose local rows the reply replaces or merges.
	 */
	final class SyncHistoryRecodeDataParser extends JsonBaseParser {

		String mUser;

		public SyncHistoryRecodeDataParser(Context context,String user) {
			super(context);
			mUser = user;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader in,
				String dataFormatVersion, boolean formatCheckOnly)
				throws UniformErrorException {
			try {
				CollectResultsInfo info = new CollectResultsInfo();
				in.readObject(info);
				// With a Handler, the parsed result is only posted and the database is left alone.
				// Without one, a non-empty item list is written to the database for mUser and an
				// "action.sync.history" broadcast follows. An empty or null list does nothing.
				if (mHandler != null) {
					Message message = new Message();
					message.what = HANDLER_MESSAGE_SYNC_RESULT;
					message.obj = info;
					mHandler.sendMessage(message);
				} else {
					if (info.items != null && info.items.length > 0) {
						// Copies the array into a raw List for syncHistoryDB.
						List items = new ArrayList();
						Collections.addAll(items, info.items);
						HistoryDBUtil.syncHistoryDB(mContext, mUser, items);
						Intent intent = new Intent();
						intent.setAction("action.sync.history");
						mContext.sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * @param context
	 * 从数据库将未上报成功的历史记录再次上报给服务端
	 */
	public static void reportHistoryRecord2Server(Context context){
		// Fetches the records not yet uploaded and reports each through one Handler-less instance.
		List<ReportHistoryInfo> reportHistoryInfoList = HistoryDBUtil.getHistoryDB4Upload(context);
		if(reportHistoryInfoList!=null&&reportHistoryInfoList.size()>0){
			HistoryRecodeUtil historyRecodeUtil = new HistoryRecodeUtil(context, null);
			// Each call overwrites reportHistoryInfo, but every parser copied its own report when
			// it was built. For rows A and B, A's parser still holds A after B replaced the field,
			// so each reply flags its own rows.
			for(ReportHistoryInfo info : reportHistoryInfoList){
				historyRecodeUtil.reportUserHistory(info);
			}
		}
	}
	
	/**
	 * With no Handler, the sync reply is written straight to the database and then broadcast.
	 */
	public static void syncHistoryRecordFromServer(Context context){
		HistoryRecodeUtil historyRecodeUtil = new HistoryRecodeUtil(context, null);
		historyRecodeUtil.syncHistoryRecode();
	}
}
