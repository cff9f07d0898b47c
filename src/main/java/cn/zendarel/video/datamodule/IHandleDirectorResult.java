/*
 * Callback for a director content request, receiving either the result data or an error
 * description.
 */
package cn.zendarel.video.datamodule;

import cn.zendarel.miguhui.widget.RecommendsAndOtherWorksData;

public interface IHandleDirectorResult {
	public void onGetSuccess(RecommendsAndOtherWorksData directorContentInfo);
	public void onGetFailure(String errorDesc);
}
