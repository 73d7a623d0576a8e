/*
 * Holds the app's shared constants in nested objects: server and page base addresses, image folder
 * prefixes, stored-setting key names, request and notification ids, and the codes and Chinese
 * display labels used for logins, payments, account records, member levels, ads and merchant
 * settings. Nothing here keeps state or runs logic except User, whose lists and maps are built the
 * first time User is accessed. Many groups put a machine code next to its display label, and the
 * pairs line up by name, such as CASHOUT with TYPE_CASHOUT. Every const val is copied into the
 * calling code at compile time, so changing one needs its users rebuilt.
 */
package com.briledex.ecentm.consumer

object C {
    /**
     * Three build-mode tags, marked by their comments as test server, stable server and app-store
     * release; code that chooses a mode compares against these exact strings.
     */
    const val UI_FOR_TEST = "test"//接口走的是测试地址
    const val UI_FOR_STABLE = "stable"//稳定地址
    const val UI_FOR_APP_STORE = "app"//上Appstore版本
    const val CHECK_CODE = 4

    /**
     * Base addresses of web pages, kept apart from the API hosts in ObjectURL.
     */
    object H5URL{
        const val SHOP_URL = "https://o2o.appvendor.example"//商家
        const val CATERING_URL = "https://cy.appvendor.example"//美食
    }
    /**
     * API base addresses for production, development and the test server, in the order their
     * comments give.
     */
    object ObjectURL {
        const val URL = "https://api.appvendor.example" //生产url
        const val URL_STABLE = "https://api.appvendor.example" //开发url
        const val URL_TEST = "http://cs.consumer.appbackend.example"//测试服url
    }
    /**
     * Folder prefixes for uploaded images; each one ends in a slash, so a file name can be
     * appended directly.
     */
    object ImgPackageName{
        const val USER_HEAD = "img/consumer/"//用户头像图片包名
        const val CIRCLE_HEAD = "img/family/"//圈子排行图片包名
        const val MERCHANT = "img/merchant/"//商家logo、
        const val BACK_MSG = "img/feedback/"//意见反馈
    }
    /**
     * Starts and ends with a slash, so a base directory and a file name can be joined on either
     * side without adding separators.
     */
    object CacheDir{
        const val SHARE = "/appvendor/share/pic/"
    }
    /**
     * Login method codes, compared as exact strings.
     */
    object  loginType{
        const val ACCOUNT = "account"
        const val SMS = "sms"
        const val WECHAT = "wechat"
        const val ALI = "ali"
        const val QQ = "qq"
        const val WEIBO = "weibo"
    }
    object Mod{
        const val MOD = "mod"
        const val DEV = "dev"
        const val PROD = "prod"
        const val IVT = "ivt"
    }
    object EventMsg{
        const val MSG_SUCCESS = 200
    }
    /**
     * Each notification id is paired with a channel id holding the same number as a string, for
     * example 1000 and "1000"; change both together so the pairing stays.
     */
    object Notify{
        const val DOWNLOAD_NOTIFY_ID = 1000
        const val DOWNLOAD_CHANNEL_NAME = "download_apk"
        const val DOWNLOAD_CHANNEL_ID = "1000"
        const val MSG_NOTIFY_ID = 1001
        const val MSG_CHANNEL_NAME  = "message"
        const val MSG_CHANNEL_ID  = "1001"

    }
    /**
     * Key names for locally stored values rather than the values themselves; changing a key makes
     * earlier stored data unreachable under the new name.
     */
    object pre{
        const val APP_UPDATE_URL = ""//app更新url
        const val APP_IS_GESTURE = "is_Gesture"//是否开启了手势密码
        const val TOKEN = "token"//token
        const val SHARE_QR = "share_code_content" //用户分享码
        const val PHONE = "phone"//手机号--用户登陆页面
        /**
         * The key text is "first" even though the constant name says the opposite; callers read
         * and write through the constant, so the stored meaning follows how they use it.
         */
        const val NOT_FIRST = "first"//用户是否是首次登陆
        const val APP_VERSION_NAME = "app_version" //app 版本名称

