/*
 * Adds contentId and contentName strings to the common message code and info.
 */
package elmero.video.data;

public class RespNextVideo extends RespBase {
    public String contentId;
    public String contentName;
}
