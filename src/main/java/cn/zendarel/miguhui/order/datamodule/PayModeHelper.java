/*
 * Holds static lookup tables that give each payment-mode code a display name, a description and a
 * drawable resource id. The static initializer fills all three tables once, for codes 0 through 6.
 * The getters read these tables by code. registerPayInstrunction can replace or add a description
 * at runtime, and isPayModeAvailable counts a code as available when it has a name.
 */
package cn.zendarel.miguhui.order.datamodule;

import cn.zendarel.miguhui.R;

import java.util.HashMap;

public class PayModeHelper {

	public static final int PAY_TELEPHONEBILL = 0;
	public static final int PAY_HEBAO = 1;
	public static final int PAY_ZHIFUBAO = 2;
	public static final int PAY_CAIFUTONG = 3;
	public static final int PAY_WEIXIN = 4;
	public static final int PAY_YINLIAN = 5;
	public static final int PAY_MIGUBI = 6;
	
	/**
	 * Keyed by the PAY_ codes; this table alone decides availability.
	 */
	private static HashMap<Integer, String> mHashMapPayName = new HashMap<Integer, String>();
	/**
	 * The only table written after class load, through registerPayInstrunction.
	 */
	private static HashMap<Integer, String> mHashMapPayInstruction = new HashMap<Integer, String>();
	private static HashMap<Integer, Integer> mHashMapPayDrawables=new HashMap<Integer, Integer>();
	static{
		mHashMapPayName.put(PAY_TELEPHONEBILL, "话费支付");
		mHashMapPayName.put(PAY_HEBAO, "和包");
		mHashMapPayName.put(PAY_ZHIFUBAO, "支付宝");
		mHashMapPayName.put(PAY_CAIFUTONG, "财付通");
		mHashMapPayName.put(PAY_WEIXIN, "微信");
		mHashMapPayName.put(PAY_YINLIAN, "银联");
		mHashMapPayName.put(PAY_MIGUBI, "咪咕币");
	    
	    mHashMapPayInstruction.put(PAY_TELEPHONEBILL, "小额支付方便快捷");
	    mHashMapPayInstruction.put(PAY_HEBAO, "移动自有快捷支付");
	    mHashMapPayInstruction.put(PAY_ZHIFUBAO, "推荐安装支付宝客户端的用户使用");
	    mHashMapPayInstruction.put(PAY_CAIFUTONG, "推荐安装财付通客户端使用");
	    mHashMapPayInstruction.put(PAY_WEIXIN, "推荐安装微信客户端的用户使用");
	    mHashMapPayInstruction.put(PAY_YINLIAN, "推荐安装银联客户端使用");
	    mHashMapPayInstruction.put(PAY_MIGUBI, "剩余咪咕币：");
	    
	    mHashMapPayDrawables.put(PAY_TELEPHONEBILL, R.drawable.paymode_mobile);
	    mHashMapPayDrawables.put(PAY_HEBAO, R.drawable.paymode_hebao);
	    mHashMapPayDrawables.put(PAY_ZHIFUBAO, R.drawable.paymode_zhifubao);
	    mHashMapPayDrawables.put(PAY_CAIFUTONG, R.drawable.paymode_caifutong);
	    mHashMapPayDrawables.put(PAY_WEIXIN, R.drawable.paymode_weixin);
	    mHashMapPayDrawables.put(PAY_YINLIAN, R.drawable.paymode_yinlian);
	    mHashMapPayDrawables.put(PAY_MIGUBI, R.drawable.paymode_migubi);
	}
	
	/**
	 * Overwrites the description for payMode but adds no name or drawable, so a new code still
	 * counts as unavailable.
	 */
	public static void registerPayInstrunction(int payMode, String instruction){
		mHashMapPayInstruction.put(payMode, instruction);
	}

	/**
	 * The stored Integer is unboxed, so payMode must be a code that has a drawable entry.
	 */
	public static int getPayDrawable(int payMode){
		return mHashMapPayDrawables.get(payMode);
	}
	
	public static String getPayName(int payMode){
		return mHashMapPayName.get(payMode);
	}
	
	/**
	 * Returns null for a code without a description entry.
	 */
	public static String getPayDescription(int payMode){
		return mHashMapPayInstruction.get(payMode);
	}

	/**
	 * True only for codes 0 to 6, because the name table is filled once in the static block and
	 * never written again; for example, 7 gives false.
	 */
	public static boolean isPayModeAvailable(int paymode) {
		if(mHashMapPayName!=null&&mHashMapPayName.keySet().contains(paymode))
			return true;
		return false;
	}
}
