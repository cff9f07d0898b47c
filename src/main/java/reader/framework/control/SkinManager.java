/*
 * Manages the reading screen's look: either a bitmap skin built from parallel resource arrays, or
 * a solid background color with a text color picked in a popup color picker. The constructor loads
 * the skin list once into skinItems and restores the saved mode and skin from encrypted shared
 * preferences. setBackGround then pushes the resulting background and font colors to the
 * ReadActivity. showSkinSelectWindow fills the menu's grid with the non-dark skins, and a tap
 * there either applies and saves a skin or opens the color picker. ToggleDarkMode swaps between
 * the dark skin and the skin remembered before it, and IsDarkMode reports the current state.
 */
package reader.framework.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.view.BookOrdersContentView;
import cn.zendarel.reader.view.RectColorPickerView;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import elmero.util.cypher.CryptSharedPreferences;

public class SkinManager {

	private ReadActivity readActivity;
	private PopupWindow popupWindow;
	/**
	 * Built once from resources by loadSkinItems; later calls return this same list, so the
	 * constructor, the adapter and the dark-mode toggle share its order and indexes.
	 */
	private ArrayList<SkinItem> skinItems;
	/**
	 * Index into skinItems of the highlighted skin, or -1 when none is highlighted, as in color
	 * mode or dark mode.
	 */
	private int selectedSkinIndex = -1;
	/**
	 * Values stored under sBackgroundTypePre: bitmap skins are the default when nothing is stored,
	 * and the color picker switches the stored value to the color type.
	 */
	public static int sBackgroundBitmpType = 0;
	public static int sBackgroundColorType = 1;
	public static String sBackgroundTypePre = "backgroundtype_pre";
	public static String sBackgroundBitmapPre = "backgroundbitmappre";
	/**
	 * Preference keys. The two last-skin entries hold a SkinItem serialized as a JSON string, and
	 * the picker keys hold colors and control positions so the picker reopens where it was left.
	 */
	public static String sLastSkinItem = "lastskinitem";
	public static String sPreLastDarkSkinItem = "prelastdarkskinkitem";
	public static String sBackgroundColorPre = "backgroundcolorpre";
	public static String sTopBgXPre = "topbgx";
	public static String sTopBgYPre = "topbgy";
	public static String sTopTextXPre = "toptextx";
	public static String sTopTextYPre = "toptexty";
	public static String sBottomBgXPre = "bottombgx";
	public static String sBottomTextXPre = "bottomtextx";
	public static String sTextColorPre = "textcolorpre";
	public static String sLeftColorPre = "leftcolorpre";
	public static String sControllerSelectPre = "controllerselectpre";

	/**
	 * State mirrored onto the ReadActivity. backgroundColor is used only in color mode, and
	 * fontColor and barFontColor come either from the current skin or from the stored text color.
	 */
	private boolean darkMode;
	private int backgroundType;
	private int backgroundColor;
	private int fontColor;
	private int barFontColor;

	/**
	 * Skin in use in bitmap mode. It stays null in color mode or when no skins were loaded.
	 */
	private SkinItem currentSkinItem;

	/**
	 * Order matters: loadSkinItems runs first so that containsSkinItem and indexOfSkinItem can
	 * match the stored skin against the list.
	 */
	public SkinManager(ReadActivity readActivity) {
		this.skinItems = new ArrayList<SkinItem>();
		this.readActivity = readActivity;
		this.loadSkinItems();
		SharedPreferences pre = CryptSharedPreferences.getDefaultSharedPreferences(readActivity);
		backgroundType = pre.getInt(sBackgroundTypePre, sBackgroundBitmpType);
		if (backgroundType == sBackgroundBitmpType) {
			currentSkinItem = loadLastSkinItem();
			// If the stored skin is missing or is no longer among the loaded skins (matched with
			// IsEqual), the first configured skin is used instead.
			if (!containsSkinItem(currentSkinItem) || currentSkinItem == null && skinItems != null && skinItems.size() > 0) {
				currentSkinItem = skinItems.get(0);
			}
			selectedSkinIndex = indexOfSkinItem(currentSkinItem);
			if (currentSkinItem != null) {
				fontColor = currentSkinItem.skinfontcolor;
				barFontColor = currentSkinItem.skinbarfontcolor;
			}
			if (currentSkinItem != null) {
				darkMode = currentSkinItem.isDarkMode;
			} else {
				darkMode = false;
			}
		} else {
			// Color mode leaves currentSkinItem null and selectedSkinIndex at -1, so no grid cell
			// is highlighted. With nothing stored, the screen is black with white text.
			backgroundColor = pre.getInt(sBackgroundColorPre, 0xff000000);
			fontColor = pre.getInt(sTextColorPre, 0xffffffff);
			barFontColor = fontColor;
		}

	}

