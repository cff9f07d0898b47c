/*
 * Adds downloadUrl and errorUrl strings to the common message code and info.
 */
package elmero.video.data;

public class RespGetDownloadUrl extends RespBase {
    public String downloadUrl;
    public String errorUrl;
}
