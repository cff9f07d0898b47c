/*
 * Runs offline reading, or certificate download and decoding, for a locally stored .meb book. Each
 * entry point normalizes the file name and records a BookAuthCodeInfo in a static map keyed by
 * content id. It then builds a chain of Actions that starts with BookDecodeStepAction and runs it
 * through an ActionFlow. Step results go through BookDecodeStepAction.response to reportResult.
 * reportResult shows progress and, on an end or error state, ends the flow, removes the map entry,
 * closes the waiting dialog for read tasks and may fall back to an open-only chain. The map, the
 * waiting dialog and downloadDir are static, so all instances share them; the map is locked on TAG
 * in isInTask, downloadBookCer and reportResult.
 */
package cn.zendarel.reader.offlineread;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.reader.R;
import cn.zendarel.reader.actionflow.Action;
import cn.zendarel.reader.actionflow.ActionData;
import cn.zendarel.reader.actionflow.ActionFlow;
import cn.zendarel.reader.actionflow.DecodeBookAction;
import cn.zendarel.reader.actionflow.GetAuthenticateCodeAction;
import cn.zendarel.reader.actionflow.GetTicketAction;
import cn.zendarel.reader.actionflow.GetUserIdAction;
import cn.zendarel.reader.actionflow.OpenBookAction;
import cn.zendarel.reader.datamodule.BookAuthCodeInfo;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ReadChapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import elmero.download.db.DownloadField;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.util.AspLog;
import elmero.util.StorageSelector;
import elmero.util.Utils;

public class OfflineBookRead {

	public static OfflineBookRead instance = null;
	/**
	 * Besides tagging log lines, this string is the lock object that guards decodingTasks.
	 */
	public static String TAG = "OfflineBookRead";
	/**
	 * Content id to info of a task in progress: an entry is added when a task starts and removed
	 * by reportResult when the task reaches an end or error state.
	 */
	private static Map<String, BookAuthCodeInfo> decodingTasks = new HashMap<String, BookAuthCodeInfo>();
	/**
	 * Name shown when a second read is refused while the decode dialog is up; set in buildActions
	 * just before that dialog opens.
	 */
	private static String decodingBookName = "";

	/**
	 * This and the next fields describe the latest task started by this instance; starting another
	 * task overwrites them.
	 */
	private String currentContentId;
	private String bookName;
	private BookAuthCodeInfo bookInfo = null;
	private Action[] actions = null;
	private ActionFlow actionFlow = null;

	/**
	 * Always ends with a separator so bare file names can be appended; the constructor and any
	 * chapter path replace it for every instance.
	 */
	private static String downloadDir = StorageSelector.getInstance()
			.getDownloadDirectory() + File.separator;
	/**
	 * Shared by all instances: created by showMessage for MESSAGE_DIALOG and nulled after
	 * dismissal in reportResult, so null means no dialog is up.
	 */
	static Dialog waitingDialog;

	/**
	 * True once a task for contentid has been registered and until reportResult removes it.
	 */
	public static boolean isInTask(String contentid) {
		AspLog.d(TAG, "is decoding, contentid = " + contentid);
		boolean result = false;
		synchronized (TAG) {
			if (decodingTasks != null) {
				AspLog.d(TAG,
						"is decoding, contentid = " + contentid + ", "
								+ decodingTasks.containsKey(contentid));
				result = decodingTasks.containsKey(contentid);
			}
		}
		return result;
	}

	/**
	 * Heads every chain: execute hands control onward for the content id, and response turns a
	 * step's returncode into a message and a step state for reportResult.
	 */
	final class BookDecodeStepAction extends Action {
		@Override
		public void execute(Action fromAction, ActionData data) {
			super.execute(fromAction, data);
			BookAuthCodeInfo mData = (BookAuthCodeInfo) data.get("data");
			AspLog.d(TAG, "start offlinebookreadaction book = "
					+ mData.filepath + mData.bookfilename);
			nextAction((String) data.get("contentid"), this);
		}

