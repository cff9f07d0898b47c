package com.zendarel.voiceads.bussiness;

/**
 * Ad enums
 *
 */
public class AdEnums {

    /**
     * There are kinds of ad could be presented.<br/>
     */
    public static enum AdType {
        /**
         * BOOTSCREEN is the type BootScreenLoader builds its AdParams with.
         */
        BANNER, INTERSTITIAL, FULLSCREEN, SPLASH, NATIVE,VIDEO,BOOTSCREEN
    }
    public static enum LoadState {
    	init,//初始默认
    	start,//开始加载
    	timeout,
        success
    }
    public static enum AdStage {
    	init,request,response,show,end,exit//原始状态，请求，响应，展示，结束
    }
}
