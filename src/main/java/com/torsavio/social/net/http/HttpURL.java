package com.torsavio.social.net.http;

/**
 * Http请求地址
 */

public class HttpURL {

    /**
     * 构造地址基地址,端口号为9901
     */
    public static String BASE_HTTP = "http://app.example:9901/mfd/";

    /**
     * 构造获取首页地址
     */
    public static String HTTP_GET_MAIN_DATA = BASE_HTTP + "stm/mainList";
    /**
     * 获取用户信息地址
     */
    public static String HTTP_GET_USER_DATA = BASE_HTTP + "stm/getUserInfo";
    /**
     * 构造注册地址
     */
    public static String HTTP_REGISTER = BASE_HTTP + "stm/register";
    /**
     * 上传文件地址
     */
    public static String HTTP_PUT_FILE = BASE_HTTP + "stm/upLoadFile";
    /**
     * 更新用户视频验证状态地址
     */
    public static String HTTP_VIDEO_ATTEST = BASE_HTTP + "user/updateVideoAttest";
    /**
     * 上传用户定位信息
     */
    public static String HTTP_UPDATE_USER_LOCATION = BASE_HTTP + "user/updateUserLocation";
    /**
     * 判断电话号码是否注册
     */
    public static String HTTP_IS_PHONE_REGISTERED = BASE_HTTP + "user/isPhoneRegistered";
    /**
     * 获取试用期模特数据
     */
    public static String HTTP_GET_TRY_USER = BASE_HTTP + "stm/getTryUser";
    /**
     * 获取视频模特数据
     */
    public static String HTTP_GET_VIDEO_USER = BASE_HTTP + "stm/getVideoUser";
    /**
     * 申请试用期
     */
    public static String HTTP_APPLY_TRY_USER = BASE_HTTP + "stm/applyTryUser";
    /**
     * 关注他人
     */
    public static String HTTP_FOLLOW_OTHER = BASE_HTTP + "user/followOther";
    /**
     * 取消关注他人
     */
    public static String HTTP_UNFOLLOW_OTHER = BASE_HTTP + "user/unfollowUser";
    /**
     * 获取访问者列表
     */
    public static String HTTP_GET_RECENT_VISITOR = BASE_HTTP + "user/getRecentVisitor";
    /**
     * 获取关注者列表
     */
    public static String HTTP_GET_FOLLOWER = BASE_HTTP + "user/getFollower";
    /**
     * 上传头像，封面
     */
    public static String HTTP_UPDATE_USER_RES = BASE_HTTP + "user/updateUserRes";
    /**
     * 更新视频验证状态
     */
    public static String HTTP_UPDATE_VIDEO_ATTEST = BASE_HTTP + "user/updateVideoAttest";
    /**
     * 是否进行视屏验证
     */
    public static String HTTP_IS_VIDEO_ATTEST = BASE_HTTP + "user/isVideoAttest";
    /**
     * 打赏
     */
    public static String HTTP_REWARD_USER = BASE_HTTP + "stm/rewardUser";
    /**
     * 获取账户金额
     */
    public static String HTTP_GET_USER_MONEY = BASE_HTTP + "stm/getUserMoney";
    /**
     * 提现
     */
    public static String HTTP_WITH_DRAWALS = BASE_HTTP + "stm/withdrawals";
    /**
     * 更新信息（密码）
     */
    public static String HTTP_UPDATE_USER_PASSWORD = BASE_HTTP + "user/updateUserPassword";
    /**
     * 上传用户信息
     */
    public static String HTTP_UPDATE_USER_INFO = BASE_HTTP + "user/updateUserInfo";
    /**
     * 获取广告列表
     */
    public static String HTTP_GET_ADS = BASE_HTTP + "user/getAds";
    /**
     * 更新用户方点击广告状态
     */
    public static String HTTP_UPDATE_ADS_CLICK_STATE = BASE_HTTP + "user/updateAdsClickState";
    /**
     * 微信登陆
     */
    public static String HTTP_LOGIN_TYPE_WECHAT = BASE_HTTP + "/login/type/wechat";
    /**
     * QQ登陆
     */
    public static String HTTP_LOGIN_TYPE_QQ = BASE_HTTP + "/login/type/qq";
    /**
     * 准备充值
     */
    public static String HTTP_STM_ORDER = BASE_HTTP + "/stm/order";
    /**
     * 添加充值订单
     */
    public static String HTTP_ADD_ORDER = BASE_HTTP + "/stm/add/order";
    /**
     * 设备信息收集
     */
    public static String HTTP_DEVICE_ADD = BASE_HTTP + "/data/add";
    /**
     * 自动注册
     **/
    public static String HTTP_REGIST_AUTO = BASE_HTTP + "stm/regist/auto";
    /**
     * 更新性别
     **/
    public static String HTTP_UPDATE_SEX = BASE_HTTP + "//stm/update/sex";
    /**
     * 请求倒计时数据
     **/
    public static String HTTP_COUNTDOWN = BASE_HTTP + "/stm/countdown2";
    /**
     * 获取视频
     **/
    public static String HTTP_GET_VIDEO_URL = BASE_HTTP + "stm/getVideoUrl";
    /**
     * 获取jykfUrl
     **/
    public static String HTTP_GET_JYKF_DATA = BASE_HTTP + "user/get/object";
    /**
     * 添加视频聊天
     **/
    public static String HTTP_ADD_VIDEO_CHAT = BASE_HTTP + "stm/add/video/chat/";
    /**
     * 登录认证
     **/
    public static String HTTP_LOGIN_AUTH = BASE_HTTP + "stm/login/auth";
    /**
     * 统计当前账号注册人数
     **/
    public static String HTTP_SPREAD = BASE_HTTP + "user/spread";
    /**
     * 获取VIP用户
     **/
    public static String HTTP_VIP_USER = BASE_HTTP + "stm/vip/user";

    /**
     * 获取试用模特状态
     **/
    public static String HTTP_TRY_STATE = BASE_HTTP + "user/try/state";
    /**
     * 获取访问者列表
     */
    public static String HTTP_GET_RECENT_VISITOR_V2 = BASE_HTTP + "user/v2/getRecentVisitor";
    /**
     * 提交评论
     */
    public static String HTTP_TRY_COMMENT = BASE_HTTP + "stm/try/comment";
    /**
     * 微信充值请求
     * */
    public static String HTTP_WECHAT_WAP_PAY = "http://192.168.1.77:8080/mmgl-web/qcode/wx_wap_pay";
}
