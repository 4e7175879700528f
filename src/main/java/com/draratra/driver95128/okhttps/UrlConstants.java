/*
 * Maps the driver app's network requests to endpoint address strings. Int request codes are
 * paired, through the switch in getUrl, with private URL constants built by joining a base address
 * and a path. A smaller set of public URL constants is read by callers directly, without a code. A
 * caller picks a code such as PWD_LOGIN and passes it to getUrl, which returns the full address,
 * or an empty string when the code has no case. Every field is a static final constant, so the
 * mapping is fixed at compile time, and several codes share one address through fall-through cases
 * or identical text.
 */
package com.draratra.driver95128.okhttps;

/**
 * Has no instance members; everything is static, so callers use UrlConstants.getUrl(code) or a
 * public constant without creating an object.
 */
public class UrlConstants {

    /**
     * 统一收款相关
     *
     */

    public static final String UNIPAY_URL="https://billing-hub.example/";

    /**
     * Built by plain string joining. UNIPAY_URL ends with a slash and the path does not start with
     * one, so the value is the billing host followed by
     * api/anon/plugin/micro/query/applyment/state. Both parts are constants, so this public field
     * is a compile-time constant that Java copies into calling classes, and changing it means
     * recompiling those callers too.
     */
    public static final String APPLYMENT_STATE = UNIPAY_URL+"api/anon/plugin/micro/query/applyment/state";//查询申请状态


    /**
     * 抽账相关
     */
    public static final String DRIVER_SYS_CONFIG = "https://rides-api.example/java/app/driver/config";//获取司机端参数配置
    /**
     * The public addresses in this block carry their full host inline rather than using
     * SYS_MAIN_URL. Apart from CONFIRM_MQTT_URL, none of them has a request code or appears in
     * getUrl, so callers must read these fields directly.
     */
    public static final String SIMPLE_USER_INFO = "https://rides-api.example/java/driver/login/simple/info";//获取司机信息
    public static final String PAYMENT_CENTER = "https://rides-api.example/java/driver/login/payment/center";//支付宝支付中心
    public static final String PAY_ALIPAY = "https://rides-api.example/java/driver/login/payment/ali/pay";//支付宝支付中心发起支付
    public static final String ORDER_STATE = "https://rides-api.example/java/driver/order/state";//支付宝支付中心查询订单支付状态
    /**
     * Public, yet also returned by getUrl for code CONFIRM_MQTT (57), so the same address can be
     * reached either way.
     */
    public static final String CONFIRM_MQTT_URL = "https://rides-api.example//v1/mqtt/confirm";//确认执行命令请求
    public static final String SYSTEM_LOGOUT = "https://rides-api.example//java/system/logout";//登出系统
    /**
     * Unlike its neighbours this one is private, so code outside the class can obtain it only
     * through getUrl(GET_BIND_ZFB), code 83.
     */
    private static final String GET_BIND_ZFB_URL = "https://rides-api.example/java/zhifubao/bind";//绑定支付宝官方
    public static final String DRIVER_SETTING_WITHDRAW_ACCOUNT = "https://rides-api.example/java/xxpay/withdraw/account/update";//设置微信提现账号
    public static final String GET_DRIVER_WITHDRAW_ACCOUNT = "https://rides-api.example/java/xxpay/withdraw/account/query";//查询设置微信提现账号
    public static final String DRIVER_ONLINE_DURATION = "https://rides-api.example/java/driver/login/work/online/update/time";//上传程序退后台时间
    // 司机接单信用分（热度）

    public static final String DRIVER_SERVICE_SCORE_LIST = "https://rides-api.example/java/driver/service/score/list";//获取服务分等级表
    public static final String DRIVER_SERVICE_SCORE_BASE = "https://rides-api.example/java/driver/service/score/base";//查询基础服务分


    public static final String APP_ID = "YOUR_APP_ID";

