package elmero.uiframe.baseactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elmero.uiframe.R;

/**
 * Builds the page a TitleBarActivity shows in place of its content when a load fails: the
 * message, the error code (when not 0) and, if asked, a refresh button that reloads the page.
 */
public class DefaultErrorViewBuild {

    public static View buildErrorView(final TitleBarActivity activity, String msg, int errorCode, boolean showRefresh) {
        View view = LayoutInflater.from(activity).inflate(R.layout.uif_errorpage_layout1, null);
        TextView msgView = (TextView) view.findViewById(R.id.errmsg);
        if (msgView != null) {
            msgView.setText(msg != null ? msg : activity.getString(R.string.text_loadingerror));
        }
        TextView codeView = (TextView) view.findViewById(R.id.errcode);
        if (codeView != null) {
            if (errorCode != 0) {
                codeView.setText(activity.getString(R.string.text_loadingcode, errorCode));
                codeView.setVisibility(View.VISIBLE);
            } else {
                codeView.setVisibility(View.GONE);
            }
        }
        View refreshView = view.findViewById(R.id.refresh);
        if (refreshView != null) {
            if (showRefresh) {
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.hideErrorMsg();
                        activity.doRefresh();
                    }
                });
            } else {
                refreshView.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
