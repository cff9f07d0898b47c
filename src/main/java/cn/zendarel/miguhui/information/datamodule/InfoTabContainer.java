/*
 * Keeps one static, process-wide list of information tabs and the default tab type, built from
 * entry data. UpdateTabData(Context, EntryData[]) filters the entries and turns each into an
 * InfoTab whose type comes from the "type" query parameter of its URL. It then replaces the list
 * and saves the filtered entries as JSON in encrypted preferences. intialTabData restores from
 * that saved JSON when no usable entries arrive and the list is still empty. setDefaultInfoType
 * moves the chosen tab to the front and saves its type, and intialTabData reapplies that type
 * after a restore.
 */
package cn.zendarel.miguhui.information.datamodule;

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

public class InfoTabContainer {
	/**
	 * getInfoTabList returns this same instance, so callers see later replacements and reordering.
	 */
	private static ArrayList<InfoTab> mInfoTabList = new ArrayList<InfoTab>();

	/**
	 * Only these values pass ValidateInfoType, so setDefaultInfoType ignores any other type.
	 */
	private static int[] InfoTypeALL = {1, 2, 3, 4, 5, 6, 7};
	private static String[] InfoNameALL = { "热门", "视频", "体育", "财经", "社会", "娱乐","游戏"};
	/**
	 * Starts at 1 and is changed in this class only by setDefaultInfoType, after it finds a
	 * matching tab.
	 */
	public static int DefaultInfoType = 1;
	/**
	 * JSON shape stored under the "infotab" preference key, holding just the entry list.
	 */
	public static class InfoTabConfig extends UniformErrorResponse{
		EntryData[] entryDatas;
	}
    /**
     * Rebuilds the tabs from the JSON that UpdateTabData saved, then reapplies the saved default
     * type. It returns with the list untouched if nothing is stored, if parsing throws, or if no
     * entry passes formatEntryData.
     */
    public static void intialTabData(Context context){
    	    String entryurl="";
        	SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(
    				context, "infotab",
    				context.MODE_PRIVATE);
    		entryurl=preferences.getString("infotab","");
    		if(TextUtils.isEmpty(entryurl))
    			return;      		
    		InfoTabConfig tabConfig=new InfoTabConfig();
    		try{
    		JsonObjectReader reader = new JsonObjectReader(new ByteArrayInputStream(entryurl.getBytes()));
    		reader.readObject(tabConfig);
    		reader.close();
    		}catch(Exception e){
    			return;
    		}
    		EntryData[] tabnewlist=formatEntryData(tabConfig.entryDatas);

    		// Stops when no stored entry has both a non-empty name and a non-empty URL.
    		if(tabnewlist == null||tabnewlist.length==0) return;
    		InfoTab tab;
    		ArrayList<InfoTab> InfoTabList=new ArrayList<InfoTab>();
    		for (EntryData entryData : tabConfig.entryDatas) {
    		    tab=new InfoTab();
    			tab.InfoTabName=entryData.entryname;
    			tab.InfoIconUrl=entryData.entryiconurl;
    			tab.InfoTabType=getInfoType(entryData.entryurl);
    			InfoTabList.add(tab);
			}
    		UpdateTabData(InfoTabList);
    		SharedPreferences preferencesType = CryptSharedPreferences.getSharedPreferences(
    				context, "infotabType",
    				context.MODE_PRIVATE);
    		// -1 means no type was ever saved, and setDefaultInfoType rejects it because it is not
    		// in InfoTypeALL.
    		int type=preferencesType.getInt("infotabType", -1);
    		setDefaultInfoType(context,type);
    		
    		}

	/**
	 * Appends a tab unless the name is null or a tab of the same type already exists, so the first
	 * registration of a type is kept.
	 */
	public static void registerInfoTab(int inttype, String name) {
		if (name == null)
			return;
		InfoTab tab = new InfoTab();
		tab.InfoTabName = name;
		tab.InfoTabType = inttype;
		for (int i = 0; i < mInfoTabList.size(); i++) {
			InfoTab infoTab = mInfoTabList.get(i);
			if (infoTab.InfoTabType == inttype)
				return;
		}
		mInfoTabList.add(tab);
	}