    /*登录接口地址*/
    private static final String SYS_MAIN_URL = "https://rides-api.example/";
    /**
     * Inserted between SYS_MAIN_URL and the path for the auth-group addresses; for example,
     * RE_GET_VERFICATION_URL becomes the base followed by v2/auth/smscode/get. Changing it moves
     * RE_GET_VERFICATION_URL, BAIDU_KEY_URL, USER_INFO_URL and CHECK_TOKEN_URL together.
     */
    private static final String VERSION_NUM = "v2/auth/";
    /**
     * Addresses from here down are joined as plain text with no slash handling, so each value is
     * exactly SYS_MAIN_URL followed by the path as written, including a leading slash when the
     * path has one. Being private, they can be reached from outside this class only through
     * getUrl.
     */
    private static final String LOGIN_URL =SYS_MAIN_URL+"java/system/phone/is_reg";
    private static final String IMAGE_VERFICATION_URL= SYS_MAIN_URL+"java/system/imgcode";
    private static final String DO_IMAGE_VERFICATION_URL=SYS_MAIN_URL+"java/system/msgcode";
    private static final String RE_GET_VERFICATION_URL=SYS_MAIN_URL+VERSION_NUM+"smscode/get";
    private static final String DO_MSG_VERFICATION_URL=SYS_MAIN_URL+"java/driver/login/msg_login";
    private static final String SET_PASSWORD_URL=SYS_MAIN_URL+"java/driver/login/set_pwd";
    private static final String BAIDU_KEY_URL=SYS_MAIN_URL+VERSION_NUM+"baidu_key";
    private static final String PWD_LOGIN_URL = SYS_MAIN_URL+"java/driver/login/pwd_login";
    private static final String EDIT_DRIVER_INFO_URL = SYS_MAIN_URL+"java/driver/login/register";
    private static final String USER_INFO_URL =SYS_MAIN_URL+VERSION_NUM+"driver/drivers_info";
    private static final String UP_DEVICE_URL = SYS_MAIN_URL+"/v1/driver/device";//上传设备号
    private static final String GET_DRIVER_STATE_URL=SYS_MAIN_URL+"v1/driver/status";//获取司机的状态
    private static final String EXAMINE_SPEED_URL = SYS_MAIN_URL+"java/driver/login/progress";//获取审核进度
    private static final String START_WORDK_URL = SYS_MAIN_URL+"/java/driver/login/workOn/v2";//信鸽上线 下线（推送分组）
    private static final String CHECK_TOKEN_URL = SYS_MAIN_URL+VERSION_NUM+"has_overdue";//验证token是否过期
    private static final String UP_LOCATION_URL = SYS_MAIN_URL+"/v1/driver/location";//上传司机的位置消息
    private static final String ROB_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/rush";//抢单
    private static final String ALL_CARE_TYPE_URL =SYS_MAIN_URL+"/v1/driver/takes";//获取全部车型
    private static final String CANCEL_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/cancel_duty";//司机排单时取消订单的操作(黑名单列表)
    private static final String TAXI_HAS_PASSENGER_URL =SYS_MAIN_URL+"/v1/driver/status";//出租车有人
    private static final String DRIVER_Arrive_URL = SYS_MAIN_URL+"/v1/driver/order/reach";//汽车到达
    private static final String DRIVER_SUCCESS_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/confirm";//司机完成订单
    private static final String PASSENGER_ARRIVE_URL = SYS_MAIN_URL+"/v1/driver/order/arrive";//乘客到达
    /**
     * Holds the same path text as CANCEL_REASON_URL on the next line; getUrl returns this constant
     * for both GET_CANCEL_REASON (36) and CANCEL_REASON (37).
     */
    private static final String GET_CANCEL_REASON_URL = SYS_MAIN_URL+"/v1/driver/order/cancel";//获取取消原因
    private static final String CANCEL_REASON_URL = SYS_MAIN_URL+"/v1/driver/order/cancel";//取消订单
    private static final String FINISH_ORDER_URL = SYS_MAIN_URL+"/java/driver/order/complete";//完结订单
    private static final String SVIP_CANCEL_ORDER_URL =SYS_MAIN_URL+"/v1/driver/order/refuse";//SVIP拒绝排单
    private static final String SVIP_INFO_URL = SYS_MAIN_URL+"/v1/driver/svip/init";//SVIP初始化状态信息
    private static final String TAXT_PAY_CASH_URL =SYS_MAIN_URL+"/v1/driver/order/cash_pay";//现金支付
    private static final String ORDER_DETAIL_URL =SYS_MAIN_URL+"/v1/driver/order/details";//查询订单详情
    private static final String BUSINESS_DATA_URL =SYS_MAIN_URL+"/v1/driver/member/business";//获取个人经营数据统计
    /**
     * ORDER_INFO_URL and ALL_FINISH_ORDER_URL hold identical text, so codes ORDER_INFO (50) and
     * ALL_FINISH_ORDER (81) yield equal strings. The code, not the address, is what tells the two
     * requests apart.
     */
    private static final String ORDER_INFO_URL = SYS_MAIN_URL+"/v1/driver/member/orders";//获取订单历史列表
    private static final String ALL_FINISH_ORDER_URL = SYS_MAIN_URL+"/v1/driver/member/orders";//获取完成订单
    private static final String DRIVE_PRICE_URL =SYS_MAIN_URL+"/v1/driver/order/billing";//司机根据计价器上传的行程距离,计算金额等
    private static final String UNFINISH_ORDER_URL =SYS_MAIN_URL+"/v1/driver/member/undone_orders";//查询未完成订单的数量
    private static final String USER_CENTER_URL = SYS_MAIN_URL+"java/driverInfoApi/getDriverInfo";//获取司机信息和个人中心数据
    private static final String START_VALUATION_URL = SYS_MAIN_URL+"/v1/driver/svip/start";//SVIP开始计价计算费用
    private static final String STOP_VALUATION_URL = SYS_MAIN_URL+"/v1/driver/svip/stop";//SVIP停止计价计算费用
    private static final String UP_DATA_JAVA_URL = SYS_MAIN_URL+"java/maps/savePositionList";//JAVA版本上传司机的位置消息
    private static final String CONTACT_USER_URL = SYS_MAIN_URL+"/v1/driver/order/call";//联系乘客
    private static final String INVITATION_EWM_URL =SYS_MAIN_URL+"/java/invite/getInviteCode";//获取邀请码
    private static final String GET_AD_URL = SYS_MAIN_URL+"java/system/ad";//获取广告
    private static final String VERSION_URL = SYS_MAIN_URL+"java/system/version";//获取版本号
    private static final String WALLET_URL = SYS_MAIN_URL+"java/driverInfoApi/walletInfo";//获取钱包信息
    /**
     * SET_RECEIPT_URL and SAVE_RECEIPT_URL hold the same path; getUrl returns SET_RECEIPT_URL for
     * both GET_SET_RECEIPT (69) and GET_SAVE_RECEIPT_URL (70).
     */
    private static final String SET_RECEIPT_URL =SYS_MAIN_URL+"/v1/driver/member/setting"; //设置结算收款方式
    private static final String SAVE_RECEIPT_URL =SYS_MAIN_URL+"/v1/driver/member/setting"; //保存收款方式
    private static final String MAP_RED_PACKET =SYS_MAIN_URL+"/v1/driver/red/list"; //获取地图上显示的红包
    private static final String RED_PACKET_VALUE_URL =SYS_MAIN_URL+"/v1/driver/red/get"; //获取地图红包价值
    private static final String OPEN_RED_PACKET_URL =SYS_MAIN_URL+"/v1/driver/red/receive"; //抢红包
    private static final String GET_ZFB_CODE_URL =SYS_MAIN_URL+"/v1/auth/alipay/user/base"; //获取支付宝信息
    private static final String GET_RED_PACKET_URL =SYS_MAIN_URL+"/v1/driver/member/red_view"; //获取我的红包
    private static final String GET_TAKE_RED_PACKET_URL =SYS_MAIN_URL+"/v1/driver/member/red_cash"; //提取红包
    private static final String GET_REVEN_TAKE_URL =SYS_MAIN_URL+"/v1/driver/member/cash_view"; //获取我的收益
    private static final String MESSAGE_CENTER_URL =SYS_MAIN_URL+"/v1/driver/member/notices"; //获取消息中心图标
    private static final String GET_BIND_BANK_INFO_URL = SYS_MAIN_URL+"java/driverInfoApi/toBindUnioCard";//获取绑定快捷支付的信息
    private static final String BIND_BANK_CARD_URL = SYS_MAIN_URL+"/v2/driver/pay_bind/bank";//绑定银行卡
    private static final String UNBIND_BANK_CARD_URL = SYS_MAIN_URL+"java/driverInfoApi/unBindPacket";//解绑银行卡
    private static final String GET_BUDGET_DETAILS_URL =SYS_MAIN_URL+"/v1/driver/wallet/details"; //获取预算明细
    private static final String GET_DRIVER_RECRUIT_URL = SYS_MAIN_URL+"java/driver/login/menu";//获取游客招募布局
    private static final String GET_DRIVER_REGISTER_FORM_URL = SYS_MAIN_URL+"java/driver/login/toRegister";//获取注册表
    private static final String GET_DRIVER_INVITATION_DETAIL_URL = SYS_MAIN_URL+"java/driverInfoApi/driverInvitationList";//获取邀请司机明细
    private static final String UP_DRIVER_INFO_URL = SYS_MAIN_URL+"java/driverInfoApi/updataDriverInfoById";//修改司机信息
    private static final String SEND_ORDER_URL = SYS_MAIN_URL+"v1/passenger/order/start";//发单
    private static final String GET_USER_CENTER_INFO_URL = SYS_MAIN_URL+"/v1/driver/member/show";//获取个人中心信息
    private static final String GET_DRIVER_TYPE_URL = SYS_MAIN_URL+"java/driverInfoApi/getDriverServiceType";//获取司机类型
    private static final String GET_WX_CODE_URL = SYS_MAIN_URL+"java/wechat/getAccessToken";//获取微信的token
    private static final String GET_RUNNING_ORDER_URL = SYS_MAIN_URL+"/v1/driver/order/undone";//获取正在进行的订单
    private static final String GET_RESETVICE_URL = SYS_MAIN_URL+"/v1/driver/order/info";//获取订单信息
    private static final String GET_ORDER_TRACK_URL = SYS_MAIN_URL+"java/maps/order/positions" ;//订单的轨迹
    private static final String GET_CLOSE_TYPE_URL = SYS_MAIN_URL+"java/driver/login/close/take";//获取关闭车型
    private static final String GET_OPEN_TYPE_URL = SYS_MAIN_URL+"java/driver/login/toExpand";//获取开启车型
    private static final String GET_TIME_MANAGEMENT_URL = SYS_MAIN_URL+"java/driverTimeApi/getCurrentInfo";//获取司机排班信息
    private static final String GET_TIME_HISTORY_URL = SYS_MAIN_URL+"java/driverTimeApi/getHistoryRecord";//获取排班历史记录
    private static final String GET_CHAT_INFO_URL = SYS_MAIN_URL+"/v2/driver/order/communication";//获取聊天记录
    private static final String GET_CHECK_ORDER_TYPE_URL = SYS_MAIN_URL+"/v1/driver/order/status";//验证订单状态
    /**
     * Same path as UP_DATA_JAVA_URL with /compression appended; code UP_DATA_JAVA2 (120) selects
     * this one and UP_DATA_JAVA (56) the plain one.
     */
    private static final String UP_DATA_JAVA2_URL = SYS_MAIN_URL+"java/maps/savePositionList/compression";//上传司机的位置消息
    /**
     * Same text as CONTACT_USER_URL, so GET_USER_PHONE (121) and CONTACT_USER (64) resolve to
     * equal addresses.
     */
    private static final String GET_USER_PHONE_URL = SYS_MAIN_URL+"/v1/driver/order/call";//获取乘客手机号
    private static final String GET_SVIP_CASH_PAY_URl = SYS_MAIN_URL+"/v1/driver/svip/cash_pay";//svip在线支付
    private static final String BIND_BANK_SEND_MSG_URL = SYS_MAIN_URL+"/v2/driver/pay_bind/get_code";//银行卡发送验证码

