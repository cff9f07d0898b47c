/*
 * Turns a numeric error code into a user-facing message string through one switch statement. Each
 * case assigns its text and breaks, so exactly one message is chosen; a code with no case, such as
 * 0 or 2005, falls to the default, a generic failure to request server data. The class holds no
 * state and the method is static, so it can be called without an instance.
 */
package reader.framework.control;

public class ErrorManager {
	
	/**
	 * Code for an XML parsing failure; it is also a switch label below, so its value must differ
	 * from every other case label or the switch will not compile.
	 */
	public static final int PARSER_ERR = 300;

	/**
	 * Never returns null, since every case and the default assign a literal message before the
	 * single return.
	 */
	public static String getErrorMessageByErrorCode(int errorCode){
		String errorMessage = "";
		switch(errorCode){
        // Negative -300 is a separate code from PARSER_ERR (300): -300 yields the
        // failed-to-fetch-server-data message, while 300 yields the XML parse failure message.
        case -300:
        	errorMessage ="获取服务器数据失败！";
            break;
            
        //2002;2003;2004;2006;2010;2012;2013;2016;2017;2019;2020;2021;2022;2023;2034;2053;
        case 2002:
        	errorMessage ="非法的用户标识";
            break;
        case 2003:
        	errorMessage ="非法的客户端异常";
            break;
        case 2004:
        	errorMessage ="非法的请求";
            break;
        case 2006:
        	errorMessage ="无效的参数";
            break;
        case 2010:
        	errorMessage ="无效的手机号码";
            break;
        case 2012:
        	errorMessage ="节点ID无效";
            break;
        case 2013:
        	errorMessage ="无效的内容标识";
            break;
        case 2016:
        	// 2016 and 2023 are opposite subscription cases: 2016 is cancelling a monthly area the
        	// user never subscribed to, 2023 is subscribing again to one already subscribed, and
        	// both texts address the user directly.
        	errorMessage ="未订购用户取消订购：尊敬的用户，您尚未订购本包月专区，请先订购";
            break;
        case 2017:
        	errorMessage ="重复订购图书或章节";
            break;
        case 2019:
        	errorMessage ="重复收藏";
            break;
        case 2020:
        	errorMessage ="重复预订";
            break;
        case 2021:
        	errorMessage ="用户未预定";
            break;
        case 2022:
        	errorMessage ="用户重复订购分册图书";
            break;
        case 2023:
        	errorMessage ="重复订购：尊敬的用户，您已经订购了本包月专区，请勿重复订购";
            break;
        case 2034:
        	errorMessage ="用户推荐同一本书给同一好友达到一天的最大次数";
            break;
        case 2053:
        	errorMessage ="书券余额不足";
            break;

        //3001;3002;3003;3004;3010;3105;3106;3109;3114;3123;3124;3125;3232;3999
        case 3001:
        	errorMessage ="请求超时";
            break;
        case 3002:
        	errorMessage ="服务器忙";
            break;
        case 3003:
        	errorMessage ="服务器维护中";
            break;
        case 3004:
        	errorMessage ="服务器数据库异常";
            break;
        case 3010:
        	errorMessage ="服务器暂时不支持此功能";
            break;
        case 3105:
        	errorMessage ="用户书签信息列表记录不存在";
            break;
        case 3106:
        	errorMessage ="删除书签失败";
            break;
        case 3109:
        	errorMessage ="添加书签成功但查询失败";
            break;
        case 3114:
        	errorMessage ="删除书签成功但是查询失败";
            break;
        case 3123:
        	errorMessage ="添加用户书签失败";
            break;
        case 3124:
        	errorMessage ="书签记录已经存在，添加书签重复";
            break;
        case 3125:
        	errorMessage ="书签超过最大数";
            break;
        case 3232:
        	errorMessage ="非移动手机号码";
            break;
        case 3999:
        	errorMessage ="其他服务器错误";
            break;
      
        case 4001:
        	errorMessage ="用户鉴权失败";
        	break;
        case 4002:
        	errorMessage ="用户注册失败";
        	break;
        case 4003:
        	errorMessage ="用户请求URL地址和用户流量选择计费URL地址不同";
        	break;
        case 4004:
        	errorMessage ="获取不到章节信息";
        	break;
        // A case label may use this static final int because it is a compile-time constant;
        // changing PARSER_ERR changes which code reaches this message.
        case ErrorManager.PARSER_ERR:
        	errorMessage ="解析xml数据失败";
        	break;
        case 6000:
        	errorMessage ="非wap网关IP接入访问";
        	break;
        case 6100:
        	errorMessage ="不能对自己的评论进行顶或驳";
        	break;
        case 6101:
        	errorMessage ="用户对同一个评论的顶和驳超过上限";
        	break;
        case 6403:
        	errorMessage ="查询用户消费记录失败或查询不到消费记录";
        	break;
        case 7004:
        	errorMessage ="添加收藏失败";
        	break;
        case 7006:
        	errorMessage ="删除收藏失败";
        	break;
        case 7007:
        	errorMessage ="鉴权不成功";
        	break;
        case 7009:
        	errorMessage ="客户端注册失败";
        	break;
        case 7018:
        	errorMessage ="用户收藏超过最大个数限制";
        	break;
        case 7020:
        	errorMessage ="推荐好友业务超过当天最大次数";
        	break;
        case 7021:
        	errorMessage ="推荐好友业务失败";
        	break;
        case 7022:
        	errorMessage ="一天内每个好友只能推荐一次";
        	break;
        case 7031:
        	errorMessage ="赠送对象的手机号码非移动号码";
        	break;
        case 7032:
        	errorMessage ="用户手机号码格式错误";
        	break;
        case 7033:
        	errorMessage ="推荐对象的手机号码非移动号码";
        	break;
        case 7034:
        	errorMessage ="赠送失败";
        	break;
        case 9009:
        	errorMessage ="用户尚未登录，操作被禁止";
        	break;
        case 20059:
        	errorMessage ="获取订单列表失败";
        	break;
        case 20100:
        	errorMessage ="添加评论失败";
        	break;
        
        // Catches every code not listed, including codes inside the listed ranges that have no
        // case, such as 2005 or 3005.
        default:
        	errorMessage ="请求服务器数据失败！";
		}
		return errorMessage;
	}
	
}
