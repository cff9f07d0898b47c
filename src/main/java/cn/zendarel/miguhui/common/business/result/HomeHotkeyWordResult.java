package cn.zendarel.miguhui.common.business.result;

/**
 * this class is the hot key word data list
 * 
 */
public class HomeHotkeyWordResult extends Result {
    /**
     * Stays null until it is filled from the response.
     */
    public String[] hotwords;
}
