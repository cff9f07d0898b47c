/*
 * Registers the resource classes of this module and the RecyclerView support library, then loads
 * the native library named elmero.
 */
package elmero.uiframe;

import android.content.Context;

import elmero.util.LibraryLoader;
import elmero.util.ResSDK;

public class SDKLib {
    
    public static void init(Context context){
        ResSDK.loadResource(context, R.class);
        ResSDK.loadResource(context, android.support.v7.recyclerview.R.class);
        
        LibraryLoader.loadLibrary(new String[]{"elmero"});
    }
    
}
