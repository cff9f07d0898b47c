/*
 * Contract for containers that store one child view id, set and read back by implementers.
 */
package cn.zendarel.miguhui.widget;

public interface CardViewContainer {

	void setNoRefreshDrawableStateChildId(int id);

	int getNoRefreshDrawableStateChildId();
}
