package cn.zendarel.reader.offlineread;

/**
 * Codes are grouped by step in hundreds: 10xx user id, 11xx authenticate code, 12xx ticket, 13xx
 * decode, 14xx open, with xx00 meaning success. 9xxx codes are reported directly by
 * OfflineBookRead.
 */
public interface ReturnCode {
	
	/**
	 * 获取用户受权成功
	 */
	int GETUSERID_SUCCESS = 1000;
	/**
	 * 获取用户受权失败,响应消息非UTF-8格式
	 */
	int GETUSERID_UNSUPPORTENCODING_ERROR = 1001;	
	/**
	 * 获取用户受权失败,clientHash计算错误
	 */
	int GETUSERID_CLIENTHASH_ERROR = 1002;
	/**
	 * 获取用户受权失败,鉴权失败
	 */
	int GETUSERID_AUTHENTICATION_ERROR = 1003;
	/**
	 * 获取Authenticate Code 成功
	 */
	int GETAUTHCODE_SUCCESS = 1100;
	/**
	 * 获取Authenticate Code 失败,非法的响应信息
	 */
	int GETAUTHCODE_INVALIDMSG_ERROR = 1101;
	/**
	 * 获取解密文件成功
	 */
	int GETTICKETFILE_SUCCESS = 1200;	
	/**
	 * 获取解密文件失败,非法的响应信息
	 */
	int GETTICKETFILE_INVALIDMSG_ERROR = 1201;	
	/**
	 * 解密图书成功
	 */
	int DECODEBOOK_SUCCESS = 1300;	
	/**
	 * 解密图书失败
	 */
	int DECODEBOOK_ERROR = 1301;
	/**
	 * 磁盘空间不足
	 */
	int DECODEBOOK_NOSPACE = 1302;
	/**
	 * 打开图书成功
	 */
	int OPENBOOK_SUCCESS = 1400;	
	/**
	 * 打开图书失败
	 */
	int OPENBOOK_ERROR = 1401;
	
	/**
	 * 解密超时
	 */
	int OTHERS_DECODE_TIMEOUT = 9002;
	
	/**
	 * MEB文件不存在
	 */
	int  OTHERS_MEBFILE_NON_EXIST = 9001;
	
	/**
	 * 未知原因
	 */
	int OTHERS_ERROR = 9999;
	
	
}
