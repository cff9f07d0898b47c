package elmero.uiframe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import elmero.uiframe.R;

/**
 * A TextView folded to ellipsizeline lines (3 by default); the controller set with
 * setExpanableController shows only when the text is longer, and unfolds or folds it on a tap.
 */
public class LineEllipsizingTextView extends TextView {
    private static final String TEXT_EXPAND = "展开";
    private static final String TEXT_COLLAPSE = "收起";

    private int mEllipsizeLines = 3;
    private boolean mExpanded;
    private TextView mController;

    public LineEllipsizingTextView(Context context) {
        this(context, null);
    }

    public LineEllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineEllipsizingTextView);
            mEllipsizeLines = a.getInt(R.styleable.LineEllipsizingTextView_ellipsizeline, mEllipsizeLines);
            a.recycle();
        }
        applyState();
    }

    public void setExpanableController(TextView controller) {
        mController = controller;
        if (controller != null) {
            controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpanded = !mExpanded;
                    applyState();
                }
            });
        }
        applyState();
    }

    private void applyState() {
        if (mExpanded) {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(mEllipsizeLines);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        if (mController != null) {
            mController.setText(mExpanded ? TEXT_COLLAPSE : TEXT_EXPAND);
            post(new Runnable() {
                @Override
                public void run() {
                    updateControllerVisibility();
                }
            });
        }
    }

    private void updateControllerVisibility() {
        if (mController == null) {
            return;
        }
        Layout layout = getLayout();
        boolean longer = getLineCount() > mEllipsizeLines
                || (layout != null && layout.getLineCount() > 0
                        && layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
        mController.setVisibility(longer || mExpanded ? View.VISIBLE : View.GONE);
    }
}
