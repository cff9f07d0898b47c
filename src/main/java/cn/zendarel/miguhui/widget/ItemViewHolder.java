/*
 * Holds three TextView references, time, program and liveStatus, for reuse.
 */
package cn.zendarel.miguhui.widget;

import android.widget.TextView;

class ItemViewHolder {
    TextView time;
    TextView program;
    TextView liveStatus;
}
