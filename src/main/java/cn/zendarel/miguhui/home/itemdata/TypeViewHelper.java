/*
 * Static helpers that style small views shared by list rows. They fill corner marks and tags from
 * a text and a hex color string, and set the action button's label, tinted icon and background
 * from an item type code. They also color type text. Going by the resources each case selects, the
 * codes are 1–2 game, 3–4 music, 5 book, 6 video and 7–8 cartoon; getItemType turns a download's
 * resource type into these same codes.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.FreeTagView;
import cn.zendarel.miguhui.widget.MarkTagView;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;

public class TypeViewHelper {

	/**
	 * The mark shows only when both text and color are non-empty. The color is hex without a
	 * leading '#', which is added before Color.parseColor. An unparseable value is caught and
	 * logged, leaving the text set but the image untinted.
	 */
	public static void setMarkLayout(ViewGroup markMountLayout,
			String markText, String color) {
		if (TextUtils.isEmpty(color) || TextUtils.isEmpty(markText)) {
			markMountLayout.setVisibility(View.GONE);
			return;
		}
		markMountLayout.setVisibility(View.VISIBLE);
		ImageView arrowLabelImage = (ImageView) markMountLayout
				.findViewById(R.id.mark_image);
		TextView arrowLabelText = (TextView) markMountLayout
				.findViewById(R.id.mark_text);
		arrowLabelText.setText(markText);
		try {
			Utils.tintImageColor(arrowLabelImage, Color.parseColor("#" + color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unparseable color throws before setMarkText runs, so the view stays visible with whatever
	 * text it already had.
	 */
	public static void setMarkTextView(MarkTextView markView, String markText,
			String color) {
		if (TextUtils.isEmpty(color) || TextUtils.isEmpty(markText)) {
			markView.setVisibility(View.GONE);
			return;
		}
		markView.setVisibility(View.VISIBLE);
		try {
			markView.setMarkColor(Color.parseColor("#" + color));
			markView.setMarkText(markText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the raw color string straight to MarkTagView.setContent, with no '#' prefix and no
	 * parse.
	 */
	public static void setMarkLayout(MarkTagView markView, String markText,
			String color) {
		if (TextUtils.isEmpty(color) || TextUtils.isEmpty(markText)) {
			markView.setVisibility(View.GONE);
			return;
		}
		markView.setVisibility(View.VISIBLE);
		markView.setContent(markText, color);
	}

	/**
	 * Unlike the mark helpers, only the text is required here; an empty color falls back to
	 * ff6730.
	 */
	public static void setFreeTagLayout(FreeTagView freeTagView,
			String markText, String color) {
		if (TextUtils.isEmpty(markText)) {
			freeTagView.setVisibility(View.GONE);
			return;
		}
		freeTagView.setVisibility(View.VISIBLE);
		freeTagView.setContent(markText, TextUtils.isEmpty(color) ? "ff6730"
				: color);
	}

	/**
	 * 设置action样式View
	 * @param type
	 * @param actionLayout
	 * @param markMountLayout
	 * @param markText
	 * @param color
	 */
	public static void setActionView(int type, FrameLayout actionLayout,
			FrameLayout markMountLayout, String markText, String color) {
		// The mark over the action area shows only for type 6 with both text and color. The action
		// button itself is then styled for every type by the two-argument overload.
		if (type != 6 || TextUtils.isEmpty(markText)
				|| TextUtils.isEmpty(color)) {
			markMountLayout.setVisibility(View.GONE);
		} else {
			markMountLayout.setVisibility(View.VISIBLE);
			ImageView arrowLabelImage = (ImageView) markMountLayout
					.findViewById(R.id.mark_image);
			TextView arrowLabelText = (TextView) markMountLayout
					.findViewById(R.id.mark_text);
			arrowLabelImage.setVisibility(View.VISIBLE);
			arrowLabelText.setVisibility(View.VISIBLE);
			arrowLabelText.setText(markText);
			try {
				Utils.tintImageColor(arrowLabelImage,
						Color.parseColor("#" + color));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setActionView(type, actionLayout);
	}

	/**
	 * 设置action样式View
	 * 
	 * @param type
	 * @param actionLayout
	 */
	public static void setActionView(int type, FrameLayout actionLayout) {
		// The text and image are always made visible and the text white. Types outside 3–8 keep
		// their previous label and image but still get the item_background background.
		Resources res = actionLayout.getResources();
		TextView actionText = (TextView) actionLayout
				.findViewById(R.id.action_text);
		actionText.setVisibility(View.VISIBLE);
		ImageView actionImage = (ImageView) actionLayout
				.findViewById(R.id.action_image);
		actionImage.setVisibility(View.VISIBLE);
		actionText.setTextColor(Color.WHITE);
		Drawable actionDrawable = null;
		switch (type) {
		case 3:
		case 4:
			ColorStateList colorStateList = res
					.getColorStateList(R.color.action_music);
			if (type == 3) {
				actionText.setText(R.string.action_music_play);
			} else if (type == 4) {
				actionText.setText(R.string.action_music_album_play);
			}
			actionDrawable = getActionTintDrawable(res, colorStateList);
			break;
		case 6:
			ColorStateList videoColorStateList = res
					.getColorStateList(R.color.action_video);
			actionText.setText(R.string.action_video_play);
			actionDrawable = getActionTintDrawable(res, videoColorStateList);
			break;
		case 7:
			ColorStateList cartoonColorStateList = res
					.getColorStateList(R.color.action_cartoon);
			actionText.setText(R.string.action_cartoon_play);
			actionDrawable = getActionTintDrawable(res, cartoonColorStateList);
			break;
		case 5:
		case 8:
			ColorStateList bookColorStateList = res
					.getColorStateList(R.color.action_book);
			actionText.setText(R.string.action_book_read);
			// Type 8 shares the book label but swaps in the cartoon color list.
			if (type == 8) {
				bookColorStateList = res.getColorStateList(R.color.action_cartoon);
			}
			actionDrawable = getActionTintDrawable(res, bookColorStateList);
			break;
		}
		if (actionDrawable != null) {
			actionImage.setImageDrawable(actionDrawable);
		}
		actionImage.setBackgroundResource(R.drawable.item_background);
	}

	/**
	 * Tints the shared bg_type_action drawable with the given state list through
	 * Utils.getTintedDrawable; every action type uses this.
	 */
	public static Drawable getActionTintDrawable(Resources res,
			ColorStateList color) {
		Drawable drawable = res.getDrawable(R.drawable.bg_type_action);
		return Utils.getTintedDrawable(drawable, color);
	}

	public static int getItemType(DownloadProgressData data) {
		// Any resource type not listed, including unknown ones, falls through to 7. The other
		// results line up with setActionView's cases: music 3, video 6, book 5, comic 8.
		int type = 7;
		switch (data.mResType) {
		case DownloadField.RESTYPE_MUSIC:
			type = 3;
			break;
		case DownloadField.RESTYPE_VIDEO:
			type = 6;
			break;
		case DownloadField.RESTYPE_BOOK:
			type = 5;
			break;
		case DownloadField.RESTYPE_COMIC:
			type = 8;
			break;
		}
		return type;
	}

	/**
	 * Types outside 1–8 leave the text color unchanged. Type 8 uses the cartoon color here, as it
	 * does in setActionView.
	 */
	public static void setTypeTextColor(TextView typeView, int type) {
		Resources res = typeView.getResources();
		switch (type) {
		case 1:
		case 2:
			typeView.setTextColor(res.getColor(R.color.action_game_default_normal));
			break;
		case 3:
		case 4:
			typeView.setTextColor(res.getColor(R.color.action_music_normal));
			break;
		case 5:
			typeView.setTextColor(res.getColor(R.color.action_book_normal));
			break;
		case 6:
			typeView.setTextColor(res.getColor(R.color.action_video_normal));
			break;
		case 7:
		case 8:
			typeView.setTextColor(res.getColor(R.color.action_cartoon_normal));
			break;
		}
	}
}
