/*
 * List adapter that shows each Content by name in a chapter-item row and sends every row click to
 * one shared listener, with the clicked Content available as the row's tag. The entry equal to the
 * current content is shown disabled so it cannot be picked again.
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
import elmero.video.data.Content;

public class CollectionAdapter extends BaseAdapter {

    private List<Content> contents;

    private Activity activity;

    private View.OnClickListener clickListener;

    private Content currentContent;

    public CollectionAdapter(Activity activity, List<Content> list, View.OnClickListener listener) {
        this.activity = activity;
        contents = list;
        clickListener = listener;
    }

    /**
     * Returns this for chaining but does not call notifyDataSetChanged, so the caller must refresh
     * the list for the change to show.
     */
    public CollectionAdapter setCurrentContent(Content content) {
        currentContent = content;
        return this;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are; only text, tag, listener and enabled state are
        // rewritten below.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.vf_vp_chapter_item, null);
        }
        Content content = contents.get(position);

        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(content.name);

        view.setTag(content);
        view.setOnClickListener(clickListener);
        // 条目已处于锁定状态
        if (currentContent != null) {
            if (currentContent.equals(contents.get(position))) {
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
