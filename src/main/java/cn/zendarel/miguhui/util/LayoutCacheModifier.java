/*
 * Grows the XML block cache inside a Resources object through reflection. It reads two private
 * array fields and checks that they are int[] and XmlBlock[] of equal length. If they are shorter
 * than the requested limit, it swaps in larger arrays that keep the old entries. Any shape it does
 * not recognise yields size -1, which makes expansion a no-op, and expand swallows and logs every
 * exception.
 */
package cn.zendarel.miguhui.util;

import android.content.res.Resources;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class LayoutCacheModifier {

    private final String TAG = "LayoutCacheModifier";

    private static final String CACHED_XML_BLOCK_IDS = "mCachedXmlBlockIds";
    private static final String CACHED_XML_BLOCKS = "mCachedXmlBlocks";

    private Class<?> mXmlBlockClass;
    private Resources mResources;
    
    public LayoutCacheModifier(Resources resources){
        mResources = resources;
        
        try {
            // If the class cannot be loaded, the field stays null and getCacheSize reports -1, so
            // expand never touches Resources.
            mXmlBlockClass = Class.forName("android.content.res.XmlBlock");
        } catch (ClassNotFoundException e) {
        }
    }
    
    public void expand(int maxlimit) {
        try {
            expandWithE(maxlimit);
        } catch (Exception ex) {
            AspLog.e(TAG, "expand error,reason" + ex);
        }
    }
    
    private void expandWithE(int maxlimit){
        int cacheSize = getCacheSize();
        if (cacheSize < 0){
            return;
        }
        // Only growth is done: a cache already at or above maxlimit is left alone.
        if (cacheSize >= maxlimit){
            return;
        }
        
        int[] newmCachedXmlBlockIds = new int[maxlimit];
        Object[] newmCachedXmlBlocks = (Object[]) ReflectHelper.newInstance(mXmlBlockClass, maxlimit);
        int[] oldIds = (int[]) ReflectHelper.getDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCK_IDS);
        Object[] oldBlocks = (Object[]) ReflectHelper.getDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCKS);
        // The old entries fill the front slots and the rest stay 0 or null. Example: cacheSize 4
        // with maxlimit 16 copies slots 0 to 3 into arrays of 16.
        for (int i=0; i < maxlimit && i < cacheSize; i++ ){
            newmCachedXmlBlockIds[i] = oldIds[i];
            newmCachedXmlBlocks[i] = oldBlocks[i];
        }
        ReflectHelper.setDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCK_IDS, newmCachedXmlBlockIds);
        ReflectHelper.setDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCKS, newmCachedXmlBlocks);
        
        if (AspLog.isPrintLog){
            AspLog.i(TAG, "current xmlblock cachesize = " + getCacheSize());
        }
    }
    
    int getCacheSize(){
        if (mXmlBlockClass == null){
            return -1;
        }
        Object mCachedXmlBlockIds = ReflectHelper.getDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCK_IDS);
        Object mCachedXmlBlocks = ReflectHelper.getDeclaredFieldValue(mResources, "android.content.res.Resources", CACHED_XML_BLOCKS);
        if (mCachedXmlBlockIds == null || mCachedXmlBlocks == null){
            return -1;
        }
        
        Class<?> mCachedXmlBlockIdsClazz = mCachedXmlBlockIds.getClass();
        Class<?> mCachedXmlBlocksClazz = mCachedXmlBlocks.getClass();
        if (!mCachedXmlBlockIdsClazz.isArray() || !mCachedXmlBlocksClazz.isArray()){
            return -1;
        }
        Class<?> mCachedXmlBlockIdsElmileClazz = mCachedXmlBlockIdsClazz.getComponentType();
        Class<?> mCachedXmlBlocksElmileClazz = mCachedXmlBlocksClazz.getComponentType();
        
        // Both the element types and the equal lengths are checked, so the copy loop can index
        // both old arrays with the same bound.
        if (mCachedXmlBlockIdsElmileClazz.equals(int.class) &&
                mCachedXmlBlocksElmileClazz.equals(mXmlBlockClass)){
            int[] ids = (int[])mCachedXmlBlockIds;
            Object[] objs = (Object[])mCachedXmlBlocks;
            if (ids.length != objs.length){
                return -1;
            }
            return ids.length;
        }
        
        return -1;
    }
}
