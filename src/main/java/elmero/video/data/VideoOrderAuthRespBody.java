/*
 * Order-auth result: one AuthProductInfo in sucAuthInfo, plus failAuthInfos, whose array is also
 * named sucAuthInfo.
 */
package elmero.video.data;

public class VideoOrderAuthRespBody extends AuthRespBody{
	public static class AuthProductInfos {
		public AuthProductInfo[] sucAuthInfo;
	}
	public AuthProductInfo sucAuthInfo;	
	public AuthProductInfos failAuthInfos;
}