    private static final String GET_QUERY_SVIP_PRICE_URL =SYS_MAIN_URL+"/v1/driver/svip/find";//查询会员费
    /**
     * Setting and reading the navigation mode use one path; getUrl returns POST_NAVI_SET_TYPE_URL
     * for both POST_NAVI_SET_TYPE (132) and GET_NAVI_SET_TYPE (133).
     */
    private static final String POST_NAVI_SET_TYPE_URL = SYS_MAIN_URL+"/v2/driver/setting/navigation";//设置出行方式
    private static final String GET_NAVI_SET_TYPE_URL =SYS_MAIN_URL+"/v2/driver/setting/navigation"; //获取出行方式

    private static final String GET_CHECK_WORK_TYPE_URL = SYS_MAIN_URL+"/v2/driver/member/work_status";//检测当前司机上下线状态
    private static final String GET_ARROVL_HISTORY_URL = SYS_MAIN_URL+"java/xxpay/withdrawRecord";//司机微信提现记录
    private static final String GET_CASH_RECEIVED_URL = SYS_MAIN_URL+"java/driver/order/taxi/received";//获取可提现金额
    private static final String GET_COLLECT_MONEY_WEM_URL_V1 = SYS_MAIN_URL+"java/qrCodeUrlApi/url";//微信收款码 旧版本
    /**
     * getUrl maps GET_COLLECT_MONEY_WEM (134) to this address, java/qrCodeUrlApi/url/v2 under
     * SYS_MAIN_URL.
     */
    private static final String GET_COLLECT_MONEY_WEM_URL_V2 = SYS_MAIN_URL+"java/qrCodeUrlApi/url/v2";//微信收款码 新版本
    private static final String GET_COLLECT_MONEY_AD_URL = SYS_MAIN_URL+"java/xxpay/ad";//微信广告
    private static final String GET_COLLECT_MONEY_HISTORY_URL = SYS_MAIN_URL+"java/xxpay/statistics";//我的收入
    private static final String GET_COLLECT_MONEY_HISTORY_MONEY_URL = SYS_MAIN_URL+"java/xxpay/listGoodsOrder";//收益明细
   /**
    * Public and without a request code, so callers read it directly. Its path differs from
    * GET_DRIVER_REGISTER_FORM_URL, which getUrl returns for code 98, only by the V2 suffix.
    */
   public static final String GET_DRIVER_REGISTER_FORM_URL_V2 = SYS_MAIN_URL+"java/driver/login/toRegisterV2";//获取注册表 V2


