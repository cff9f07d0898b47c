/*
 * Order-auth request body naming the node and content, plus the productIDS string.
 */
package elmero.video.data;

public class VideoOrderAuthReqBody extends AuthReqBody{
	public String nodeId;
	public String contentId;
	public String productIDS;
}
