package elmero.uiframe.baseactivity;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.R;

/**
 * A FrameActivity that lays out its content itself: the loading page is laid over the window's
 * content (taking every touch while shown) instead of into a frame of the framework's.
 */
public class CustomFrameActivity extends FrameActivity {
    private View mLoadingIndicatorView;

    private ViewGroup getContentRoot() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    protected View getLoadingIndicatorView() {
        return mLoadingIndicatorView;
    }

    @Override
    protected void ensureLoadingIndicatorView() {
        ViewGroup root = getContentRoot();
        if (root == null) {
            return;
        }
        if (mLoadingIndicatorView == null) {
            mLoadingIndicatorView = LayoutInflater.from(this).inflate(R.layout.uif_default_loadingpage, root, false);
            mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        if (mLoadingIndicatorView.getParent() == null) {
            root.addView(mLoadingIndicatorView);
        }
    }

    /** The content the activity set: the first view of the window's content that is no indicator. */
    @Override
    protected View getContentView() {
        ViewGroup root = getContentRoot();
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child != mLoadingIndicatorView) {
                    return child;
                }
            }
        }
        return null;
    }
}
