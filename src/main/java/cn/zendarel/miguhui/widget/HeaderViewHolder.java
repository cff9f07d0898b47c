/*
 * Holds a single title TextView reference so it can be reused.
 */
package cn.zendarel.miguhui.widget;

import android.widget.TextView;

class HeaderViewHolder {
    TextView title;
}
