/*
 * Holds the player's shared playback state as a lazily created singleton: the play mode, the
 * current track, the player status with its button lock, and the buffering percent. The mode is
 * read from an encrypted multi-process preference when the instance is built and written back
 * whenever nextMode or setPlayMode changes it. The current track is loaded from and saved through
 * SPFHelper. The next and previous lookups reload the track list from MusicDBTool on each call,
 * find the current track by its order URL and pick a neighbour by mode. In random mode they share
 * one shuffled index order, which is rebuilt when the list size changes.
 */
package elmero.music.param;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Random;

import elmero.music.bean.MusicBean;
import elmero.music.bean.PlayMode;
import elmero.music.db.MusicDBTool;
import elmero.music.logic.UILogic;
import elmero.music.spf.SPFHelper;
import elmero.music.util.LogUtil;
import elmero.util.AspLog;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

public class MusicStauts {
	private static final String TAG = MusicStauts.class.getName();
	/**
	 * Created by the first getInstance call; later calls ignore their context argument.
	 */
	private static MusicStauts instance = null;
	private PlayMode curMode;
	private MusicBean curMusic;
	private PlayerStatus playerStatus = PlayerStatus.IDLE;
	private int bufferingPercent;
	private List<MusicBean> curList;
	private boolean isPlayBtnLock =false ;
	private Context context = null;
	private MusicStauts(Context context) {
		// Keeps the application context so the singleton does not hold on to the caller's activity
		// or service.
		this.context = context.getApplicationContext();
		// Maps the stored mode id 1, 2 or 3 to a PlayMode; the default of 1 yields LIST_CYCLE, and
		// any other stored value leaves curMode null.
		switch (getSharedPreferences()) {
		case 1:
			curMode = PlayMode.LIST_CYCLE;
			break;
		case 2:
			curMode = PlayMode.SINLE_CYCLE;
			break;
		
		case 3:
			curMode = PlayMode.RANDOM;
			break;

		default:
			break;
		}
		// Restores the last track; SPFHelper hands back a newly built bean, not null, even when
		// nothing is stored or parsing fails.
		curMusic = SPFHelper.getInstance(this.context).getCurMusic();
	}

	public static MusicStauts getInstance(Context context) {
		if (instance == null) {
			instance = new MusicStauts(context);
		}
		return instance;
	}
	/**
	 * Writes the mode id under "playmode" in the same encrypted multi-process store that
	 * getSharedPreferences reads; commit writes synchronously.
	 */
	private void savePlayMode(int type){
		AspLog.v(TAG, "saveSharedPreferences =" + type);
		  
		int operation = Utils.getMODE_MULTI_PROCESS();
        SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(context,
    			"com.aspire.mm.pluginmusic", operation);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playmode", type);
        editor.commit();
	}
	
	/**
	 * Despite its name, it returns only the stored play-mode id, defaulting to 1 when none has
	 * been saved.
	 */
	public int getSharedPreferences() {
		int operation = Utils.getMODE_MULTI_PROCESS();

		SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(context,
				"com.aspire.mm.pluginmusic", operation);
		int playmode = preferences.getInt("playmode", 1);
		AspLog.v(TAG, "getSharedPreferences =" + playmode);
		return playmode;
	}

	public PlayMode getCurMode() {
		return curMode;
	}

	/**
	 * Moves to whatever mode PlayMode.nextModel returns and persists it, so the choice survives a
	 * restart.
	 */
	public PlayMode nextMode() {
		curMode = curMode.nextModel();
		savePlayMode(curMode.getId());
		return curMode;
	}
	
	public void setPlayMode(PlayMode playMode) {
	    curMode =playMode ;
	    savePlayMode(curMode.getId());
    }

	public List<MusicBean> getCurList() {
		return curList;
	}

	/**
	 * Replaces curList with a fresh database read; all three lookups below call this first, so the
	 * list can change size between calls.
	 */
	public void refershMusicList() {
		curList = MusicDBTool.getList(context);
	}

