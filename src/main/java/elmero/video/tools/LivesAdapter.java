/*
 * Adapter that lists Live programmes by livename in chapter-item rows, sends each row click to a
 * shared listener with the Live as the row's tag, and disables the row equal to the current live.
 */
package elmero.video.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elmero.video.R;
import elmero.video.data.Live;

public class LivesAdapter extends BaseAdapter {

    private List<Live> lives;

    private Activity activity;

    private View.OnClickListener clickListener;

    private Live currentLive;

    public LivesAdapter(Activity activity, List<Live> list, View.OnClickListener listener) {
        this.activity = activity;
        lives = list;
        clickListener = listener;
    }

    /**
     * Returns this for chaining and does not notify the adapter, so a refresh is needed before the
     * disabled row moves.
     */
    public LivesAdapter setCurrentLive(Live live) {
        currentLive = live;
        return this;
    }

    @Override
    public int getCount() {
        return lives.size();
    }

    @Override
    public Object getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; text, tag, listener and enabled state are set again below.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.vf_vp_chapter_item, null);
        }
        Live live = lives.get(position);
        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(live.livename);

        view.setTag(live);
        view.setOnClickListener(clickListener);
        // 条目已处于锁定状态
        if (currentLive != null) {
            if (currentLive.equals(lives.get(position))) {
                title.setEnabled(false);
                view.setEnabled(false);
            } else {
                title.setEnabled(true);
                view.setEnabled(true);
            }
        }
        return view;
    }
}
