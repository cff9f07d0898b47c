package cn.zendarel.miguhui.widget;

/**
 * The media store state that the screen-sharing controller keeps.
 */
public class MediaStorInfo {
}
