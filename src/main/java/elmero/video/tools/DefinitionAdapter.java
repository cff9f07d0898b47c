/*
 * Adapter for the definition picker: each Coderate becomes a row labelled by Tools.getRateText,
 * whose wording depends on contentType, and row clicks go to one shared listener with the Coderate
 * as the row's tag. The row whose rateType matches the current coderate is disabled and drawn in
 * the selected colour, while the others are enabled and white.
 */
package elmero.video.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elmero.video.R;
import elmero.video.data.Coderate;

public class DefinitionAdapter extends BaseAdapter {

    /**
     * Values for contentType, passed to Tools.getRateText to choose which label table applies.
     */
    public static final int CONTENT_TYPE_VIDEO = 0; // 视频类型
    public static final int CONTENT_TYPE_CARTOON = 1; // 点播动漫类型

    private List<Coderate> rates;

    private Activity activity;

    private View.OnClickListener clickListener;

    private Coderate currentCoderate;

    /**
     * Stays 0, CONTENT_TYPE_VIDEO, until setContentType is called.
     */
    private int contentType;

    public DefinitionAdapter(Activity activity, List<Coderate> list, View.OnClickListener listener) {
        this.activity = activity;
        rates = list;
        clickListener = listener;
    }

    /**
     * Leaves rates null; getCount reports 0 until setRates supplies a list.
     */
    public DefinitionAdapter(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        clickListener = listener;
    }

    public void setRates(List<Coderate> rates) {
        this.rates = rates;
        this.notifyDataSetChanged();
    }

    public void setCurrentCoderate(Coderate coderate) {
        currentCoderate = coderate;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike the other setters it does not notify the adapter, so the labels change only on the
     * next redraw.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public int getCount() {
        return rates == null ? 0 : rates.size();
    }

    @Override
    public Object getItem(int position) {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.vp_definition_item, null);
        }

        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(Tools.getRateText(rates.get(position), contentType));

        view.setTag(rates.get(position));
        view.setOnClickListener(clickListener);
        // 当前清晰度已处于锁定状态
        if (currentCoderate != null && currentCoderate.rateType != null) {
            if (currentCoderate.rateType.equals(rates.get(position).rateType)) {
                title.setEnabled(false);
                title.setTextColor(activity.getResources().getColor(R.color.vf_text_selected));
                view.setEnabled(false);
            } else {
                title.setEnabled(true);
                title.setTextColor(Color.WHITE);
                view.setEnabled(true);
            }
        }
        return view;
    }

}
