/*
 * Holds the string codes the server returns for failed requests and the Chinese texts the app
 * shows for them, grouped by HTTP status 400 and 401. Codes mix digits and letters (such as "3",
 * "A", "V", "E01", "R"), so they must be compared as strings with equals and not parsed as
 * numbers. Codes listed before 13 take their text from a separate MSG_ block with the same suffix,
 * so RC_PWD_ERROR goes with MSG_PWD_ERROR. Most codes from 13 on have a _MSG constant right beside
 * them instead.
 */
package com.briledex.ecentm.consumer;

public class ResponseCode {

    /**
     * 400 权限异常
     */
    public static final class Status400 {
        /**
         * 错误代码
         */
        //--------------------------可以直接使用的--------------------------//
        public static final String RC_REPEAT = "1";                                //该号码已被注册
        public static final String RC_NO_PARENT = "2";                            //当前账号不存在
        public static final String RC_CHECK_SMS_ERROR = "3";                        //短信验证码不正确
        /**
         * A separate code from RC_CHECK_SMS_ERROR ("3") though both report a wrong SMS code, so a
         * check for "3" alone does not catch this letter code.
         */
        public static final String RC_SMS_ERROR = "A";                            //短信验证码错误
        public static final String RC_PWD_ERROR = "4";                            //账号或密码错误
        public static final String RC_OLD_PWD_ERROR = "5";                        //原密码不正确
        public static final String RC_PARAMETER = "V";                            //参数格式不正确
        public static final String RC_EDIT_CIRCLE_INFO_ERROR = "6";                //不是家族长，无法修改家族信息
        public static final String RC_REAL_ID_ERROR = "7";                        //身份信息错误
        public static final String RC_QA_ERROR = "8";                            //密保问题或者答案错误
        public static final String RC_FAMILY_NUT_FOUND = "9";                    //未找到家族信息
        public static final String RC_NOT_MEET_CONDITIONS = "10";                //未满足升级条件

        public static final String RC_REFERENCES_NOT_EXIST = "11";                //推荐人不存在
        public static final String RC_SMS_EXPIRATION = "12";                    //短信验证码过期，请重新获取
        public static final String RC_DEBIT_NOT_FOUND = "13";                        // 无结算卡
        /**
         * The text for code 13 sits next to it; most later codes follow this inline pairing rather
         * than using the MSG_ block.
         */
        public static final String RC_DEBIT_NOT_FOUND_MSG = "无结算卡";
        public static final String RC_CHANNEL_NOT_FOUND = "14";                      // 通道暂不可用
        public static final String RC_CHANNEL_NOT_FOUND_MSG = "通道暂不可用，请更换其他通道";
        public static final String RC_BACK_CARD_NOT_FOUND = "15";                    // 无该银行卡
        public static final String RC_BACK_CARD_NOT_FOUND_MSG = "无该银行卡";
        public static final String RC_PAY_PWD_ERR = "16";                            // 支付密码错误
        public static final String RC_PAY_PWD_ERR_MSG = "支付密码错误";
        /**
         * Letter codes B and C have no message constant in this class.
         */
        public static final String RC_PAY_ERROR = "B";                                // 支付失败
        public static final String RC_BIND_CARD_ERROR = "C";                        // 添加银行卡失败
        /**
         * Code 19 also has no matching _MSG constant.
         */
        public static final String RC_PAY_ROLE_P = "19";                           //借记权限不足
        public static final String RC_PAY_PWD_NOT_FOUND = "20";                  // 无支付密码
        public static final String RC_PAY_PWD_NOT_FOUND_MSG = "无支付密码";
        public static final String RC_CARD_NOT_SUPPORT = "21";                      //不支持的卡片
        public static final String RC_CARD_NOT_SUPPORT_MSG = "不支持的卡片";
        public static final String RC_CARD_TYPE_ERR = "22";                      //卡片类型错误,请使用储蓄卡
        public static final String RC_CARD_TYPE_ERR_MSG = "卡片类型错误,请使用储蓄卡";

        /**
         * 23 rejects adding a second settlement card, while 24 rejects a bank card that is already
         * on file.
         */
        public static final String RC_ADD_DEBIT_FAIL = "23";                      //结算卡已存在，无法添加
        public static final String RC_ADD_DEBIT_FAIL_MSG = "结算卡已存在";
        public static final String RC_BACK_CARD_EXIST = "24";                      //该银行卡已存在
        public static final String RC_BACK_CARD_EXIST_MSG = "该银行卡已存在";

        public static final String RC_ENCHASHMENT_INACTIVE = "25";                   ///提现功能未激活
        public static final String RC_ENCHASHMENT_INACTIVE_MSG = "提现功能未激活";

        public static final String RC_NOT_SUFFICIENT_FUNDS = "26";                  ///余额不足，无法提现
        public static final String RC_NOT_SUFFICIENT_FUNDS_MSG = "余额不足，无法提现";

