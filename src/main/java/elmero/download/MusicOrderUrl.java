/*
 * Recognises and compares order URLs whose requestid query parameter equals music_download,
 * keeping each one's musicId and full URI text. The parse methods return null for empty input,
 * other request ids or parse failures; compareEqual parses two strings and uses equals, which
 * matches on musicId or else on the whole URI string. toString and hashCode use musicId when
 * present, the URI text otherwise.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class MusicOrderUrl extends AbstractOrderUrl {
	private String uriString ;
	/**
	 * Zero means not yet computed, so a key whose hash really is 0 is recomputed on every call.
	 */
	private int hashCache = 0;
	private String requestId;
	private String musicId;

	private MusicOrderUrl(String requestId, String musicId) { 
		this.requestId = requestId;
		this.musicId = musicId;
	}
	public static boolean isOrderUrl (String urlString)
	{
		if (!Utils.isHttpUrl(urlString))
			return false;
		return isMusicOrderRequestId(Uri.parse(urlString).getQueryParameter("requestid"));
	}
	
	public static boolean isMusicOrderRequestId(String requesrId) {
		return "music_download".equals(requesrId);
	}

	public static MusicOrderUrl parseFromUri(Uri uri) { 
		MusicOrderUrl ret = null;
		try {
			String requestId = uri.getQueryParameter("requestid");
			
			// Any other request id leaves ret null, so only music_download URIs produce an
			// instance.
			if (isMusicOrderRequestId(requestId)) {
				String musicId = uri.getQueryParameter("musicId");
				ret = new MusicOrderUrl(requestId, musicId);
				ret.uriString = uri.toString() ;
			}
		} catch (Exception ex) {
			/* surpress the exception, and we return null for failing to parse the uri  */
		}

		return ret;
	}
	
	public static MusicOrderUrl parseFromString(String url) { 
		MusicOrderUrl musicOrderUrl = null; 
		if(!TextUtils.isEmpty(url)){
			try {
				musicOrderUrl = parseFromUri(Uri.parse(url)); 
			} catch (Exception e) { }
		}
		return musicOrderUrl; 
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof MusicOrderUrl && obj != null) {
			MusicOrderUrl target = (MusicOrderUrl) obj;
			if (!TextUtils.isEmpty(this.requestId)
					&& requestId.equals(target.requestId)
					&& isMusicOrderRequestId(requestId)) {
				// Equal non-empty musicIds match even when other parameters differ; otherwise
				// identical URI strings still match.
				if ((!TextUtils.isEmpty(musicId)
						&& musicId.equals(target.musicId)) || (!TextUtils.isEmpty(uriString) && uriString.equals(target.uriString))) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public static boolean compareEqual ( String uri1 , String uri2)
	{     
		// Two empty inputs compare unequal, and one parsed against one unparsed also gives false,
		// because equals rejects null.
		if(TextUtils.isEmpty(uri1)&&TextUtils.isEmpty(uri2))
			return false ;
		MusicOrderUrl ori1 = parseFromString(uri1);
		MusicOrderUrl ori2 = parseFromString(uri2);
		if (ori1!=null)
		{      
			return ori1.equals( ori2);
		}else if (ori2!=null)
		{
			return ori2.equals(ori1) ;
		}

		return false;

	}

	@Override
	public String toString() {
		return TextUtils.isEmpty(musicId)?uriString:musicId;
	}

	@Override
	public int hashCode() {   
 		if (hashCache == 0) {
			hashCache = this.toString().hashCode();
		}
		return hashCache;
	}
	
	public static AbstractOrderUrl parseFrom (Uri uri)
	{
		return parseFromUri(uri) ;
	}
	public static AbstractOrderUrl parseFrom (String uri)
	{
		return parseFromString(uri);
	}
	

}
