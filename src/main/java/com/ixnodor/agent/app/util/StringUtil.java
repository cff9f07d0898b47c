/*
 * Static string helpers: flatten a throwable into one '#'-separated line, replace literal
 * substrings or characters, split on a delimiter while dropping empty pieces, and build a UUID
 * string from the device id and clock readings. The rest test whether map values occur in a
 * message, which decides whether to add a request header, and extract or match a URL's host.
 * printError depends on replace and printStrackTrace, and isAddHeader depends on isExist.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.mobile.EventsHolder;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class StringUtil {
	public static String printStrackTrace(StackTraceElement[] stes){
		StringBuilder sb=new StringBuilder();
		for (StackTraceElement ste : stes) {
			sb.append(ste.toString()).append("#");
		}
		
		return sb.toString();
	}
	public static String printError(Throwable e){
		StringBuilder sb=new StringBuilder();
		String msg=e.getMessage();
		if(msg!=null){
			// Tabs, CRs and LFs become spaces so the message cannot break the one-line output,
			// e.g. "bad\ninput" gives "bad input#" followed by the frames.
			msg=replace(replace(replace(msg, "\t", " "),"\r"," "),"\n"," ");
			sb.append(msg).append("#");
		}else{
			sb.append("No messages.").append("#");
		}
		StackTraceElement[] stes=e.getStackTrace();
		sb.append(printStrackTrace(stes));
		return sb.toString();
	}
	/**
	 * Replaces non-overlapping occurrences of target left to right using a window of target's
	 * length: a full match emits rep and empties the window, a mismatch emits only its oldest
	 * char. E.g. ori "aab", target "ab": window "aa" emits 'a', then "ab" emits rep. An empty
	 * target never fills the window, so ori comes back unchanged.
	 */
	public static String replace(String ori, String target, String rep){
		if(ori==null || rep==null || target==null){
			return ori;
		}
		if(ori.indexOf(target)<0){
			return ori;
		}
		StringBuilder sb=new StringBuilder();
		StringBuilder pending=new StringBuilder();
		int count=0;
		int len=target.length();
		for (int i=0;i<ori.length();i++) {
			char c=ori.charAt(i);
			pending.append(c);
			int pendingLength=pending.length();
			if(pendingLength==len){
				if(pending.toString().equals(target)){
					sb.append(rep);
					pending.delete(0, pending.length());
				}else{
					sb.append(pending.charAt(0));
					pending.delete(0, 1);
				}
			}
			count++;
		}
		// Flushes the trailing chars that never filled a full window.
		sb.append(pending);
		ori=sb.toString();
		return ori;
	}
	public static String replace(String ori, char delimiter, String rep){
		if(ori==null || rep==null){
			return ori;
		}
		if(ori.indexOf(String.valueOf(delimiter))<0){
			return ori;
		}
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<ori.length();i++) {
			char c=ori.charAt(i);
			if(c==delimiter){
				sb.append(rep);
			}else{
				sb.append(c);
			}
		}
		ori=sb.toString();
		return ori;
	}
	/**
	 * Splits on each delimiter and drops empty pieces, so split(',', ",a,,b,") gives [a, b]; null
	 * input gives an empty list.
	 */
	public static List<String> split(char delimiter, String ori){
		List<String> rtn=new ArrayList<String>();
		if(ori==null){
			return rtn;
		}
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<ori.length();i++) {
			char c=ori.charAt(i);
			if(c==delimiter){
				if(sb.length()>0){
					if(sb.length()>0){
						rtn.add(sb.toString());
						sb.delete(0, sb.length());
					}
				}
			}else{
				sb.append(c);
			}
		}
		if(sb.length()>0){
			rtn.add(sb.toString());
		}
		return rtn;
	}
	
	/**
	 * <pre>
	 * 获取手机设备唯一标识
	 * </pre>
	 */
	public static String getUniqueID() {
		
		String  devicesID = EventsHolder.getDeviceId();

        // Without a device id the UUID comes from the clock alone; with one, the id is mixed with
        // clock readings through string hash codes.
        if (devicesID == null) {
            devicesID = new UUID(System.currentTimeMillis(), System.nanoTime()).toString();
        } else {  
            devicesID = new UUID(( (String.valueOf(System.nanoTime())) + String.valueOf(System.currentTimeMillis()) ).hashCode(),((devicesID + System.currentTimeMillis()).hashCode())).toString();  
        } 
		String timeStr = String.valueOf(System.currentTimeMillis()) + String.valueOf(System.nanoTime());
		// The final UUID takes the hash of the previous UUID string as its high bits and ORs in
		// the hash of the timestamp string for the low bits.
		UUID deviceUuid = new UUID(devicesID.hashCode(), devicesID.hashCode() | timeStr.hashCode());

		return deviceUuid.toString();
	}
	
	/**
	 * <pre>
	 * 校验当前信息是否是系统配置中
	 * </pre>
	 */
	public static boolean isExist(HashMap<String, String> map, String msg) {

		boolean isExist = false;
		if (map == null || msg == null || map.isEmpty() || msg.equals("")) {
			return isExist;
		}

		// Only map values matter: true when any non-blank trimmed value occurs inside msg; an
		// exception while scanning, such as from a null value, leaves the result false.
		try {
			for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();

				String val = map.get(key).toString().trim();
				if (!val.equals("") && msg.indexOf(val) >= 0) {
					isExist = true;
					break;
				}
			}
		} catch (Exception e) {

		}
		return isExist;
	}
	/**
	 * <pre>
	 * 判断是否需要添加请求头
	 * </pre>
	 */
	public static boolean isAddHeader(boolean isAdd, String url, HashMap<String, String> map) {
		if (isAdd) {
			if(isExist(map, url)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasDomain(String url,String domain){
		boolean hasDomain = false;
		URL urlContent;
		try {
			urlContent = new URL(url);
			String host = urlContent.getHost();
			// Substring match on the host, so host "a.example.com" matches domain "example.com"; a
			// malformed URL yields false.
			if (host.contains(domain))
				hasDomain = true;
		} catch (Exception e) {
			hasDomain = false;
			e.printStackTrace();
		}
		return hasDomain;
	}

	public static String getDomain(String url){
		// Falls back to the input when it cannot be parsed as a URL.
		String domain=url;
		try {
			URL u=new URL(url);
			domain=u.getHost();
		} catch (Exception e) {

		}
		return domain;
	}
}