        const val NOTICES_NUM = "note_num" //消息通知数量
        const val NOTIFICATION_PERMISSION  = "notification_permission" //消息通知权限
        const val NOTICEID  = "note_id" //消息通知id

    }
    /**
     * Request codes that are distinct within this group and from the codes in function, so a
     * result callback that checks several of them can tell them apart.
     */
    object permission{
        const val SPLASH  = 100
        const val CALL_PHONE  = 200
        const val READ_PHONE = 300
    }
    /**
     * Capture, pick and crop codes numbered one after another; keep them clear of the permission
     * codes above.
     */
    object function{
        const val TAKE_CARME  = 159
        const val TAKE_PHOTO  = 160
        const val CROP_PHOTO  = 161
    }
    /**
     * Display labels for settings and wallet menu rows. They are compared as text, so editing a
     * label changes both what is shown and what it matches.
     */
    object setting{
        const val SETTING_MYSETTING       = "个人设置"//我的 设置
        const val SETTING_MODIFY_PSW      = "修改密码"//设置 修改密码
        const val SETING_TRUE_USER        = "实名认证"//设置 实名认证
        const val MODIFY_PAY_PSW          = "修改支付密码"//修改支付密码
        const val MODIFY_LOGIN_PSW        = "修改登录密码"//修改登录密码
        const val MODIFY_FINGER_PRINT_PSW = "使用指纹密码"//定义指纹密码
        const val MODIFY_GESTURE_PSW      = "使用手势密码"//定义手势密码
        const val SETTING_LOGOUT          = "退出"//设置退出
        const val SETTING_SETTING         = "设置"//设置
        const val SETTING_ABSTRACT        = "关于我们"//设置关于我们
        const val SETTING_ABOUT           = "关于"//设置关于
        const val SETTING_VERSION         = "版本号"//设置版本号
        const val SETTING_PERSON_INFO     = "个人信息"//个人信息
        const val SETTING_MEMBER_INFO     = "会员信息"//会员信息
        const val SETTING_USER_BOOKD      = "用户手册"//用户手册
        const val SETTING_BACK_MSG        = "意见反馈"//意见反馈
        const val WALLET_BIND_CARD        = "银行卡管理"//绑卡管理
        const val WALLET_REFUND_GOLD      = "退款记录"//退款记录
        const val WALLET_GOLD_STREAM      = "流水记录"//流水记录
        const val WALLET_DRAW_GOLD        = "提现记录"//提现记录
        const val SETTING_MY_POINT        = "积分"//积分
        const val SETTING_ROLE_CASHOUT    = "收款权限"//收款权限
        const val SETTING_UP_STORE        = "升级商户"//升级商户
        const val MODIFY_BOUND            = "用户绑定"//用户绑定
    }
    /**
     * Member level codes A to D, their titles, and lookup collections keyed by the level letter.
     */
    object User{
        const val LV_A = "A"
        const val LV_B = "B"
        const val LV_C = "C"
        const val LV_D = "D"
        const val LV_A_STR = "城市服务商"
        const val LV_B_STR = "运营商"
        const val LV_C_STR = "主管"
        const val LV_D_STR = "贵宾会员"
        /**
         * Role strings marking real-name verification and activation; they are compared as whole
         * strings.
         */
        const val ROLE_CONSUMER_REAL      = "ROLE_CONSUMER_REAL"    //已经实名认证
        const val ROLE_CONSUMER_ACTIVATED = "ROLE_CONSUMER_ACTIVATED"//已经激活
        /**
         * Ordered from the lowest level to the highest, so LV.indexOf("D") is 0 and
         * LV.indexOf("A") is 3, and an unknown code gives -1.
         */
        val  LV = listOf(LV_D, LV_C, LV_B, LV_A)
        /**
         * Maps a level letter to its title. Kotlin's map get returns null for a letter outside A
         * to D.
         */
        val  LV_MAP = mapOf(
            Pair(LV_A, LV_A_STR),
            Pair(LV_B, LV_B_STR),
            Pair(LV_C, LV_C_STR),
            Pair(LV_D, LV_D_STR)
        )
        /**
         * Offset by one from LV: LV.indexOf(level) + 1 gives the matching title, so "C" at 1
         * becomes 2, LV_C_STR, and an unknown level at -1 becomes 0, the base title. The last
         * entry sits one step above LV_A_STR.
         */
        val  LV_NAME = arrayOf(
                "小伙伴",
                LV_D_STR,
                LV_C_STR,
                LV_B_STR,
                LV_A_STR,
                ""
        )
        /**
         * Small level icons keyed by letter; the drawable ids come from the app's generated R
         * class, so the image files must exist under these names.
         */
        val LV_SMALL_MAP = mapOf(
            Pair(LV_A, R.drawable.a_ic_lva_m),
            Pair(LV_B, R.drawable.a_ic_lvb_m),
            Pair(LV_C, R.drawable.a_ic_lvc_m),
            Pair(LV_D, R.drawable.a_ic_lvd_m)
        )

