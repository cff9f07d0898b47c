/*
 * Shows a single-choice list dialog built from a vector of SelectInfo items, with each row showing
 * a title, optional detail text and a radio image. showMusicSelectDialog stores the items,
 * listener and dialog in fields that both click handlers read later, so it must run before any
 * click. Each item keeps a reference to its row's radio image. A row tap uses these to repaint
 * every radio and record the new checkedIndex before telling the listener. The OK and Cancel
 * buttons report checkedIndex with the button code and then dismiss the dialog.
 */
package elmero.music.param;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import elmero.music.R;
import elmero.music.datamodel.SelectInfo;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.util.AspLog;

public class MusicSelectDialog {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private OnSelectListener listener = null;
	private AlertDialog dialog = null;
	private Vector<SelectInfo> infos = null;
	/**
	 * Index of the current choice; it is reset to 0 at every show, then moved by initially checked
	 * rows and by row taps.
	 */
	private int checkedIndex = 0;
	
	public MusicSelectDialog(Activity activity){
		this.activity=activity;
		inflater=activity.getLayoutInflater();		
	}
	
	/**
	 * checkedIndex becomes the last row marked checked. If no row is checked, it is 0.
	 */
	public void showMusicSelectDialog(String title, Vector<SelectInfo> infos,OnSelectListener listener ){	
		try {
			this.infos = infos;
			checkedIndex = 0;
			
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(activity);
			
			this.listener = listener;
			
			builder.setTitle(title);// 获取dialog布局
			View dialog_layout = inflater.inflate(R.layout.pluginmusic_listview_dialog, null);
			listLayout = (LinearLayout) dialog_layout.findViewById(R.id.selectlist_linearlayout);
			listLayout.removeAllViews();
			if (infos != null) {
				for (int i = 0; i < infos.size(); i++) {
					SelectInfo info = infos.get(i);
					View v = inflater.inflate(R.layout.pluginmusic_listview_selectitem, null);
					// The row position is stored as a string tag, and itemClickListener parses it
					// back to learn which row was tapped.
					v.setTag(String.valueOf(i));
					v.setOnClickListener(itemClickListener);
					TextView title_text = (TextView) v.findViewById(R.id.selecttext_title);
					TextView info_text = (TextView) v.findViewById(R.id.selecttext_info);
					ImageView check_image = (ImageView) v.findViewById(R.id.selectimage_check);
					if (info != null) {
						title_text.setText(info.title);
						// The detail line is hidden when its text is null or empty.
						if (info.info != null && info.info.length() > 0) {
							info_text.setText(info.info);
						} else {
							info_text.setVisibility(View.GONE);
						}
						// Keeping the image on the model lets the click handlers repaint radios
						// without searching the layout.
						info.selectimage_check = check_image;
						if (info.checked) {
							check_image.setImageResource(R.drawable.pluginmusic_ic_radio_checked);
						} else {
							check_image.setImageResource(R.drawable.pluginmusic_ic_radio_normal);
						}
					}
					AspLog.v("getDialogListView", "getChildView=" + i);
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					if (infos.get(i).checked) {
						checkedIndex = i;
					}
					listLayout.addView(v, layoutparams);
				}
			}
			listLayout.postInvalidate();

			builder.setView(dialog_layout);
			builder.setPositiveButton("确认", dialogClickListener);
			builder.setNegativeButton("取消", dialogClickListener);
			dialog = builder.create();
			// Touching outside dismisses the dialog without calling dialogClickListener, so the
			// listener hears nothing in that case.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private LinearLayout listLayout = null;

	/**
	 * clickSelectItem fires on each row tap with the row index and item; clickOKorCancel gets the
	 * button code, -1 for OK or -2 for Cancel, together with the current choice.
	 */
	public interface OnSelectListener {
		public void clickSelectItem(int index, SelectInfo info);

		public void clickOKorCancel(int which, int index, SelectInfo info);
	}

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// only the positive and negative buttons are handled
			if (which != DialogInterface.BUTTON_POSITIVE && which != DialogInterface.BUTTON_NEGATIVE) {
				return;
			}

			// v stays null here, so the button code alone picks the branch below: -1 is
			// DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
			View v = null;
			int checked_id = which;
			try {
				
				if (listener != null) {
					if (v != null && checked_id >= 0) {
						String str_index = (String) v.getTag();
						int int_index = 0;
						try {
							int_index = Integer.parseInt(str_index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (int i = 0; i < infos.size(); i++) {
							SelectInfo info = infos.get(i);
							if (info.selectimage_check != null) {
								if (int_index == i) {
									info.checked = true;
									info.selectimage_check.setImageResource(R.drawable.pluginmusic_ic_radio_checked);
								} else {
									info.checked = false;
									info.selectimage_check.setImageResource(R.drawable.pluginmusic_ic_radio_normal);
								}
							}
						}
						checkedIndex = int_index;
						listener.clickSelectItem(int_index, infos.get(int_index));
					} else if (checked_id == -1) {
						listener.clickOKorCancel(-1, checkedIndex, infos.get(checkedIndex));
						MusicSelectDialog.this.dialog.dismiss();
					} else if (checked_id == -2) {
						listener.clickOKorCancel(-2, checkedIndex, infos.get(checkedIndex));
						MusicSelectDialog.this.dialog.dismiss();
					}
				} else {
					// With no listener, either button only dismisses the dialog.
					MusicSelectDialog.this.dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 

	private View.OnClickListener itemClickListener = new   View.OnClickListener()
	{
		public void onClick(View v) {
			// checked_id is 0, so any non-null tapped view takes the row branch.
			int checked_id = 0;
			try {
				
				if (listener != null) {
					if (v != null && checked_id >= 0) {
						String str_index = (String) v.getTag();
						int int_index = 0;
						try {
							// A tag that fails to parse leaves the index at 0, which selects the
							// first row.
							int_index = Integer.parseInt(str_index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// For example, tapping the row tagged "2" in a four-row list unchecks rows
						// 0, 1 and 3 and checks row 2. It then sets checkedIndex to 2 and passes
						// (2, infos.get(2)) to the listener.
						for (int i = 0; i < infos.size(); i++) {
							SelectInfo info = infos.get(i);
							if (info.selectimage_check != null) {
								if (int_index == i) {
									info.checked = true;
									info.selectimage_check.setImageResource(R.drawable.pluginmusic_ic_radio_checked);
								} else {
									info.checked = false;
									info.selectimage_check.setImageResource(R.drawable.pluginmusic_ic_radio_normal);
								}
							}
						}
						checkedIndex = int_index;
						listener.clickSelectItem(int_index, infos.get(int_index));
					} else if (checked_id == -1) {
						listener.clickOKorCancel(-1, checkedIndex, infos.get(checkedIndex));
						MusicSelectDialog.this.dialog.dismiss();
					} else if (checked_id == -2) {
						listener.clickOKorCancel(-2, checkedIndex, infos.get(checkedIndex));
						MusicSelectDialog.this.dialog.dismiss();
					}
				} else {
					// With no listener, tapping a row just dismisses the dialog.
					MusicSelectDialog.this.dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};
	
}
