package cn.zendarel.miguhui.wapmonitor;

public class UploadData {

	public String MMInstallId;
	public String imei;
	public String imsi1;
	public String imsi2;
	public String mac;
	public String phone;
	public String XChannelCode;
	public String UserAgent;
	public String appname;
}