    /**
     * Request codes. Each is a compile-time int constant, and every one appears as a case label in
     * getUrl, so all values must be distinct; a repeated value stops the switch from compiling.
     * Values are grouped but not contiguous: no code takes 10 to 15, between EDIT_DRIVER_INFO (9)
     * and USER_INFO (16).
     */
    public static final int LOGIN = 1;//登陆
    public static final int IMAGE_VERFICATION  = 2;//图片验证码,验证
    public static final int DO_IMAGE_VERFICATION = 3;//获取图片验证码码
    public static final int RE_GET_VERFICATION = 4;//获取正常短信验证码
    public static final int DO_MSG_VERFICATION = 5;//执行正常验证码短信验证
    public static final int SET_PASSWORD = 6;//设置密码
    public static final int BAIDU_KEY = 7;//百度key
    public static final int PWD_LOGIN = 8;//密码登录
    public static final int EDIT_DRIVER_INFO = 9;//修改司机信息
    public static final int USER_INFO = 16;//获取司机信息
    public static final int UP_DEVICE=  17;//上传设备号
    public static final int GET_DRIVER_STATE = 18;//获取司机状态
    public static final int START_WORDK= 19;//信鸽上线下线
    public static final int EXAMINE_SPEED  =20;//审核进度
    public static final int CHECK_TOKEN = 21;//验证token是否过期
    public static final int UP_LOCATION = 22;//上传司机的位置消息
    public static final int ROB_ORDER = 23;//抢单
    public static final int ALL_CARE_TYPE =24;//获取全部车型
    public static final int CANCEL_ORDER =25;//司机排单时取消订单的操作(黑名单列表)
    public static final int TAXI_HAS_PASSENGER= 32;//出租车有人
    public static final int DRIVER_Arrive = 33;//汽车到达
    public static final int DRIVER_SUCCESS_ORDER=34;//汽车完成订单
    public static final int PASSENGER_ARRIVE  = 35;//乘客到达
    public static final int GET_CANCEL_REASON = 36;//获取取消原因
    public static final int CANCEL_REASON = 37;//取消订单
    public static final int FINISH_ORDER = 38;//完结订单