		@Override
		public void response(ActionData data) {
			if (data != null) {
				// A missing returncode leaves -1, which reaches the default branch and is reported
				// as an error.
				int returnCode = -1;
				Object codeObject = data.get("returncode");
				if (codeObject != null) {
					returnCode = (Integer) codeObject;
				}
				String message = null;
				switch (returnCode) {
				case ReturnCode.GETUSERID_SUCCESS:
					message = "获取USERID成功";
					reportResult(data, STEP_SUCCESS, returnCode, message);
					break;
				case ReturnCode.GETUSERID_UNSUPPORTENCODING_ERROR:
					message = "获取USERID失败,响应消息非UTF-8格式";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.GETUSERID_CLIENTHASH_ERROR:
					message = "获取USERID失败,clientHash计算错误";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.GETUSERID_AUTHENTICATION_ERROR:
					message = "获取USERID失败,鉴权失败";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.GETAUTHCODE_SUCCESS:
					message = "获取AuthenticateCode成功";
					reportResult(data, STEP_SUCCESS, returnCode, message);
					break;
				case ReturnCode.GETAUTHCODE_INVALIDMSG_ERROR:
					message = "获取AuthenticateCode失败,非法的响应消息";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.GETTICKETFILE_SUCCESS:
					message = "获取解密文件成功";
					reportResult(data, STEP_SUCCESS, returnCode, message);
					break;
				case ReturnCode.GETTICKETFILE_INVALIDMSG_ERROR:
					message = "获取解密文件失败,非法的响应消息";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				// Decode and open successes are reported as STEP_PROCESSING, so reportResult ends
				// the flow and removes the task, as it does for errors.
				case ReturnCode.DECODEBOOK_SUCCESS:
					message = "解密图书成功";
					reportResult(data, STEP_PROCESSING, returnCode, message);
					break;
				case ReturnCode.DECODEBOOK_ERROR:
					message = "解密图书失败";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.DECODEBOOK_NOSPACE:
					message = "磁盘空间不足";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				case ReturnCode.OPENBOOK_SUCCESS:
					message = "正在打开图书，请稍候。。。";
					reportResult(data, STEP_PROCESSING, returnCode, message);
					break;
				case ReturnCode.OPENBOOK_ERROR:
					message = "打开图书失败，请重试。。。";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				default:
					message = "未知错误";
					reportResult(data, STEP_ERROR, returnCode, message);
					break;
				}
			}

		}

	}

	private Context context;

	/**
	 * Overwrites the static downloadDir, which changes path handling for every existing instance
	 * too.
	 */
	public OfflineBookRead(Context context) {
		this.context = context;
		downloadDir = DownloadField.getDownloadDirPath(context);
	}

	public void offlineReadBook(ReadChapter chapter) {
		startOfflineRead(chapter.mContentId, chapter.mBookName, chapter);
	}

	/**
	 * Builds a chapter from a file path; the chapter gets a display name without directory or
	 * suffix.
	 */
	public void offlineReadBook(String contentid, String localbookName) {
		ReadChapter chapter = new ReadChapter();
		chapter.mContentId = contentid;
		chapter.mBookName = getBookNameByPath(localbookName);
		startOfflineRead(contentid, localbookName, chapter);
	}
	
	/**
	 * Example: "/sdcard/dl/abc.meb" gives "abc". Every ".meb" occurrence is removed, and the
	 * argument must not be null.
	 */
	public static String getBookNameByPath(String localbookName) {
		int index = localbookName.lastIndexOf("/");
		if (index != -1) {
			localbookName = localbookName.substring(index + 1);
		}
		return localbookName.replace(EBOOK_SUFFIX, "");
	}

	public void downloadBookCer(String contentid, String localbookName) {
		ReadChapter chapter = new ReadChapter();
		chapter.mContentId = contentid;
		chapter.mBookName = getBookNameByPath(localbookName);
		downloadBookCer(contentid, localbookName, chapter);
	}

