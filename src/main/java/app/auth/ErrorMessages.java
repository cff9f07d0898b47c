/*
 * Maps integer result codes to fixed Chinese user-facing messages. The static string fields hold
 * the message texts, and getErrorMessage selects one of them with a switch over the known codes.
 * Codes without an explicit case get a generic message chosen by the leading digits of the code in
 * decimal. Nothing here writes the fields after their initializers, so a lookup has no side
 * effects and the same code always yields the same text.
 */
package app.auth;

/**
 * Final class with only static members, so callers use ErrorMessages.getErrorMessage directly and
 * never need an instance; the class keeps no per-call state.
 */
public final class ErrorMessages {
    /**
     * Each field holds one literal message and is read only inside getErrorMessage. Several codes
     * can share one field: usernameNotFound serves both 103103 and 103118. To change a message for
     * every code that uses it, edit the field; to change it for one code, point that case at a new
     * field.
     */
    private static String usernameNotFound = "用户名不存在";
    private static String middlewareDbError = "数据库中间件异常";
    private static String platformDecryptFailed = "平台解密失败";
    private static String wrongPassword = "密码错误";
    private static String wrongUsername = "用户名错误";
    private static String smsCodeWrong = "短信验证码错误";
    private static String smsCodeExpired = "短信验证码超时";
    private static String randomMismatch = "随机数不一致";
    private static String tokenVerifyFailed = "token验证失败";
    private static String ksExpired = "ks过期";
    private static String ksNotFound = "ks不存在";
    private static String sqnError = "sqn错误";
    /**
     * serverInternalError is tied only to the explicit code 103205. Unmapped 103-prefixed codes
     * get the separate formatted fallback in the default branch, not this field.
     */
    private static String serverInternalError = "服务器内部异常";
    private static String encryptorError = "加密机异常";
    private static String rpcSmsFailed = "调rpc发送短信失败";
    private static String thirdPartyCallFailed = "调用第三方接口失败";
    private static String syncAppPasswordFailed = "同步应用密码失败";
    private static String changePasswordFailed = "修改密码失败";
    private static String wrongUserOrPassword = "用户或密码错误";
    private static String oldPasswordFailed = "旧密码失败";
    /**
     * The SIP group is reached through codes 103300 to 103313 and 103399. 103300 is mapped here
     * like any failure, so callers receive a text even for that status code rather than a
     * fallback.
     */
    private static String sipSuccessCode = "SIP 成功状态码";
    private static String sipTokenVerifyFailed = "SIP token校验失败";
    private static String sipUserExists = "SIP 用户已存在";
    private static String sipUserNotOpenedForPassword = "SIP 用户未开户（获取应用密码）";
    private static String sipUserNotOpenedForLogout = "SIP 用户未开户（注销用户）";
    private static String sipOpenUsernameWrong = "SIP 开户用户名错误";
    private static String sipUsernameEmptyForPassword = "SIP 用户名不能为空（获取应用密码）";
    private static String sipUsernameEmptyForLogout = "SIP 用户名不能为空（注销用户）";
    private static String sipPhoneInvalid = "SIP 手机号不合法";
    private static String sipOpertypeEmpty = "SIP opertype 为空";
    /**
     * sipSourceIdNotFound is used only for 103310. The adjacent code 103311 uses the shared
     * sourceIdInvalid field instead of a SIP-specific one.
     */
    private static String sipSourceIdNotFound = "SIP sourceid 不存在";
    private static String sipBtidNotFound = "SIP btid 不存在";
    private static String ipKsNotFound = "ip ks 不存在";
    private static String sipSysError = "SIP sys 错误";
    private static String defaultRegisterFailed = "默认注册失败";
    private static String encryptFailed = "加密失败";
    private static String sourceIdAlreadyRegistered = "此sourceid, apppackage, sign已注册";
    private static String sourceIdRegistrationLimit = "此sourceid注册已达上限 ";
    private static String invalidMac = "无效的mac";
    private static String invalidQuery = "无效的qurey";
    private static String runtimeSystemError = "系统运行时错误";
    /**
     * The four blacklist messages are split by operation (register, change password, reset
     * password, login) and correspond in that order to codes 103500, 103501, 103502 and 103503.
     */
    private static String registerUserBlacklisted = "注册用户处于黑名单, 无法操作";
    private static String changePasswordUserBlacklisted = "修改密码用户处于黑名单, 无法操作";
    private static String resetPasswordUserBlacklisted = "重置密码用户处于黑名单, 无法操作";
    private static String loginUserBlacklisted = "登录用户处于黑名单, 无法操作";
    /**
     * The AOI TOKEN and AOI messages cover codes 103801 to 103809 in sequence, plus 103899 for the
     * catch-all aoiTokenOtherError.
     */
    private static String aoiTokenPhoneInvalid = "AOI TOKEN 手机号码非法";
    private static String aoiTokenPhoneNotRegistered = "AOI TOKEN 手机号码未注册";
    private static String aoiTokenRequestTimeout = "AOI TOKEN 请求超时";
    private static String aoiTokenLoginConfirmed = "AOI TOKEN 用户已确认登录";
    private static String aoiTokenLoginCancelled = "AOI TOKEN 用户已取消登录";
    private static String aoiTokenSourceIdInvalid = "AOI TOKEN sourceid不合法";
    private static String aoiUserOffline = "AOI 用户不在线 ";
    private static String aoiSmsSentUnconfirmed = "AOI 短信已发送, 用户还未确认";
    private static String aoiSmsSendFailed = "AOI 短信发送失败";
    private static String aoiTokenOtherError = "AOI TOKEN 其他错误 ";
    /**
     * userAlreadyExists (code 103265) holds the same text as userExistsDuplicate (code 104204).
     * They are separate fields, so editing one leaves the other code's message unchanged.
     */
    private static String userAlreadyExists = "用户已存在";
    private static String phoneBoundToOtherUser = "该手机号码已被其他用户绑定 ";
    private static String invalidPasswordFormat = "密码格式非法";
    private static String invalidNicknameFormat = "昵称格式非法";
    private static String nicknameSetFailed = "昵称设置失败";
    private static String accountBindingConflict = "帐号绑定冲突";
    private static String deviceIdNotFound = "未找到设备标识";
    private static String smsDailyLimitExceeded = "请求验证码过于频繁,当日已限制发送";
    private static String operationTooFrequent = "操作过于频繁，请稍后再试~";
    private static String phoneBlacklisted = "手机号码处于黑名单";
    private static String smsDailyLimitReached = "验证码发送达到每日限制";
    private static String avatarSetFailed = "头像设置失败";
    private static String macError = "mac异常";
    private static String appNotFound = "应用不存在";
    private static String clientAuthNotFound = "clientauth不存在";
    private static String passIdNotFound = "passid不存在";
    private static String btIdNotFound = "btid不存在";
    private static String redisInfoNotFound = "redisinfo不存在";
    private static String ksNafMismatch = "ksnaf校验不一致";
    private static String phoneFormatError = "手机号格式错误";
    private static String phoneNotFound = "手机号不存在";
    private static String certVersionExpired = "证书验证：版本过期";
    private static String busiTypeError = "busiType异常";
    private static String newPasswordSameAsCurrent = "新密码不能与当前密码相同";
    private static String passwordTooSimple = "您的密码过于简单，请重新输入";
    /**
     * sourceIdInvalid is shared by 103311 and 103133, so a wording change affects both codes.
     */
    private static String sourceIdInvalid = "sourceid不合法";
    /**
     * btIdMissingEn is the only English-text entry and is returned for 103128. That is a different
     * code and field from btIdNotFound, which is returned for 103122.
     */
    private static String btIdMissingEn = "btid nost exist";
    private static String connectionFailed = "连接失败，请检查您的网络设置";
    /**
     * requestFailed is the text returned verbatim for 102102. The default branch formats the same
     * wording with the code appended, so an unmapped 102xxx code shows the number and 102102 does
     * not.
     */
    private static String requestFailed = "请求失败，请稍后重试";
    private static String dataSmsSendFailed = "数据短信发送失败";
    private static String queryAppPasswordEmpty = "查询应用密码为空";
    private static String nonLocalNumberLoginForbidden = "指定号码非本机号码, sip应用不能使用非本机号码登录";
    private static String appSignatureVerifyFailed = "应用签名验证失败";
    private static String fetchingToken = "正在获取token, 请稍后";
    private static String autoLoginFailed = "自动登录失败, 请处理手动登录";
    private static String loginMethodUnsupportedOnNetwork = "当前网络环境不支持用户指定的登录方式";
    private static String localUserNotFound = "选择用户登录时, 本地不存在指定的用户";
    private static String sipLoginMethodUnsupported = "sip应用不支持选择登录方式";
    private static String sdkIncompatibleSoService = "sdk与ssoservice不兼容";
    private static String userCancelledLogin = "用户取消登录";
    private static String avatarFilePathError = "头像文件路径错误";
    private static String avatarFileNotFound = "头像文件不存在";
    private static String avatarFileReadError = "头像文件读取出错";
    private static String invalidInputParams = "输入参数错误";
    /**
     * unknownError is reached only from the default branch, for unmapped codes whose decimal form
     * starts with neither "102" nor "103".
     */
    private static String unknownError = "未知错误";
    private static String passportNumberError = "通行证号错误";
    private static String phoneNumberError = "手机号码错误";
    private static String emailAddressError = "邮件地址错误";
    private static String nicknameInvalid = "昵称非法";
    private static String authMethodError = "认证方式错误";
    private static String cryptoAlgorithmIdError = "加密算法标识错误";
    private static String simAuthTypeError = "SIM认证类型错误";
    private static String encodingFormatError = "编码格式错误";
    private static String operationTypeError = "操作类型错误";
    private static String transactionIdError = "事务id错误";
    private static String quickConfirmResultError = "快捷确认结果有误";
    private static String urlError = "url错误";
    private static String verifyTypeError = "验证类型错误";
    private static String resetTypeError = "重置类型错误";
    private static String tokenFormatError = "令牌格式错误";
    private static String requestHeaderError = "请求header信息有误";
    private static String simQuickSmsTooLong = "SIM快捷确认短信长度过长";
    private static String phoneStateAbnormal = "使用SIM快捷确认时, 手机状态非正常";
    private static String otherMessageFormatError = "其他报文格式错误";
    private static String credentialExpired = "凭证已失效或不存在";
    private static String onlineUserInfoNotFound = "在线用户信息不存在";
    private static String simCardIncapable = "用户SIM卡不具备能力";
    private static String userExistsDuplicate = "用户已存在";
    private static String securityQuestionNotSet = "用户未设置密保问题";
    private static String securityQuestionVerifyFailed = "保问题验证不通过";
    private static String moreThanThreeSecurityQuestions = "超过3个密保问题";
    private static String securityQuestionIndexNotFound = "密保问题序号不存在";
    private static String passwordVerifyFailed = "密码验证未通过";
    private static String verifySmsSendFailed = "未能成功发送验证短信";
    private static String verifyEmailSendFailed = "未能成功发送验证邮件";
    private static String verifyCodeFailed = "验证码验证未通过";
    private static String passwordNotCompliant = "密码不合规";
    private static String customerServicePasswordFailed = "客服密码验证未通过";
    private static String implicitUnifiedAccount = "该帐号是隐式统一帐号";
    private static String notUnifiedAccount = "该帐号不是统一帐号";
    private static String dualSimSelectPrompt = "双卡手机, 请弹出SIM卡选择框让用户选择SIM登录";
    /**
     * The consecutive-password-error messages do not follow code order: 103507 maps to 5 errors,
     * 103508 to 4 and 103509 to 3.
     */
    private static String passwordErrors5 = "密码连续错误达到5次";
    private static String passwordErrors4 = "密码连续错误达到4次";
    private static String passwordErrors3 = "密码连续错误达到3次";
    private static String businessAccountDisabled = "该业务帐号已失效，禁止登录。";
    private static String loginFailed = "登录失败，请稍后再试";
    private static String operationRateLimited = "操作太频繁，请稍后再试";
    private static String loginException = "本次登录存在异常，请稍后再试";
    private static String ipPasswordErrorsExcessive = "当前IP密码错误次数过多，请稍后再试";
    private static String passportAccountLocked = "该和通行证账号已被锁定";
    private static String needSmsPromptDialog = "需要弹出短信发送提示框";
    private static String smsBlacklistMobile = "手机号处于短信黑名单(移动号码)";
    private static String smsBlacklistNonMobile = "手机号处于短信黑名单(非移动号码)";
    private static String iotCardNumberUnsupported = "不支持物联网卡号码，请更换其它号码重试";
    /**
     * securityVerificationRequired is the only field given two case labels in a single arm, 103515
     * and 103516.
     */
    private static String securityVerificationRequired = "需要安全验证";
    private static String captchaInvalid = "图形验证码错误或已失效";
    private static String accountRiskLoginLimited = "您的账号存在安全风险，已被限制登录";
    private static String deviceRiskLoginLimited = "您的IP/设备存在安全风险，已被限制登录";
    private static String deviceRiskRegisterLimited = "您的IP/设备存在安全风险，已被限制注册";
    private static String deviceRiskChangePasswordLimited = "您的IP/设备存在安全风险，已被限制修改密码";
    private static String deviceRiskResetPasswordLimited = "您的IP/设备存在安全风险，已被限制重置密码";


