/*
 * Saves one Serializable object to a file path with Java object serialization and reads it back,
 * as a local cache. saveObject replaces any existing file and creates missing parent directories.
 * readObject returns null when the file is missing or unreadable, and deletes it when its stored
 * class no longer matches.
 */
package cn.zendarel.miguhui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtil {
	public static boolean saveObject(Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// 如果文件存在，首先将其删除
		if (isExistDataCache(file)) {
			delDataCache(file);
		}
		File p = new File(file);
		try {
			// 如果文件不存在，建立父目录
			if (!p.getParentFile().exists()) {
				p.getParentFile().mkdirs();
			}
			if (!p.exists()) {
				p.createNewFile();
			}

			// 将对象序列化保存到文件中
			fos = new FileOutputStream(p);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// Each close is guarded on its own, so a stream left null by an earlier failure does
			// not keep the other from closing.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取本地缓存中的对象
	 * @param file
	 * @return Serializable
	 */
	public static Serializable readObject(String file) {
		Serializable ser = null;
		if (!isExistDataCache(file)) {
			return ser;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(new File(file));
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 类版本不兼容时删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = new File(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return ser;
	}

	/**
	 * 判断数据缓存是否存在
	 * @param cachefile
	 * @return boolean
	 */
	private static boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = new File(cachefile);
		if (data.exists()) {
			exist = true;
		}
		return exist;
	}

	/**
	 * 根据路径删除缓存文件
	 * @param key
	 */
	public static void delDataCache(String key) {
		File cacheFile = new File(key);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}
}
