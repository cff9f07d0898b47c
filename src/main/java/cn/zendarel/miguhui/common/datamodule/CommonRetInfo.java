package cn.zendarel.miguhui.common.datamodule;

/**
 * 服务器返回的结果信息
 * */
public class CommonRetInfo {

    /** 错误码 */
    public int retcode;
    /** 错误描述 */
    public String errormsg;
}