    /**
     * Returns the message for code. Every switch arm assigns res from a literal-initialized field
     * or a formatted string, so the result is non-null for any int input. Nothing is thrown, and
     * no code is rejected.
     */
    public static String getErrorMessage(int code) {
        String res;
        // The arrow-form switch has no fall-through, so the order of the case labels does not
        // affect the result. A label listed twice is a compile error, so check that a new code is
        // absent before adding it.
        switch (code) {
            // 103103 and 103118 resolve to the same usernameNotFound text.
            case 103103 -> res = usernameNotFound;
            case 103201 -> res = middlewareDbError;
            case 103202 -> res = platformDecryptFailed;
            case 103105 -> res = wrongPassword;
            case 103106 -> res = wrongUsername;
            case 103108 -> res = smsCodeWrong;
            case 103109 -> res = smsCodeExpired;
            case 103110 -> res = randomMismatch;
            case 103113 -> res = tokenVerifyFailed;
            case 103114 -> res = ksExpired;
            case 103115 -> res = ksNotFound;
            case 103116 -> res = sqnError;
            case 103205 -> res = serverInternalError;
            case 103206 -> res = encryptorError;
            case 103207 -> res = rpcSmsFailed;
            case 103208 -> res = thirdPartyCallFailed;
            case 103209 -> res = syncAppPasswordFailed;
            case 103210 -> res = changePasswordFailed;
            case 103212 -> res = wrongUserOrPassword;
            case 103213 -> res = oldPasswordFailed;
            // The 1033xx cases are the SIP codes; 103310 to 103313 are interleaved with the shared
            // sourceIdInvalid entry at 103311.
            case 103300 -> res = sipSuccessCode;
            case 103301 -> res = sipTokenVerifyFailed;
            case 103302 -> res = sipUserExists;
            case 103303 -> res = sipUserNotOpenedForPassword;
            case 103304 -> res = sipUserNotOpenedForLogout;
            case 103305 -> res = sipOpenUsernameWrong;
            case 103306 -> res = sipUsernameEmptyForPassword;
            case 103307 -> res = sipUsernameEmptyForLogout;
            case 103308 -> res = sipPhoneInvalid;
            case 103309 -> res = sipOpertypeEmpty;
            case 103310 -> res = sipSourceIdNotFound;
            case 103311 -> res = sourceIdInvalid;
            case 103312 -> res = sipBtidNotFound;
            case 103313 -> res = ipKsNotFound;
            case 103399 -> res = sipSysError;
            // The 1034xx codes have gaps (103405, 103406, 103409 and 103412 are not listed). Such
            // codes take the default branch and get the formatted 103 fallback with the number
            // appended.
            case 103403 -> res = defaultRegisterFailed;
            case 103404 -> res = encryptFailed;
            case 103407 -> res = sourceIdAlreadyRegistered;
            case 103408 -> res = sourceIdRegistrationLimit;
            case 103410 -> res = invalidMac;
            case 103411 -> res = invalidQuery;
            case 103413 -> res = runtimeSystemError;
            case 103500 -> res = registerUserBlacklisted;
            case 103501 -> res = changePasswordUserBlacklisted;
            case 103502 -> res = resetPasswordUserBlacklisted;
            case 103503 -> res = loginUserBlacklisted;
            case 103801 -> res = aoiTokenPhoneInvalid;
            case 103802 -> res = aoiTokenPhoneNotRegistered;
            case 103803 -> res = aoiTokenRequestTimeout;
            case 103804 -> res = aoiTokenLoginConfirmed;
            case 103805 -> res = aoiTokenLoginCancelled;
            case 103806 -> res = aoiTokenSourceIdInvalid;
            case 103807 -> res = aoiUserOffline;
            case 103808 -> res = aoiSmsSentUnconfirmed;
            case 103809 -> res = aoiSmsSendFailed;
            case 103899 -> res = aoiTokenOtherError;
            // From here on, cases are grouped loosely by feature rather than sorted, so search for
            // the exact number instead of relying on ranges when checking whether a code is
            // covered.
            case 103265 -> res = userAlreadyExists;
            case 103142 -> res = phoneBoundToOtherUser;
            case 103266 -> res = invalidPasswordFormat;
            case 103143 -> res = invalidNicknameFormat;
            case 103140 -> res = nicknameSetFailed;
            case 103144 -> res = accountBindingConflict;
            case 103601 -> res = deviceIdNotFound;
            case 103506 -> res = smsDailyLimitExceeded;
            case 103145 -> res = operationTooFrequent;
            case 103504 -> res = phoneBlacklisted;
            case 103505 -> res = smsDailyLimitReached;
            case 103141 -> res = avatarSetFailed;
            case 103117 -> res = macError;
            case 103119 -> res = appNotFound;
            case 103120 -> res = clientAuthNotFound;
            case 103121 -> res = passIdNotFound;
            case 103122 -> res = btIdNotFound;
            case 103123 -> res = redisInfoNotFound;
            case 103124 -> res = ksNafMismatch;
            case 103125 -> res = phoneFormatError;
            case 103126 -> res = phoneNotFound;
            case 103127 -> res = certVersionExpired;
            // 103118 repeats the usernameNotFound mapping of 103103 and sits out of sequence
            // between 103127 and 103128.
            case 103118 -> res = usernameNotFound;
            case 103128 -> res = btIdMissingEn;
            case 103130 -> res = newPasswordSameAsCurrent;
            case 103131 -> res = passwordTooSimple;
            case 103133 -> res = sourceIdInvalid;
            case 103129 -> res = busiTypeError;
            // 103508 and 103509 appear here, while 103507 is mapped further down. All three are
            // password-error-count codes.
            case 103508 -> res = passwordErrors4;
            case 103509 -> res = passwordErrors3;
            // Both labels share one arm, so they cannot be given different texts without splitting
            // the label list.
            case 103515, 103516 -> res = securityVerificationRequired;
            case 103512 -> res = accountRiskLoginLimited;
            case 103513 -> res = deviceRiskLoginLimited;
            case 103514 -> res = deviceRiskRegisterLimited;
            case 103517 -> res = deviceRiskResetPasswordLimited;
            case 103518 -> res = deviceRiskChangePasswordLimited;
            case 103150 -> res = captchaInvalid;
            // The 1021xx to 1024xx cases are client-side conditions such as network failure,
            // login-method selection and avatar file problems. 102010 is listed separately near
            // the end.
            case 102101 -> res = connectionFailed;
            case 102102 -> res = requestFailed;
            case 102208 -> res = dataSmsSendFailed;
            case 102209 -> res = queryAppPasswordEmpty;
            case 102210 -> res = nonLocalNumberLoginForbidden;
            case 102202 -> res = appSignatureVerifyFailed;
            case 102204 -> res = fetchingToken;
            case 102201 -> res = autoLoginFailed;
            case 102205 -> res = loginMethodUnsupportedOnNetwork;
            case 102206 -> res = localUserNotFound;
            case 102207 -> res = sipLoginMethodUnsupported;
            case 102224 -> res = sdkIncompatibleSoService;
            case 102301 -> res = userCancelledLogin;
            case 102401 -> res = avatarFilePathError;
            case 102402 -> res = avatarFileNotFound;
            case 102403 -> res = avatarFileReadError;
            case 102203 -> res = invalidInputParams;
            // 102300 maps to the dual-SIM selection prompt, and 102301 (above) maps to the
            // user-cancelled message. Adjacent codes can carry unrelated meanings.
            case 102300 -> res = dualSimSelectPrompt;
            case 103507 -> res = passwordErrors5;
            case 103603 -> res = loginFailed;
            case 103602 -> res = businessAccountDisabled;
            case 103604 -> res = operationRateLimited;
            case 103605 -> res = loginException;
            case 103606 -> res = ipPasswordErrorsExcessive;
            case 103607 -> res = passportAccountLocked;
            case 102010 -> res = needSmsPromptDialog;
            case 103510 -> res = smsBlacklistMobile;
            case 103511 -> res = smsBlacklistNonMobile;
            // The 1041xx cases cover request field and format errors, and the 1042xx cases cover
            // account and verification failures. Codes in the 104 range with no case get
            // unknownError, not a formatted fallback, because the prefix checks below only handle
            // 102 and 103.
            case 104101 -> res = passportNumberError;
            case 104102 -> res = phoneNumberError;
            case 104103 -> res = emailAddressError;
            case 104104 -> res = nicknameInvalid;
            case 104105 -> res = authMethodError;
            case 104106 -> res = cryptoAlgorithmIdError;
            case 104107 -> res = simAuthTypeError;
            case 104108 -> res = encodingFormatError;
            case 104109 -> res = operationTypeError;
            case 104110 -> res = transactionIdError;
            case 104111 -> res = quickConfirmResultError;
            case 104112 -> res = urlError;
            case 104113 -> res = verifyTypeError;
            case 104114 -> res = resetTypeError;
            case 104115 -> res = tokenFormatError;
            case 104120 -> res = requestHeaderError;
            case 104121 -> res = simQuickSmsTooLong;
            case 104122 -> res = phoneStateAbnormal;
            case 104199 -> res = otherMessageFormatError;
            case 104201 -> res = credentialExpired;
            case 104202 -> res = onlineUserInfoNotFound;
            case 104203 -> res = simCardIncapable;
            case 104204 -> res = userExistsDuplicate;
            case 104205 -> res = securityQuestionNotSet;
            case 104206 -> res = securityQuestionVerifyFailed;
            case 104207 -> res = moreThanThreeSecurityQuestions;
            case 104208 -> res = securityQuestionIndexNotFound;
            case 104209 -> res = passwordVerifyFailed;
            case 104210 -> res = verifySmsSendFailed;
            case 104211 -> res = verifyEmailSendFailed;
            case 104212 -> res = verifyCodeFailed;
            case 104213 -> res = passwordNotCompliant;
            case 104214 -> res = customerServicePasswordFailed;
            case 104215 -> res = implicitUnifiedAccount;
            case 104216 -> res = notUnifiedAccount;
            // 103273 is the only 1032xx case besides the 10320x, 10321x and 103265/103266 entries
            // above. Other 1032xx codes use the 103 fallback.
            case 103273 -> res = iotCardNumberUnsupported;
            default -> {
                // Unmapped codes fall back to a generic message chosen by their prefix
                res = String.valueOf(code);
                if (res.startsWith("102")) {
                    // %d prints the int in decimal. For 102999 the result is the request-failed
                    // wording followed by "(102999)", which lets a user report the exact code.
                    res = String.format("请求失败，请稍后重试(%d)", code);
                } else if (res.startsWith("103")) {
                    // For an unmapped code such as 103999, the result is the server-busy wording
                    // with "(103999)" appended. Explicitly mapped 103 codes never reach this line.
                    res = String.format("服务器开小差了，请稍后再试(%d)", code);
                } else {
                    // Any other unmapped value, such as 105000 or 0, returns the shared
                    // unknownError text with no code number attached.
                    res = unknownError;
                }
            }
        }
        // res is assigned on every path through the switch, so the single return covers explicit
        // cases and all three fallbacks.
        return res;
    }
}