	/**
	 * chapter.mBookName serves as the local file name here, so it gets the .meb suffix appended.
	 */
	public void downloadBookCer(ReadChapter chapter) {
		downloadBookCer(chapter.mContentId, chapter.mBookName, chapter);
	}

	/**
	 * 图书主动下证接口
	 * 
	 * @param contentid
	 *            图书id
	 */
	public void downloadBookCer(String contentid, String localbookName,
			ReadChapter chapter) {
		// Starts a type 0 task that decodes without opening; it returns silently if the content id
		// already has a task.
		AspLog.d(TAG, "start downloadBookCer, contentid = " + contentid
				+ ", localbookname = " + localbookName);
		String fileName = normalizeBookFileName(localbookName);
		bookName = fileName.replace(EBOOK_SUFFIX, "");
		AspLog.d(TAG, "start downloadBookCer, mBookName = " + bookName);
		// Checking and registering under one lock stops two callers from both starting a task for
		// the same id.
		synchronized (TAG) {
			if (decodingTasks == null) {
				return;
			}
			if (decodingTasks.containsKey(contentid)) {
				return;
			}
			this.currentContentId = contentid;
			this.bookInfo = new BookAuthCodeInfo(context, contentid);
			this.bookInfo.bookfilename = fileName;
			// Example: path "/a/b/x.meb" sets downloadDir and filepath to "/a/b/"; a path without
			// "/" becomes filepath unchanged.
			if (chapter != null && !TextUtils.isEmpty(chapter.path)) {
				this.bookInfo.filepath = chapter.path;
				int index = chapter.path.lastIndexOf("/");
				if (index != -1) {
					downloadDir = chapter.path.substring(0, index + 1);
					this.bookInfo.filepath = downloadDir;
				}
			}
			this.bookInfo.isFree = isBookFree(contentid);
			decodingTasks.put(currentContentId, bookInfo);
		}
		// The chain starts outside the lock because its first steps may call reportResult, which
		// takes the same lock.
		startActionFlow(chapter, 0);
		AspLog.d(TAG, "end downloadBookCer, mBookName = " + bookName);
	}

	// Intermediate step finished; the task continues
	private static final int STEP_SUCCESS = 0;
	// Task finished
	private static final int STEP_PROCESSING = 1;
	/**
	 * Step failed; the task ends and, for read tasks, reportResult may start an online fallback.
	 */
	private static final int STEP_ERROR = 2;

	// Message type that shows the waiting dialog instead of a toast
	private static final int MESSAGE_DIALOG = 2;

	/**
	 * Starts a type 1 (read) task, telling the user why when it cannot start.
	 */
	private void startOfflineRead(String contentid, String localbookName,
			ReadChapter chapter) {
		String fileName = normalizeBookFileName(localbookName);
		bookName = fileName.replace(EBOOK_SUFFIX, "");
		AspLog.d(TAG, "start offlineReadBook, mBookName = " + bookName);
		if (decodingTasks == null) {
			showMessage("《" + bookName
					+ "》图书解密初始化失败，请重新下载图书",
					Toast.LENGTH_LONG);
			return;
		}
		if (decodingTasks.containsKey(contentid)) {
			showMessage("《" + bookName
					+ "》图书已经在解密中，请稍候。。。",
					Toast.LENGTH_LONG);
			return;
		} else if (isWaitingDialogShowing()) {
			showMessage("《" + decodingBookName
					+ "》图书正在解密中，请稍候。。。",
					MESSAGE_DIALOG);
			return;
		}
		this.currentContentId = contentid;
		this.bookInfo = new BookAuthCodeInfo(context, contentid);
		this.bookInfo.bookfilename = fileName;
		if (chapter != null && !TextUtils.isEmpty(chapter.path)) {
			this.bookInfo.filepath = chapter.path;
			int index = chapter.path.lastIndexOf("/");
			if (index != -1) {
				downloadDir = chapter.path.substring(0, index + 1);
				this.bookInfo.filepath = downloadDir;
			}
		}
		this.bookInfo.isFree = isBookFree(contentid);
		decodingTasks.put(currentContentId, bookInfo);
		startActionFlow(chapter, 1);
		AspLog.d(TAG, "end offlineReadBook, mBookName = " + bookName);
	}

