/*
 * Enumerates the device's storage volumes and reports each one's mount path, backing block device,
 * size and a type code. getStorageItems takes volume settings from StorageManager through
 * reflection, then from the system storage_list XML via readStorageList, and, if both give
 * nothing, builds candidates from environment variables in getFallbackStorageItems. Every
 * candidate is measured with StatFs and mapped to a /dev/ device by resolveDevicePath, which walks
 * the entries readMountEntries parses from /proc/mounts. An emulated volume is compared against a
 * reference volume (the data directory item, or the first kept candidate) to decide whether it
 * shares that device. findMountPath uses the same mount table to find a prefix under which a
 * missing path exists.
 */
package elmero.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class StorageEnumer {
    /**
     * Type codes stored in StorageItem.type; DATA is given only to an item whose path is the data
     * directory, and an emulated volume gets EMULATED only when it is judged to share the
     * reference volume's device, otherwise INTERNAL_SDCARD.
     */
    public static final int STORAGE_TYPE_DATA = 0; //data分区
    public static final int STORAGE_TYPE_EMULATED = 1; //模拟存储
    public static final int STORAGE_TYPE_INTERNAL_SDCARD = 2;//内置扩展卡
    public static final int STORAGE_TYPE_EXTERNAL_SDCARD = 3;//外置扩展卡
    public static final int STORAGE_TYPE_USB_DISK = 4;//usb

    /**
     * One usable line of /proc/mounts: the first field (the source) and the second (the mount
     * point); readMountEntries builds these and resolveDevicePath walks them.
     */
    static final class MountEntry {
        String mountPoint;
        String devicePath;
        
        /**
         * A source that does not start with "/" (a pseudo file system name such as tmpfs) counts
         * as virtual, while a null device path counts as not virtual; readMountEntries drops
         * virtual entries, so its list never holds them.
         */
        final boolean isVirtual() {
            return devicePath != null && (!devicePath.startsWith("/"));
        }
    }
    
    /**
     * Result record for one volume; totalSize and availSize are bytes computed from StatFs block
     * size times block counts, and devicePath is the path resolveDevicePath found, or null.
     */
    public static class StorageItem {
        int type;
        private long totalSize;
        long availSize;
        String mountedPath;
        String devicePath;
        /**
         * File system block size in bytes, kept only so the emulated-volume check can turn a
         * difference in used bytes into a number of blocks.
         */
        private long blockSize;

        /**
         * Multi-line debug text; total and available sizes go through formatSize, while the used
         * amount is printed as raw bytes.
         */
        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append(mountedPath);
            buff.append("\ndevice=").append(devicePath);
            buff.append("\ntotal=").append(formatSize(totalSize));
            buff.append(",aval=").append(formatSize(availSize));
            buff.append(",used=").append(totalSize-availSize);
            buff.append(",type=" + type);
            return buff.toString();
        }

        public int getType() {
            return type;
        }
        
        public boolean isEmulated(){
            return type == STORAGE_TYPE_EMULATED;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getAvailSize() {
            return availSize;
        }

        public String getMountedPath() {
            return mountedPath;
        }

        public String getDevicePath() {
            return devicePath;
        }
    }
    
    /**
     * Settings of one volume, filled either from a StorageVolume object through reflection or from
     * a storage element of the storage_list XML; getStorageItems reads only path, emulated and
     * removable from it.
     */
    static final class StorageConfig {
        public String path;
        public String description;
        public boolean primary;
        public boolean removable;
        public boolean emulated;
        public boolean allowMassStorage;
        public int mtpReserveSpace;

        private StorageConfig(){
            
        }
        
        @Override
        public final String toString() {
            StringBuilder buffer = new StringBuilder();

            buffer.append("path=").append(this.path);
            buffer.append(",descript=").append(this.description);
            buffer.append(",primary=").append(this.primary);
            buffer.append(",removable=").append(this.removable);
            buffer.append(",emulated=").append(this.emulated);
            buffer.append(",mass=").append(this.allowMassStorage);
            buffer.append(",mtp=").append(this.mtpReserveSpace);
            return buffer.toString();
        }
    }
    
    /**
     * Formats a byte count as megabytes up to 1024 whole MiB and as gigabytes above that, with two
     * decimals. Example: 536870912 bytes is 512 MiB and prints 512.00M; 1610612736 bytes is 1536
     * MiB, over 1024, so it prints 1536 / 1024 = 1.50G.
     */
    static String formatSize(long bytes) {
        if (bytes / 1048576L <= 1024L)
            return String.format("%.2fM", new Object[] { Float.valueOf(1.0F * (float)bytes / 1048576.0F) });
        // In the gigabyte branch the byte count is first cut to whole MiB by integer division, so
        // any remainder below 1 MiB is dropped before dividing by 1024.
        return String.format("%.2fG", new Object[] { Float.valueOf(1.0F * (float)(bytes / 1048576L) / 1024.0F) });
    }
    /**
     * Returns the measured volumes: the data directory item first when StatFs on it succeeds, then
     * the configured volumes that pass the device and free-space filter. The source is the first
     * of StorageManager and readStorageList that yields a non-empty list; if neither does, the
     * whole array comes from getFallbackStorageItems. A RuntimeException thrown by readStorageList
     * on a malformed XML passes through to the caller.
     */
    public static StorageItem[] getStorageItems(Context context) {
        StorageItem[] baseStorageList = null;
        // The service name is read from Context.STORAGE_SERVICE by reflection; if it is missing or
        // not a String, the StorageManager step is skipped and storages stays null.
        Object fieldValue = ReflectHelper.getStaticFieldValue(Context.class, "STORAGE_SERVICE");
        List<StorageConfig> storages = null;
        if((fieldValue != null) && (fieldValue instanceof String)){
            // 从StorageManager中取出storage列表
            StorageManager targetObject = (StorageManager)context.getSystemService((String)fieldValue);
            // getVolumeList is called by name through reflection; a null result leaves storages
            // null and a non-array result sets it to null, and both lead to readStorageList below.
            Object volumelist = ReflectHelper.callMethod(targetObject, "getVolumeList", null, null);//获取storage列表
            if(volumelist != null){
                if(volumelist.getClass().isArray()){
                    Object[] storageObjects = (Object[])volumelist;
                    storages = new ArrayList<StorageConfig>();
                    Object value = null;
                    // Each volume must report isPrimary, isRemovable and isEmulated as Boolean and
                    // getPath as String; the first volume that fails any of these ends the loop,
                    // keeping only the volumes added before it.
                    for(Object volume:storageObjects){
                        value = ReflectHelper.callMethod(volume, "isPrimary", null, null);
                        if((value == null) || !(value instanceof Boolean)){
                            break;
                        }
                        boolean primary = ((Boolean)value).booleanValue();   //是否内置sd
                        value = ReflectHelper.callMethod(volume, "isRemovable", null, null);
                        if((value == null) || !(value instanceof Boolean)){
                            break;
                        }
                        boolean removable = ((Boolean)value).booleanValue(); //是否可移除
                        value = ReflectHelper.callMethod(volume, "isEmulated", null, null);
                        if((value == null) || !(value instanceof Boolean)){
                            break;
                        }
                        boolean emulated = ((Boolean)value).booleanValue(); //是否模拟存储
                        value = ReflectHelper.callMethod(volume, "getPath", null, null);
                        if((value == null) || !(value instanceof String)){
                            break;
                        }
                        String pathValue = (String)value;
                        value = ReflectHelper.callMethod(volume, "getDescriptionId", null, null);
                        
                        StorageConfig item = new StorageConfig();
                        item.path = pathValue;
                        item.emulated = emulated;
                        item.primary = primary;
                        item.removable = removable;
                        
                        // Description, mass-storage flag and MTP reserve are optional: a missing
                        // or wrongly typed result leaves the field at its default (null, false or
                        // 0).
                        value = ReflectHelper.callMethod(volume, "getDescription", new Class[]{Context.class}, new Object[]{context});
                        if((value != null) && (value instanceof String)){
                            item.description = (String)value;
                        }
                        value = ReflectHelper.callMethod(volume, "allowMassStorage", null, null);
                        if((value != null) && (value instanceof Boolean)){
                            item.allowMassStorage = (Boolean)value;
                        }
                        value = ReflectHelper.callMethod(volume, "getMaxFileSize", null, null);
                        value = ReflectHelper.callMethod(volume, "getMtpReserveSpace", null, null);
                        if((value != null) && (value instanceof Integer)){
                            item.mtpReserveSpace = (Integer)value;
                        }
                        storages.add(item);
                    }
                }else{
                    storages = null;
                }
            }
        }
        // An empty volume list is treated the same as none, so readStorageList is tried next; it
        // returns null rather than an empty list when it finds nothing.
        if((storages == null) || (storages.size() == 0)){
            storages = readStorageList(context);
        }
        if((storages == null) || (storages.size() == 0)){
            baseStorageList = getFallbackStorageItems();
        }else{
            List<StorageItem> list = new ArrayList<StorageItem>();
            // The mount table is read once here and shared by every resolveDevicePath call in this
            // branch.
            List<MountEntry> mountEntryList = readMountEntries();
            //内置存储
            File dataFile = Environment.getDataDirectory();
            // The data directory item is built before the loop because its device path and sizes
            // are the reference for deciding whether an emulated volume lives on the same device.
            String dataDirPath = dataFile != null ? dataFile.getAbsolutePath() : "/data";
            StorageItem internalStorageItem = new StorageItem();
            internalStorageItem.mountedPath = dataDirPath;
            internalStorageItem.devicePath = resolveDevicePath(internalStorageItem.mountedPath, mountEntryList);
            internalStorageItem.type = StorageEnumer.STORAGE_TYPE_DATA;
            
            try {
                StatFs statfs = new StatFs(internalStorageItem.mountedPath);
                // getBlockSizeLong and the other Long getters are looked up by name; when a call
                // gives no Long, the int getter is used instead and its value is widened to long
                // before the multiplications below.
                Object blockSizeRet = ReflectHelper.callMethod(statfs, "getBlockSizeLong", null, null);
                long blockSize = 0;
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    blockSize = statfs.getBlockSize();
                }else{
                    blockSize = (Long)blockSizeRet;
                }
                internalStorageItem.blockSize = blockSize;
                
                long blockCount = 0;
                blockSizeRet = ReflectHelper.callMethod(statfs, "getBlockCountLong", null, null);
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    blockCount = statfs.getBlockCount();
                }else{
                    blockCount = (Long)blockSizeRet;
                }
                
                long availBlock = 0;
                blockSizeRet = ReflectHelper.callMethod(statfs, "getAvailableBlocksLong", null, null);
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    availBlock = statfs.getAvailableBlocks();
                }else{
                    availBlock = (Long)blockSizeRet;
                }
                
                // Both products are computed in long. Example: blockSize 4096 and blockCount
                // 1000000 give totalSize 4096000000 bytes, which formatSize shows as 3906 MiB /
                // 1024 = 3.81G.
                long availSize = availBlock * blockSize;
                
                internalStorageItem.totalSize = blockSize * blockCount;
                internalStorageItem.availSize = availSize;
                // The data item is added whenever StatFs succeeds, without the device-path and
                // free-space check applied to the other volumes; if StatFs fails it is left out of
                // the result, but its device path is still used as the reference below.
                list.add(internalStorageItem);
            } catch (Exception e) {
                AspLog.e("StorageEnumer", "getStorageItems error, reason=" + e);
            }
            
            //其他存储卷
            Iterator<StorageConfig> iterator = storages.iterator();
            // Each configured volume is measured and classified on its own; an exception on one
            // volume is logged and only that volume is skipped.
            while(iterator.hasNext()){
                StorageConfig item = iterator.next();
                StorageItem storageItem = new StorageItem();
                storageItem.mountedPath = item.path;
                storageItem.devicePath = resolveDevicePath(storageItem.mountedPath, mountEntryList);
                
                try {
                    StatFs statfs = new StatFs(storageItem.mountedPath);
                    Object blockSizeRet = ReflectHelper.callMethod(statfs, "getBlockSizeLong", null, null);
                    long blockSize = 0;
                    if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                        blockSize = statfs.getBlockSize();
                    }else{
                        blockSize = (Long)blockSizeRet;
                    }
                    storageItem.blockSize = blockSize;
                    
                    long blockCount = 0;
                    blockSizeRet = ReflectHelper.callMethod(statfs, "getBlockCountLong", null, null);
                    if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                        blockCount = statfs.getBlockCount();
                    }else{
                        blockCount = (Long)blockSizeRet;
                    }
                    
                    long availBlock = 0;
                    blockSizeRet = ReflectHelper.callMethod(statfs, "getAvailableBlocksLong", null, null);
                    if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                        availBlock = statfs.getAvailableBlocks();
                    }else{
                        availBlock = (Long)blockSizeRet;
                    }
                    
                    long availSize = availBlock * blockSize;
                    
                    storageItem.totalSize = blockSize * blockCount;
                    storageItem.availSize = availSize;
                    
                    // The type is chosen by the configuration flags in this order: emulated first,
                    // then removable, and anything else also counts as an external card.
                    if(item.emulated){
                        boolean sameDev = false;
                        // An emulated volume is judged to share the data directory's device when
                        // its resolved device path matches, or when total and available sizes are
                        // both identical, or, failing those, when block sizes are equal and the
                        // used space differs by only a few blocks.
                        if(storageItem.devicePath != null && storageItem.devicePath.equals(internalStorageItem.devicePath)) {
                            sameDev = true;
                        } else if(storageItem.totalSize == internalStorageItem.totalSize && storageItem.availSize == internalStorageItem.availSize) {
                            sameDev = true;
                        } else if(internalStorageItem.blockSize > 0 && storageItem.blockSize == internalStorageItem.blockSize) {
                            // Example: with 4096-byte blocks, data using 40960000 bytes and the
                            // volume using 40980480 bytes give diff 20480 and blockDiff 5, so the
                            // volume becomes EMULATED; a difference of 40 blocks would make it
                            // INTERNAL_SDCARD.
                            long diff = Math.abs((internalStorageItem.totalSize - internalStorageItem.availSize) - (storageItem.totalSize - storageItem.availSize));
                            long blockDiff = diff / internalStorageItem.blockSize;
                            // 已用块数相差不超过8块，视为同一设备
                            if(blockDiff > 8) {
                                sameDev = false;
                            } else {
                                sameDev = true;
                            }
                        } else {
                            sameDev = false;
                        }
                        
                        if(sameDev){
                            storageItem.type = StorageEnumer.STORAGE_TYPE_EMULATED;
                        } else {
                            storageItem.type = StorageEnumer.STORAGE_TYPE_INTERNAL_SDCARD;
                        }
                    }else if(item.removable){
                        // This is a case-sensitive substring test on the configured path, so only
                        // paths containing exactly "Usb" are tagged as USB disks.
                        if (item.path.contains("Usb")) {
                            storageItem.type = StorageEnumer.STORAGE_TYPE_USB_DISK;
                        } else {
                            storageItem.type = StorageEnumer.STORAGE_TYPE_EXTERNAL_SDCARD;
                        }
                    } else {
                        storageItem.type = StorageEnumer.STORAGE_TYPE_EXTERNAL_SDCARD;
                    }
                    // A volume whose path cannot be traced to a device, or that reports availSize
                    // 0, does not appear in the result.
                    if (!TextUtils.isEmpty(storageItem.devicePath) && storageItem.availSize > 0) {
                        list.add(storageItem);
                    }
                } catch (Exception e){
                    AspLog.e("StorageEnumer", "getStorageItems error, reason=" + e);
                }
            }
            baseStorageList = new StorageItem[list.size()];
            list.toArray(baseStorageList);
        }
        return baseStorageList;
    }
    
    /**
     * Builds the result from environment variables: candidates are the data directory, the primary
     * external storage and every colon-separated secondary path, measured and classified in that
     * order.
     */
    private static StorageItem[] getFallbackStorageItems(){
        StorageItem[] baseStorageList = null;
        //从环境变量中获取外置存储路径
        List<MountEntry> mountEntryList = readMountEntries();
        
        // EXTERNAL_STORAGE names the primary storage; EMULATED_STORAGE_TARGET, when set, is the
        // prefix under which a candidate counts as emulated.
        String primarySdcard = System.getenv("EXTERNAL_STORAGE");
        String emulatedSdcard = System.getenv("EMULATED_STORAGE_TARGET");
        File dataFile = Environment.getDataDirectory();
        String dataDirPath = "/data";
        ArrayList<File> pathList = new ArrayList<File>();
        if(dataFile != null){
            pathList.add(dataFile);
            dataDirPath = dataFile.getAbsolutePath();
        }
        // Without EXTERNAL_STORAGE, the canonical path of Environment.getExternalStorageDirectory
        // is used instead; a failure there is logged and no primary candidate is added.
        if(TextUtils.isEmpty(primarySdcard)){
            try {
                File extSdDir = Environment.getExternalStorageDirectory();
                if(extSdDir != null){
                    primarySdcard = extSdDir.getCanonicalPath();
                }
            } catch (Exception e) {
                AspLog.e("StorageEnumer", "getStorageItems Environment.getExternalStorageDirectory() fail,reason=" + e);
            }
        }
        if(!TextUtils.isEmpty(primarySdcard)){
            pathList.add(new File(primarySdcard));
        }
        String secondarySdcard = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(secondarySdcard)) {
            // fall back to the legacy variable name
            secondarySdcard = System.getenv("EXTERNAL_STORAGE2");
        }
        if(!TextUtils.isEmpty(secondarySdcard)){
            // A value such as "/storage/sdcard1:/storage/usbotg" yields one candidate for each
            // segment.
            String[] path = secondarySdcard.split(":");
            for(String value:path){
                pathList.add(new File(value));
            }
        }
        
        List<StorageItem> storageList = new ArrayList<StorageItem>();
        // The first candidate that passes the final filter becomes the reference for later
        // emulated candidates; when the data directory passes, it is that reference because it is
        // listed first.
        StorageItem rawStorageItem = null;
        File file = null;
        for(int i=0; i<pathList.size(); i++){
            StorageItem storageItem = new StorageItem();
            try {
                file = pathList.get(i);
                // The canonical form resolves symbolic links, so every comparison below works on
                // resolved paths.
                storageItem.mountedPath = file.getCanonicalPath();
                
                storageItem.devicePath = resolveDevicePath(storageItem.mountedPath, mountEntryList);
                
                StatFs statFs = new StatFs(storageItem.mountedPath);
                Object blockSizeRet = ReflectHelper.callMethod(statFs, "getBlockSizeLong", null, null);
                long blockSize = 0;
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    blockSize = statFs.getBlockSize();
                }else{
                    blockSize = (Long)blockSizeRet;
                }
                storageItem.blockSize = blockSize;
                
                long blockCount = 0;
                blockSizeRet = ReflectHelper.callMethod(statFs, "getBlockCountLong", null, null);
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    blockCount = statFs.getBlockCount();
                }else{
                    blockCount = (Long)blockSizeRet;
                }

                long availBlock = 0;
                blockSizeRet = ReflectHelper.callMethod(statFs, "getAvailableBlocksLong", null, null);
                if((null == blockSizeRet) || !(blockSizeRet instanceof Long)){
                    availBlock = statFs.getAvailableBlocks();
                }else{
                    availBlock = (Long)blockSizeRet;
                }
                long availSpace = availBlock * blockSize;
                
                storageItem.totalSize = blockSize * blockCount;
                storageItem.availSize = availSpace;
                
                // Classification order: under the emulated prefix first, then equal to the data
                // directory, then equal to the primary path, then present in the secondary
                // variable; anything else counts as an external card.
                if (!TextUtils.isEmpty(emulatedSdcard) && storageItem.mountedPath.startsWith(emulatedSdcard)) {
                    boolean sameDev = false;
                    // If no earlier candidate has been kept, sameDev stays false and this
                    // candidate is typed INTERNAL_SDCARD; otherwise the same three tests used in
                    // getStorageItems run against the first kept candidate.
                    if(rawStorageItem != null) {
                        if(storageItem.devicePath != null && storageItem.devicePath.equals(rawStorageItem.devicePath)) {
                            sameDev = true;
                        } else if(storageItem.totalSize == rawStorageItem.totalSize && storageItem.availSize == rawStorageItem.availSize) {
                            sameDev = true;
                        } else if(rawStorageItem.blockSize > 0 && storageItem.blockSize == rawStorageItem.blockSize) {
                            long diff = Math.abs((rawStorageItem.totalSize - rawStorageItem.availSize) - (storageItem.totalSize - storageItem.availSize));
                            long blockDiff = diff / rawStorageItem.blockSize;
                            // 已用块数相差不超过8块，视为同一设备
                            if(blockDiff > 8) {
                                sameDev = false;
                            } else {
                                sameDev = true;
                            }
                        } else {
                            sameDev = false;
                        }
                    }
                    
                    
                    if(sameDev){
                        storageItem.type = StorageEnumer.STORAGE_TYPE_EMULATED;
                    } else {
                        storageItem.type = StorageEnumer.STORAGE_TYPE_INTERNAL_SDCARD;
                    }
                } else if (storageItem.mountedPath.equals(dataDirPath)) {
                    storageItem.type = StorageEnumer.STORAGE_TYPE_DATA;
                } else if (storageItem.mountedPath.equals(primarySdcard)) {
                    storageItem.type = StorageEnumer.STORAGE_TYPE_EXTERNAL_SDCARD;
                } else if (secondarySdcard != null && secondarySdcard.contains(storageItem.mountedPath)) {
                    // The secondary test is a substring match on the whole colon-joined variable,
                    // so any mounted path that appears as text anywhere in it matches; among
                    // those, a path containing "Usb" becomes USB_DISK.
                    if(storageItem.mountedPath.contains("Usb")) {
                        storageItem.type = StorageEnumer.STORAGE_TYPE_USB_DISK;
                    } else {
                        storageItem.type = StorageEnumer.STORAGE_TYPE_EXTERNAL_SDCARD;
                    }
                } else {
                    storageItem.type = StorageEnumer.STORAGE_TYPE_EXTERNAL_SDCARD;
                }
            } catch (Exception e) {
                // An exception for one candidate, for example StatFs on a path that does not
                // exist, skips only that candidate so the rest are still measured.
                AspLog.e("", "StatFs file=" + storageItem.mountedPath + ",e=" + e);
                continue;
            }
            // This is the same filter as in getStorageItems, but here it also applies to the data
            // directory: a kept candidate needs a resolved device path and free space above 0.
            if (!TextUtils.isEmpty(storageItem.devicePath) && storageItem.availSize > 0) {
                // Only the first kept candidate is remembered; later ones leave rawStorageItem
                // unchanged.
                rawStorageItem = (rawStorageItem == null) ? storageItem : rawStorageItem;
                storageList.add(storageItem);
            }
        }

        baseStorageList = new StorageItem[storageList.size()];
        storageList.toArray(baseStorageList);
        return baseStorageList;
    }
    
    /**
     * Follows mount entries from a mount point back to a /dev/ device. An entry whose source is a
     * /dev/ path returns that source; a source that is another path is resolved recursively as a
     * mount point and returned unchanged if it resolves, otherwise the search restarts from the
     * source's parent directory. Example: with entries mapping /dev/block/dm-0 to /data and
     * /data/media to /mnt/runtime/default/emulated, the latter yields "/data/media", which has no
     * entry, so the search moves to "/data" and returns "/dev/block/dm-0".
     */
    private static String resolveDevicePath(String mountPoint, final List<MountEntry> mountEntryList){
        // A null list or null mount point gives null; the outer loop repeats only after the mount
        // point has been replaced by a parent directory.
        while(mountEntryList != null && mountPoint != null){
            Iterator<MountEntry> iterator = mountEntryList.iterator();
            while(true){
                if(!iterator.hasNext()){
                    // 没有可继续追溯的挂载项，只接受块设备路径
                    return mountPoint.startsWith("/dev/") ? mountPoint : null;
                }
                MountEntry entry = iterator.next();
                if(mountPoint.equals(entry.mountPoint)){
                    // For a list from readMountEntries every entry is non-virtual, so the first
                    // entry whose mount point matches decides the result: each branch here returns
                    // or restarts the search.
                    if(entry.devicePath != null && entry.devicePath.startsWith("/dev/")){
                        return entry.devicePath;
                    }
                    if(!entry.isVirtual()){
                        final String orgDevicePath = entry.devicePath;
                        // When the source path itself resolves, the source path is returned, not
                        // the device found for it. Example: a source "/mnt/x" that is itself
                        // mounted from "/dev/block/sda1" makes "/mnt/x" the result.
                        if(!TextUtils.isEmpty(resolveDevicePath(entry.devicePath, mountEntryList))){
                            return orgDevicePath;
                        }
                        // The parent is cut at the last slash; a source whose only slash is at
                        // index 0, such as "/foo", has no parent to try and is returned unchanged.
                        int index = orgDevicePath.lastIndexOf('/');
                        if(index > 0){
                            // 继续从上级目录查找
                            mountPoint = orgDevicePath.substring(0, index);
                            break;
                        }else{
                            return orgDevicePath;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the mount point under which a missing path exists, or "" when the path exists as
     * given or under no mount point. Example: for a missing "/Download/a.txt" and a mount at
     * "/storage/sdcard1", it checks "/storage/sdcard1/Download/a.txt" and returns
     * "/storage/sdcard1" if that file exists. Mount points are tried in /proc/mounts order, the
     * first hit wins, and mounts with a virtual source are never tried.
     */
    public static String findMountPath(String filePath){
        File file = new File(filePath);
        String mountPath = "";
        if (!file.exists()) {
            List<MountEntry> mountEntryList = readMountEntries();
            Iterator<MountEntry> iterator = mountEntryList.iterator();
            while (iterator.hasNext()) {
                MountEntry entry = iterator.next();
                file = new File(entry.mountPoint + filePath);
                if (file.exists()) {
                    mountPath = entry.mountPoint;
                    break;
                }
            }
        }
        return mountPath;
    }

    /**
     * Parses /proc/mounts into entries whose source starts with "/"; the returned list is never
     * null and is empty when the file cannot be opened.
     */
    private static List<MountEntry> readMountEntries(){
        final File mountFile = new File("/proc/mounts");

        List<MountEntry> mountEntryList = new ArrayList<MountEntry>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mountFile));
            String line = null;
            // Reading stops at end of file, where readLine gives null, or at the first empty line.
            while(!TextUtils.isEmpty(line = reader.readLine())){
                // Fields are split on single spaces; a line needs at least three fields, and the
                // first two are taken as source and mount point.
                String entries[] = line.split(" ");
                if((entries.length > 2) && entries[0] != null && entries[1] != null){
                    MountEntry mountEntry = new MountEntry();
                    mountEntry.devicePath = entries[0].trim();
                    mountEntry.mountPoint = entries[1].trim();
                    // Sources without a leading slash are not stored, so findMountPath and
                    // resolveDevicePath never see them.
                    if(!mountEntry.isVirtual()){
                        mountEntryList.add(mountEntry);
                    }
                }
            }
        } catch (Exception e) {
            // 读取失败时返回已解析的部分
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mountEntryList;
    }

    //从系统storage_list配置文件中读取存储列表
    public static List<StorageConfig> readStorageList(Context context) {

        // Reads the framework's storage_list XML, locating the resource and its attribute indices
        // by reflecting on the com.android.internal.R classes. Each storage element with a
        // non-empty mount point becomes a StorageConfig. Returns null when the resource id or the
        // Storage styleable cannot be found or when no element qualifies; XML or I/O errors during
        // parsing are rethrown as RuntimeException.
        Resources resources = context.getResources();

        List<StorageConfig> storageConfigs = null;
        Object value = ReflectHelper.getStaticFieldValue("com.android.internal.R$xml", "storage_list");
        if((null != value) && value instanceof Integer){
            int id = (Integer)value;
            XmlResourceParser parser = resources.getXml(id);
            AttributeSet attributeSet = Xml.asAttributeSet(parser);
            int[] styles = null;
            value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage");
            if((null != value) && value instanceof int[]){
                styles = (int[])value;
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_mountPoint");
                // Each attribute index that cannot be read as an Integer stays 0, so that
                // attribute is then read from index 0 of the styleable.
                int mountPoint = 0;
                if(value instanceof Integer){
                    mountPoint = (Integer)value;
                }
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_storageDescription");
                int storageDescription = 0;
                if(value instanceof Integer){
                    storageDescription = (Integer)value;
                }
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_primary");
                int primary = 0;
                if(value instanceof Integer){
                    primary = (Integer)value;
                }
                
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_removable");
                int removable = 0;
                if(value instanceof Integer){
                    removable = (Integer)value;
                }
                
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_emulated");
                int emulated = 0;
                if(value instanceof Integer){
                    emulated = (Integer)value;
                }
                
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_mtpReserve");
                int mtpReserve = 0;
                if(value instanceof Integer){
                    mtpReserve = (Integer)value;
                }
                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_allowMassStorage");
                int allowMassStorage = 0;
                if(value instanceof Integer){
                    allowMassStorage = (Integer)value;
                }

                value = ReflectHelper.getStaticFieldValue("com.android.internal.R$styleable", "Storage_maxFileSize");
                int maxFileSize = 0;
                if(value instanceof Integer){
                    maxFileSize = (Integer)value;
                }

                storageConfigs = new ArrayList<StorageConfig>();
                
                try{
                    // beginDocument is given the expected root name StorageList; the loop then
                    // advances with nextElement and ends once getName returns null.
                    AspLog.XmlReader.beginDocument(parser, "StorageList");
                    while (true) {
                        AspLog.XmlReader.nextElement(parser);
                        String tagName = parser.getName();
                        if (tagName == null) {
                            break;
                        }
                        // Elements other than storage are skipped without reading their
                        // attributes.
                        if (!"storage".equals(tagName)) {
                            continue;
                        }
                        // 填充StorageConfig对象属性
                        TypedArray sa = resources.obtainAttributes(attributeSet, styles);
                        // Attributes come from the current storage element because attributeSet
                        // wraps the same parser that nextElement advances.
                        String path = sa.getString(mountPoint);
                        sa.getResourceId(storageDescription, -1);
                        
                        CharSequence description = sa.getText(storageDescription);
                        boolean isPrimary = sa.getBoolean(primary, false);
                        boolean isRemovable = sa.getBoolean(removable, false);
                        boolean isEmulated = sa.getBoolean(emulated, false);
                        int mtpReserveSpace = sa.getInt(mtpReserve, 0);
                        boolean massStorageAllowed = sa.getBoolean(allowMassStorage, false);
                        sa.getInt(maxFileSize, 0);
                        
                        if (!TextUtils.isEmpty(path)) {
                            StorageConfig storageConfig = new StorageConfig();
                            // For an emulated entry, the XML mount point is replaced by
                            // EXTERNAL_STORAGE when that variable lies under
                            // EMULATED_STORAGE_TARGET, so getStorageItems later measures the
                            // environment's emulated path instead.
                            if(isEmulated){
                                String defaultEmulateSysPath = System.getenv("EXTERNAL_STORAGE");
                                String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
                                if ((defaultEmulateSysPath != null) && (emulatedTarget != null) && defaultEmulateSysPath.startsWith(emulatedTarget)) {
                                    path = defaultEmulateSysPath;
                                }
                            }
                            storageConfig.path = path;
                            // A missing description is stored as an empty string, not null.
                            storageConfig.description = description != null ? description.toString() : "";
                            storageConfig.emulated = isEmulated;
                            storageConfig.primary = isPrimary;
                            storageConfig.removable = isRemovable;
                            storageConfig.allowMassStorage = massStorageAllowed;
                            storageConfig.mtpReserveSpace = mtpReserveSpace;
                            
                            storageConfigs.add(storageConfig);
                        }
                        // The TypedArray is recycled for every storage element, including those
                        // skipped for an empty path.
                        sa.recycle();
                    }
                } catch (XmlPullParserException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if(parser != null){
                        parser.close();
                    }
                }
            }
            
            if(AspLog.isPrintLog){
                if((storageConfigs != null) && (storageConfigs.size() > 0)){
                    Iterator<StorageConfig> iterator = storageConfigs.iterator();
                    StorageConfig item = null;
                    while(iterator.hasNext()){
                        item = iterator.next();
                        AspLog.i("StorageEnumer", "readStorageList storage " + item);
                    }
                }
            }
            // An empty list is turned into null, matching the null returned when the resources
            // cannot be found.
            if((storageConfigs == null) || (storageConfigs.size() == 0)){
                storageConfigs = null;
            }
        }
        return storageConfigs;
    }
}
