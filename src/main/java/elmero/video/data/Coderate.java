/*
 * Describes one bitrate choice by the string fields rateType, rateCode, _default and orderurl. The
 * constants are string codes: SD to ORIGINAL are "1" to "4", SMOOTH is "0", and TK, SC and FK are
 * "86" to "88"; default_true and default_false reuse "1" and "0".
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class Coderate implements IProguard.ProtectMembers{
    public static final String SD = "1";// 标清
    public static final String HD = "2";
    public static final String UHD = "3";
    public static final String ORIGINAL = "4";// 原画
    
    public static final String SMOOTH = "0";// 流畅
    public static final String TK = "86";
    public static final String SC = "87";
    public static final String FK = "88";
    
    public static final String default_true = "1"; 
    public static final String default_false = "0"; 
    
    public String rateType;
    public String rateCode;
    public String _default;
    public String orderurl;
}