    public static final int SVIP_CANCEL_ORDER = 39;//SVIP拒绝排单
    public static final int SVIP_INFO = 40;//SVIP初始化状态信息

    public static final int TAXT_PAY_CASH = 41;//现金支付
    public static final int ORDER_DETAIL = 48;//查询订单详情
    public static final int BUSINESS_DATA =49;//个人经营
    public static final int ORDER_INFO = 50;//历史订单
    public static final int DRIVE_PRICE= 51;//行程费用计算
    public static final int UNFINISH_ORDER= 52;//未完成订单
    public static final int USER_CENTER = 53;//个人主页
    public static final int START_VALUATION= 54;//SVIP 开始计价
    public static final int STOP_VALUATION = 55;//SVIP 停止计价
    public static final int UP_DATA_JAVA = 56;//上传地图信息
    /**
     * Resolves to the public full-host CONFIRM_MQTT_URL rather than a SYS_MAIN_URL address.
     */
    public static final int CONFIRM_MQTT = 57;//确认获取命令
    /**
     * Values 87 to 89 and 96 onward are declared before the 80 to 86 group further down.
     * Declaration order has no effect on lookup; only the values matter.
     */
    public static final int GET_BIND_BANK_INFO = 87;// 获取绑定快捷支付信息
    public static final int BIND_BANK_CARD = 88;// 绑定银行卡
    public static final int UNBIND_BANK_CARD = 89;// 解绑银行卡
    public static final int GET_BUDGET_DETAILS = 96;//获取费用明细
    public static final int GET_DRIVER_RECRUIT = 97;//获取司机招募列表
    public static final int GET_DRIVER_REGISTER_FORM = 98;//获取司机注册表
    public static final int GET_DRIVER_INVITATION_DETAIL = 99;//获取邀请司机明细
    public static final int UP_DRIVER_INFO = 100;//修改司机资料
    public static final int SEND_ORDER = 101;//发单
    public static final int GET_USER_CENTER_INFO = 102;//获取个人中心信息
    public static final int GET_DRIVER_TYPE = 103;//获取司机类型
    public static final int GET_WX_CODE = 104;//获取微信的token
    public static final int GET_RUNNING_ORDER = 105;//获取正在进行的订单
    public static final int GET_ORDER_TRACK = 112;//订单运输过程的轨迹
    public static final int GET_RESETVICE = 113; //开始服务
    public static final int GET_CLOSE_TYPE = 114; //获取关闭车型
    public static final int GET_OPEN_TYPE = 115; //获取开启项目
    public static final int GET_TIME_MANAGEMENT = 116; //获取排班信息
    public static final int GET_TIME_HISTORY = 117; //获取排班历史记录
    public static final int GET_CHAT_INFO = 118; //获取聊天信息
    public static final int GET_CHECK_ORDER_TYPE = 119; //验证订单状态
    public static final int UP_DATA_JAVA2 = 120;//上传地图信息
    public static final int GET_USER_PHONE = 121;//获取乘客手机号
    /**
     * Despite the _URL suffix, this code and several below (AD_URL, GET_VERSION_URL,
     * GET_WALLET_URL and others) are int request codes, not addresses; pass them to getUrl to get
     * the string.
     */
    public static final int GET_MESSAGE_CENTER_URL= 80;//获取消息中心图标
    public static final int ALL_FINISH_ORDER = 81;//获取完成订单
    public static final int GET_REVEN_TAKE = 82;//获取我的收益
    /**
     * Resolves to the private full-host GET_BIND_ZFB_URL declared in the block near the top.
     */
    public static final int GET_BIND_ZFB = 83;//获取绑定支付宝
    public static final int GET_ZFB_CODE = 84;//成功之后获取支付宝切换
    public static final int GET_TAKE_RED_PACKET = 85;//提取红包
    public static final int GET_RED_PACKET = 86;//获取我的红包



