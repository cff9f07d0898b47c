/*
 * Frame layout that gives typed access to its progress bar, text and image children by id. Each
 * getter searches the hierarchy on every call and returns null when no child has that id.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

public class DownloadActionLayout extends FrameLayout {

	public DownloadActionLayout(Context context) {
		this(context, null);
	}

	public DownloadActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitialView();
	}

	private void InitialView() {
	}

	public RoundRectProgressBar getProgressBar() {
		return (RoundRectProgressBar) findViewById(R.id.progress);
	}

	public TextView getSloganView() {
		return (TextView) findViewById(R.id.text);
	}

	public ImageView getActionImage() {
		return (ImageView) findViewById(R.id.action_image);
	}

}
