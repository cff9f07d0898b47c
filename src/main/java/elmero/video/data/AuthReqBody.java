/*
 * Empty request-side subclass of AuthBody, extended by VideoOrderAuthReqBody and
 * VideoSubscripeReqBody.
 */
package elmero.video.data;

public class AuthReqBody extends AuthBody{
	
}
