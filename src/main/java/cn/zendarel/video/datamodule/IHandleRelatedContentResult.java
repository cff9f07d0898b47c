/*
 * Callback for a related-content request, receiving the parsed info or an error description.
 */
package cn.zendarel.video.datamodule;

public interface IHandleRelatedContentResult {
	public void onGetSuccess(RetatedContentInfo retatedContentInfo);
	public void onGetFailure(String errorDesc);
}
