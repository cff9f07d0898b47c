/*
 * Holds the log upload settings the server sends down: the server list, the upload policy and its
 * parameter, the log lifetime and error fields. The settings cross a Parcel field by field.
 * writeToParcel puts a count before the server array, and the creator reads that count first to
 * pick how it rebuilds the array, so both sides must keep the same order.
 */
package cn.zendarel.miguhui.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class AspireLogCfg implements Parcelable,IProguard.ProtectMembers {
	
	public static final int POLICY_REALTIME = 0;      //实时上网汇报
	public static final int POLICY_CNT_LIMIT = 1;     //攒够数量进行汇报
	
	public String [] 	serverips;   //记录收集服务器的地址列表。
	public int       	policy = POLICY_REALTIME;    //具体策略模式

	public int          param; 		  //具体策略的参数，如果是攒够数量则写个数，如果是时间，则写间隔的小时数。
	/**
	 * Minutes, so the default of 1440 is one day; AspireStatSdk turns it into a millisecond cutoff
	 * for purging stored logs.
	 */
	public int          life = 1440;  		  //有效时间失效时长。分钟数，如果超过这个时间，就直接删除了。

	public	int 		errorcode;
	public	String 		errormessage;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        // This count comes before writeStringArray, which writes its own length as well;
        // createFromParcel must read this extra int first.
        if (serverips != null) {
        	parcel.writeInt(serverips.length);
        } else {
        	parcel.writeInt(0);
        }
        parcel.writeStringArray(serverips);
        parcel.writeInt(policy);
        parcel.writeInt(param);
        parcel.writeInt(life);
        parcel.writeInt(errorcode);
        parcel.writeString(errormessage);
	}
	
	public static final Parcelable.Creator<AspireLogCfg> CREATOR = new Parcelable.Creator<AspireLogCfg>() {

		@Override
		public AspireLogCfg createFromParcel(Parcel parcel) {
			AspireLogCfg data = new AspireLogCfg();

			int length = parcel.readInt();
			// A positive count fills a pre-sized array. Zero goes through createStringArray
			// instead, which gives back null when the writer's array was null and an empty array
			// when it was empty.
			if (length > 0) {
				data.serverips = new String[length];
				parcel.readStringArray(data.serverips);
			} else {
				data.serverips = parcel.createStringArray();
			}
			data.policy = parcel.readInt();
			data.param = parcel.readInt();
			data.life = parcel.readInt();
			data.errorcode = parcel.readInt();
			data.errormessage = parcel.readString();
			return data;
		}

		@Override
		public AspireLogCfg[] newArray(int size) {
			return new AspireLogCfg[size];
		}
	};
	
	public String toString(){
		// Every address gets a trailing comma, so {"a","b"} prints as "serverips :[a,b,]".
		String serverinfos = "";
		if (serverips != null) {
			for(String s : serverips){
				serverinfos += s + ",";
			}
		}
		return "serverips :[" + serverinfos + "] policy :" + policy + " param:" + param + " life:" + life + " errorcode:" + errorcode + " errormessage:" + errormessage;
	}

}