	private void startActionFlow(ReadChapter chapter, int actionType) {
		AspLog.d(TAG, "start createNewActions, actionType = " + actionType);

		// These keys travel with every action and come back to reportResult, which reads contentid
		// and tasktype.
		ActionData data = new ActionData();
		data.put("tasktype", actionType);
		data.put("context", context);
		data.put("data", bookInfo);
		data.put("contentid", bookInfo.contentid);
		data.put("charpter", chapter);
		actions = buildActions(data, actionType);
		// buildActions returns null for a type 0 task whose .meb file is missing; reporting an
		// error here removes the registered task.
		if (actions == null || actions.length <= 0) {
			AspLog.d(TAG, "mActions is null or not any actions.");
			reportResult(data, STEP_ERROR, ReturnCode.OTHERS_ERROR,
					"未知错误。");
			return;
		}
		// A fresh flow per task replaces this instance's previous one, so stopTask reaches only
		// the latest task.
		actionFlow = new ActionFlow();
		actionFlow.registerActions(bookInfo.contentid, actions);
		actionFlow.startActions(data);
		AspLog.d(TAG, "end createNewActions, actionType = " + actionType);
	}

	private static final String EBOOK_SUFFIX = ".meb";

	/**
	 * Example with downloadDir "/sd/dl/": "/sd/dl/abc" becomes "abc", then "abc.meb". Null or
	 * empty input is returned as is.
	 */
	private static String normalizeBookFileName(String bookFileName) {
		if (bookFileName != null && !"".equals(bookFileName)) {
			if(bookFileName.contains(downloadDir)){
				//去掉"/"之前的字符串
				int index =  bookFileName.lastIndexOf("/");
				// A path ending in "/" keeps its full form because nothing follows the last slash.
				if(index != -1 && index < bookFileName.length()-1)
					bookFileName = bookFileName.substring(index+1, bookFileName.length()); 
			}
			
			if (!bookFileName.endsWith(EBOOK_SUFFIX)) {
				bookFileName = bookFileName + EBOOK_SUFFIX;
			}
		}
		return bookFileName;
	}

	private static boolean isWaitingDialogShowing() {
		if (waitingDialog == null) {
			return false;
		} else {
			return waitingDialog.isShowing();
		}
	}

	/**
	 * 删除本地电子书
	 */
	public void deleteOfflineBook(String contentid, File bookPath) {
		// After the delete call, the broadcast carries the content id under
		// PROCESS_BOOK_SUCCESS_CID.
		Utils.deleteFile(bookPath.getAbsolutePath());
		Intent intent = new Intent(
				OfflineReadActionField.DELETE_LOCAL_BOOK_SUCCESS);
		intent.putExtra(OfflineReadActionField.PROCESS_BOOK_SUCCESS_CID,
				contentid);
		// Restricts delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public void stopTask(String contentid) {
		// Without a started task the flow is null and nothing happens.
		if (actionFlow != null) {
			actionFlow.endActions(contentid);
		}
	}

