/*
 * Callback that receives the recommendation result, or a code string on failure.
 */
package cn.zendarel.miguhui.customization.datamodule;

public interface IHandleCustomizationRecommendResult {
	
	public void onGetSuccess(CustomizationInfo scanRetInfo);
	public void onGetFailure(String code);

}