	public MusicBean getCurMusic() {
		return curMusic;
	}

	public void setCurMusic(MusicBean curMusic) {
		this.curMusic = curMusic;
		SPFHelper.getInstance(context).saveCurMusic(curMusic);
	}

	/**
	 * SPFHelper.clearCurMusic clears the whole store, and reloading afterwards leaves curMusic as
	 * a newly built bean rather than null.
	 */
	public void clearCurMusic() {
		SPFHelper.getInstance(context).clearCurMusic();
		this.curMusic = SPFHelper.getInstance(context).getCurMusic();
	}

	/**
	 * Returns the track after the current one, or null when the list is empty or no valid index
	 * results. auto separates automatic advance from a direct call: in single-cycle mode auto
	 * advances like list-cycle, otherwise the current track is returned.
	 */
	public MusicBean getNextMusic(boolean auto) {
		MusicBean nextVO = null;
		
		refershMusicList();
		if (getCurList() != null && !getCurList().isEmpty()) {
			int curIndex = indexOf(getCurList(), getCurMusic());//会有-1的情况
			// Only tracks of type 12 are moved to index 0 here; for others a missing track stays
			// at -1, which list-cycle still turns into index 0.
			if((curIndex <0 || curIndex >= getCurList().size()) && getCurMusic().getType() == 12){
				//如果是在线音频， 且当前缓存为空则定位到第一个位置
				curIndex = 0;
			}
			int nextIndex = -1;
			int size = getCurList().size();
			
			switch (curMode) {
			case LIST_CYCLE:
				// Wraps to the start: with size 5, index 4 gives 0 and index 2 gives 3.
				nextIndex = (curIndex + 1) < size ? curIndex + 1 : 0;
				break;
			case SINLE_CYCLE:
				if (auto) {
					nextIndex = (curIndex + 1) < size ? curIndex + 1 : 0;
				} else {
					nextIndex = curIndex;
				}
				break;
			case RANDOM:
				try{
	                AspLog.v(TAG,"getNextMusic_random_lastlistsize="+ lastListSize +",curMusicList.size()="+ getCurList().size());
	                // The shuffled order is rebuilt only when the size changes, so a stable list
	                // is walked in the same order across calls; a same-size list with different
	                // contents keeps the old order.
	                if(lastListSize != getCurList().size()){
	                	lastListSize = getCurList().size();
	                    if(lastListSize > 0){
	                    	randomOrder = createRandomOrder(lastListSize);
	                    }
	                }
	                // Lists of one or two tracks skip the shuffle: one repeats, two alternate, and
	                // with two tracks a curIndex of -1 gives 0.
	                if (size == 1) {
	                	nextIndex = curIndex;
	                } else if (size == 2) {
	                	nextIndex = (curIndex == 0) ? 1 : 0;
	                } else {                
		                if(randomOrder != null && randomOrder.length > 0){
		                	// Finds where the current index sits inside randomOrder and takes the
		                	// entry after it, wrapping at the end; for order {2,0,3,1} and
		                	// curIndex 3, position 2 yields randomOrder[3] = 1.
		                	for (int i = 0; i < randomOrder.length; i++) {
		                		if (curIndex == randomOrder[i]) {
		                			nextIndex = i;
		                			break;
		                		}
		                		// Reset on each non-matching pass so nextIndex is -1 if the loop
		                		// ends without a match.
		                		nextIndex = -1;
		                	}
		                	
		                	if (nextIndex >= 0) {
		                		nextIndex = randomOrder[(nextIndex + 1) % randomOrder.length];
		                	}else{
		                		//切歌匹配不到上一首， 随机播放下一首
		                        nextIndex = new Random().nextInt(getCurList().size()-1);
		                	}
		                }else{
		                    nextIndex = new Random().nextInt(getCurList().size()-1);
		                }
	                }
	                AspLog.v(TAG,"getNextMusic_random_lastlistsize_nextIndex="+ nextIndex);
				}catch(Exception e){
					// Any exception in the random branch yields -1, which the bounds check below
					// turns into a null result.
					nextIndex = -1;
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			AspLog.v(TAG, "curMode=" + curMode + ",size=" + size
					+ ",curIndex=" + curIndex + ",nextIndex=" + nextIndex);

			// A -1 from any branch ends here as a null result instead of an index error.
			if (nextIndex >= 0 && nextIndex < getCurList().size()) {
				nextVO = getCurList().get(nextIndex);
			}
		}

		return nextVO;
	}
	/**
	 * Size of the list that randomOrder was built for; 0 until random mode first runs, and shared
	 * by getNextMusic and getPreMusic.
	 */
	private int lastListSize = 0;
	/**
	 * Shuffled permutation of list indices; getNextMusic walks it forward and getPreMusic
	 * backward, so both directions follow the same sequence.
	 */
	private int[] randomOrder = null;
	
	/**
	 * Starts from the identity order 0..listsize-1 and, for more than one element, swaps each slot
	 * with a randomly chosen slot; returns null when listsize is 0 or less.
	 */
	private static int[] createRandomOrder(int listsize) {
		int[] randomOrder = null;
		if(listsize > 0){
			randomOrder= new int[listsize];
			for(int i = 0; i < randomOrder.length; i++){
				randomOrder[i] = i;
			}
			if(listsize > 1){
				Random ra = new Random();
				for(int i = 0; i < randomOrder.length; i++){
					int n = ra.nextInt(randomOrder.length-1);
					int temple = randomOrder[i];
					randomOrder[i] = randomOrder[n];
					randomOrder[n] = temple;
				}
				AspLog.v(TAG,"music_randomplaylist");
				for(int i = 0; i < randomOrder.length; i++){
					AspLog.v(TAG, "["+i+"]music_id="+randomOrder[i]);
				}
			}
		}
		return randomOrder;
	}
	/**
	 * Mirrors getNextMusic in reverse for each mode, with the same auto rule for single-cycle;
	 * unlike getNextMusic it does not move a missing type-12 track to index 0.
	 */
	public MusicBean getPreMusic(boolean auto) {
		MusicBean preVO = null;
		refershMusicList();
		if (getCurList() != null && !getCurList().isEmpty()) {
			int curIndex = indexOf(getCurList(), getCurMusic()); //会有-1的情况
			int preIndex = -1;
			int size = getCurList().size();
			switch (curMode) {
			case LIST_CYCLE:
				// A missing track (-1) or the first track wraps to the last: with size 5, index 0
				// or -1 gives 4.
				preIndex = (curIndex - 1 < 0) ? (size - 1) : (curIndex - 1) ;
				break;
			case SINLE_CYCLE:
				if (auto) {
					preIndex = (curIndex - 1 < 0) ? (size - 1) : (curIndex - 1);
				} else {
					preIndex = curIndex;
				}
				break;
			case RANDOM:
				AspLog.v(TAG,"getPreMusic_random_lastlistsize="+ lastListSize +",curMusicList.size()="+ getCurList().size());
				try{
					if(lastListSize != getCurList().size()){
						lastListSize = getCurList().size();
	                    if(lastListSize > 0){
	                    	randomOrder = createRandomOrder(lastListSize);
	                    }
	                }
                    if (size == 1) {
    					preIndex = curIndex;
                    } else if (size == 2) {
                    	// With two tracks, any index other than 0, including -1, gives 0.
                    	preIndex = (curIndex != 0) ? 0 : 1;
                    } else {
	                	//查找到当前索引，取前一随机位，没有查到随即获取
	                    if(randomOrder != null && randomOrder.length > 0){
	                    	for (int i = 0; i < randomOrder.length; i++) {
		                		if (curIndex == randomOrder[i]) {
		                			preIndex = i;
		                			break;
		                		}
		                		preIndex = -1;
		                	}
	                    	
	                    	if (preIndex >= 0) {
                                // Steps back one position; Java's % keeps the sign, so position 0
                                // gives -1 and the check below wraps it to length-1. For order
                                // {2,0,3,1} and curIndex 2, position 0 becomes 3 and the result is
                                // 1.
                                preIndex = (preIndex - 1) % randomOrder.length;                     
                                if (preIndex < 0) {
                                	preIndex += randomOrder.length;
                                }
                                preIndex = randomOrder[preIndex];
                            } else {
                            	//匹配不到当前歌曲，随机选取上一首
                                preIndex = new Random().nextInt(getCurList().size()-1);
                            }
	                    }else{
	                    	preIndex = new Random().nextInt(getCurList().size()-1);
	                    }
                    }
                    
                    AspLog.v(TAG,"getPreMusic_random_lastlistsize_preIndex="+ preIndex);
				}catch(Exception e){
					preIndex = -1;
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

			if (preIndex >= 0 && preIndex < getCurList().size()) {
				preVO = getCurList().get(preIndex);
			}
		}

		return preVO;
	}
	
	
	/**
	 * Returns the next track in list order without wrapping or consulting the mode, or null at the
	 * end of the list; a missing current track (-1) gives index 0.
	 */
	public MusicBean getNextIndexByBtn() {
		MusicBean nextVO = null;
		refershMusicList();
		if (getCurList() != null && !getCurList().isEmpty()) {
			int curIndex = indexOf(getCurList(), getCurMusic());
			int nextIndex = curIndex+1;
			AspLog.v(TAG, "getNextIndexByBtn_curMode=" + curMode + ",curIndex=" + curIndex
					+ ",nextIndex=" + nextIndex);
			if (nextIndex >= 0 && nextIndex < getCurList().size()) {
				nextVO = getCurList().get(nextIndex);
			}
		}
		return nextVO;
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	public void setBufferingPercent(int bufferingPercent) {
		this.bufferingPercent = bufferingPercent;
	}

	/**
	 * The first four states carry a display message; Playing, Pausing and IDLE return null from
	 * getMsg.
	 */
	public static enum PlayerStatus {
		NetError("网络连接失败！"), DataErro("获取数据失败！"), Requesting("获取歌曲信息中..."), Buffering(
				"歌曲缓冲中..."), Playing, Pausing, IDLE;
		private String msg;

		private PlayerStatus() {

		}

		private PlayerStatus(String msg) {
			this.msg = msg;
		}

		public final String getMsg() {
			return msg;
		}

	}

	/**
	 * Sets both the status and the lock before asking UILogic to refresh, so the refresh sees both
	 * new values.
	 */
	public void setPlayerStatus(PlayerStatus playerStatus, boolean isPlayBtnLock ) {
		LogUtil.i(TAG, "playerStatus=" + playerStatus + "   isPlayBtnLock=" + isPlayBtnLock);
		this.playerStatus = playerStatus;
		this.isPlayBtnLock = isPlayBtnLock;
		UILogic.getInstance().refreshUI();
	}

	public PlayerStatus getPlayerStatus() {
		return playerStatus;
	}
	
	public boolean isPlayBtnLock(){
	    return isPlayBtnLock;
	}
	
	/**
	 * Matches by order URL, not object identity, returning the first match or -1; entries with a
	 * null URL never match, and a null list or bean gives -1.
	 */
	public int indexOf(List<MusicBean> list, MusicBean bean) {
		int index = -1;
		if (list != null && bean != null) {
			for (int i = 0; i < list.size(); i++) {
				MusicBean curVO = list.get(i);
				String curUrl = curVO.getOrderUrl();
				if (curUrl != null && curUrl.equals(bean.getOrderUrl())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
}
