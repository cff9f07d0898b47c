/*
 * Turns XML into MusicBean instances and other UI-facing objects, and also maps local song records
 * to MusicBean. XMLObjectReader fills a data-model object or holder, and the method then copies
 * its fields across. Callers normally share one instance from getDefault. Most methods create
 * their result before parsing, so an exception is printed and the partly filled result is returned
 * instead of being thrown. The nested holder classes give readObject a shape to fill for
 * list-style XML.
 */
package elmero.music.param;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;

import java.util.Vector;

import elmero.music.bean.MusicBean;
import elmero.music.data.LocalSongData;
import elmero.music.datamodel.CmdDownloadRingQtInfo;
import elmero.music.datamodel.PMcodeFormatType;
import elmero.music.datamodel.PMusicFavInfo;
import elmero.music.datamodel.PMusicNetItem;
import elmero.music.datamodel.PMusicPayInfo;
import elmero.music.datamodel.PMusicUrlItem;
import elmero.music.datamodel.SelectInfo;
import elmero.proguard.IProguard;

public class MusicDataManager {
	public final static String TAG="MusicNetManager";
	private static MusicDataManager instance = null;

	/**
	 * Creates the single shared instance on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static MusicDataManager getDefault(Context context) {
		if (instance == null)
			instance = new MusicDataManager(context);
		return instance;
	}

	public MusicDataManager(Context context) {
		context = context.getApplicationContext();
	}

	/**
	 * 根据NetItem 和 UrlItem 生成一份完整的MusicBean
	 * @param parser
	 * @param id
	 * @param parent
	 * @param data
	 * @return
	 */
	public MusicBean getMusicBeanFromXML( XMLObjectReader parser, String id, PMusicNetItem parent, MusicBean data) {
		// Created before parsing, so a null parser or a parse failure still returns a non-null
		// bean, possibly empty.
		MusicBean ret = new MusicBean();
		try {
			if (parser != null) {
				PMusicUrlItem info = new PMusicUrlItem();
				parser.readObject(info);

				ret.setId(id);

				// Falls back to the first non-empty backup in the order durl2, durl3, durl4; e.g.
				// durl and durl2 empty with durl3 "b" gives url "b". If all are empty, durl stays
				// empty.
				if (TextUtils.isEmpty(info.durl)) {
					if (!TextUtils.isEmpty(info.durl2)) {
						info.durl = info.durl2;
					} else if (!TextUtils.isEmpty(info.durl3)) {
						info.durl = info.durl3;
					} else if (!TextUtils.isEmpty(info.durl4)) {
						info.durl = info.durl4;
					}
				}
				
				// Backups are copied after the fallback, so a promoted backup appears both as the
				// url and in its own backup slot.
				ret.setBackup1(info.durl2);
				ret.setBackup2(info.durl3);
				ret.setBackup3(info.durl4);
				ret.setName(info.songname);
				ret.setLrc(info.lrc);
				ret.setSinger(info.singername);
				ret.setPic(info.picurl);
				ret.setUrl(info.durl);
				
				ret.setSize(info.filesize);			
				
				if (parent != null) {
					ret.downloadMusicUrl = parent.dmusicurl;
					ret.downloadRingtoneUrl = parent.dringtoneurl;
					ret.setRingtoneUrl = parent.sringurl;
					ret.sharetext = parent.sharetext;
				}
				
				/* see if extra data exists! */
				if (data != null) {
					// Runs after the parent copy, so when data is given its four link fields win,
					// even where they are null.
					ret.downloadMusicUrl = data.downloadMusicUrl;
					ret.downloadRingtoneUrl = data.downloadRingtoneUrl;
					ret.setRingtoneUrl = data.setRingtoneUrl;
					ret.sharetext = data.sharetext;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * Maps each PMusicNetItem to a bean with name, singer, id and the four link fields; a missing
	 * item array gives an empty list, and an exception mid-loop returns the beans added so far.
	 */
	public Vector<MusicBean> getMusicBeanNetListFromXML(XMLObjectReader object) {
		Vector<MusicBean> list=new Vector<MusicBean>();
		try {
			NetListHolder info =new NetListHolder();
			object.readObject(info);
			if(info.item==null)return list;
			for(int i=0;i<info.item.length;i++){
				MusicBean data=new MusicBean();
				data.setName(info.item[i].musicname);
				data.setSinger(info.item[i].author);
				data.setId(info.item[i].contentid);
				
				data.downloadMusicUrl = info.item[i].dmusicurl;
				data.downloadRingtoneUrl = info.item[i].dringtoneurl;
				data.setRingtoneUrl = info.item[i].sringurl;
				data.sharetext = info.item[i].sharetext;
				
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return list;
	}
	
	public Vector<MusicBean> getMusicBeanLocalListFromXML(XMLObjectReader object) {
		Vector<MusicBean> list=new Vector<MusicBean>();
		try {
			LocalListHolder info =new LocalListHolder();
			object.readObject(info);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return list;
	}	
	
	/**
	 * Returns an empty bean for null data. The name loses a trailing ".mp3" or ".MP3" but other
	 * casings are kept, e.g. "song.mp3" becomes "song". An artist of "<unknown>" in any case
	 * becomes a Chinese placeholder, and lyrics and picture are cleared.
	 */
	public MusicBean getMusicBeanFromLocalSongData(LocalSongData data) {
		MusicBean res = new MusicBean();
		try {
			if (data != null) {
				String name = null;
				String singer = null;
				if (data != null) {
					name = data.name;
					if (data.name != null && (data.name.endsWith(".mp3") || data.name.endsWith(".MP3"))) {
						name = data.name.substring(0, data.name.length() - 4);
					}
					res.setName(name);
					res.setLrc(null);

					singer = data.artist;
					if (singer != null && singer.equalsIgnoreCase("<unknown>")) {
						singer = "未知歌手";
					}
					res.setSinger(singer);
					res.setPic(null);
					res.setUrl(data.path);
					res.setSize(data.size);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 音乐铃声最小的一些参数
	 * @param parser
	 * @return
	 */
	public SelectInfo getCmdDownloadRingQtInfoFromXML(XMLObjectReader parser) {
		// The title takes the prompt text and obj holds the whole parsed info; a null parser
		// returns an empty SelectInfo.
		SelectInfo res = new SelectInfo();
		if (parser != null) {
			try {
				CmdDownloadRingQtInfo info = new CmdDownloadRingQtInfo();
				parser.readObject(info);
				res.title = info.prompt;
				res.obj = info;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	public PMusicPayInfo getCmdDownloadMusicPayModeInfoFromXML(XMLObjectReader parser) {
		PMusicPayInfo res=new PMusicPayInfo();
		if(parser!=null){
			try {
				// readObject fills the returned object directly, so a parse failure can leave it
				// partly filled.
				parser.readObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return res;
	}
	
		
	public Vector<SelectInfo> getOnlineMusicQTFromXML(XMLObjectReader parser) {
		Vector<SelectInfo> res=new Vector<SelectInfo>();
		try {
			OnlineQtHolder holder=new OnlineQtHolder();
			parser.readObject(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;		
	}

	
	/*play list download*/
	public static class PMusicFavListInfo{
		
	}
	
	public PMusicFavInfo[] getFavoListFromXML(XMLObjectReader parser) {
		PMusicFavListInfo info=new PMusicFavListInfo();
		try {
			parser.readObject(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	static final class LocalListHolder {
	}
	
	
	static final class NetListHolder implements IProguard.ProtectMembers{
		/**
		 * Filled by readObject in getMusicBeanNetListFromXML; it may stay null, which that method
		 * treats as an empty list.
		 */
		PMusicNetItem[] item;
	}
	
	static final class OnlineQtHolder {
		public PMcodeFormatType formatType=null;
	}
}
