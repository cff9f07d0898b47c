/*
 * Decides whether the process on the other side of the current Binder call is allowed. It takes
 * the first non-empty package name registered for the calling UID, hashes that package's first
 * signing certificate with MD5, and compares the hex string with a fixed allow-list. isCallerValid
 * must run inside a Binder transaction; outside one, getCallingUid reports this process's own UID.
 */
package elmero.uiframe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;

import elmero.util.AspLog;
import elmero.util.Utils;

public class PackageSignatureChecker{
    protected Context mContext;
    
    public PackageSignatureChecker(Context context){
        mContext = context;
    }
    
    public boolean isCallerValid(){
        int n = Binder.getCallingUid();
        // Several packages can share one UID, and only the first non-null, non-empty name is
        // checked, so the result follows the order PackageManager returns.
        String[] sharedPkgs = mContext.getPackageManager().getPackagesForUid(n);
        String callPkg = null;
        if(sharedPkgs != null && sharedPkgs.length > 0){
            for(String pkg : sharedPkgs){
                if(pkg != null && pkg.length() > 0){
                    callPkg = pkg;
                    break;
                }
            }
        }
        AspLog.d(PackageSignatureChecker.class.getSimpleName(), "packageName=" + getLogString(callPkg));
        if(callPkg != null){
            try {
                // The comparison below is exact and case-sensitive, so the hex from
                // Utils.getHexMD5Str must use the same letter case as the allow-list entries.
                String signer = getSignatureMd5Hex(callPkg, mContext);
                AspLog.d(PackageSignatureChecker.class.getSimpleName(), "md5=" + getLogString(signer));
                for(String validSigner: signatureMd5Hashes){
                    if(validSigner.equals(signer)){
                        return  true;
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Hashes only the first certificate in packageInfo.signatures. Returns an empty string, with
     * the error swallowed, when the package is unknown, has no signatures or hashing throws.
     */
    public static String getSignatureMd5Hex(String packageName, Context context) {  
        try {  
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(  
                    packageName, PackageManager.GET_SIGNATURES);  
            Signature[] signs = packageInfo.signatures;  
            if (signs != null && signs.length > 0) {
                return Utils.getHexMD5Str(signs[0].toByteArray());
            }  
        } catch (Exception e) {  
        }  
        return "";  
    } 
    
    /**
     * Allow-list of uppercase hex MD5 digests of signing certificates. A new accepted signer is
     * added here in the same format.
     */
    private String[] signatureMd5Hashes = {
            "A386EFDCB483DF70E233CB5D02015C53",
            "D6C72A22F2C3851A3A7C926C6A5D248C",
            "BBDF3A2793DABB09FC6C3CB8A9CE7F95",
    };
    
    
    /**
     * 使用此便捷方法调用到
     */
    public static boolean isCallValid(Context ctx){
        // Builds a throwaway checker per call, so it must also be called from inside the Binder
        // transaction being checked.
        return new PackageSignatureChecker(ctx).isCallerValid();
    }
    
    public static String getLogString(Object obj){
        return obj == null ? "null" : obj.toString(); 
    }
}
