package com.zendarel.voiceads;

/**
 * Html广告接口
 *
 */
public abstract class MIGUHtmlAdDataRef implements HtmlAdDataBase {

    /**
     * 获取html跳转地址
     *
     * @return 跳转地址
     */
    public abstract String getLandingUrl();

    /**
     * 获取广告提示文字
     *
     * @return 广告提示
     */
    public abstract String getMa();

    /**
     * 获取广告位id
     *
     * @return 广告位id
     */
    public abstract String getAdUnitId();

}
