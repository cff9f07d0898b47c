/*
 * Shows a list of Coderate entries, one row each, with the row text built by Tools.getRateText.
 * Tapping a row's text passes that Coderate to the IDeviceClick set through setOnDeviceListener.
 * The mbIsCartoon flag picks the type argument for getRateText and is read on each bind. The row
 * layout comes from setContentView or a default, and recycled rows keep their ViewHolder in the
 * view tag.
 */
package cn.zendarel.miguhui.wimo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import java.util.List;

import elmero.video.data.Coderate;
import elmero.video.tools.Tools;

public class WimoBitListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Coderate> mWimoBitBeanList;
    private Context mContext;
    private Coderate mCurWimoBitBean;
    private IDeviceClick mIDeviceClick;
    /**
     * The flag is read in getView, so a change affects only rows bound afterwards; rows already on
     * screen keep their old text until they are bound again.
     */
    private boolean mbIsCartoon = false;
    private int mContentView = -1;

    public WimoBitListAdapter(Context context, List<Coderate> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mWimoBitBeanList = list;
    }

    public void setOnDeviceListener(IDeviceClick iDeviceClick) {
        mIDeviceClick = iDeviceClick;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it directly.
        return mWimoBitBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setContentView(int contentView){
        mContentView = contentView;
    }

    class ViewHolder {
        TextView device_name;
        View split_line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(null == convertView){
            viewHolder = new ViewHolder();
            // A value of -1 selects the default layout; a custom layout set later applies only to
            // newly inflated rows.
            if(-1 != mContentView){
                convertView = inflater.inflate(mContentView, null);
            }else{
                convertView = inflater.inflate(R.layout.wimo_base_listadapter_layout, null);
            }
            viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            // Layouts without the divider view leave split_line null, and the visibility step
            // below checks for that.
            if (convertView.findViewById(R.id.view_device_line) != null) {
                viewHolder.split_line = convertView.findViewById(R.id.view_device_line);
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only rows before the last have the divider made visible, e.g. positions 0 to 3 of 5
        // entries; the last row is left unchanged.
        if (position < getCount() - 1 && viewHolder.split_line != null) {
            viewHolder.split_line.setVisibility(View.VISIBLE);
        }

        mCurWimoBitBean = mWimoBitBeanList.get(position);
        // The entry is kept on the TextView so the click handler reads this row's Coderate, not
        // the shared mCurWimoBitBean field.
        viewHolder.device_name.setTag(mCurWimoBitBean);

        // rate text type: 1 for cartoon, 0 otherwise
        if(mbIsCartoon){
            viewHolder.device_name.setText(Tools.getRateText(mCurWimoBitBean, 1));
        }else{
            viewHolder.device_name.setText(Tools.getRateText(mCurWimoBitBean, 0));
        }

        // A fresh listener is set on each bind, so a recycled row reports its current entry, not
        // the one it showed before.
        viewHolder.device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mIDeviceClick) {
                    mIDeviceClick.itemClick((Coderate)viewHolder.device_name.getTag());
                }
            }
        });

        return convertView;
    }

    public boolean isMbIsCartoon() {
        return mbIsCartoon;
    }

    public void setMbIsCartoon(boolean mbIsCartoon) {
        this.mbIsCartoon = mbIsCartoon;
    }

    /**
     * Receives the Coderate of the tapped row, as read from the text view's tag.
     */
    public interface IDeviceClick{
       void itemClick(Coderate bit);
    }
}
