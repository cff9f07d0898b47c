/*
 * Returns the Package that the given class belongs to, as reported by Class.getPackage.
 */
package com.weldazo.sdk.qplus.utils;

/**
 * 获取包信息的工具类 </br>
 * 
 *         getPackageName(Class cs)：得到包名
 */
public class PackageUtil {

    public static Package getPackageName(Class cs) {

        return cs.getPackage();
    }

    
}
