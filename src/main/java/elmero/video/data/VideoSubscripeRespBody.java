/*
 * Subscription response body that adds nothing to AuthRespBody's message code and info.
 */
package elmero.video.data;

public class VideoSubscripeRespBody extends AuthRespBody{
	
}