        /**
         * Large versions of the same icons, keyed the same way as LV_SMALL_MAP.
         */
        val LV_LARGE_MAP = mapOf(
            Pair(LV_A, R.drawable.a_ic_lva_t),
            Pair(LV_B, R.drawable.a_ic_lvb_t),
            Pair(LV_C, R.drawable.a_ic_lvc_t),
            Pair(LV_D, R.drawable.a_ic_lvd_t)
        )

    }
    /**
     * Account record categories: each Chinese label pairs with the short type code of the same
     * suffix, for example SHARE with TYPE_SHARE "t".
     */
    object stream{
        const val ALL          = "选择"//流水记录
        const val CASHOUT      = "刷卡交易"
        const val CASHFEE      = "刷卡分佣"
        const val RECOMEMENDED = "刷卡分润"
        const val LEVEL_UP     = "晋升奖励"
        const val SHARE        = "推荐奖励"
        const val PAY_BACK     = "消费红包"
        const val TYPE_CASHOUT = "c"
        const val TYPE_CASHFEE = "cm"
        const val TYPE_RECOMEMENDED = "f"
        const val TYPE_LEVEL_UP = "x"
        const val TYPE_SHARE = "t"
        const val TYPE_PAY_BACK = "z"
        /**
         * Label and code for profit share from one card-collection channel, with the two terminal
         * transaction codes that follow.
         */
        const val LKL_PROFIT = "拉卡拉分润"//拉卡拉分润
        const val TYPE_LKL_PROFIT = "cx"//类型值-拉卡拉分润
        const val TYPE_CASHOUT_LKL = "lkl"//类型值-拉卡拉刷卡交易
        const val TYPE_CASHOUT_FLM = "flm"//类型值-小马刷卡交易
        const val WITHDRAW_REDPACKET = "提现红包"//提现红包
        const val TYPE_WITHDRAW_REDPACKET= "gt"
        //提现
        const val DRAW_GOLD_TO      = "提现申请已提交"
        const val DRAW_GOLD_P      = "提现处理中"
        const val DRAW_GOLD_S      = "提现成功"
        const val DRAW_GOLD_F      = "提现失败"
        const val TYPE_GOLD_TO      = "P"
        const val TYPE_GOLD_S      = "S"
        const val TYPE_GOLD_F      = "R"
    }
    /**
     * Display names for the three card kinds.
     */
    object card{
        const val BLUE_CARD    = "信用卡"
        const val DEBIT_CARD   = "储蓄卡"
        const val BALANCE_CARD = "结算卡"

    }
    /**
     * Payment method codes, payment page labels, utility bill codes and payment channel codes,
     * compared as exact strings.
     */
    object pay{
        const val PAY_BY_ZHIFUBAO = "ali"//支付宝
        const val PAY_BY_WECHAT   = "wechat"//微信
        const val PAY_BY_CASH     = "wallet"//金币支付
        const val PAY_CARD_BY_APP = "二维码支付"//App卡
        const val PAY_CARD_BY_BLUE_CARD = "银联支付"//银行卡

