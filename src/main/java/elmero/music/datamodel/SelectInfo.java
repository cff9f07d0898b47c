/*
 * Backs a selectable list row with title, info, checked flag, extra info, a check ImageView and an
 * Object payload. The four-argument constructor sets only the first four, leaving the view and
 * payload null.
 */
package elmero.music.datamodel;

import android.widget.ImageView;

import elmero.proguard.IProguard;

public class SelectInfo implements IProguard.ProtectMembers {
   public String title = null;

   public String info  = null;
   
   public boolean checked = false;
   
   public String extraInfo = null;
   
   public ImageView selectimage_check = null;
   
   public  Object obj = null;
   
   public SelectInfo(){
	   
   }
   
   public SelectInfo(String _title,String _info,boolean _checked,String _extraInfo){
	   title = _title;
	   info  = _info;
	   checked = _checked;
	   extraInfo = _extraInfo;	   
   }
}
