/*
 * Footer row for lists that load more data, showing either a loading panel or an error panel with
 * a retry button, chosen by showLoading. Each getView inflates a fresh layout, remembers it as
 * createdView and fills it through updateView.
 */
package elmero.uiframe.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.R;

/**
 * 用于动态加载的LISTAdapter上用的一个LoadingItem，用于显示用户再需要加载更多数据的时候，提醒人家去等一等，并且是允许
 * 点击的
 */
public class DynLoadingItem extends AbstractListItemData {

    /**
     * Applied only when set; while null, a reused view keeps whatever click listener it already
     * had.
     */
    private View.OnClickListener retryClickListener;
    /**
     * Defaults to false, so the error panel is shown until setShowLoading(true) is called.
     */
    private boolean showLoading;
    private Activity activity;
    /**
     * Only the view from the latest getView; updateView on another view does not change it.
     */
    private View createdView;

    /**
     * 一个Loading的Item咯
     *
     * @param activity 用于加载布局的Activity
     */
    public DynLoadingItem(Activity activity) {
        this.activity = activity;
    }

    /**
     * 当用户点击Retry的时候的回调Listener
     *
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    /**
     * 是否是显示LOADING界面
     *
     * @param showloading 如果为true就显示加载界面，如果为false，则是显示那个错误界面咯
     */
    public void setShowLoading(boolean showloading) {
        this.showLoading = showloading;
    }

    /**
     * 可以获取到这个item所使用的View。
     *
     * @return 获取之前创建的View
     */
    public View getCreatedView() {
        return this.createdView;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        createdView =
                LayoutInflater.from(activity).inflate(R.layout.uif_dyn_loadingitem, parent, false);

        updateView(createdView, position, parent);
        return createdView;
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        View button = v.findViewById(R.id.imageButton_retry);
        // Each lookup is null-checked, so a layout lacking the button or either panel is still
        // bound without failing.
        if (button != null && retryClickListener != null) {
            button.setOnClickListener(retryClickListener);
        }
        View loadingView = v.findViewById(R.id.linearLayout_loadingitem);
        View errorView = v.findViewById(R.id.linearLayout_loaderroritem);

        // Exactly one of the two panels becomes visible: true shows loading and hides error, false
        // does the reverse.
        if (showLoading) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
