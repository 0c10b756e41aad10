/*
 * Holds the JSON field names read by the response parsers in this package. Each value must equal
 * the key exactly as it appears in the response JSON, because the parsers pass these values to
 * JSONObject getters, and those getters throw JSONException when a key is absent.
 */
package com.evlador.browser.network.response;

public class JsonConstants {
    // 数据
    public final static String LIST = "list";
    public final static String ITEMID = "id";

    // 服务器接口状态
    public final static String SUCCESS = "success";
    public final static String TIMESTAMP = "timestamp";
    public final static String DATA = "data";

    public static final String URL = "url";

    public static final String ICON_URL = "iconUrl";

    public static final String REAL_URL = "realUrl";
    public static final String SHOW_URL = "showUrl";

    public static final String TYPE = "type";

    /**
     * Lookups match strings exactly, so this key, and the lowercase "textcolor" below, must keep
     * the spelling the JSON uses.
     */
    public static final String BACKGROUD = "backgroud";
    public static final String TEXT_COLOR = "textcolor";

    public static final String IS_DEFAULT = "is_default";
    public static final String SORT = "sort";

    public static final String NAME = "name";

    public static final String DELETABLE = "deletable";

    public static final String OPERATION = "operation";

    public static final String UPDATED = "updated";
    public static final String INITIAL = "initial";

    public static final String IMAGE = "image";

    public static final String INFO = "info";

    public static final String ENABLED = "enabled";

    public static final String KEY_WORD = "keyword";
    public static final String ICON = "icon";

    public static final String SHOW = "show";
    public static final String VERSION = "version";
}
