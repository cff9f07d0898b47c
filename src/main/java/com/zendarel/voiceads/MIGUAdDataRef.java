package com.zendarel.voiceads;

/**
 * 广告内容接口
 *
 */
public abstract class MIGUAdDataRef {

    /**
     * 获取广告跳转地址
     *
     * @return 跳转地址
     */
    public abstract String getLandingUrl();

    /**
     * 获取广告标识
     *
     * @return 广告标识
     */
    public abstract String getAdMark();

    /**
     * 获取广告归属
     *
     * @return 广告归属
     */
    public abstract String getAdOwner();

    /**
     * 获取广告标识对应的类型
     *
     * @return 广告标识类型
     */
    public abstract String getAdMarkFlag();

    /**
     * 获取广告归属对应的类型
     *
     * @return 广告归属类型
     */
    public abstract String getAdOwnerFlag();

    /**
     * 获取广告图标类内容数据
     *
     * @return 广告内容信息
     */
    public abstract String getIcon();

    /**
     * 获取广告主图内容数据
     *
     * @return 广告内容信息
     */
    public abstract String getImage();

    /**
     * 获取广告标题内容数据
     *
     * @return 广告内容信息
     */
    public abstract String getTitle();

    /**
     * 获取广告描述内容数据
     *
     * @return 广告内容信息
     */
    public abstract String getSubTitle();

}