	/**
	 * Replaces the whole list with the given tabs; a null or empty argument leaves the current
	 * tabs as they are, so this never empties the list.
	 */
	public static void UpdateTabData(ArrayList<InfoTab> newInfoTabList) {

		if (newInfoTabList == null||newInfoTabList.size()==0)
			return;
		clearInfoTab();
		for (int i = 0; i < newInfoTabList.size(); i++) {
			mInfoTabList.add(newInfoTabList.get(i));
		}
	}
	/**
	 * Keeps entries with a non-empty name and a URL that getInfoType maps to something other than
	 * -1, which means any non-empty URL. An entry with URL "" is dropped, while one with
	 * "type=abc" is kept as type 1. Returns null rather than an empty array.
	 */
	private static EntryData[] formatEntryData(EntryData[] unformatList) {
		if (unformatList == null)
			return null;
		ArrayList<EntryData> entryDatas = new ArrayList<EntryData>();
		for (EntryData entryData : unformatList) {
			if (!TextUtils.isEmpty(entryData.entryname)
					&& getInfoType(entryData.entryurl) != -1) {
				entryDatas.add(entryData);
			}
		}
		EntryData[] formatList = entryDatas
				.toArray(new EntryData[entryDatas.size()]);
		if(formatList.length==0)
			return null;
		else
		return formatList;
	}
	
    /**
     * With no usable entries it falls back to the saved copy only when the list is empty, so tabs
     * already in memory are kept. Otherwise it replaces the tabs and saves the filtered entries
     * for the next restore.
     */
    public static void UpdateTabData(Context context,EntryData[] unformatlist){
    	EntryData[] tabnewlist=formatEntryData(unformatlist);
		if(tabnewlist == null||tabnewlist.length==0) {
			if(getInfoTabList().size()==0)
				intialTabData(context);
			return;
		}
		InfoTab tab;
		ArrayList<InfoTab> InfoTabList=new ArrayList<InfoTab>();
		for (EntryData entryData : tabnewlist) {
		    tab=new InfoTab();
			tab.InfoTabName=entryData.entryname;
			tab.InfoIconUrl=entryData.entryiconurl;
			tab.InfoTabType=getInfoType(entryData.entryurl);
			InfoTabList.add(tab);
		}
		UpdateTabData(InfoTabList);
		InfoTabConfig tempInfoTab= new InfoTabConfig();
		tempInfoTab.entryDatas=tabnewlist;
		SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(
	    context, "infotab",
		context.MODE_PRIVATE);
		try {	
			// apply() writes in the background; serialization errors are only printed, and the
			// tabs already replaced in memory stay in place.
			settings.edit().putString("infotab",
			JsonObjectWriter.writeObjectAsString(tempInfoTab))
			.apply();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Reads the integer "type" query parameter of the URL. An empty URL gives -1; a value that
	 * cannot be parsed as an integer gives 1.
	 */
	private static int getInfoType(String strurl) {
		int inttype = -1;
		Uri uri = null;
		if (!TextUtils.isEmpty(strurl)) {
			if ( strurl.startsWith("miguhui")){
				uri = Uri.parse(strurl);
			}
			else{	
				String options="miguhui://infoindex?";
				uri = Uri.parse(options+strurl);
			}
			try {
				inttype = Integer.parseInt(Utils.getQueryParameter(uri,"type"));
			} catch (Exception e) {
				inttype = 1;
		   }
		}
		return inttype;
	}

	public static void clearInfoTab() {
		if (mInfoTabList.size() > 0) {
			mInfoTabList.clear();
		}
	}
    /**
     * Ignores types outside InfoTypeALL and types with no matching tab. Otherwise it records the
     * type as DefaultInfoType, moves the first tab of that type to index 0, and saves the type for
     * intialTabData.
     */
    public static void setDefaultInfoType(Context context, int neeinfoype){
    	boolean isExist =false;
    	if (!ValidateInfoType(neeinfoype))
			return;	
    	InfoTab infopara=null;
		for (int i = 0; i < mInfoTabList.size(); i++) {
			infopara = mInfoTabList.get(i);
			if (infopara.InfoTabType == neeinfoype){
				isExist=true;
				break;
			}
		}
		if(!isExist){
			return;
		}
		DefaultInfoType=neeinfoype;
    	// Removing the tab and inserting it again at 0 keeps the list length the same and keeps
    	// the other tabs in their order.
    	mInfoTabList.remove(infopara);
    	mInfoTabList.add(0, infopara);
    	SharedPreferences preferencesType = CryptSharedPreferences.getSharedPreferences(
				context, "infotabType",
				context.MODE_PRIVATE);
    	preferencesType.edit().putInt("infotabType",neeinfoype).apply();	
   }
    
	public static ArrayList<InfoTab> getInfoTabList() {
		return mInfoTabList;
	}

	private static boolean ValidateInfoType(int inttype) {
		boolean isValidate = false;
		for (int i = 0; i < InfoTypeALL.length; i++) {
			if (inttype == InfoTypeALL[i]) {
				isValidate = true;
				break;
			}
		}
		
		return isValidate;
	}
}
