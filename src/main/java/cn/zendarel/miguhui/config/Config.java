/*
 * Holds app configuration values as private string fields and exposes them through getters and a
 * few setters. Channel getters turn null into an empty string. Flag getters count only "1", in any
 * case, as true. Other getters return the raw field, which may be null. getWhiteAddrList parses a
 * semicolon-separated field into a new list on each call.
 */
package cn.zendarel.miguhui.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import elmero.proguard.IProguard;

public class Config implements IProguard.ProtectMembers {

	private String ppsbaseaddr;
	private String sale_channel;
	private String package_channel;
	private String promote_channel;
	private String temp_channel;
	private String enablelog;
	private String debugmode;
	private String app_id;
	private String agent_key;
	private String app_key;
	private String migu_pay_url;
	private String migu_pay_verify_sign;
	private String migu_pay_notify_url;
	private String nps_research;
	private String nps_base_addr;
	private String green_mode;
	private String white_addrs;//白名单地址
	private String baidu_key;
	
	/**
	 * Each call returns a new instance whose fields are all null, so the channel getters give ""
	 * and the flags give false.
	 */
	public static Config getDefault() {

		return new Config();
	}

	public String getPPSBaseAddress() {
		return ppsbaseaddr;
	}

	public String getSaleChannel() {
		// A null channel is returned as an empty string, so callers never receive null from the
		// channel getters.
		return null != sale_channel ? sale_channel : "";
	}

	public void setSaleChannel(String sale_channel) {
		this.sale_channel = sale_channel;
	}

	public String getPackageChannel() {
		return null != package_channel ? package_channel : "";
	}

	public void setPackageChannel(String package_channel) {
		this.package_channel = package_channel;
	}

	public String getPromoteChannel() {
		return null != promote_channel ? promote_channel : "";
	}

	public void setPromoteChannel(String promote_channel) {
		this.promote_channel = promote_channel;
	}

	public String getTempChannel() {
		return null != temp_channel ? temp_channel : "";
	}

	public void setTempChannel(String temp_channel) {
		this.temp_channel = temp_channel;
	}

	public boolean getLogEnable() {
		// Only "1" enables logging; values such as "true" or "yes" return false.
		return null != enablelog ? "1".equalsIgnoreCase(enablelog) : false;
	}

	public boolean isDebugMode() {
		return null != debugmode ? "1".equalsIgnoreCase(debugmode) : false;
	}

	public String getAppId() {
		return app_id;
	}

	public String getAgentKey() {
		return agent_key;
	}

	public String getAppKey() {
		return app_key;
	}

	public String getMiguPayUrl() {
		return migu_pay_url;
	}

	public String getMiguVerifySign() {
		return migu_pay_verify_sign;
	}

	public String getMiguPayNotifyUrl() {
		return migu_pay_notify_url;
	}

	public String getNps_research() {
		return nps_research;
	}

	public void setNps_research(String nps_research) {
		this.nps_research = nps_research;
	}

	/**
	 * The setter and getNps_base_url both use the nps_base_addr field, despite the url naming.
	 */
	public void setNps_base_url(String nps_url) {
		this.nps_base_addr = nps_url;
	}

	public String getNps_base_url() {
		return nps_base_addr;
	}
	/**
	 * green_mode 为 "1" 时返回 true，未配置时返回 false
	 */
	public boolean isGreenMode() {
		return null != green_mode ? "1".equalsIgnoreCase(green_mode) : false;
	}
	/**
	 * 白名单，按分号分隔；未配置时返回 null
	 */
	public ArrayList<String> getWhiteAddrList() {

		// split drops trailing empty pieces, so "a;" gives [a] and ";;" gives a zero-length array
		// that returns null, while "a;;b" keeps an empty middle entry; any exception also yields
		// null.
		try {
			if (!TextUtils.isEmpty(white_addrs)) {
				String[] spltStr = white_addrs.split(";");
				if (null != spltStr ) {
					if (spltStr.length > 0) {
						ArrayList<String> listStr = new ArrayList<String>();
						Collections.addAll(listStr, spltStr);
						return listStr;
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}
	/**
	 * 获得百度的key
	 */
	public String getBaiduKey() {
		return baidu_key;
	}
	public void setBaiduKey(String baiduKey) {
		this.baidu_key = baiduKey;
	}
}
