/*
 * Keeps a static list of rank tabs and the default rank type, built from entry data whose URLs
 * carry a ranktype query parameter. intialTabData(Context) restores tabs from JSON saved under
 * "ranktab" and reapplies the type saved under "ranktabType", falling back to built-in tabs.
 * UpdateTabData(Context, EntryData[]) filters fresh entries, replaces the list and saves them;
 * setDefaultRankType moves a tab to the front.
 */
package cn.zendarel.miguhui.rank.datamodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import elmero.uiframe.proto.UniformErrorResponse;
import elmero.util.cypher.CryptSharedPreferences;

public class RankTabContainer {
	public static String RANK_MUSCI = "music";
	public static String RANK_APP = "app";
	public static String RANK_COMIC = "comic";
	public static String RANK_CARTOON = "cartoon";
	public static String RANK_READ = "read";
	public static String RANK_VIEDO = "video";
	public static String RANK_GAME = "game";

	/**
	 * The single list every method changes in place; getRankTabList hands out this same object.
	 */
	private static ArrayList<RankTab> mRankTabList = new ArrayList<RankTab>();
	private static String[] RankTypeALL = { RANK_MUSCI, RANK_APP, RANK_COMIC,
			RANK_CARTOON, RANK_READ, RANK_VIEDO, RANK_GAME };
	private static String[] RankNameALL = { "应用", "漫画", "动画", "音乐", "阅读", "视频","游戏" };
	public static String DefaultRankType = RANK_GAME;

	/**
	 * Built-in fallback with six tabs in this order and no app tab; it does not clear the list, so
	 * types already present are skipped.
	 */
	private static void intialTabData() {
		registerRankTab(RANK_GAME, "游戏");
		registerRankTab(RANK_MUSCI, "音乐");
		registerRankTab(RANK_READ, "阅读");
		registerRankTab(RANK_COMIC, "漫画");
		registerRankTab(RANK_CARTOON, "动画");
		registerRankTab(RANK_VIEDO, "视频");
	}

	/**
	 * An empty preference, a JSON read error or no entry with both a name and a ranktype each fall
	 * back to the built-in tabs and skip the default-type step.
	 */
	public static void intialTabData(Context context) {

		SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context, "ranktab", Context.MODE_PRIVATE);
		String ranktab = settings.getString("ranktab", "");
		if (TextUtils.isEmpty(ranktab)) {
			intialTabData();
			return;
		}
		RankTabConfig rankTabConfig = new RankTabConfig();

		// 将json数据变成实体对象
		try {
			JsonObjectReader jr = new JsonObjectReader(
					new ByteArrayInputStream(ranktab.getBytes()));
			jr.readObject(rankTabConfig);
			jr.close();
		} catch (Exception e) {
			intialTabData();
			return;
		}

		EntryData[] entryDatas = formatEntryData(rankTabConfig.entryDatas);

		if (entryDatas == null || entryDatas.length == 0) {
			intialTabData();
			return;
		}

		ArrayList<RankTab> tabs = new ArrayList<RankTab>();
		// One tab per stored entry, its type taken from the entry URL by getRankType.
		for (EntryData entryData : rankTabConfig.entryDatas) {
			RankTab tab = new RankTab();
			tab.RankTabName = entryData.entryname;
			tab.RankIconUrl = entryData.entryiconurl;
			tab.RankTabType = getRankType(entryData.entryurl);

			tabs.add(tab);
		}
		UpdateTabData(tabs);
		
		// Runs after the list is replaced so the saved type can be found; an empty saved value
		// fails validation and keeps the stored order.
		SharedPreferences settingsType = CryptSharedPreferences.getSharedPreferences(context, "ranktabType", Context.MODE_PRIVATE);
		
		String str = settingsType.getString("ranktabType", "");
		