        const val TYPE_PAYYING = "正在支付"
        /**
         * Water, electricity and gas bill codes are opaque strings and must be kept exactly as
         * written.
         */
        const val PAY_FOR_WATER = "c2670"//水费
        const val PAY_FOR_ELECTRIC = "c2680"//电费
        const val PAY_FOR_GAS = "c2681"//燃气费

        //油卡
        const val OPERATOR_SINOPEC = "sinopec"//中石化
        const val OPERATOR_CNPC = "cnpc"//中石油
        const val PAY_CHANEL_XM1 = "xm1"//小马
        const val PAY_CHANEL_ZM1 = "zm1"
        const val PAY_CHANEL_HSC4 = "hsc4"//汇算充
        const val PAY_CHANEL_HM1 = "hm1"//海曼
        const val PAY_CHANEL_HSB2 = "hsb2"//汇算充B2
        const val PAY_CHANEL_HS1 = "hs1"//汇算充又销售了一种款式
        const val PAY_CHANEL_HK1 = "hk1"//汇卡支付
        const val PAY_CHANEL_HK2 = "hk2"//汇卡充值
        const val PAY_CHANEL_HK3 = "hk3"//汇卡红包
        const val PAY_CHANEL_HK4 = "hk4"//汇卡卡包
        const val PAY_CHANEL_HK5 = "hk5"//汇卡卡包
        const val PAY_CHANEL_HK6 = "hk6"//汇卡卡包
        const val PAY_CHANEL_HK7 = "hk7"//汇卡卡包
        const val PAY_CHANEL_HK8 = "hk8"//汇卡卡包
        const val PAY_CHANEL_HK9 = "hk9"//汇卡卡包
        /**
         * The nine hk codes above joined with commas in order; split(",") gives back exactly hk1
         * to hk9.
         */
        const val PAY_CHANEL_HK_CODE  = "hk1,hk2,hk3,hk4,hk5,hk6,hk7,hk8,hk9"//hk码头

        const val PAY_CHANEL_WF1 = "wf1"//同福
        const val PAY_CHANEL_WC1 = "wc1"//一网领券
        const val PAY_CHANEL_WC13 = "wc13"//一网领券13分
        //退货
        const val TO_PAY = "一码付"
        const val TO_SCAN = "扫一扫"
        const val TO_CARD = "银联快捷"
        const val TO_POS_CARD = "拉卡拉收款"
        const val TO_POS_CARD_LKL = "拉卡拉收款"
        const val TO_POS_CARD_FREEMYPAY = "付临门收款"

    }
    /**
     * Labels for home screen entries, menu pop-up items and service tiles, matched by their
     * display text.
     */
    object home{
        const val RED_PACKET_INDEX = 8
        //无码支付
        const val PAY_FOR_TRAVEL = "度假旅行"//度假旅行
        const val PAYFOR_TOURISM = "度假旅游"//度假旅游
        const val PAY_FOR_AROUND = "美食周边"//美食周边
        const val PAY_FOR_HOTEL = "众云酒店"//众云酒店
        const val PAY_FOR_FINANCE = "圈子金融"//圈子金融
        const val PAY_FOR_GAME = "游戏充值"//游戏充值
        const val PAY_FOR_INSURANCE = "保险服务"//保险服务
        const val PAY_FOR_RENTCAR = "打车租车"//打车租车
        const val PAY_FOR_CREDITCARD = "信用卡还款"//信用卡还款
        const val PAY_FOR_ZHONGAN = "众安保险"//众安保险
        const val PAY_FOR_AUTOCAR = "汽车票"//汽车票
        const val PAY_FOR_LIFE = "生活缴费"//生活缴费
        const val STOCK_FUND = "股票基金"//股票基金
        const val PAY_FOR_STOCK = "股票基金"//股票基金
        const val PAY_FOR_VIDEO = "视频卡充值"//视频卡充值


