package elmero.uiframe.baseactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import elmero.uiframe.R;

/**
 * A FrameActivity whose content and loading page share one frame (mFrameView), as in the browser
 * activities: the content goes under the loading page, which a subclass may replace through
 * overrideIndicatorLayout, and which takes every touch while shown.
 */
public class CustomFrameActivity extends FrameActivity {
    protected ViewGroup mFrameView;
    private ViewStub mLoadingIndicatorStub;
    private View mLoadingIndicatorView;
    private View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.uif_frame_activity);
        mLoadingIndicatorStub = (ViewStub) findViewById(R.id.loadingindicator_stub);
        mFrameView = (ViewGroup) mLoadingIndicatorStub.getParent();
    }

    /** Inflates the loading page from the stub; the default page is the framework's. */
    protected void overrideIndicatorLayout(ViewStub indicatorStub) {
        if (indicatorStub != null) {
            if (indicatorStub.getParent() == null) {
                mFrameView.addView(indicatorStub);
            }
            indicatorStub.setLayoutResource(R.layout.uif_default_loadingpage);
            indicatorStub.inflate();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, mFrameView, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentView == view) {
            return;
        }
        if (mContentView != null) {
            mFrameView.removeView(mContentView);
        }
        mContentView = view;
        mFrameView.addView(view, 0, params);
        if (loadingIndicatorIsShown()) {
            mContentView.setVisibility(View.GONE);
        }
        onContentChanged();
    }

    @Override
    protected View getLoadingIndicatorView() {
        return mLoadingIndicatorView;
    }

    @Override
    protected View getContentView() {
        return mContentView;
    }

    @Override
    protected void ensureLoadingIndicatorView() {
        if (mLoadingIndicatorView == null) {
            overrideIndicatorLayout(mLoadingIndicatorStub);
            mLoadingIndicatorView = findViewById(R.id.loadingindicatorview);
            if (mLoadingIndicatorView != null) {
                mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
    }

    /** The loading page leaves the frame; showLoadingIndicator makes it anew. */
    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        if (mLoadingIndicatorView != null && isUIThread()) {
            mLoadingIndicatorView = null;
        }
    }
}
