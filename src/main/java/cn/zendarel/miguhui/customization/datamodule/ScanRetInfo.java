package cn.zendarel.miguhui.customization.datamodule;

/**
 * @function: 扫描响应的结果 . 
 */
public class ScanRetInfo {

	/** 返回码 */
	public int retcode;
	
	/** 返回错误信息 */
	public String errormsg;
}