	/**
	 * Bitmap mode re-reads the colors and dark state from the current skin and decodes its
	 * background on each call. When no skin is set, the earlier font colors are applied unchanged.
	 */
	public void setBackGround() {
		if (backgroundType == sBackgroundBitmpType) {
			if (currentSkinItem != null) {
				readActivity.setReadLayoutBackground(BitmapFactory.decodeResource(readActivity.getResources(), currentSkinItem.skinbackground), -1);
				fontColor = currentSkinItem.skinfontcolor;
				barFontColor = currentSkinItem.skinbarfontcolor;
				darkMode = currentSkinItem.isDarkMode;
			}
		} else {
			// Color mode passes no bitmap, only the stored color.
			readActivity.setReadLayoutBackground(null, backgroundColor);
		}
		readActivity.setReadLayoutFontColor(fontColor);
		readActivity.setReadLayoutBottombarFontColor(barFontColor);
	}

	/**
	 * Builds a new popup on each call, restores the picker from preferences and shows it at the
	 * bottom of the play view. Every color change is applied to the activity and saved at once.
	 */
	public void showmColorPickerWindow() {
		final SkinManager manager = this;
		LayoutInflater layoutInflater = LayoutInflater.from(readActivity);
		BookOrdersContentView contentView = (BookOrdersContentView) layoutInflater.inflate(R.layout.reader_skinselect_dialog, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setPopWindow(popupWindow);
		// Any touch that reaches the content view dismisses the popup. Returning false leaves the
		// event unconsumed, so the view still handles it.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (manager.popupWindow != null && manager.popupWindow.isShowing()) {
					manager.popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		RectColorPickerView colorPicker = (RectColorPickerView) contentView.findViewById(R.id.pickview);
		SharedPreferences pre = CryptSharedPreferences.getDefaultSharedPreferences(readActivity);
		// The MAX_VALUE defaults mark a value that was never saved, in which case the picker keeps
		// its own initial state. Each position pair is restored only when both coordinates exist.
		int leftColor = pre.getInt(sLeftColorPre, Integer.MAX_VALUE);
		if (leftColor != Integer.MAX_VALUE) {
			colorPicker.setLeftColor(leftColor);
		}
		float topBgX = pre.getFloat(sTopBgXPre, Float.MAX_VALUE);
		float topBgY = pre.getFloat(sTopBgYPre, Float.MAX_VALUE);
		if (topBgX != Float.MAX_VALUE && topBgY != Float.MAX_VALUE) {
			colorPicker.setTopBgControllerPosition(topBgX, topBgY);
		}
		float topTextX = pre.getFloat(sTopTextXPre, Float.MAX_VALUE);
		float topTextY = pre.getFloat(sTopTextYPre, Float.MAX_VALUE);
		if (topTextX != Float.MAX_VALUE && topTextY != Float.MAX_VALUE) {
			colorPicker.setTopTextControllerPosition(topTextX, topTextY);
		}
		float bottomBgX = pre.getFloat(sBottomBgXPre, Float.MAX_VALUE);
		if (bottomBgX != Float.MAX_VALUE) {
			colorPicker.setBottomBgControllerX(bottomBgX);
		}
		float bottomTextX = pre.getFloat(sBottomTextXPre, Float.MAX_VALUE);
		if (bottomTextX != Float.MAX_VALUE) {
			colorPicker.setBottomTextControllerX(bottomTextX);
		}
		// Stored as 1 for the text control and 0 for the background control; -1 means it was never
		// saved.
		int controllerSelect = pre.getInt(sControllerSelectPre, -1);
		if (controllerSelect != -1) {
			colorPicker.setTextControllerSelect(controllerSelect == 1 ? true : false);
		}
		colorPicker.setOnColorChangedListenner(new RectColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(RectColorPickerView.ColorRect color) {
				SharedPreferences pre = CryptSharedPreferences.getDefaultSharedPreferences(readActivity);
				// Text control: saves the color and the control positions, updates both font
				// colors and redraws, without touching the background mode.
				if (color.isTextControllerSelected) {
					pre.edit().putInt(sTextColorPre, color.rightColor).commit();
					pre.edit().putFloat(sTopTextXPre, color.point.x).commit();
					pre.edit().putFloat(sTopTextYPre, color.point.y).commit();
					pre.edit().putFloat(sBottomTextXPre, color.x).commit();
					readActivity.setReadLayoutFontColor(color.rightColor);
					readActivity.setReadLayoutBottombarFontColor(color.rightColor);
					fontColor = color.rightColor;
					barFontColor = color.rightColor;
					readActivity.invalidateSurfaceView();
				} else {
					// Background control: switches to color mode both in preferences and in
					// memory, so a later constructor or setBackGround uses this color instead of a
					// skin.
					pre.edit().putInt(sBackgroundTypePre, sBackgroundColorType).commit();
					backgroundType = sBackgroundColorType;
					backgroundColor = color.rightColor;
					pre.edit().putInt(sBackgroundColorPre, color.rightColor).commit();
					pre.edit().putFloat(sTopBgXPre, color.point.x).commit();
					pre.edit().putFloat(sTopBgYPre, color.point.y).commit();
					pre.edit().putFloat(sBottomBgXPre, color.x).commit();
					// When the stored text color is white, or absent and so read as white, white
					// is applied and written explicitly. Any other stored text color is kept and
					// only copied into fontColor below.
					if (pre.getInt(sTextColorPre, 0xffffffff) == 0xffffffff) {
						readActivity.setReadLayoutFontColor(0xffffffff);
						readActivity.setReadLayoutBottombarFontColor(0xffffffff);
						pre.edit().putInt(sTextColorPre, 0xffffffff).commit();
					}
					fontColor = pre.getInt(sTextColorPre, 0xffffffff);
					barFontColor = fontColor;
					readActivity.setReadLayoutBackground(null, color.rightColor);
					readActivity.invalidateSurfaceView();
				}
				// Written in both branches so the picker reopens with the same hue strip and the
				// same active control.
				pre.edit().putInt(sLeftColorPre, color.leftColor).commit();
				pre.edit().putInt(sControllerSelectPre, color.isTextControllerSelected ? 1 : 0).commit();
			}
		});
		popupWindow.showAtLocation(readActivity.getPlayView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void hideSkinSelectWindow() {
	}

	/**
	 * Fills the menu's skin grid as a single row and leaves out the dark skin, which is reached
	 * only through ToggleDarkMode.
	 */
	public void showSkinSelectWindow() {
		ReaderMenu menuBarManager = (ReaderMenu) readActivity.getMenuBarManager();
		GridView gridView = menuBarManager.getSkinUtility();
		gridView.setStretchMode(GridView.STRETCH_SPACING);
		// Returns the cached list when it is already loaded, so resources are not read again.
		ArrayList<SkinItem> skinItems = loadSkinItems();
		ArrayList<SkinItem> skinsWithoutDark = null;
		if (skinItems != null) {
			skinsWithoutDark = new ArrayList<SkinItem>();
			for (int i = 0; i < skinItems.size(); i++) {
				SkinItem item = skinItems.get(i);
				if (item != null && !item.isDarkMode) {
					skinsWithoutDark.add(item);
				}
			}
		}

		// Nothing is shown when there are no non-dark skins or the menu has no grid.
		if (skinsWithoutDark == null || skinsWithoutDark.size() == 0 || gridView == null) {
			return;
		} else {
			float density = readActivity.getResources().getDisplayMetrics().density;
			// Each cell takes the column width plus left and right padding. At density 2.0 the
			// column is 96 px and the padding 16 px, so each cell takes 128 px and three skins
			// make the grid 384 px wide.
			int columnWidth = (int) (48f * density + 0.5f);
			int skinItemPaddingLeft = (int) (8f * density + 0.5f);
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			if (params != null) {
				params.width = (skinItemPaddingLeft << 1) + columnWidth;
				params.width *= skinsWithoutDark.size();
				gridView.setLayoutParams(params);
			}
			gridView.setColumnWidth(columnWidth);
		}
		SkinAdapter adapter = new SkinAdapter(readActivity, skinsWithoutDark);
		// Adapter positions index the filtered list, while selectedSkinIndex indexes skinItems.
		// They agree because loadSkinItems flags only the last skin as dark, so dropping it leaves
		// the earlier positions unchanged.
		gridView.setNumColumns(skinsWithoutDark.size());
		gridView.setAdapter(adapter);
	}

	/**
	 * Returns true only when all five skin arrays load and have the same length. Any exception
	 * while reading them gives false.
	 */
	private boolean checkSkinArrays() {
		boolean isNormal = false;
		try {
			String[] skinicons = readActivity.getResources().getStringArray(R.array.reader_skinicons);
			String[] skinnames = readActivity.getResources().getStringArray(R.array.reader_skinnames);
			String[] skinbackgrouds = readActivity.getResources().getStringArray(R.array.reader_skinbackgroud);
			int[] skinfontcolors = readActivity.getResources().getIntArray(R.array.reader_skinfontcolor);
			int[] skinbottobarfontcolors = readActivity.getResources().getIntArray(R.array.reader_skinbottombarfontcolor);
			isNormal = skinicons.length == skinnames.length && skinnames.length == skinbackgrouds.length
					&& skinbackgrouds.length == skinfontcolors.length && skinfontcolors.length == skinbottobarfontcolors.length;
		} catch (Exception e) {
		}
		return isNormal;
	}

	/**
	 * Fills the skinItems field itself and returns it. An empty list means the resource arrays did
	 * not pass checkSkinArrays, and a failure on one entry stops the loop but keeps the skins
	 * built before it.
	 */
	private ArrayList<SkinItem> loadSkinItems() {
		if (skinItems != null && skinItems.size() > 0) {
			return skinItems;
		}
		if (checkSkinArrays()) {
			String[] skinicons = readActivity.getResources().getStringArray(R.array.reader_skinicons);
			String[] skinnames = readActivity.getResources().getStringArray(R.array.reader_skinnames);
			String[] skinbackgrouds = readActivity.getResources().getStringArray(R.array.reader_skinbackgroud);
			int[] skinfontcolors = readActivity.getResources().getIntArray(R.array.reader_skinfontcolor);
			int[] skinbottobarfontcolors = readActivity.getResources().getIntArray(R.array.reader_skinbottombarfontcolor);
			int len = readActivity.getResources().getStringArray(R.array.reader_skinicons).length;

			for (int i = 0; i < len; i++) {
				try {
					SkinItem item = new SkinItem();
					item.skinname = skinnames[i];
					// Icon and background names are resolved to drawable ids in this package when
					// the list is loaded.
					item.skinicon = readActivity.getResources().getIdentifier(skinicons[i], "drawable", readActivity.getPackageName());
					item.skinbackground = readActivity.getResources().getIdentifier(skinbackgrouds[i], "drawable", readActivity.getPackageName());
					item.skinfontcolor = skinfontcolors[i];
					item.skinbarfontcolor = skinbottobarfontcolors[i];
					// the last configured skin is the dark one
					if (i == len - 1) {
						item.isDarkMode = true;
					}
					skinItems.add(item);
				} catch (Exception e) {
					break;
				}
			}
		}
		return skinItems;
	}

	/**
	 * Matches with IsEqual rather than by identity, because the stored skin is a new object
	 * rebuilt from JSON.
	 */
	private boolean containsSkinItem(SkinItem item) {
		if (item == null) {
			return false;
		}
		ArrayList<SkinItem> items = loadSkinItems();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				SkinItem temp = items.get(i);
				if (temp != null) {
					if (temp.IsEqual(item)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gives -1 for null or for an unmatched item, which leaves no grid cell highlighted.
	 */
	private int indexOfSkinItem(SkinItem item) {
		if (item == null) {
			return -1;
		}
		ArrayList<SkinItem> items = loadSkinItems();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (item.IsEqual(items.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Binds skins to grid cells and handles taps on their icons, updating the outer manager's
	 * selection and current skin.
	 */
	public class SkinAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<SkinItem> skinItems;
		private LayoutInflater inflater;
		private SkinManager skinManager;

		public SkinAdapter(Context context, ArrayList<SkinItem> skinItems) {
			skinManager = SkinManager.this;
			this.skinItems = skinItems;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return skinItems.size();
		}

		@Override
		public Object getItem(int position) {
			return skinItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. The click listener is cleared from the cell and set on
			// the icon, which carries its position as the tag that onClick reads.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reader_skin_item, null);
			}
			convertView.setOnClickListener(null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.skinicon);
			TextView textView = (TextView) convertView.findViewById(R.id.skinname);
			textView.setVisibility(View.GONE);
			imageView.setBackgroundResource(skinItems.get(position).skinicon);
			textView.setText(skinItems.get(position).skinname);
			imageView.setOnClickListener(this);
			imageView.setTag(position);
			View skinBorder = convertView.findViewById(R.id.skin_border);
			// Only the selected position gets the focus border; other cells are reset to no
			// background because cells are recycled.
			if (position == skinManager.selectedSkinIndex) {
				skinBorder.setBackgroundResource(R.drawable.reader_skin_focusv2);
			} else {
				skinBorder.setBackgroundResource(0);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Bitmap bitmap = null;
			// A background id of -1 skips decoding, so bitmap stays null and the tap opens the
			// color picker instead of applying a skin.
			if (skinItems.get(position).skinbackground != -1) {
				bitmap = BitmapFactory.decodeResource(skinManager.readActivity.getResources(), skinItems.get(position).skinbackground);
			}
			skinManager.selectedSkinIndex = position;
			skinManager.currentSkinItem = skinItems.get(position);
			if (bitmap != null) {
				skinManager.readActivity.setReadLayoutBackground(bitmap, -1);
				skinManager.readActivity.setReadLayoutFontColor(skinItems.get(position).skinfontcolor);
				skinManager.readActivity.setReadLayoutBottombarFontColor(skinItems.get(position).skinbarfontcolor);
				skinManager.readActivity.invalidateSurfaceView();
				skinManager.saveSkinItem(skinItems.get(position));
			} else {
				// When no bitmap decodes, the tap closes any open picker and the menu, then opens
				// the custom color picker.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				skinManager.readActivity.hiddenMenu();
				skinManager.showmColorPickerWindow();
			}
			// Redraws the grid so the border moves to the new selection. Every tap also clears
			// dark mode, since the dark skin is not in this grid.
			this.notifyDataSetChanged();
			skinManager.darkMode = false;
		}

	}

	public boolean IsDarkMode() {
		return this.darkMode;
	}

	private void saveSkinItem(SkinItem item) {
		if (item != null) {

			SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(this.readActivity);
			// Saving a skin switches the stored type and the one in use back to bitmap mode,
			// leaving any custom color unused; ToggleDarkMode saves its skins here too.
			sharedPreferences.edit().putInt(SkinManager.sBackgroundTypePre, SkinManager.sBackgroundBitmpType).commit();
			backgroundType = SkinManager.sBackgroundBitmpType;

			try {
				sharedPreferences.edit().putString(SkinManager.sLastSkinItem, JsonObjectWriter.writeObjectAsString(item)).apply();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// This runs before callers assign currentSkinItem, so currentSkinItem still holds the
			// skin in use before the dark one, which is what ToggleDarkMode later restores. Saving
			// a non-dark skin drops that remembered entry.
			if (item.isDarkMode) {
				// remember the skin used before switching to dark mode
				try {
					sharedPreferences.edit().putString(SkinManager.sPreLastDarkSkinItem, JsonObjectWriter.writeObjectAsString(this.currentSkinItem))
							.apply();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				sharedPreferences.edit().remove(SkinManager.sPreLastDarkSkinItem).commit();
			}

		}
	}

	/**
	 * Rebuilds the saved skin from its JSON. Any parse error yields null, and the constructor then
	 * falls back to the first skin.
	 */
	private SkinItem loadLastSkinItem() {
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(this.readActivity);
		String jsonsString = sharedPreferences.getString(SkinManager.sLastSkinItem, "");
		SkinItem item = new SkinItem();
		try {
			JsonObjectReader jsonParser = new JsonObjectReader(new ByteArrayInputStream(jsonsString.getBytes()));
			jsonParser.readObject(item);
			jsonParser.close();
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * Returns null when no skin was remembered before dark mode.
	 */
	private SkinItem loadLastDarkSkinItem() {
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(this.readActivity);
		String jsonsString = sharedPreferences.getString(SkinManager.sPreLastDarkSkinItem, "");
		SkinItem item = new SkinItem();
		if (TextUtils.isEmpty(jsonsString)) {
			item = null;
		} else {
			try {
				JsonObjectReader jsonParser = new JsonObjectReader(new ByteArrayInputStream(jsonsString.getBytes()));
				jsonParser.readObject(item);
				jsonParser.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Flips between the dark skin and the previous skin, applying its colors and saving it only
	 * when the background bitmap decodes. The in-memory skin and darkMode change even when it does
	 * not decode.
	 */
	public void ToggleDarkMode() {
		if (this.darkMode) {
			// change to usual mode
			SkinItem skinItem = null;
			// Starts from the first skin and prefers the one saved before dark mode when there is
			// one.
			if (this.skinItems != null && this.skinItems.size() > 0) {
				skinItem = this.skinItems.get(0);
			}
			if (this.loadLastDarkSkinItem() != null) {
				skinItem = this.loadLastDarkSkinItem();
			}
			if (skinItem != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(this.readActivity.getResources(), skinItem.skinbackground);
				// Found by IsEqual, since the restored skin is rebuilt from JSON rather than taken
				// from the list.
				this.selectedSkinIndex = this.indexOfSkinItem(skinItem);

				if (bitmap != null) {
					this.readActivity.setReadLayoutBackground(bitmap, -1);
					this.readActivity.setReadLayoutFontColor(skinItem.skinfontcolor);
					this.readActivity.setReadLayoutBottombarFontColor(skinItem.skinbarfontcolor);
					this.readActivity.invalidateSurfaceView();
					saveSkinItem(skinItem);
				}
				this.currentSkinItem = skinItem;
				this.darkMode = false;
			}
		} else {
			// change to dark mode
			SkinItem skinItem = null;
			// Picks the first skin flagged dark; when none is flagged, nothing changes.
			if (this.skinItems != null && this.skinItems.size() > 0) {
				for (int i = 0; i < this.skinItems.size(); i++) {
					SkinItem candidate = this.skinItems.get(i);
					if (candidate != null && candidate.isDarkMode) {
						skinItem = candidate;
						break;
					}
				}
			}
			if (skinItem != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(this.readActivity.getResources(), skinItem.skinbackground);
				// The dark skin is not in the grid, so no cell is highlighted.
				this.selectedSkinIndex = -1;

				if (bitmap != null) {
					this.readActivity.setReadLayoutBackground(bitmap, -1);
					this.readActivity.setReadLayoutFontColor(skinItem.skinfontcolor);
					this.readActivity.setReadLayoutBottombarFontColor(skinItem.skinbarfontcolor);
					this.readActivity.invalidateSurfaceView();
					saveSkinItem(skinItem);
				}
				this.currentSkinItem = skinItem;
				this.darkMode = true;
			}
		}
	}
}