    /**
     * Codes 64 to 73 fill the range below 80. Their addresses follow from the getUrl cases; for
     * example, 68 gives INVITATION_EWM_URL and 71 gives MAP_RED_PACKET.
     */
    public static final int CONTACT_USER = 64;//联系乘客
    public static final int AD_URL= 65;//获取广告接口
    public static final int GET_VERSION_URL = 66;//获取版本号
    public static final int GET_WALLET_URL= 67;//获取钱包接口地址
    public static final int GET_INVITATION_EWM_URL = 68;
    public static final int GET_SET_RECEIPT = 69;
    /**
     * Shares the address of GET_SET_RECEIPT (69) through fall-through in getUrl.
     */
    public static final int GET_SAVE_RECEIPT_URL= 70;
    public static final int GET_MAP_RED_PACKET = 71;
    public static final int GET_RED_PACKET_VALUE_URL = 72;
    public static final int GET_OPEN_RED_PACKET_URL = 73;
    /**
     * Codes 128 to 133 are declared out of numeric order; BIND_BANK_SEND_MSG (128) comes after 129
     * and 130, and 131 after 132 and 133.
     */
    public static final int GET_QUERY_SVIP_PRICE = 129;//查询SVIP订单费用
    public static final int GET_SVIP_CASH_PAY = 130; // svip在线支付
    public static final int BIND_BANK_SEND_MSG = 128; //银行卡发送验证接口


    public static final int POST_NAVI_SET_TYPE= 132;//设置出行方式
    public static final int GET_NAVI_SET_TYPE= 133;//获取出行方式
    public static final int GET_CHECK_WORK_TYPE= 131;//查询上下线状态


    /**
     * Maps to the V2 collection-code path in getUrl.
     */
    public static final int GET_COLLECT_MONEY_WEM = 134;//获取收款微信码
    public static final int GET_COLLECT_MONEY_AD = 135;//获取收款广告
    public static final int GET_COLLECT_MONEY_HISTORY = 136;//我的收入
    public static final int GET_COLLECT_MONEY_HISTORY_MONEY = 137;//收益明细
    /**
     * 145 is declared before 144, and no code takes 138 to 143.
     */
    public static final int GET_CASH_RECEIVED = 145;//获取可提现金额
    public static final int GET_ARROVL_HISTORY= 144;//微信提现记录





