/*
 * Builds one row of a chapter list from a VideoCharpter and a ChapterManager, and offers static
 * helpers that produce play XML strings. getView inflates a fresh row and hands it to updateView.
 * updateView reads the chapter's type, isSelect, downloading and downloadState, and asks the
 * manager whether watch mode is on; outside watch mode it lets updateDownloadStatus adjust the
 * same views. Clicks flip the chapter's isSelect flag in place, so a later updateView of the same
 * chapter redraws the mark from that stored flag. The three genPlayXmlData overloads use no row
 * state.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;

import com.android.xml.stream.XMLObjectWriter;

import java.text.DecimalFormat;

import elmero.download.db.DownloadField;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.xml.BXmlDriver;
import elmero.util.xml.BXmlElement;
import elmero.util.xml.StringReader;
import elmero.video.data.PlayData;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

public class VideoChapterListItemData extends AbstractListItemData implements View.OnClickListener {

	Activity mCallerActivity = null;
	public VideoCharpter mChapterData;
	LayoutInflater mLayoutInflater;

	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();

	ChapterManager mChapterManager;

	/**
	 * Supplied by the owning screen; isWatchMode decides, in both updateView and onClick, between
	 * plain watch rows and selectable download rows.
	 */
	public interface ChapterManager {
		public boolean isWatchMode();

		public boolean isHistorical(VideoCharpter charpter);

		public void openChapter(VideoCharpter charpter, String name);
	}

	public VideoChapterListItemData(Activity caller, VideoCharpter chapterData, ChapterManager manager) {
		mCallerActivity = caller;
		mChapterData = chapterData;
		mChapterManager = manager;
		mLayoutInflater = mCallerActivity.getLayoutInflater();
		WAIT_FOR_WIFI = "等待WIFI";
	}

	VideoData mVideoData;

	public VideoChapterListItemData setVideoData(VideoData videoData) {
		mVideoData = videoData;
		return this;
	}

	int mIndex = -1;

	public VideoChapterListItemData setCharpterIndex(int index) {
		mIndex = index;
		return this;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflates without a parent, so every call builds a new row, which updateView then binds.
		View converView = mLayoutInflater.inflate(R.layout.cartoondetial_downwatch_item, null);
		updateView(converView, position, parent);
		return converView;
	}

	public void setLines(TextView describtion, int line) {
	}

	@Override
	public void updateView(View converView, int position, ViewGroup parent) {
		TextView chapterName = (TextView) converView.findViewById(R.id.chaptername);
		ImageView state = (ImageView) converView.findViewById(R.id.chapterstate);
		ImageView play = (ImageView) converView.findViewById(R.id.play);
		ImageView selectImage = (ImageView) converView.findViewById(R.id.chapterstate_chose);

		chapterName.setText(mChapterData.charptername);
		// type 0 shows the chapterstate icon; in download mode updateDownloadStatus can show it
		// again for finished downloads even when type is not 0.
		if (mChapterData.type == 0) {
			state.setVisibility(View.VISIBLE);
		} else {
			state.setVisibility(View.GONE);
		}

		if (mChapterData.isSelect) {
			selectImage.setVisibility(View.VISIBLE);
		} else {
			selectImage.setVisibility(View.GONE);
		}

		// Watch mode hides the play icon and the selection mark whatever isSelect holds, so these
		// lines must come after the isSelect branch to override it.
		if (mChapterManager.isWatchMode()) {

			chapterName.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			selectImage.setVisibility(View.GONE);

			if (mChapterManager.isHistorical(mChapterData)) {
			}
		} else {
			updateDownloadStatus(converView);

			if (!mChapterData.downloading) {
				chapterName.setVisibility(View.VISIBLE);

				if (mChapterData.isSelect) {

				} else {

				}
			}
		}

		// Both listeners are set on every bind; the touch listener is the one AccidentProofClick
		// instance held by this item.
		converView.setOnClickListener(this);

		converView.setOnTouchListener(mAccidentProofClick);
	}

	void updateDownloadStatus(View view) {
		TextView chapterName = (TextView) view.findViewById(R.id.chaptername);
		ImageView state = (ImageView) view.findViewById(R.id.chapterstate);
		ImageView play = (ImageView) view.findViewById(R.id.play);
		ImageView selectImage = (ImageView) view.findViewById(R.id.chapterstate_chose);

		// WAIT and ORDER hide the play icon. END shows play and state, hides the selection mark,
		// turns the name green and sets the cache mark background. Any other state leaves the
		// visibility chosen by updateView.
		switch (mChapterData.downloadState) {
			case DownloadField.WAIT:
			case DownloadField.ORDER:
				play.setVisibility(View.GONE);
				break;

			case DownloadField.END:
				state.setVisibility(View.VISIBLE);
				play.setVisibility(View.VISIBLE);
				selectImage.setVisibility(View.GONE);
				chapterName.setTextColor(mCallerActivity.getResources().getColor(R.color.green));
				state.setBackgroundResource(R.drawable.cartoon_cahche_mark_bg);
				break;
		}
	}

	/**
	 * Treats size as kilobytes. Up to 1024 it prints the truncated integer with K; above that it
	 * divides by 1024 and prints one decimal with M. For 1536 the step gives 1536000 / 1024 / 1000
	 * = 1.5, so 1.5M. 1024 itself gives 1024K, and zero or a negative size gives 0M.
	 */
	public String getUnitChange(float size) {
		DecimalFormat format;
		if (size <= 0)
			return "0M";
		else if (size > 1024) {
			format = new DecimalFormat("#.0");
			float downloadFloat = (size * 1000 / 1024) / 1000 ;
			return format.format(downloadFloat) + "M";
		} else
			return (int) size + "K";
	}

	/**
	 * Copies the item's name, content id, order url and icon url into a PlayData item and writes
	 * it as XML under an element named root.
	 */
	public static String genPlayXmlData(Item item)
	{
		PlayData xmlobj = new PlayData();
		xmlobj.item = new PlayData.PlayItem();
		xmlobj.item.videoname = item.name;
		xmlobj.item.contentid = item.contentid;
		xmlobj.item.orderurl = item.orderurl;
		xmlobj.item.iconurl = item.iconurl;

		return XMLObjectWriter.writeObjectAsString(xmlobj, null, "root");
	}

	/**
	 * Unlike the Item overload, this stores the chapter id as nodeid, marks isCollection as 1 and
	 * sets no icon url.
	 */
	public static String genPlayXmlData(VideoCharpter charpter) {

		PlayData xmlobj = new PlayData();
		xmlobj.item = new PlayData.PlayItem();
		xmlobj.item.videoname = charpter.charptername;
		xmlobj.item.contentid = charpter.contentId;
		xmlobj.item.nodeid = charpter.charpterid;
		xmlobj.item.orderurl = charpter.orderurl;
		xmlobj.item.isCollection = 1;

		return XMLObjectWriter.writeObjectAsString(xmlobj, null, "root");
	}

	/**
	 * Parses the given play XML and makes its item element carry isCollection set to 1, either by
	 * editing the first child of an existing isCollection or by appending a new one. Empty or null
	 * input returns the input unchanged. Any exception during parsing or editing does the same,
	 * because playString is replaced only after elementToString succeeds. Without an item element,
	 * the parsed root is written back unchanged.
	 */
	public static String genPlayXmlData(final String xmlbuf) {
		String playString = xmlbuf;
		boolean need = false;

		if (!TextUtils.isEmpty(playString)) {
			need = true;
		}

		try {
			if (need) {
				BXmlElement xmlobj = null;
				xmlobj = new BXmlElement();

				BXmlElement root = BXmlDriver.loadXML(new StringReader(xmlbuf), xmlobj, -1);
				BXmlElement item = null;

				item = root.getElement("item");

				if (item != null) {
					BXmlElement isCollection = null;
					isCollection = item.getElement("isCollection");
					if (isCollection != null) {
						BXmlElement isCollectionValue = isCollection.getChildrenElement(0);
						if (isCollectionValue != null) {
							isCollectionValue.setContents("1");
						}
					} else {
						isCollection = new BXmlElement("isCollection");
						BXmlElement value = new BXmlElement("");
						value.setContents("1");
						isCollection.addChildrenElement(value);
						item.addChildrenElement(isCollection);
					}
				}

				playString = root.elementToString();

			}
		} catch (Exception exception) {
		}

		return playString;
	}

	static private String WAIT_FOR_WIFI;

	@Override
	public void onClick(View v) {
		// Selection toggles only outside watch mode. The flag lives on the chapter object, so
		// updateView shows it again after the row is rebound.
		if (!mChapterManager.isWatchMode()) {
			ImageView selectImage = (ImageView) v.findViewById(R.id.chapterstate_chose);

			if (!mChapterData.isSelect) {
				mChapterData.isSelect = true;
				selectImage.setVisibility(View.VISIBLE);
			} else {
				mChapterData.isSelect = false;
				selectImage.setVisibility(View.GONE);
			}
		}
	}
}
