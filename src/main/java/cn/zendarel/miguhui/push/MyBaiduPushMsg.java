/*
 * Holds one Baidu push message as filled from its JSON payload by BaiduPushMessageReceiver, and
 * makes it Parcelable. writeToParcel and CREATOR handle the two ints and then the six strings in
 * the same order, so adding a field means changing both in step.
 */
package cn.zendarel.miguhui.push;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class MyBaiduPushMsg implements Parcelable, IProguard.ProtectMembers
{
	public int version;			//消息对应的版本号
	public int msgType;			//消息的类型
	public String msgId;		//消息ID
	public String msgTitle;		//标题
	public String msgDesc;		//描述
	public String msgPicUrl;	//消息通知栏对应的图片url
	/**
	 * showMyBaiduNotification posts nothing when this is null or empty; its requestid query
	 * parameter chooses the launch path.
	 */
	public String msgAction;	//消息点击动作，即打开的自定义url
	public String msgExtra;		//额外的参数
	
	public static final Parcelable.Creator<MyBaiduPushMsg> CREATOR = new Creator<MyBaiduPushMsg>()
	{
		public MyBaiduPushMsg[] newArray(int size)
		{
			return new MyBaiduPushMsg[size];
		}
		
		public MyBaiduPushMsg createFromParcel(Parcel source)
		{
			MyBaiduPushMsg item = new MyBaiduPushMsg();
			item.version = source.readInt();
			item.msgType = source.readInt();
			item.msgId = source.readString();
			item.msgTitle = source.readString();
			item.msgDesc = source.readString();
			item.msgPicUrl = source.readString();
			item.msgAction = source.readString();
			item.msgExtra = source.readString();
			return item;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(version);
		dest.writeInt(msgType);
		dest.writeString(msgId);
		dest.writeString(msgTitle);
		dest.writeString(msgDesc);
		dest.writeString(msgPicUrl);
		dest.writeString(msgAction);
		dest.writeString(msgExtra);
	}
}
