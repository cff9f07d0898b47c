/*
 * Shows a list of UPnP devices, one row per device, with the row text taken from its
 * "friendlyName" property. Tapping a row's name passes that UpnpDevice to the IDeviceClick set
 * through setOnDeviceListener. Rows use either the layout resource given to setContentView or a
 * default layout, and recycled rows keep their ViewHolder in the view tag. The device list is held
 * by reference, not copied.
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

import wimo.tx.upnp.util.datamodel.UpnpDevice;

public class WimoBaseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UpnpDevice> mWimoDeviceBeanList;
    private Context mContext;
    private UpnpDevice mCurWimoDeviceBean;
    private IDeviceClick mIDeviceClick;
    /**
     * A value of -1 means no custom layout, so getView inflates the default one; only newly
     * inflated rows use it, since recycled rows are not inflated again.
     */
    private int mContentView = -1;

    public WimoBaseListAdapter(Context context, List<UpnpDevice> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mWimoDeviceBeanList = list;
    }

    public void setOnDeviceListener(IDeviceClick iDeviceClick) {
        mIDeviceClick = iDeviceClick;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mWimoDeviceBeanList != null ? mWimoDeviceBeanList.size() : 0;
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
            if(-1 != mContentView){
                convertView = inflater.inflate(mContentView, null);
            }else{
                convertView = inflater.inflate(R.layout.wimo_base_listadapter_layout, null);
            }
            viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            // The divider view is optional; in layouts without it split_line stays null, and the
            // visibility step below skips it.
            if (convertView.findViewById(R.id.view_device_line) != null) {
                viewHolder.split_line = convertView.findViewById(R.id.view_device_line);
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows before the last get the divider shown, e.g. with 3 devices positions 0 and 1; the
        // last row is left as its layout or recycled view already has it.
        if (position < getCount() - 1 && viewHolder.split_line != null) {
            viewHolder.split_line.setVisibility(View.VISIBLE);
        }

        mCurWimoDeviceBean = mWimoDeviceBeanList.get(position);

        System.out.println("viewHolder = "+viewHolder);
        // The device is stored on the TextView so the click handler reads this row's device, not
        // mCurWimoDeviceBean, which changes on every getView call.
        viewHolder.device_name.setTag(mCurWimoDeviceBean);
        viewHolder.device_name.setText(mWimoDeviceBeanList.get(position).getProperty("friendlyName").toString());

        // A new listener is set on each bind, replacing the one a recycled row had from its
        // earlier position.
        viewHolder.device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mIDeviceClick) {
                    mIDeviceClick.itemClick((UpnpDevice)viewHolder.device_name.getTag());
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the device of the tapped row, as read from the name view's tag.
     */
    public interface IDeviceClick{
       void itemClick(UpnpDevice upnpDevice);
    }
}
