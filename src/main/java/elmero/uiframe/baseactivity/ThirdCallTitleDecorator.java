package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elmero.uiframe.R;

/**
 * On a page another app opened, puts a bar at the top that goes back to that app; the bar goes
 * away once the user moves on to a further page (hideTopBar).
 */
public class ThirdCallTitleDecorator implements TitleDecorator {
    private final BaseAppCallParams mParams;

    public ThirdCallTitleDecorator(BaseAppCallParams params) {
        mParams = params;
    }

    @Override
    public void setup(final Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.findViewById(R.id.layout_backthird) != null) {
            return;
        }
        View bar = LayoutInflater.from(activity).inflate(R.layout.uif_thirdparty_back_layout, content, false);
        View back = bar.findViewById(R.id.backthird);
        if (back instanceof TextView && !TextUtils.isEmpty(mParams.getCallerName())) {
            ((TextView) back).setText(mParams.getCallerName());
        }
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.moveTaskToBack(true);
                    activity.finish();
                }
            });
        }
        content.addView(bar);
    }

    public void hideTopBar(Activity activity) {
        View bar = activity.findViewById(R.id.layout_backthird);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }
}