        //以下为类型  游乐场的类
        const val SHOPPING_MALL = "商城"
        const val PETRO_SERVICE = "加油服务"
        const val CAR_RENTAL = "打车租车"
        const val APPLY_CREDIT_CARD = "信用卡申请"
        const val BANKING = "圈子金融"
        const val SHOP_HOTEL = "酒店商家"
        const val SHOP_TRAVEL = "旅行商家"
        const val SHOP_FOOD = "美食商家"
        const val SHOP_O2O = "休闲娱乐"
        const val INVOICE = "发票列表"
        const val RED_PACKETS = "红包列表"
        const val BUY_MOVIE_TICKET = "电影购票"
        const val RECHARGE_PHONE = "手机充值"
        const val RECHARGE_PHONE_FLOW = "流量充值"
        const val HEALTHY = "医疗健康"

        //快递
        const val FAST_DELIVER = "闪送"
        const val EXPRESS = "快递查询"
        const val POP_CONSUMER_SERVICE = "公司客服"
        const val POP_SHARE = "分享推广"//分享推广
        const val POP_GROUP_CHAT = "发起群聊"//发起群聊
        const val POP_ADD_FRIENDS = "添加朋友"//添加朋友
        const val POP_CLASS = "发起课堂"//发起课堂

        const val REPAYMENT_CARD = "信用卡还款"
    }

    /**
     * Ad slot type values that pick which set of ads is loaded for a screen position.
     */
    object Ad{
        const val HOME_POP_AD = "pop" //首页弹窗广告类型值 !!!!!!!!!!!!!!!!!!!!!!!
        const val HOME_AD = "a_c" //首页广告类型值 !!!!!!!!!!!!!!!!!!!!!!!
        const val CIRCLE = "circle"
        const val LEVELUP_STATEMENT = "levelup"
        const val HOME_BANNER = "a_b" // 首页banner
        const val PHONE_RECHRGE_AD = "b_a" // 手机充值广告
        const val LKL_POS_AD = "lkl"//拉卡拉使用说明
        const val LEVELUP_BANNER = "level"//升级banner
    }
    /**
     * Consumption categories: each STATE_ code pairs with the TYPE_ label of the same suffix, for
     * example "flow" with its data-top-up label.
     */
    object consume{

        //state  消费类类型值
        const val STATE_CONSUME_PHONE_NUM = "mobile" //消费类 话费充值
        const val STATE_CONSUME_PHONE_FLOW = "flow" //消费类 流量充值
        const val STATE_CONSUME_LIFE = "life" //消费类 生活
        const val TYPE_CONSUME_PHONE_NUM = "话费" //消费类 话费充值
        const val TYPE_CONSUME_PHONE_FLOW = "流量" //消费类 流量充值
        const val TYPE_CONSUME_LIFE = "水电气" //消费类 生活

        /**
         * The video card group value; each card below pairs a _VALUE code with the _TEXT label
         * shown for it.
         */
        const val TYPE_VIDEO_CARD_VALUE= "videocard" //视频卡类型值
        const val TYPE_VIDEO_CARD_TEXT= "视频卡" //视频卡类型文字

        /**
         * The card codes start with "vediocard_" while the group value is "videocard"; matching
         * works only on the exact strings as written.
         */
        const val VIDEO_CARD_LETV_VALUE= "vediocard_leshi" //视频卡乐视
        const val VIDEO_CARD_LETV_TEXT= "乐视" //视频卡乐视

