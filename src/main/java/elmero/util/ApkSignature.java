package elmero.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Digests of an APK file: its signing certificate and the file itself. */
public final class ApkSignature {
    private static final String TAG = "ApkSignature";

    private ApkSignature() {
    }

    /**
     * The MD5 (upper-case hex, as Utils.getHexMD5Str) of the certificate that signed the APK's
     * AndroidManifest.xml (v1 signature), or null.
     */
    public static String getMD5(String apkPath) {
        JarFile jar = null;
        try {
            jar = new JarFile(apkPath, true);
            JarEntry e = jar.getJarEntry("AndroidManifest.xml");
            if (e == null) {
                return null;
            }
            InputStream in = jar.getInputStream(e);
            try {
                byte[] buf = new byte[8192];
                while (in.read(buf) >= 0) {
                    // certificates are known once the entry is read through
                }
            } finally {
                in.close();
            }
            Certificate[] certs = e.getCertificates();
            if (certs == null || certs.length == 0) {
                return null;
            }
            return Utils.getHexMD5Str(certs[0].getEncoded());
        } catch (Exception ex) {
            AspLog.w(TAG, "getMD5 fail, apk=" + apkPath + ", reason=" + ex);
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /** The MD5 of the file in lower-case hex, or null. */
    public static String md5Hex(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception ex) {
            AspLog.w(TAG, "md5Hex fail, file=" + filePath + ", reason=" + ex);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
