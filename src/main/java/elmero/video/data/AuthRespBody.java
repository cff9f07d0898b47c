/*
 * Response body with a message code and info, plus two declared code constants, SUCCESS and
 * SUCCESS2.
 */
package elmero.video.data;

public class AuthRespBody extends AuthBody{
	public static final String SUCCESS="000000";
	public static final String SUCCESS2="803009";
	public String messageCode;
	public String messageInfo;
}
