/*
 * Turns Android permission names into text for display. Labels and descriptions come from the
 * PackageManager, and a fixed map holds a short function text per known permission.
 * formatAppPermissionsInfo joins the labels of a permission list after dropping the redundant half
 * of read/write pairs.
 */
package elmero.uiframe.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPermissionsFunctionDescript {
    /**
     * Filled once in the static block. READ_SMS and WRITE_EXTERNAL_STORAGE copy the entries of
     * their partners, so each pair shares one text.
     */
    private static final Map<String, String> permissionDescriptions = new HashMap<String, String>();
    
    static{   
        permissionDescriptions.put("android.permission.WRITE_SETTINGS", "");
        permissionDescriptions.put("android.permission.SEND_SMS", "");
        permissionDescriptions.put("android.permission.READ_PHONE_STATE", "");
        permissionDescriptions.put("android.permission.RECEIVE_SMS", "");
        permissionDescriptions.put("android.permission.READ_SMS", permissionDescriptions.get("android.permission.RECEIVE_SMS"));
        permissionDescriptions.put(ManifestCompat.permission.READ_EXTERNAL_STORAGE, "");
        permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", permissionDescriptions.get(ManifestCompat.permission.READ_EXTERNAL_STORAGE));
        permissionDescriptions.put("android.permission.READ_CONTACTS", "");
        permissionDescriptions.put("android.permission.CAMERA", "");
    }
    
    /**
     * 获取权限名称
    
     */
    public static String getPermissionLabel(Context context, String permission){
        // Starts as the raw permission name, which is returned when the system knows no such
        // permission.
        String label = permission;
        
        PackageManager packageManager = context.getPackageManager();
        PermissionInfo pInfo;
        try {
            pInfo = packageManager.getPermissionInfo(permission, 0);
            label = pInfo.loadLabel(packageManager).toString();
        } catch (NameNotFoundException e) {
        }
        
        return label;
    }
    
    /**
     * 获取权限说明
    
     */
    public static String getPermissionDescription(Context context, String permission){
        // Stays empty when the permission is unknown or has no description.
        String description = "";
        
        PackageManager packageManager = context.getPackageManager();
        PermissionInfo pInfo;
        try {
            pInfo = packageManager.getPermissionInfo(permission, 0);
            CharSequence loaded = pInfo.loadDescription(packageManager);
            if (loaded != null) {
                description = loaded.toString();
            }
        } catch (NameNotFoundException e) {
        }
        
        return description;
    }
    
    /**
     * 获取权限功能
    
     */
    public static String getPermissionFunctionDescript(String permission){
        
        // Returns null for any permission not put in the static block.
        return permissionDescriptions.get(permission);
    }
    
    /**
     * 使用权限拼接成应用实际用途
     * 有些权限是成对出现的，类似读写这种，读写这种这两个只需要显示一个
     * @param context
     * @param permissions
     * @return
     */
    public static String formatAppPermissionsInfo(Context context,String[] permissions){
    	// Copied into an ArrayList because the list from Arrays.asList cannot shrink, and remove
    	// is called below.
    	List<String> permissionList = new ArrayList<String>(Arrays.asList(permissions)); 
        
    	//成对出现的权限
     	if(permissionList.contains("android.permission.READ_SMS") && permissionList.contains("android.permission.RECEIVE_SMS")){
     		permissionList.remove("android.permission.READ_SMS");
     	}
     	if(permissionList.contains("android.permission.READ_EXTERNAL_STORAGE") && permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
     		permissionList.remove(ManifestCompat.permission.READ_EXTERNAL_STORAGE);
     	}
        
    	StringBuffer sbPermissions = new StringBuffer();
    	
    	int idx = 0;
    	for (String perssion : permissionList) {
    		idx ++;
    		// Entries are built from getPermissionLabel, not from the function-text map.
    		String desc = getPermissionLabel(context,perssion);
    		// The index counts entries after the pair removal. For {READ_SMS, RECEIVE_SMS,
    		// CAMERA}, READ_SMS is dropped, so two entries remain and each uses the numbered
    		// format with idx 1 and 2. A single entry uses the format without a number.
    		if(permissionList.size() > 1)
    		{
    			sbPermissions.append(String.format("",idx,desc));
    		}
    		else
    		{
    			sbPermissions.append(String.format("",desc));
    		}
    		
    	}
    	
        return sbPermissions.toString();
    }
}