        const val VIDEO_CARD_TENGXUN_VALUE= "vediocard_tengxun" //视频卡腾讯
        const val VIDEO_CARD_TENGXUN_TEXT= "腾讯" //视频卡腾讯

        const val VIDEO_CARD_PPTV_VALUE= "vediocard_pptv" //视频卡PPTV
        const val VIDEO_CARD_PPTV_TEXT= "PPTV" //视频卡PPTV

        const val VIDEO_CARD_IQIYI_VALUE= "vediocard_aiqiyi" //视频卡爱奇艺
        const val VIDEO_CARD_IQIYI_TEXT= "爱奇艺" //视频卡爱奇艺

        const val VIDEO_CARD_XBK_VALUE= "vediocard_xingbake" //视频卡星巴克
        const val VIDEO_CARD_XBK_TEXT= "星巴克" //视频卡星巴克

        const val VIDEO_CARD_KUGOU_VALUE= "vediocard_kugou" //视频卡酷狗
        const val VIDEO_CARD_KUGOU_TEXT= "酷狗" //视频卡酷狗

        const val VIDEO_CARD_SOUHU_VALUE= "vediocard_souhu" //视频卡搜狐
        const val VIDEO_CARD_SOUHU_TEXT= "搜狐" //视频卡搜狐

        const val VIDEO_CARD_XUNLEI_VALUE= "vediocard_xunlei" //视频卡迅雷
        const val VIDEO_CARD_XUNLEI_TEXT= "迅雷" //视频卡迅雷

        const val VIDEO_CARD_YOUKU_VALUE= "vediocard_youku" //视频卡优酷
        const val VIDEO_CARD_YOUKU_TEXT= "优酷" //视频卡优酷

        const val VIDEO_CARD_WEIBO_VALUE= "vediocard_weibo" //视频卡新浪微博
        const val VIDEO_CARD_WEIBO_TEXT= "新浪微博" //视频卡新浪微博

        const val VIDEO_CARD_MGTV_VALUE= "vediocard_mangguo" //视频卡芒果TV
        const val VIDEO_CARD_MGTV_TEXT= "芒果TV" //视频卡芒果TV
    }
    /**
     * Distinct integer ids for title, list and layout content entries; their gaps allow new ids in
     * between without clashes.
     */
    object layout{
        const val TITLE = 1000
        const val LIST_CONTENT  = 2500
        const val LAYOUT_CONTENT  = 2600
    }
    /**
     * Registration agreement address and user manual section titles, compared by their text.
     */
    object UserManual{
        const val REGISTER_AGREE_URL = "http://share.consumer.appbackend.example:8500/regagree"//注册协议
        const val REGISTER = "注册"//用户手册注册
        const val BIND_CARD = "绑卡"//用户手册绑卡
        const val  REAL_NAME = "实名"//用户手册实名
        const val  MODIFY_PSW = "修改密码"//用户手册修改密码
        const val  COLLECT_GOLD = "收款"//用户手册收款
        const val LEVLE = "等级"//用户手册等级
        const val GOLD = "余额"//用户手册余额
        const val SHARE = "分享"//用户手册分享
    }

    /**
     * MERCH_TYPE and ACCOUNT_TYPE are key names; the values stored under them are the person or
     * company and public or private codes below.
     */
    object merchant{
        /**
         * A fixed far-future date string used as the expiry value; it is plain text, not a parsed
         * date.
         */
        const val LONG_TIME  = "2100-01-01"//过期时间
        const val MERCH_TYPE  = "merchant_type"//商户账户类型
        const val ACCOUNT_TYPE  = "account_type"//设置账户类型
        const val ACCOUNT_TYPE_PUBLIC  = "public"//对公
        const val ACCOUNT_TYPE_PRIVATE  = "private"//对私
        const val MERCH_TYPE_PERSON  = "person"//个人
        const val MERCH_TYPE_COMPANY  = "company"//商户
        const val REAPPLY = "reapply"//重新申请
    }
}
