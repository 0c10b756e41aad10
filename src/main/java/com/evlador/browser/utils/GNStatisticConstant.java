package com.evlador.browser.utils;

/**
 * 统计常量类
 */
public class GNStatisticConstant
{
    /** 启动轮播页的时间 */
    public static final String WELCOME_START_TIME = "startpage_time";

    /** 启动轮播页的点击事件 */
    public static final String WELCOME_START_BUTTON = "startpage_skip";

    /** 点击导航网站进入网页 */
    public static final String NAV_WEB_PAGE_ENTER = "nav_enter";

    /** 点击书签页进入网页 */
    public static final String HOME_BOOKMARK_ENTER = "homebookmark_enter";

    /** 首页书签点击事件 */
    public static final String HOME_BOOKMARK_CLICK = "homebookmark_click";

    /** 搜索框动作 */
    public static final String SEARCH_CLICK = "search_click";

    /** 首页点击banner事件 */
    public static final String BANNER_CLICK = "banner_click";

    /** 首页点击卡片事件 */
    public static final String CARD_CLICK = "card_click";

    /** 标题栏点击事件 */
    public static final String TITLEBAR_CLICK = "titlebar_click";

    /** 标题栏网址事件 */
    public static final String TITLEBAR_Url = "titlebar_url";

    /** 通过点击标题栏搜索按钮进入搜索的次数 */
    public static final String TITLEBAR_SEARCH = "titlebar_search";

    /** 设置中确认更新事件 */
    public static final String SETTING_CONFIRMUPDATE = "setting_confirmUpdate";

    /** 检测更新事件 */
    public static final String SETTING_UPDATE = "setting_update";

    /** 启动程序时显示更新提示的次数 */
    public static final String START_UPDATETOAST = "start_updatetoast";

    /** 点击确认更新的次数 */
    public static final String START_CONFIRMUPDATE = "start_confirmupdate";

    /** 搜索框中搜索热词的次数 */
    public static final String SEARCH_HOT = "search_hot";

    /** 搜索框中刷新热词的次数 */
    public static final String SEARCH_REFRESH = "search_refresh";

    /** 首页关闭banner事件 */
    public static final String BANNER_CLOSE = "banner_close";

    /** 首页关闭卡片事件 */
    public static final String CARD_CLOSE = "card_close";

    /** 卡片置顶的区分 */
    public static final String CARD_TOP = "card_top";

    /** 卡片设置的区分 */
    public static final String CARD_SET = "card_set";

    /** 卡片管理的区分 */
    public static final String CARD_MANAGE = "card_manage";

    /** 卡片刷新的区分 */
    public static final String CARD_REFRESH = "card_refresh";

    /** 热点站点点击事件 */
    public static final String HOT_SITES_CLICK = "topsites_click";

    /** 点击正在扫WIFI文字的次数 */
    public static final String TITLEBAR_SCANNING = "titlebar_scanning";

    /** 连接WIFI的点击事件 */
    public static final String WIDGET_CLICK = "widget_click";

    /** 连接成功页面点击跳转按钮的点击次数 */
    public static final String WIDGET_RETURN_TO_BROWSER = "widget_returntobrowser";

    /** 当连接成功时，显示推广的次数 */
    public static final String WIDGET_URL = "widget_url";

    /** 当连接失败时，显示不同的热词的次数 */
    public static final String WIDGET_HOT = "widget_hot";

    /** 当连接失败时，显示不同的历史记录的次数 */
    public static final String WIDGET_HIS = "widget_his";

    /** 当连接失败时，显示为空的次数 */
    public static final String WIDGET_EMPTY = "widget_empty";

    /** 当连接失败时，点击界面上的放弃按钮的次数 */
    public static final String WIDGET_CANCEL = "widget_cancle";

    /** 小部件搜索事件 */
    public static final String WIDGET_SEARCH = "widget_search";

    /** 通过点击地址栏搜索按钮进入搜索的次数 */
    public static final String LABEL_SEARCH_ADDRESS_BAR = "1";

    /** 通过点击键盘搜索按钮进入搜索的次数 */
    public static final String LABEL_SEARCH_KEYBOARD = "0";

    /** 通过点击搜索框中的历史记录进入搜索的次数 */
    public static final String LABEL_SEARCH_HISTORY = "3";

    /** 通过点击搜索框中的推荐URL进入搜索的次数 */
    public static final String LABEL_SEARCH_RECOMMENDURL = "4";

    /** 通过点击搜索框中的URL进入搜索的次数 */
    public static final String LABEL_SEARCH_URL = "5";

    /** 通过点击搜索框中的关键字进入搜索的次数 */
    public static final String LABEL_SEARCH_KEY_WORD = "6";

    /** 搜索行对应的label */
    public static final String LABEL_SEARCH_ROW = "2";

    /** 卡片选择缩略显示,label */
    public static final String LABEL_CARD_CLOSE = "1";

    /** 卡片选择展开显示,label */
    public static final String LABEL_CARD_OPEN = "0";

    /** update_has_updated label */
    public static final String LABEL_HAS_UPDATE = "0";

    /** update_none_updated label */
    public static final String LABEL_NONE_UPDATE = "1";

    /** update_check_updated label */
    public static final String LABEL_CHECK_UPDATE = "0";

    /** update_cancel_updated label */
    public static final String LABEL_CANCEL_UPDATE = "1";

    /** 输入不为空 */
    public static final String NOT_EMPYT_INPUT = "1";

    /** 输入为空 */
    public static final String EMPYT_INPUT = "0";

    /** 搜索引擎为百度时 */
    public static final String SEARCH_ENGINE_BAIDU = "0";
    
    /**
     * 限定代表内容的统计参数代码
     */
    public static final String PARAM_CONTENT = "content";
    
    /**
     * 限定代表标题的统计参数代码
     */
    public static final String PARAM_TITLE = "title";
    
    /**
     * 限定代表Url的统计参数代码
     */
    public static final String PARAM_URL = "url";
    
    /**
     * 定义代表新版本代号的统计参数代码
     */
    public static final String PARAM_NEW_VERSION_CODE = "new_version_code";
}
