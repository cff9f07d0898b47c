/*
 * Measures this app's TCP traffic by reading the per-UID byte counters under /proc/uid_stat. The
 * single lazily created instance records the current process UID's send and receive counters when
 * it is built. The "used" getters subtract those baselines from fresh reads. Any missing file or
 * failed read gives 0 rather than an exception.
 */
package elmero.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import elmero.util.AspLog;

public class TrafficStats {

	/**
	 * Baselines taken once in the constructor; each is 0 if its counter file was absent at that
	 * moment.
	 */
	private long startTxBytes = 0;
	private long startRxBytes = 0;
	
	
	
	private static TrafficStats instance = null;

	/**
	 * Builds the instance on the first call, which takes the baselines; every later call returns
	 * that same object without re-reading the counters.
	 */
	public static TrafficStats getInstance() {
		if (instance == null) {
			instance = new TrafficStats();
		}
		return instance;
	}

	//建立对象后记录开始接收、开始发送的流量
	private TrafficStats(){
		startTxBytes = getMyTxBytes(android.os.Process.myUid());
		startRxBytes = getMyRxBytes(android.os.Process.myUid());
	}

	
	/**
	 * Checks only that the stats directory exists, not that this UID's tcp_snd or tcp_rcv files
	 * are present.
	 */
	public static boolean trafficStatsSupport(){
		boolean result = false;
		String rootPath = "/proc/uid_stat/";
    	try {
			File statRoot = new File(rootPath);
			if(statRoot.exists()){
				result = true;
				AspLog.d(TrafficStats.class.getSimpleName(), rootPath+" exists.");
			}
			else{
				AspLog.d(TrafficStats.class.getSimpleName(), rootPath+" not exists, trafficStats not support yet.");
			}
		} catch (Exception e) {
			AspLog.d(TrafficStats.class.getSimpleName(), e.getMessage());
		}
    	
    	return result;
	}
	
	//获取自建立对象至今共发送了多少流量
	public long getMyUsedTxBytes(){
		// Example: baseline 1000 and current counter 1500 gives 500. If the current read fails it
		// returns 0, so the result becomes minus the baseline.
		return getMyTxBytes(android.os.Process.myUid()) - startTxBytes;
	}
	
	//获取自建立对象至今共接收了多少流量
	public long getMyUsedRxBytes(){
		return getMyRxBytes(android.os.Process.myUid()) - startRxBytes;
	}
	
	//获取系统开机至今某一应用共发送了多少流量
	public long getMyTxBytes(int uid){
		long result = 0;
		String filename = "/proc/uid_stat/"+uid+"/tcp_snd";
		FileInputStream readFile = null;
		File statFile = new File(filename);
		if(statFile.exists()){
			try {
				readFile = new FileInputStream(statFile);
				byte[] buffer = new byte[64];
				readFile.read(buffer);
				String str = new String(buffer);
				// A non-numeric text throws NumberFormatException. The catch below logs it and
				// leaves the result at 0.
				result = Long.valueOf(str.trim());
			} catch (Exception e) {
				AspLog.d(TrafficStats.class.getSimpleName(), e.getMessage());
			} finally{
				if(readFile!=null){
					try {
						readFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	
	//获取系统开机至今某一应用共接收了多少流量
	public long getMyRxBytes(int uid){
		long result = 0;
		// Same read-and-parse steps as getMyTxBytes, applied to the tcp_rcv counter.
		String filename = "/proc/uid_stat/"+uid+"/tcp_rcv";
		FileInputStream readFile = null;
		File statFile = new File(filename);
		if(statFile.exists()){
			try {
				readFile = new FileInputStream(statFile);
				byte[] buffer = new byte[64];
				readFile.read(buffer);
				String str = new String(buffer);
				result = Long.valueOf(str.trim());
			} catch (Exception e) {
				AspLog.d(TrafficStats.class.getSimpleName(), e.getMessage());
			} finally{
				if(readFile!=null){
					try {
						readFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
}