	/**
	 * Handles every step result: STEP_SUCCESS only informs the user, while the other states end
	 * the task.
	 */
	private void reportResult(ActionData data, int state, int code,
			String message) {
		String contendid = (String) data.get("contentid");
		int tasktype = (Integer) data.get("tasktype");
		if (data.get("logopath") != null) {
			data.get("logopath");
		}
		if (state == STEP_SUCCESS) {
			// While the decode dialog is up, intermediate toasts are suppressed so the dialog
			// stays the only progress display.
			if (!isWaitingDialogShowing()) {
				showMessage(message, Toast.LENGTH_LONG);
			}
			AspLog.d(TAG, "middle message code is " + code + ", cid = "
					+ contendid + ", taskType = " + tasktype + ", message = "
					+ message);
		} else {
			AspLog.d(TAG, "end message code is " + code + ", cid = " + contendid
					+ ", taskType = " + tasktype + ", message = " + message);
			synchronized (TAG) {
				if (decodingTasks != null) {
					AspLog.d(TAG, "end task, cid = " + contendid);
					if (state == STEP_PROCESSING || state == STEP_ERROR) {
						if (actionFlow != null) {
							actionFlow.endActions(contendid);
						}
						if (decodingTasks.containsKey(contendid)) {
							decodingTasks.remove(contendid);
						}
					}
				}
				// Only read tasks own the waiting dialog, and it must be dismissed on the UI
				// thread.
				if ((state == STEP_PROCESSING || state == STEP_ERROR)
						&& tasktype == 1) {
					AspLog.d(TAG, "dismiss mmtoast.");
					if (context instanceof FrameActivity) {
						((FrameActivity) context).runOnUiThread(new Runnable() {

							public void run() {
								if (waitingDialog != null) {
									waitingDialog.dismiss();
									waitingDialog = null;
								}
							}
						});
					}
				}
			}
			// Read failures fall back to an open-only chain reusing the same data. OPENBOOK_ERROR
			// is excluded, so a failing open cannot restart itself in a loop.
			if (state == STEP_ERROR && tasktype == 1) {
				if (code != ReturnCode.OPENBOOK_ERROR) {
					// With logging on, the specific step message is kept; otherwise users see a
					// generic text.
					if (AspLog.isPrintLog) {
						message = message
								+ "，将为您启动在线阅读。";
					} else {
						message = "本地图书载入失败，将为您启动在线阅读。";
					}
					showMessage(message, Toast.LENGTH_LONG);
					AspLog.d(TAG, "offline read error, start online read, returncode = "
							+ code
							+ ", cid = "
							+ contendid
							+ ", taskType = "
							+ tasktype
							+ ", message = " + message);
					// This fallback chain is not registered in decodingTasks, so isInTask reports
					// false while it runs.
					Action[] actions = new Action[] {
							new BookDecodeStepAction(), new OpenBookAction() };
					if (actionFlow == null) {
						actionFlow = new ActionFlow();
					}
					actionFlow.registerActions(contendid, actions);
					actionFlow.startActions(data);
				}

			}
		}

	}

	private void showMessage(final String message, final int type) {
		// Messages are dropped when the context is not a FrameActivity, since there is no activity
		// thread to post to.
		if (context instanceof FrameActivity) {
			((FrameActivity) context).runOnUiThread(new Runnable() {
				public void run() {
					// type also serves as the Toast duration; MESSAGE_DIALOG is 2, outside
					// Toast.LENGTH_SHORT (0) and LENGTH_LONG (1), so it cannot clash.
					if (MESSAGE_DIALOG == type) {
						// The first call creates a non-cancelable dialog; later calls only replace
						// its text.
						if (waitingDialog == null) {
							waitingDialog = new Dialog(context);
							waitingDialog.setCancelable(false);
							waitingDialog
									.setContentView(R.layout.reader_offline_waiting);
							TextView messageText = (TextView) waitingDialog
									.findViewById(R.id.message);
							messageText.setText(message);
							waitingDialog.show();
						} else {
							TextView messageText = (TextView) waitingDialog
									.findViewById(R.id.message);
							messageText.setText(message);
						}
					} else {
						Toast.makeText(context, message, type).show();
					}
				}
			});
		}

	}

