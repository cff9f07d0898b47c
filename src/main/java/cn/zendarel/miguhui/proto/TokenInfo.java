/*
 * Holds the current user's login state and account details as public mutable fields, with the
 * login status codes as int constants. cloneFrom makes a field-by-field copy. toIntent and
 * fromIntent move the instance fields through Intent extras by reflection, using each field's name
 * as the key. Because of this, a new non-static, non-final field of a supported primitive, String
 * or LoginEvent type is carried automatically, while fields of any other type are silently
 * skipped. isLogging, isLogged and isLogouted each read only mLoginState.
 */
package cn.zendarel.miguhui.proto;

import android.content.Intent;
import android.os.Parcelable;

import cn.zendarel.miguhui.login.LoginEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import elmero.proguard.IProguard;

public class TokenInfo implements IProguard.ProtectClassAndMembers{
	// login status
	public static final int Logging = 0;
	public static final int LoggedFail = 1;
	public static final int LoggedSucc = 2;
	public static final int Logouting = 10;
	public static final int Logouted = 11;
	public static final int Unknown = -1;

	public int mLoginState = Unknown;//登录状态[LoggedSucc的才是真正登录成功] 
	public String msisdn = null;//电话号 
	public String mToken = null;
	public String usessionid = null;
	public String email = null;//邮箱地址
	public String province = null;//用户归属省份地区 
	public String passid = null;//通行证id 
	public String mt = null;
	public long lifetime = 0;//token本身的过期时间 
	public String nickname = null;//用户昵称 
	public String logourl = null;//用户头像地址 
	public String tyrank = null;
	public int implicit = 1;
	public LoginEvent loginevent;//最近一次导致登录产生的事件

	/**
	 * debug使用,显示当前的成员变量
	 */
	@Override
	public String toString() {
		// loginevent is not part of this text.
		String str = "mLoginState =" + mLoginState;
		str += ",msisdn =" + msisdn;
		str += ",mToken =" + mToken;
		str += ",usessionid =" + usessionid;
		str += ",email =" + email;
		str += ",province =" + province;
		str += ",passid =" + passid;
		str += ",mt =" + mt;
		str += ",lifetime =" + lifetime;
		str += ",nickname =" + nickname;
		str += ",logourl =" + logourl;
		str += ",tyrank =" + tyrank;
		str += ",implicit="+implicit;
		return str;
	}

	/**
	 * 克隆，用于多线程
	 * 
	 * @param that
	 * @return
	 */
	public static TokenInfo cloneFrom(TokenInfo that) {

		// A null source gives a fresh instance with defaults: mLoginState Unknown, implicit 1,
		// lifetime 0 and null strings.
		TokenInfo info = new TokenInfo();
		if (that == null) {
			return info;
		}

		info.mLoginState = that.mLoginState;
		info.msisdn = that.msisdn;
		info.mToken = that.mToken;
		info.usessionid = that.usessionid;
		info.email = that.email;
		info.province = that.province;
		info.passid = that.passid;
		info.mt = that.mt;
		info.lifetime = that.lifetime;
		info.nickname = that.nickname;
		info.logourl = that.logourl;

		info.tyrank = that.tyrank;
		info.implicit = that.implicit;
		// Copies the reference, so the clone and the source share the same LoginEvent object; the
		// String fields are immutable, so sharing them is harmless.
		info.loginevent = that.loginevent;

		return info;
	}

	/**
	 * 显示是否处于登录中
	 * 
	 * @return
	 */
	public boolean isLogging() {
		return mLoginState == Logging;
	}

	/**
	 * 显示是否已登录成功，这种情况下才认为用户是登录的
	 * 
	 * @return
	 */
	public boolean isLogged() {
		return mLoginState == LoggedSucc;
	}

	/**
	 * 显示用户是否在退出中或已退出
	 * 
	 * @return
	 */
	public boolean isLogouted() {

		// True both while logging out and after logging out, so callers cannot tell the two states
		// apart here.
		return mLoginState == Logouted || mLoginState == Logouting;
	}


