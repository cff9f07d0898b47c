/*
 * Parcelable record of one login-related event: its type code, result text, user name and numeric
 * result code. writeToParcel writes the three strings and then the int. CREATOR reads them back in
 * exactly that order, so the two sides must be changed together.
 */
package cn.zendarel.miguhui.login;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginEvent implements Parcelable {
	public static final String EVENT_TYPE_REGISTER = "2";
	public static final String EVENT_TYPE_RESET_PWD = "3";
	public static final String EVENT_TYPE_LOGIN_AUTO = "10";
	public static final String EVENT_TYPE_LOGIN_ACCOUNT = "11";
	public static final String EVENT_TYPE_LOGIN_SMS = "12";

	public static final int RESULT_CODE_OK = 102000;
	public static final int RESULT_CODE_SEND_SMS_REMIND = 102010;

	public static final Parcelable.Creator<LoginEvent> CREATOR = new Parcelable.Creator<LoginEvent>() {
		@Override
		public LoginEvent createFromParcel(Parcel source) {
			LoginEvent evt = new LoginEvent();
			evt.eventType = source.readString();
			evt.resultString = source.readString();
			evt.username = source.readString();
			evt.resultCode = source.readInt();
			return evt;
		}

		@Override
		public LoginEvent[] newArray(int size) {
			return new LoginEvent[size];
		}
	};

	public String eventType;
	public String resultString;
	public String username;
	public int resultCode;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Null becomes an empty string, so each slot always holds a string. A null field therefore
		// comes back from createFromParcel as an empty string, not as null.
		out.writeString(this.eventType == null ? "" : this.eventType);
		out.writeString(this.resultString == null ? "" : this.resultString);
		out.writeString(this.username == null ? "" : this.username);
		out.writeInt(this.resultCode);
	}
}