		setDefaultRankType(context, str);

	}

	/**
	 * Skips a null or empty type and a type already listed; the check uses ==, so it matches the
	 * same String instance, as the RANK_ constants are.
	 */
	public static void registerRankTab(String type, String name) {
		if (type == null || type.isEmpty()) {
			return;
		}

		RankTab tab = new RankTab();
		tab.RankTabName = name;
		tab.RankTabType = type;

		for (int i = 0; i < mRankTabList.size(); i++) {
			if (mRankTabList.get(i).RankTabType == type) {
				return;
			}
		}

		mRankTabList.add(tab);
	}

	/**
	 * Replaces the list with the given RankTab objects; null or empty input keeps the current
	 * tabs.
	 */
	public static void UpdateTabData(ArrayList<RankTab> tabs) {
		if (tabs == null || tabs.size() == 0) {
			return;
		}

		clearRankTab();

		for (int i = 0; i < tabs.size(); i++) {
			mRankTabList.add(tabs.get(i));
		}
	}

	/**
	 * Keeps entries with a non-empty name and ranktype, in input order; returns null, never an
	 * empty array, when nothing remains.
	 */
	private static EntryData[] formatEntryData(EntryData[] entryDatas) {

		EntryData[] result = null;

		if (entryDatas == null) {
			return result;
		}

		ArrayList<EntryData> lists = new ArrayList<EntryData>();
		for (EntryData entryData : entryDatas) {
			if (TextUtils.isEmpty(entryData.entryname)
					|| TextUtils.isEmpty(getRankType(entryData.entryurl))) {
				continue;
			}
			lists.add(entryData);
		}
		
		if (lists.size() != 0) {
			result = lists.toArray(new EntryData[lists.size()]);
		}
		
		return result;
	}

	public static void UpdateTabData(Context context,EntryData[] entryDatas) {
				
		
		EntryData[] formatEntryDatas = formatEntryData(entryDatas);

		// 数据无效且当前没有标签时，重新初始化标签
		if (formatEntryDatas == null || formatEntryDatas.length == 0) {
			// Unusable new data keeps existing tabs; only an empty list triggers a reload from
			// saved data or defaults.
			if (RankTabContainer.getRankTabList().size() != 0) {
				return;
			}

			intialTabData(context);
			return;
		}
		

		ArrayList<RankTab> tabs = new ArrayList<RankTab>();
		for (EntryData entryData : formatEntryDatas) {
			RankTab tab = new RankTab();
			tab.RankTabName = entryData.entryname;
			tab.RankIconUrl = entryData.entryiconurl;
			tab.RankTabType = getRankType(entryData.entryurl);

			tabs.add(tab);
		}

		UpdateTabData(tabs);

		// 保存排行榜结构，用于启动判断数据
		RankTabConfig rankTabConfig = new RankTabConfig();
		rankTabConfig.entryDatas = formatEntryDatas;

		SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context, "ranktab", Context.MODE_PRIVATE);

		// 将实体对象变成json数据
		String json;
		// Tabs are already replaced in memory, so a serialization failure only loses the saved
		// copy; apply() writes asynchronously.
		try {
			json = JsonObjectWriter.writeObjectAsString(rankTabConfig);
			settings.edit().putString("ranktab", json).apply();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private static String getRankType(String entryurl) {
		if (entryurl == null || TextUtils.isEmpty(entryurl)) {
			return "";
		}
		Uri uri = Uri.parse(entryurl);
		return Utils.getQueryParameter(uri, "ranktype");
	}

	public static void clearRankTab() {
		if (mRankTabList.size() > 0) {
			mRankTabList.clear();
		}
	}

	/**
	 * type must be non-null, since ValidateRankType calls equalsIgnoreCase on it, and must be one
	 * of the seven known types and match a listed tab ignoring case; otherwise nothing changes.
	 */
	public static void setDefaultRankType(Context context, String type) {
		if (!ValidateRankType(type)) {
			return;
		}

		boolean isContain = false;
		RankTab tab = null;

		for (int i = 0; i < mRankTabList.size(); i++) {
			tab = mRankTabList.get(i);
			if (tab.RankTabType.equalsIgnoreCase(type)) {
				isContain = true;
				break;
			}
		}

		if (!isContain) {
			return;
		}

		DefaultRankType = type;

		// Moves the matched tab to the front: [game, music, read] with "read" becomes [read, game,
		// music].
		mRankTabList.remove(tab);
		mRankTabList.add(0, tab);

		SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context, "ranktabType", Context.MODE_PRIVATE);
		settings.edit().putString("ranktabType", type).apply();
	}

	public static ArrayList<RankTab> getRankTabList() {
		return mRankTabList;
	}

	/**
	 * Case-insensitive check against RankTypeALL only, not against the current tabs.
	 */
	private static boolean ValidateRankType(String type) {

		boolean valid = false;

		for (int i = 0; i < RankTypeALL.length; i++) {
			if (type.equalsIgnoreCase(RankTypeALL[i])) {
				valid = true;
				break;
			}
		}

		return valid;

	}

	/**
	 * Holds the entry array saved to and restored from the "ranktab" preference as JSON.
	 */
	public static class RankTabConfig extends UniformErrorResponse {
		EntryData[] entryDatas;
	}

}