	/**
	 * 将TokenInfo变量放置到Intent变量中
	 * 
	 * @param intent
	 * @param that
	 */
	public static void toIntent(Intent intent, TokenInfo that) {
		// Reads from a copy so every value comes from one snapshot; a null source writes the
		// default values rather than writing nothing.
		TokenInfo info = TokenInfo.cloneFrom(that);

		// getDeclaredFields also returns the status constants; the final and static checks below
		// skip them, so only instance fields become extras.
		Field[] ff = info.getClass().getDeclaredFields();
		for (Field f : ff) {
			Class<?> c = f.getType();
			int modify = f.getModifiers();
			if (Modifier.isFinal(modify)) {
				continue;
			}
			if (Modifier.isStatic(modify)) {
				continue;
			}
			try {
				if (c.equals(short.class)) {
					intent.putExtra(f.getName(), f.getShort(info));
				} else if (c.equals(int.class)) {
					intent.putExtra(f.getName(), f.getInt(info));
				} else if (c.equals(long.class)) {
					intent.putExtra(f.getName(), f.getLong(info));
				} else if (c.equals(float.class)) {
					intent.putExtra(f.getName(), f.getFloat(info));
				} else if (c.equals(double.class)) {
					intent.putExtra(f.getName(), f.getDouble(info));
				} else if (c.equals(boolean.class)) {
					intent.putExtra(f.getName(), f.getBoolean(info));
				} else if (c.equals(byte.class)) {
					intent.putExtra(f.getName(), f.getByte(info));
				} else if (c.equals(String.class)) {
					// A null String is still written as an extra whose value is null, so the key
					// exists on the reading side.
					intent.putExtra(f.getName(), (String) f.get(info));
				} else if (c.equals(LoginEvent.class)) {
					// Any exception from reflection or from this cast is swallowed below, so that
					// field is simply left out of the intent.
					intent.putExtra(f.getName(), (Parcelable) f.get(info));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 从Intent中还原TokenInfo
	 * 
	 * @param intent
	 * @return
	 */
	public static TokenInfo fromIntent(Intent intent) {

		boolean bModify = false;
		TokenInfo that = new TokenInfo();
		Field[] ff = that.getClass().getDeclaredFields();
		for (Field f : ff) {
			Class<?> c = f.getType();
			int modify = f.getModifiers();
			if (Modifier.isFinal(modify)) {
				continue;
			}
			if (Modifier.isStatic(modify)) {
				continue;
			}
			// Missing keys leave the field at its constructor default; for example, an intent with
			// only mToken gives that token with mLoginState still Unknown.
			if (!intent.hasExtra(f.getName())) {
				continue;
			}
			try {
				if (c.equals(short.class)) {
					f.setShort(that, intent.getShortExtra(f.getName(), (short)0));
				} else if (c.equals(int.class)) {
					f.setInt(that, intent.getIntExtra(f.getName(), 0));
				} else if (c.equals(long.class)) {
					f.setLong(that, intent.getLongExtra(f.getName(), 0L));
				} else if (c.equals(float.class)) {
					f.setFloat(that, intent.getFloatExtra(f.getName(), 0.0f));
				} else if (c.equals(double.class)) {
					f.setDouble(that, intent.getDoubleExtra(f.getName(), 0.0));
				} else if (c.equals(boolean.class)) {
					f.setBoolean(that,
							intent.getBooleanExtra(f.getName(), false));
				} else if (c.equals(byte.class)) {
					f.setByte(that, intent.getByteExtra(f.getName(), (byte)0));
				} else if (c.equals(String.class)) {
					f.set(that, intent.getStringExtra(f.getName()));
				} else if (c.equals(LoginEvent.class)) {
					f.set(that, intent.getParcelableExtra(f.getName()));
				}
				// Reached only when a field of a supported type was set without an exception.
				bModify = true;
			} catch (Exception e) {
			}
		}

		// Returns null when the intent carried none of the field names, so callers must check for
		// null before use. Output from toIntent normally passes this check, because toIntent
		// writes every supported field.
		if (bModify) {
			return that;
		}
		return null;
	}
}
