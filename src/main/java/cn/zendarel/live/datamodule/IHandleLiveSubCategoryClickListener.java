/*
 * Callback that receives the LiveSubCategory chosen when a sub-category is clicked.
 */
package cn.zendarel.live.datamodule;

public interface IHandleLiveSubCategoryClickListener {
    public void HandleLiveSubCategoryClick(LiveSubCategory subCategory);
}