        /**
         * The 50 yuan minimum exists only inside this message text; the class holds no separate
         * numeric limit.
         */
        public static final String RC_ENCHASHMENT_ROLE_FAIL = "27";                  ///提现金额不足50元，无法提现
        public static final String RC_ENCHASHMENT_ROLE_FAIL_MSG = "提现金额不足50元，无法提现";

        public static final String RC_REAL_ERROR = "28";                  ///实名信息错误
        public static final String RC_REAL_ERROR_MSG = "实名信息错误";

        /**
         * 28 is for wrong real-name details, while 29 is for an ID card that has already passed
         * verification.
         */
        public static final String RC_REAL_UNIQUE_ERROR = "29";                  ///该身份证已实名认证过
        public static final String RC_REAL_UNIQUE_ERROR_MSG = "该身份证已实名认证过";


        //--------------------------可以直接使用的--------------------------//

        /**
         * 错误消息
         */

        public static final String MSG_REPEAT = "该号码已被注册";
        /**
         * Each MSG_ here matches an RC_ code above by suffix, for example MSG_NO_PARENT is the
         * text for RC_NO_PARENT ("2").
         */
        public static final String MSG_NO_PARENT = "当前账号不存在";
        public static final String MSG_CHECK_SMS_ERROR = "短信验证码不正确";
        public static final String MSG_SMS_ERROR = "";
        public static final String MSG_PWD_ERROR = "账号或密码不正确";
        public static final String MSG_OLD_PWD_ERROR = "原密码不正确";
        /**
         * The \n splits this text onto two lines wherever the view keeps newlines; it is the
         * message for code "V".
         */
        public static final String MSG_PARAMETER = "您填写的信息存在错误或空缺，\n请检查后重新提交";
        public static final String MSG_EDIT_CIRCLE_INFO_ERROR = "不是家族长，无法修改家族信息";
        public static final String MSG_REAL_ID_ERROR = "身份信息错误";
        public static final String MSG_QA_ERROR = "密保问题或答案错误";
        public static final String MSG_FAMILY_NUT_FOUND = "未找到家族信息";
        public static final String MSG_NOT_MEET_CONDITIONS = "未满足升级条件";

        public static final String MSG_REFERENCES_NOT_EXIST = "推荐人不存在";
        public static final String MSG_SMS_EXPIRATION = "验证码过期，请重新获取";

        //--------------------------可以直接使用的--------------------------//
    }

    /**
     * 401 认证异常
     */
    public static final class Status401 {
        /**
         * 错误代码
         */
        //--------------------------可以直接使用的--------------------------//


        public static final String RC_ACCOUNT_DISABLED = "E01";            //账户禁用
        /**
         * Authentication codes are "E" plus two digits, E01 to E09; none of the 401 codes equals
         * any 400 code.
         */
        public static final String RC_ACCOUNT_EXPIRED = "E02";            //账户过期
        public static final String RC_CREDENTIALS_EXPIRED = "E03";        //身份验证凭证过期
        public static final String RC_ACCOUNT_Locked = "E04";            //账户被锁定
        public static final String RC_CREDENTIALS_NOT_FOUND = "E05";        //身份验证凭证未找到
        public static final String RC_BAD_CREDENTIALS = "E06";            //账户或密码错误
        public static final String RC_USERNAME_NOT_FOUNDD = "E07";        //该账户名不存在
        public static final String RC_LOGINERROR = "E08";        //登录时发生错误
        public static final String RC_NO_ROLES = "E09";        //无当前操作权限
        /**
         * A single letter rather than an E code; it tells the app that real-name verification is
         * needed, with MSG_LOGIN_STATUS_REAL_ERROR as its text.
         */
        public static final String RC_LOGIN_STATUS_REAL_ERROR = "R";        //需要实名认证
        //--------------------------可以直接使用的--------------------------//

        /**
         * 错误消息
         */
        public static final String MSG_BAD_CREDENTIALS = "账户名或密码错误";
        /**
         * Messages for the 401 codes, matched by suffix; MSG_NO_ROLSE is the text for RC_NO_ROLES.
         */
        public static final String MSG_ACCOUNT_DISABLED = "该账户已被禁用";
        public static final String MSG_ACCOUNT_EXPIRED = "该帐户已过期";
        /**
         * Expired credentials are shown as a prompt to log in again rather than as an error
         * description.
         */
        public static final String MSG_CREDENTIALS_EXPIRED = "请重新登录";
        public static final String MSG_ACCOUNT_Locked = "该账户被锁定";
        public static final String MSG_CREDENTIALS_NOT_FOUND = "身份验证凭证未找到";
        public static final String MSG_USERNAME_NOT_FOUNDD = "该账户名不存在";
        /**
         * The \n puts the contact-the-administrator advice on its own line.
         */
        public static final String MSG_LOGINERROR = "登录时发生错误，\n请联系系统管理员";
        public static final String MSG_NO_ROLSE = "对不起，您未能拥有当前操作权限";
        /**
         * MSG_VALIDATION has no RC_ code in this class.
         */
        public static final String MSG_VALIDATION = "请求参数格式不正确";
        public static final String MSG_LOGIN_STATUS_REAL_ERROR = "需要实名认证";
    }

}
