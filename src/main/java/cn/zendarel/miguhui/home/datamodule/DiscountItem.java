/*
 * Response model for a discounted sale activity, with prices, stock counts and a time window, plus
 * checks for showing it and following its purchase link.
 */
package cn.zendarel.miguhui.home.datamodule;

import android.text.TextUtils;

import elmero.uiframe.proto.UniformErrorResponse;

public class DiscountItem extends UniformErrorResponse {
    public String activityid;
    public String activityname;
    public double originalprice;
    public double discountprice;
    public String panicbuyurl;
    public String slogan;
    public int isshow;
    public int totalnum;
    public int restnum;
    public long starttime;
    public long endtime;
    
    public boolean canSaleJump() {
    	long nowTime = System.currentTimeMillis();
    	// True only with show flag 1, stock left, and current epoch millis inside the inclusive
    	// start-end window.
    	if (isshow == 1 && restnum>0 && nowTime>=starttime && nowTime<=endtime) {
			return true;
		}
    	return false;
    }
    
    public boolean validateNeedShow() {
    	if (isshow == 0 
        		|| TextUtils.isEmpty(activityid)
        		|| totalnum==0
        		|| starttime==0
        		|| endtime==0) {
    		return false;
    	}
    	long nowTime = System.currentTimeMillis();
    	// With all fields set, show while stock remains, or once the start time has passed even at
    	// zero stock.
    	return restnum !=0 || nowTime>=starttime;
    }

}