    /**
     * Looks up the address for a request code with a single switch and returns it, reading only
     * constants. For example, getUrl(PWD_LOGIN), code 8, returns SYS_MAIN_URL followed by
     * java/driver/login/pwd_login. getUrl(10) matches no case and returns the empty string. Codes
     * are plain ints, so any int is accepted, negatives included, and unknown ones give the empty
     * string.
     */
    public static final String getUrl(int flag){
        // Starts empty so that a code with no case passes through the switch untouched and the
        // method returns an empty string, never null. Callers need to test for emptiness before
        // building a request.
        String url = "";
        // Case labels must be distinct constants, which is why request codes may not repeat. The
        // case order here differs from the declaration order and does not affect the result.
        switch (flag){
            case LOGIN:
                url = LOGIN_URL;
                break;
            case IMAGE_VERFICATION:
                url = IMAGE_VERFICATION_URL;
                break;
            case DO_IMAGE_VERFICATION:
                url = DO_IMAGE_VERFICATION_URL;
                break;
            case RE_GET_VERFICATION:
                url = RE_GET_VERFICATION_URL;
                break;
            case DO_MSG_VERFICATION:
                url = DO_MSG_VERFICATION_URL;
                break;
            case SET_PASSWORD:
                url = SET_PASSWORD_URL;
                break;
            case BAIDU_KEY:
                url = BAIDU_KEY_URL;
                break;
            case PWD_LOGIN:
                url = PWD_LOGIN_URL;
                break;
            case EDIT_DRIVER_INFO:
                url = EDIT_DRIVER_INFO_URL;
                break;
            case USER_INFO:
                url = USER_INFO_URL;
                break;
            case UP_DEVICE:
                url = UP_DEVICE_URL;
                break;
            case GET_DRIVER_STATE:
                url = GET_DRIVER_STATE_URL;
                break;
            case EXAMINE_SPEED:
                url = EXAMINE_SPEED_URL;
                break;
            case START_WORDK:
                url = START_WORDK_URL;
                break;
            case CHECK_TOKEN:
                url = CHECK_TOKEN_URL;
                break;
            case UP_LOCATION:
                url = UP_LOCATION_URL;
                break;
            case ROB_ORDER:
                url = ROB_ORDER_URL;
                break;
            case ALL_CARE_TYPE:
                url = ALL_CARE_TYPE_URL;
                break;
            case CANCEL_ORDER:
                url = CANCEL_ORDER_URL;
                break;
            case TAXI_HAS_PASSENGER:
                url = TAXI_HAS_PASSENGER_URL;
                break;
            case DRIVER_Arrive:
                url = DRIVER_Arrive_URL;
                break;
            // Fall-through: both 36 and 37 land on the assignment below, so cancelling an order
            // and fetching cancel reasons use one address.
            case GET_CANCEL_REASON:
            case CANCEL_REASON:
                url = GET_CANCEL_REASON_URL;
                break;
            case FINISH_ORDER:
                url = FINISH_ORDER_URL;
                break;
            case PASSENGER_ARRIVE:
                url = PASSENGER_ARRIVE_URL;
                break;
            case SVIP_CANCEL_ORDER:
                url = SVIP_CANCEL_ORDER_URL;
                break;
            case SVIP_INFO:
                url = SVIP_INFO_URL;
                break;
            case DRIVER_SUCCESS_ORDER:
                url = DRIVER_SUCCESS_ORDER_URL;
                break;
            case TAXT_PAY_CASH:
                url = TAXT_PAY_CASH_URL;
                break;
            case ORDER_DETAIL:
                url = ORDER_DETAIL_URL;
                break;
            case BUSINESS_DATA:
                url = BUSINESS_DATA_URL;
                break;
            case ORDER_INFO:
                url = ORDER_INFO_URL;
                break;
            case DRIVE_PRICE:
                url = DRIVE_PRICE_URL;
                break;
            case UNFINISH_ORDER:
                url = UNFINISH_ORDER_URL;
                break;
            case USER_CENTER:
                url = USER_CENTER_URL;
                break;
            case START_VALUATION:
                url  = START_VALUATION_URL;
                break;
            case STOP_VALUATION:
                url  =STOP_VALUATION_URL;
                break;
            case UP_DATA_JAVA:
                url  =UP_DATA_JAVA_URL;
                break;
            // The only case that returns one of the public full-host fields from the top of the
            // class.
            case CONFIRM_MQTT:
                url  =CONFIRM_MQTT_URL;
                break;
            case CONTACT_USER:
                url  = CONTACT_USER_URL;
                break;
            case GET_INVITATION_EWM_URL:
                url = INVITATION_EWM_URL;
                break;
            // Fall-through: codes 70 and 69 share SET_RECEIPT_URL.
            case GET_SAVE_RECEIPT_URL:
            case GET_SET_RECEIPT:
                url = SET_RECEIPT_URL;
                break;
            case GET_MAP_RED_PACKET:
                url = MAP_RED_PACKET;
                break;
            case GET_RED_PACKET_VALUE_URL:
                url = RED_PACKET_VALUE_URL;
                break;
            case GET_OPEN_RED_PACKET_URL:
                url = OPEN_RED_PACKET_URL;
                break;
            case GET_WALLET_URL:
                url = WALLET_URL;
                break;
            case GET_VERSION_URL:
                url = VERSION_URL;
                break;
            case AD_URL:
                url = GET_AD_URL;
                break;
            // Returns the private full-host constant from the top block instead of a SYS_MAIN_URL
            // address.
            case GET_BIND_ZFB:
                url = GET_BIND_ZFB_URL;
                break;
            case GET_ZFB_CODE :
                url  =GET_ZFB_CODE_URL;
                break;
            case GET_TAKE_RED_PACKET:
                url  = GET_TAKE_RED_PACKET_URL;
                break;
            case GET_RED_PACKET:
                url  = GET_RED_PACKET_URL;
                break;
            case GET_REVEN_TAKE:
                url = GET_REVEN_TAKE_URL ;
                break;
            case GET_MESSAGE_CENTER_URL:
                url = MESSAGE_CENTER_URL;
                break;
            // ALL_FINISH_ORDER_URL has the same text as ORDER_INFO_URL in case ORDER_INFO, so
            // codes 81 and 50 return equal strings.
            case ALL_FINISH_ORDER:
                url = ALL_FINISH_ORDER_URL;
                break;
            case BIND_BANK_CARD:
                url = BIND_BANK_CARD_URL;
                break;
            case UNBIND_BANK_CARD:
                url = UNBIND_BANK_CARD_URL;
                break;
            case GET_BIND_BANK_INFO:
                url= GET_BIND_BANK_INFO_URL;
                break;
            case GET_BUDGET_DETAILS:
                url = GET_BUDGET_DETAILS_URL;
                break;
            case GET_DRIVER_RECRUIT:
                url = GET_DRIVER_RECRUIT_URL;
                break;
            case GET_DRIVER_REGISTER_FORM:
                url = GET_DRIVER_REGISTER_FORM_URL;
                break;
            case GET_DRIVER_INVITATION_DETAIL:
                url = GET_DRIVER_INVITATION_DETAIL_URL;
                break;
            case UP_DRIVER_INFO:
                url = UP_DRIVER_INFO_URL;
                break;
            case SEND_ORDER:
                url = SEND_ORDER_URL;
                break;
            case GET_USER_CENTER_INFO:
                url = GET_USER_CENTER_INFO_URL;
                break;
            case GET_DRIVER_TYPE:
                url = GET_DRIVER_TYPE_URL;
                break;
            case GET_WX_CODE:
                url = GET_WX_CODE_URL;
                break;
            case GET_RUNNING_ORDER:
                url = GET_RUNNING_ORDER_URL;
                break;
            case GET_ORDER_TRACK:
                url = GET_ORDER_TRACK_URL;
                break;
            case GET_RESETVICE:
                url = GET_RESETVICE_URL;
                break;
            case GET_CLOSE_TYPE:
                url = GET_CLOSE_TYPE_URL;
                break;
            case GET_OPEN_TYPE:
                url = GET_OPEN_TYPE_URL;
                break;
            case GET_TIME_MANAGEMENT:
                url = GET_TIME_MANAGEMENT_URL;
                break;
            case GET_TIME_HISTORY:
                url = GET_TIME_HISTORY_URL;
                break;
            case GET_CHAT_INFO:
                url = GET_CHAT_INFO_URL;
                break;
            case GET_CHECK_ORDER_TYPE:
                url = GET_CHECK_ORDER_TYPE_URL;
                break;
            case UP_DATA_JAVA2:
                url = UP_DATA_JAVA2_URL;
                break;
            // GET_USER_PHONE_URL has the same text as CONTACT_USER_URL, so codes 121 and 64 return
            // equal strings.
            case GET_USER_PHONE:
                url = GET_USER_PHONE_URL;
                break;
            case GET_SVIP_CASH_PAY:
                url = GET_SVIP_CASH_PAY_URl;
                break;
            case BIND_BANK_SEND_MSG:
                url = BIND_BANK_SEND_MSG_URL;
                break;
            case GET_QUERY_SVIP_PRICE:
                url = GET_QUERY_SVIP_PRICE_URL;
                break;
            case GET_CHECK_WORK_TYPE:
                url=GET_CHECK_WORK_TYPE_URL;
                break;
            // Fall-through: reading (133) and setting (132) the navigation mode both return
            // POST_NAVI_SET_TYPE_URL.
            case GET_NAVI_SET_TYPE:
            case POST_NAVI_SET_TYPE:
                url = POST_NAVI_SET_TYPE_URL;
                break;

            case GET_ARROVL_HISTORY:
                url = GET_ARROVL_HISTORY_URL;
                break;
            case GET_CASH_RECEIVED:
                url = GET_CASH_RECEIVED_URL;
                break;

            // Code 134 returns the V2 collection-code address.
            case GET_COLLECT_MONEY_WEM:
                url = GET_COLLECT_MONEY_WEM_URL_V2;
                break;
            case GET_COLLECT_MONEY_AD:
                url = GET_COLLECT_MONEY_AD_URL;
                break;
            case GET_COLLECT_MONEY_HISTORY:
                url = GET_COLLECT_MONEY_HISTORY_URL;
                break;
            case GET_COLLECT_MONEY_HISTORY_MONEY:
                url = GET_COLLECT_MONEY_HISTORY_MONEY_URL;
                break;


        }
        // Returns either the constant chosen by a case or the initial empty string. There is no
        // default branch, so a new code needs its own case, or it resolves to empty.
        return url;
    }

}