	/**
	 * Picks the chain from the book's files and its free flag; decoded output lives in downloadDir
	 * plus "book" plus content id.
	 */
	private Action[] buildActions(ActionData data, int taskType) {
		boolean mebFileExits = false;
		String bookFileName = bookInfo.bookfilename;
		// A name that is only the suffix, in any case, counts as no file.
		if (bookFileName != null && !"".equals(bookFileName)
				&& EBOOK_SUFFIX.equalsIgnoreCase(bookFileName) == false) {
			File mebFile ;
			if(bookFileName.contains(downloadDir)){				
				mebFile = new File(bookFileName);
			}else{				
				bookFileName = downloadDir + bookFileName;
				mebFile = new File(bookFileName);
			}
			mebFileExits = mebFile.exists();
		}
		boolean bookDirExits = false;
		String contentid = bookInfo.contentid;
		if (contentid != null && !"".equals(contentid)) {
			// Example: content id "123" checks downloadDir + "book123".
			File mebOpenDir = new File(downloadDir + "book" + contentid);
			if (mebOpenDir.exists() && mebOpenDir.isDirectory()) {
				bookDirExits = true;
			}

		}
		boolean isFree = bookInfo.isFree;
		Action[] actions = null;
		AspLog.d(TAG, "start getTaskActions, taskType = " + taskType
				+ ", mebFileExits = " + mebFileExits + ", bookDirExits = "
				+ bookDirExits);
		switch (taskType) {
		// Certificate download needs the .meb file: free books decode directly, while paid ones
		// first fetch the user id, authenticate code and ticket.
		case 0:
			if (mebFileExits) {
				if (isFree) {
					actions = new Action[] { new BookDecodeStepAction(),
							new DecodeBookAction() };
				} else {
					actions = new Action[] { new BookDecodeStepAction(),
							new GetUserIdAction(),
							new GetAuthenticateCodeAction(),
							new GetTicketAction(), new DecodeBookAction() };
				}
			} else {
				reportResult(data, STEP_ERROR,
						ReturnCode.OTHERS_MEBFILE_NON_EXIST,
						"本地图书不存在，请重新下载。");
			}

			break;
		case 1:
			// An existing decoded directory skips decoding and opens at once.
			if (bookDirExits) {
				actions = new Action[] { new BookDecodeStepAction(),
						new OpenBookAction() };
			} else if (mebFileExits) {
				if (isFree) {
					actions = new Action[] { new BookDecodeStepAction(),
							new DecodeBookAction(), new OpenBookAction() };
				} else {
					actions = new Action[] { new BookDecodeStepAction(),
							new GetUserIdAction(),
							new GetAuthenticateCodeAction(),
							new GetTicketAction(), new DecodeBookAction(),
							new OpenBookAction() };
				}
				// Set before the dialog shows so that later refused reads can name this book.
				decodingBookName = bookName;
				showMessage("《" + bookName
						+ "》图书首次阅读，正在解密，请稍候。。。",
						MESSAGE_DIALOG);
			} else {
				actions = new Action[] { new BookDecodeStepAction(),
						new OpenBookAction() };
			}

			break;
		// Any other task type just opens the book.
		default:
			actions = new Action[] { new BookDecodeStepAction(),
					new OpenBookAction() };
			break;
		}
		AspLog.d(TAG, "end getTaskActions, actions = " + actions);
		return actions;

	}

	/**
	 * Reads the locally stored record, filled into the chapter by GlobalData; an empty content id
	 * counts as not free.
	 */
	private boolean isBookFree(String contentid) {
		boolean isFree = false;
		ReadChapter chapter;
		if (!TextUtils.isEmpty(contentid)) {
			chapter = new ReadChapter();
			chapter.mContentId = contentid;
			GlobalData.getLocalBookByContentid(context, chapter);
			AspLog.d(TAG, "contentid = " + contentid + " book is free?"
					+ chapter.mIsFree);
			isFree = chapter.mIsFree;
		}
		return isFree;
	}
}
