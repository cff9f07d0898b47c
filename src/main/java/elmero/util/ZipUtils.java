package elmero.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reading single entries of a zip (an EPUB book). */
public final class ZipUtils {
    private ZipUtils() {
    }

    private static ZipEntry find(ZipFile zip, String name, String suffix) {
        if (name != null && name.length() > 0 && (suffix == null || suffix.length() == 0)) {
            ZipEntry e = zip.getEntry(name);
            if (e != null) {
                return e;
            }
        }
        String tail = (name == null ? "" : name) + (suffix == null ? "" : suffix);
        for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
            ZipEntry e = en.nextElement();
            if (!e.isDirectory() && e.getName().endsWith(tail) && Utils.isZipEntryLegal(e)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The bytes of the entry named name (exactly, or the first whose name ends with name + suffix),
     * or null.
     */
    public static byte[] getBytesByZipName(String zipPath, String name, String suffix) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry e = find(zip, name, suffix);
            if (e == null) {
                return null;
            }
            java.io.InputStream in = zip.getInputStream(e);
            try {
                return StreamUtil.getInputStreamBytes(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            AspLog.w("ZipUtils", "getBytesByZipName fail, zip=" + zipPath + ", reason=" + ex);
            return null;
        } finally {
            StreamUtil.closeQuietly(zip);
        }
    }

    /** The folder (ending with '/', "" at the top) of the entry getBytesByZipName finds, or null. */
    public static String getZipFileParentPath(String zipPath, String name, String suffix) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry e = find(zip, name, suffix);
            if (e == null) {
                return null;
            }
            int slash = e.getName().lastIndexOf('/');
            return slash >= 0 ? e.getName().substring(0, slash + 1) : "";
        } catch (IOException ex) {
            AspLog.w("ZipUtils", "getZipFileParentPath fail, zip=" + zipPath + ", reason=" + ex);
            return null;
        } finally {
            StreamUtil.closeQuietly(zip);
        }
    }
}
