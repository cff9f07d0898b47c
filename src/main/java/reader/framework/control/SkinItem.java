/*
 * Holds one reader skin: an icon resource, a display name, background, text and top-bar colours,
 * and a dark-mode flag. The constructor sets the four int fields to -1. IsEqual compares all six
 * fields, matches names case-insensitively and treats a null name and an empty name as equal.
 */
package reader.framework.control;

import android.text.TextUtils;

public class SkinItem
{

	/**
	 * 资源id
	 */
	public int skinicon;

	/**
	 * 显示简称
	 */
	public String skinname;
	
	/**
	 * 资源颜色参数
	 */
	public int skinbackground;
	public int skinfontcolor;
	
	/***
	 * 顶部条字体颜色
	 */
	public int skinbarfontcolor;
	

	/**
	 * 当前皮肤图片是否深色系
	 */
	public boolean isDarkMode;
	
	public SkinItem(){
		skinicon = -1;
		skinbackground = -1;
		skinfontcolor = -1;
		skinbarfontcolor = -1;
	}
			
			
	/**
	 * Returns false for null. This is a separate method, not an override of equals, so collections
	 * and hashing do not use it.
	 */
	public boolean IsEqual(SkinItem item){
		if(item==null){
			return false;
		}
		
		//皮肤名称
		boolean isIconNameSame;
		if(TextUtils.isEmpty(item.skinname)){
			isIconNameSame = TextUtils.isEmpty(skinname);
		}else{
			isIconNameSame = item.skinname.equalsIgnoreCase(skinname);
		}
		//皮肤icon
		boolean isIconSame = skinicon==item.skinicon;
		//皮肤背景
		boolean isskinbackground = skinbackground==item.skinbackground;
		//皮肤字体
		boolean isskinfontcolor = skinfontcolor==item.skinfontcolor;
		//皮肤标题色color
		boolean isskinbarfontcolor = skinbarfontcolor==item.skinbarfontcolor;
		//当前皮肤为深色系
		boolean isskin = isDarkMode==item.isDarkMode;
		
		return isIconNameSame&&isIconSame&&isskinbackground&&isskinfontcolor&&isskinbarfontcolor&&isskin;
	}
	
	
	
}
