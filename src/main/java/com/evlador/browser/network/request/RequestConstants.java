/*
 * Holds the string constants for building portal requests: base server URLs with test and overseas
 * variants, query parameter names, the characters that join a GET query, and the endpoint paths
 * that ServerApi maps to. RequestEntity puts them together as base URL, then endpoint path, then
 * "?" and "key=value" pairs joined by "&". The RequestType enum decides whether those pairs go
 * into the URL or into a form body.
 */
package com.evlador.browser.network.request;

public class RequestConstants {
    public static final String SERVER_URL = "http://portal.example";
    public static final String SERVER_URL_TEST = "http://portal-test.example";
    
    
    //server环境ver
    public static final String VERSION = "ver";
    public static final String OPERATORS = "operators";
    public static final String MODEL = "model";
    public static final String APP = "app";
    public static final String IMEI = "imei";
    public static final String NUM = "num";
    public static final String KEYWORD = "keyword";
    public static final String KEYWORDS = "keywords";

    //请求的服务类型
    public static final String REQUEST_TYPE = "request_type";
    //热词个数
    public static final String REQUEST_SEARCH_HOT_WORDS_NUM = "server";

    /**
     * These three characters build the GET query. For example, "?" + "model=X" + "&" +
     * "app=widget" gives "?model=X&app=widget".
     */
    public static final String EQUALITY_SIGN = "=";
    public static final String CONNECTOR_GET = "?";
    public static final String CONNECTOR = "&";
    public static final String APP_VERSION = "app_ver";

    public static final String INTERFACE_ONLINEAPP = "/api/browser/webApp";
    public static final String INTERFACE_RECOMMONDURLSET = "/api/browser/recUrl";
    public static final String INTERFACE_FAVICON = "/api/browser/favicon";
    /**
     * 网址管理网址列表
     */
    public static final String INTERFACE_URLSET = "/api/browser/urlList";
    /**
     * 开机接口
     */
    public static final String INTERFACE_START = "/api/browser/start";
    /**
     * 轮播图
     */
    public static final String INTERFACE_BANNER = "/api/browser/banner";
    /**
     * 搜索引擎
     */
    public static final String INTERFACE_SEARCHENGINE = "/api/browser/searchUrl";
    /**
     * 搜索热词
     */
    public static final String INTERFACE_HOT_WORDS = "/api/browser/searchHotWords";
    /**
     * 搜索联想词
     */
    public static final String INTERFACE_LIKE_WORDS = "/api/browser/searchLikeWords";
    /**
     * 热门链接
     */
    public static final String INTERFACE_HOT_SITE = "/api/browser/hotsite";
    /**
     * 卡片列表
     */
    public static final String INTERFACE_CARD_LIST = "/api/browser/cardlist";
    /**
     * 搜索卡片
     */
    public static final String INTERFACE_SEARCH_CARD = "/api/browser/searchCard";
    /**
     * 畅聊链接 
     */
    public static final String INTERFACE_CHANGLIAO_URL = "/api/browser/changliao";

    /**
     * Ends with an empty "v=" parameter, so any text concatenated onto this string becomes that
     * parameter's value.
     */
    public static final String ONLINEAPP_URL = "http://portal.example/bookmark?ch=plus&v=";
    public static final String ONLINEAPP_URL_TEST = "http://portal-test.example/bookmark?ch=plus&v=";

    public static final String USER_CENTER_URL = "http://portal.example/browser/login";
    public static final String USER_CENTER_URL_TEST = "http://portal-test.example/browser/login";
    public static final String FEEDBACK_URL = "http://portal.example/feedback/faqtype?type=3";
    public static final String FEEDBACK_URL_TEST = "http://portal-test.example/feedback/faqtype?type=3";
    public static final String DEFAULT_CHANGLIAO_URL = "http://mobile.example/front/activity/cindex";
    
    public static final String SERVER_URL_OVERSEAS = "http://intl.example";
    public static final String SERVER_URL_OVERSEAS_TEST = "http://intl-test.example";
    public static final String TEST_FILE_PATH = "/browser1234567890";

    /**
     * 用户中心使用的加载方法
     */
    public static final String USER_LOAD_FUNCATION = "javascript:GB.local.ucenter.checkLogin()";

    /**
     * RequestEntity.getUrl appends the encoded query only for HTTP_GET. For HTTP_POST the URL has
     * no query, and the pairs travel in the form entity instead.
     */
    public enum RequestType {
        HTTP_GET, HTTP_POST
    }
}
