/*
 * Sends music-service HTTP requests through the shared DataLoader. It adds the headers from
 * MusicHttpHeaderMaker and hands each response to the parser the caller passes in. One shared
 * instance from getDefault holds the application context, which is used to read the host string
 * resource and to reach DataLoader. loadMusicInfo builds its request URL from that host, a fixed
 * path and the song id.
 */
package elmero.music.param;

import android.content.Context;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.music.R;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.util.StreamUtil;

public class MusicNetManager {
	public final static String TAG="MusicNetManager";
	private Context context=null;
	private static MusicNetManager instance=null;
	
	public MusicNetManager(Context context) {
		this.context=context.getApplicationContext();
	}
	/**
	 * Creates the shared instance on first use; later calls ignore their context argument.
	 */
	public static MusicNetManager getDefault(Context context) {
		if(instance==null)instance=new MusicNetManager(context);
		return instance; 
	}
	
	
	/**
	 * 获取歌曲的url信息 参数contentid:歌曲id
	 * 
	 * @param parser
	 */
	public void loadMusicInfo(final String contentid,XMLObjectParser parser){
		// The host is a setting (string music_api_host), pointed at this machine's stand-in server.
		String url = context.getString(R.string.music_api_host) + "/plug-in/sub/musicinfo.aspx";
		// The id is appended as given, with no encoding, so it must already be URL-safe.
		url+="?contentid="+contentid;
		AspLog.v(TAG, "url=" + url);
		MusicHttpHeaderMaker make=new MusicHttpHeaderMaker(context);
		DataLoader.getDefault(context).loadUrl(url, (String) null, (IHttpHeaderMaker) make, (AbstractDataParser) parser, true);
	}

	public void loadDownloadRingQt(final String contentid, XMLObjectParser parser) {
	}

	public void loadMMRing(final String filterparam, final XMLObjectParser parser) {

	}

	public void loadDownloadMusicPayMode(String musicname, String ringpath, XMLObjectParser parser) {
	}

	public void setMusicOnlineFav(String action, final boolean isAdd, final XMLObjectParser parser) {
	}

	public void setMusicOnlineQT(XMLObjectParser parser) {
	}
	

	public void uploadUserInfo_play(String record) {
		new AbstractDataParser() {
			@Override
			public final void doParse(String path, HttpResponse response, InputStream in, String encoding) {
				try {
					// The body is read as gzip and decoded as UTF-8 for logging; input that is not
					// gzip throws and the trace is printed.
					GZIPInputStream gzin = new GZIPInputStream(in);
					String urldata = StreamUtil.getInputStreamText(gzin, "UTF-8");
					AspLog.v(TAG, "uploadUserInfo_play_data=" + urldata);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		};
	}

}
