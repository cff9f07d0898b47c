/*
 * Holds one shared registry of UI Handlers: a fixed slot per screen part plus a list for any
 * number of extra screens. refreshUI sends FLAG_REFERSH_UI to every non-null slot and then to each
 * listed handler, so components learn that player state changed and redraw themselves; the
 * notification slot is filled and cleared by NotifyLogic.
 */
package elmero.music.logic;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class UILogic {

	/**
	 * Every handler receives this what-value; receivers treat 1000 as a refresh request.
	 */
	public static final int FLAG_REFERSH_UI = 1000;

	private static UILogic instance;

	private Activity mainActivity;
	
	// 当前界面的handler
	private Handler curHandler;

	private Handler controlHandler;

	private Handler listContentHandler;
	
	private Handler lyricHandler;
	
	private Handler notificationHandler;
	
	private Handler musicRankHandler;

	private Handler musicMainBottomHandler;
	
	private Handler smallViewHandler;

	
	// 可能有的多个界面也有 Handler
	private List<Handler> handlers = new ArrayList<Handler>();
	
	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static UILogic getInstance() {

		if (instance == null) {
			instance = new UILogic();
		}

		return instance;
	}

	
	public Activity getMainActivity() {
		return mainActivity;
	}


	public void setMainActivity(FragmentActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Each setter replaces its slot; passing null stops that component from receiving refreshes.
	 */
	public void setCurHandler(Handler curHandler) {
		this.curHandler = curHandler;
	}

	public void setControlHandler(Handler controlHandler) {
		this.controlHandler = controlHandler;
	}

	public void setMusicRankHandler(Handler musicRankHandler) {
		this.musicRankHandler = musicRankHandler;
	}

	public void setSmallViewHandler(Handler smallViewHandler) {
		this.smallViewHandler = smallViewHandler;
	}

	public void setMusicMainBottonHandler(Handler musicMainBottomHandler) {
		this.musicMainBottomHandler = musicMainBottomHandler;
	}

	public void setListContentHandler(Handler listContentHandler) {
		this.listContentHandler = listContentHandler;
	}
	public void setLyricHandler(Handler lyricHandler) {
		this.lyricHandler = lyricHandler;
	}
	
	public void setNotifycationHandler(Handler notificationHandler) {
		this.notificationHandler = notificationHandler;
	}

	/**
	 * A handler added twice gets two messages per refresh, and removeHandler removes only one
	 * occurrence.
	 */
	public void addHandler(Handler handler) {
		handlers.add(handler);
	}
	
	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}
	
	/**
	 * Messages are queued, not handled inline, so each receiver redraws later on its own looper
	 * thread.
	 */
	public void refreshUI() {
		if (curHandler != null) {
			curHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		
		if (controlHandler != null) {
			controlHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		
		if (musicMainBottomHandler != null) {
			musicMainBottomHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		if (listContentHandler != null) {
			listContentHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		
		if (lyricHandler != null) {
			lyricHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		if (notificationHandler != null) {
			notificationHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		if (musicRankHandler != null) {
			musicRankHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		if (smallViewHandler !=null) {
			smallViewHandler.sendEmptyMessage(FLAG_REFERSH_UI);
		}
		
		if (handlers != null && handlers.size() > 0) {
			for (Handler handler : handlers) {
				handler.sendEmptyMessage(FLAG_REFERSH_UI);
			}
			
		}
		
	}
}
