package elmero.uiframe.widget;

import android.content.Context;
import android.view.View;

/**
 * An empty row of no size, standing where an item gives no view.
 */
public class DummyView extends View {

    public DummyView(Context context) {
        super(context);
        setMinimumWidth(0);
        setMinimumHeight(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
