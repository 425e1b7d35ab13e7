/*
 * Holds the server endpoints as string constants. Most come from addHost and point at one Api.ashx
 * handler, told apart only by its actionid parameter. The actions are grouped by thousands: 1xxx
 * path data, 2xxx account, 3xxx home, records, roads, ranking, challenges and following, 4xxx
 * community, 5xxx search, 6xxx publishing and 9xxx upload requests. The rest are web pages under
 * Views; the update and riding result URLs use their own hosts.
 */
package com.obterix.move;

/**
 * 接口管理类
 */

public class RequestConst {

    /**
     * Plain concatenation onto a base that ends in a slash, so paths passed here must not start
     * with one. For example, Views/MX/AbnormalHelp.html is appended as is.
     */
    private static String addHost(String str) {
        return "http://aa.moveapp.example/" + str;
    }

    /**
     * A literal, so unlike the addHost fields this is a compile-time constant that javac inlines
     * into any class reading it. The addHost fields are computed when RequestConst is initialized.
     */
    public static final String URL_APP_UPDATE = "http://au.moveapp.example/Api.ashx?";
    /**
     * Ends in '?', ready for a query string to be appended.
     */
    public static final String URL_FEEDBACK = addHost("Views/YJ/ProductFeedBack.aspx?");
    public static final String URL_ERROR_EXPLAIN = addHost("Views/MX/AbnormalHelp.html");
    /**
     * Already carries a query parameter, unlike the '?'-terminated URLs above.
     */
    public static final String URL_RIDING_UPLOAD_RESULT = "http://m.moveapp.example/api/data.ashx?domain=rre";

    /**
     * 路径点
     */
    public static final String URL_PATH_ZONE = addHost("Api.ashx?actionid=1001");// 路点，路段，地区

    /**
     * 帐号
     */
    public static final String URL_LOGIN_REGISTER = addHost("Api.ashx?actionid=2001");// 帐号登录/快速注册
    public static final String URL_USER_EDIT = addHost("Api.ashx?actionid=2002");// 获取用户信息
    public static final String URL_ACCOUNT_BIND_LIST = addHost("Api.ashx?actionid=2003");// 获取帐号信息
    public static final String URL_ACCOUNT_BIND = addHost("Api.ashx?actionid=2004");// 绑定第三方帐号
    public static final String URL_FIND_PASSWORD = addHost("Api.ashx?actionid=2005");// 请求，重置秘密
    public static final String URL_PUSH_SWITCH = addHost("Api.ashx?actionid=2006");// 消息开关状态接口

    /**
     * 首页数据
     */
    public static final String URL_HOME_PAGE = addHost("Api.ashx?actionid=3001");// 首页数据

    /**
     * 我的记录
     */
    public static final String URL_MY_RECORD = addHost("Api.ashx?actionid=3002");// 我的骑行记录
    public static final String URL_SAVE_RIDING_RECORD = addHost("Api.ashx?actionid=3003"); // 保存骑行记录
    public static final String URL_DELETE_RECORD = addHost("Api.ashx?actionid=3004"); // 删除骑行记录
    public static final String URL_RIDING_DYNAMIC = addHost("Api.ashx?actionid=3005"); // 我的骑行动态
    public static final String URL_RIDING_RECORD_DETAIL = addHost("Api.ashx?actionid=3006"); // 骑行记录详情
    public static final String URL_ACCOUNT_CENTER = addHost("Api.ashx?actionid=3010");// 账户中心
    public static final String URL_MSG_LIST = addHost("Api.ashx?actionid=3011");// 消息列表
    public static final String URL_MEDAL_LIST = addHost("Api.ashx?actionid=3012");// 勋章列表
    public static final String URL_ROAD_LIST = addHost("Api.ashx?actionid=3013");// 路段列表
    public static final String URL_ROAD_DETAIL = addHost("Api.ashx?actionid=3014");// 路段详情
    public static final String URL_ROAD_DELETE = addHost("Api.ashx?actionid=3015");// 删除路段
    public static final String URL_TOP = addHost("Api.ashx?actionid=3101");// 排行榜,本地，必备，达人，公里
    public static final String URL_CHALLENGE_DETAIL = addHost("Api.ashx?actionid=3201");// 挑战详情
    public static final String URL_CHALLENGE_JOIN = addHost("Api.ashx?actionid=3202");// 参加挑战，领取奖励
    /**
     * The 305x follow actions are numbered between 3015 and 3062 but listed after the 32xx ones.
     * Only the actionid value matters, not the order here.
     */
    public static final String URL_FOLLOW_REQUEST = addHost("Api.ashx?actionid=3051");//发起关注
    public static final String URL_FOLLOW_REQUEST_CHEDK = addHost("Api.ashx?actionid=3052");//查看是否能够发起关注
    public static final String URL_FOLLOW_REQUEST_LIST = addHost("Api.ashx?actionid=3053");//u/位置/路线分享列表
    public static final String URL_IS_FOLLOW_BOTH = addHost("Api.ashx?actionid=3054");//是否为相互关注
    public static final String URL_LIVE_TRIBE = addHost("Api.ashx?actionid=3062");//一级页面切换车友圈
    public static final String URL_LIVE_INFO = addHost("Api.ashx?actionid=3063");//请求骑行详情数据
    public static final String URL_ADD_ROAD = addHost("Api.ashx?actionid=3301");// 路段殊效保存


    /**
     * 社区
     */
    public static final String URL_COMMUNITY_LIST = addHost("Api.ashx?actionid=4001");// 帖子列表，发现，话题
    /**
     * Log upload shares the 4xxx community block.
     */
    public static final String URL_UPLOAD_LOG = addHost("Api.ashx?actionid=4003"); // 上传日志

    /**
     * 搜索
     */
    public static final String URL_SEARCH_WORD = addHost("Api.ashx?actionid=5001"); // 获取热门搜索关键字
    public static final String URL_SEARCH_RELATE_WORD = addHost("Api.ashx?actionid=5002"); // 获取相关搜索词接口
    public static final String URL_SEARCH_ROAD_WORD = addHost("Api.ashx?actionid=5003"); // 关键词搜索路段

    /**
     * 发布
     */
    public static final String URL_RELEASE_COMMUNITY = addHost("Api.ashx?actionid=6001"); // 发布社区帖子

    /**
     * OSS 上传
     */
    public static final String URL_OSS_UPLOAD = addHost("Api.ashx?actionid=9001"); // 请求上传

    /**
     * 萌币
     */
    public static final String URL_KUBI_EXCHANGE_HOME = addHost("Views/Imall.aspx"); // 兑换界面Url地址
    /**
     * The Views pages take no actionid, and the help page is static HTML rather than an .aspx
     * page.
     */
    public static final String URL_KUBI_EXCHANGE_DETAIL = addHost("Views/income/detail.aspx"); // 萌币明细接口
    public static final String URL_KUBI_EXCHANGE_HELP = addHost("Views/income/help.html"); // 如何赚龟帮助

}
