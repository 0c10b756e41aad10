package com.evlador.browser.jshandler;

public class JSHandlerConstants {

	public static final String JSHEARDER = "gn://";
	/**
	 * The only name the dispatcher maps to a handler.
	 */
	public static final String JSHANDLE_ONLINEAPP = "GNNavSiteData";
	public static final String JSHANDLE_USER = "UCenterJSInterface";
	public static final String JSHANDLE_CHANGLIAO = "ChangliaoJSInterface";
	public static final String JSHANDLE_HTML = "HtmlStatisticJSInterface";
	/**
	 * Error texts sent back as the data field together with a failure code.
	 */
	public static final String JSERR_MSG_INVALID_PARAMETERS = "invalid parameters";
	public static final String JSERR_MSG_GET_DATA_EXCEPTION = "Get data exception";
	public static final String JSERR_MSG_URL_EMPTY = "url is null ! ";
	public static final String JSERR_MSG_OFF_NET = "off net";
	public static final String JSERR_MSG_ONLINEAPP_IS_FULL = "onlineapp is full";

	/**
	 * Query pieces used to append and parse parameters such as appid.
	 */
	public static final String QUESTION_MARK = "?";
	public static final String EQUAL_SIGN = "=";
	public static final String CONNECTOR = "&";
	public static final String DELIMITER = "/";

	/**
	 * OPERATION_OK and OPERATION_SUCCESS share 0, OPERATION_REFUSE and OPERATION_FAILURE share 1,
	 * so in getContacts a page tells refusal from failure only by the data field.
	 */
	public static final int OPERATION_OK = 0;
	public static final int OPERATION_REFUSE = 1;
	public static final int OPERATION_WAIT = 2;
	public static final int SOPPORT_CHANGLIAO_SDK = 1;
	public static final int NOSOPPORT_CHANGLIAO_SDK = 0;

	public static final int OPERATION_SUCCESS = 0;
	public static final int OPERATION_FAILURE = 1;
	public static final int LENGTH_HANDLERMESSAGE = 2;
	/**
	 * select, frombookmark, insert and tips are the functions OnlineappJSHandler dispatches on.
	 */
	public static final String KEY_SELECT = "select";
	public static final String KEY_GETNETWORKSTATE = "getnetworkState";
	public static final String KEY_INSERT = "insert";
	public static final String KEY_TIPS = "tips";
	public static final String KEY_GOTO_BOOKMARK = "frombookmark";
	public static final String KEY_HASSDK = "hassdk";
	public static final String KEY_GETCONTACTS = "getcontacts";
	public static final String KEY_DIAL = "dial";
	/**
	 * Keys of the result envelope and of the online app JSON received from the server.
	 */
	public static final String DATA = "data";
	public static final String RESULT = "result";
	public static final String LIST = "list";
	public static final String URL = "url";
	public static final String APPID = "appid";
	public static final String TITLE = "title";
	public static final String ICON = "icon";
	public static final String COLOR = "color";
	public static final String ID = "id";
	/**
	 * Charset for reading the online app server reply.
	 */
	public static final String CHARSET = "utf-8";

	public static final String USER_AVATAR = "avatar";
	public static final String USER_GOLD = "gold";
	public static final String USER_GOLDNAME = "goldname";
	public static final String USER_NAME = "uname";
	public static final String USER_UID = "uid";
	public static final String USER_URL = "url";
	public static final String RESULT_DIAL = "start dial";
	public static final String RESULT_BOOKMARK = "start bookmark";
	public static final String DEVACCOUNT = "devaccount";
	public static final String DEVPW = "devpw";
	public static final String CLIENTASSCOUNT = "clientasscount";
	public static final String CLIENTPW = "clientpw";
	/**
	 * Keys read from the decrypted dial payload.
	 */
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String CITY = "city";
	public static final String ACCOUNTS_ID = "accountsid";
	public static final String ACCOUNT_PWD = "accountpwd";
	public static final String CLIENTS_ID = "clientsid";
	public static final String CLIENT_PWD = "clientpwd";

}
