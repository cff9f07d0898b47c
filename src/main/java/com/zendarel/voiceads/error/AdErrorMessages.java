package com.zendarel.voiceads.error;

/**
 * Descriptions of the error types MIGUAdError maps its codes to (index 0..12).
 */
public class AdErrorMessages {
    private static final String[] DESCRIPTIONS = {
            "成功",                 // 0: 70200
            "网络异常",             // 1: 71003
            "广告数据解析失败",     // 2: 70500
            "广告请求参数错误",     // 3: 71002
            "无广告返回",           // 4: 70204
            "广告请求无效",         // 5: 70400, 71007
            "广告请求超时",         // 6: 71004
            "未知错误",             // 7: others
            "广告请求被拒绝",       // 8: 70403
            "应用ID无效",           // 9: 71005, 71006
            "广告位无效",           // 10: 71008
            "广告展示失败",         // 11: 71009
            "广告已过期",           // 12: 71010
    };

    public static String getDescription(int errorType) {
        if (errorType < 0 || errorType >= DESCRIPTIONS.length) {
            return DESCRIPTIONS[7];
        }
        return DESCRIPTIONS[errorType];
    }
}
