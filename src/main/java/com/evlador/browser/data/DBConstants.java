package com.evlador.browser.data;

import android.net.Uri;

public class DBConstants {
	public static final String DATABASENAME = "sigebrowser.db";

	/**
	 * Schema version of the sigebrowser.db file.
	 */
	public static final int DATABASE_VERSION = 1;

	public static final String TABLENAME_BOOKMARK = "bookmark";

	public static final String TABLENAME_HISTORY = "history";

	public static final String TABLENAME_ONLINEAPPS = "onlineApps";

	public static final String TABLENAME_URLSET = "UrlSet";
	
	public static final String TABLENAME_RECOMMENDURLSET = "recommendUrlSet";

	public static final String TABLENAME_SEARCHHISTORY = "searchHistory";
	
	public static final String TABLENAME_SEARCHENGINE = "searchEngine";
	
	public static final String TABLENAME_WIDGETSEARCHENGINE = "widgetSearchEngine";

	public static final String TABLENAME_BANNER = "banner";
	
	public static final String TABLENAME_HOTSITE = "hotSite";
	
	public static final String TABLENAME_CARDLIST= "cardList";
	
	public static final String TABLENAME_SEARCHHOTWORDS = "searchHotWords";
	
	// 数据表各字段相关定义
	public static final String COLUMN_ID = "_id";// 系统生成唯一号，用于标识行

	public static final String COLUMN_TITLE = "title";

	public static final String COLUMN_URL = "url";

	public static final String COLUMN_VERSION = "version";

	public static final String COLUMN_INSERT_TIME = "insert_time";

	public static final String COLUMN_LAST_MODIFY_TIME = "last_modify_time";

	public static final String COLUMN_NAME = "name";

	public static final String COLUMN_IS_FOLDER = "is_folder";

	public static final String COLUMN_DISPLAY_PRIORITY = "display_priority";

	public static final String COLUMN_SOURCE = "source";

	public static final String COLUMN_PARENT = "parent";

	public static final String COLUMN_ENABLED = "enabled";

	public static final String COLUMN_ICON = "icon";
	/**
	 * CardListDBProxy stores PNG bytes or an empty string in the icon column, and a text value in
	 * iconUrl.
	 */
	public static final String COLUMN_ICON_URL = "iconUrl";

	public static final String COLUMN_TIMESTAMP = "timestamp";
	/** 对应网络服务端的唯一ID*/
	public static final String COLUMN_ITEM_ID = "itemId";
	
	public static final String COLUMN_OPERATION = "operation";
	
	public static final String COLUMN_SNAPSHOT_ID = "snapshot_id";
	
	public static final String COLUMN_ACCOUNT_NAME = "account_name";
	
	public static final String COLUMN_DELETED ="deleted";
	
	public static final String COLUMN_CHARCODE="charCode";
	
	public static final String COLUMN_SHOW_URL = "showUrl";
	
	public static final String COLUMN_INITIAL="initial";
	
	public static final String COLUMN_TEXT_COLOR="textColor";
	
	/**
	 * The spelling stands as it is; this is the exact column name for the deletable flag, which
	 * CardListDBProxy writes as 1 or 0.
	 */
	public static final String COLUMN_DELETEABLE="deleteable";
	
	/**
	 * CardListDBProxy filters on this column with a quoted number, such as type='2'.
	 */
	public static final String COLUMN_TYPE="type";
	
	/**
	 * Integer value copied to and from CardBean's sort field.
	 */
	public static final String COLUMN_SORT="sort";
	
	public static final String COLUMN_INFO="info";
	
	/**
	 * Holds the show flag as 1 or 0; updateCardShowState writes it without the other columns.
	 */
	public static final String COLUMN_SHOW="show";
	
	/**
	 * The spelling snyc stands as it is in both names; use these constants rather than retyping
	 * the strings.
	 */
	public static final String COLUMN_SNYC_STATE="snyc_state";
	
	public static final String COLUMN_SNYC_SERVER= "snyc_server";
	
	/**
	 * Scheme prefix used only to build the URIs below.
	 */
	private static final String STR_CONTENT = "content://";

	/**
	 * Every URI below shares this authority.
	 */
	public static final String AUTHORITY = "com.evlador.browser.provider";

	public static final Uri URI_BOOKMARK = Uri.parse(STR_CONTENT
			+ AUTHORITY + "/" + DBConstants.TABLENAME_BOOKMARK);

	public static final Uri URI_HISTORY = Uri.parse(STR_CONTENT
			+ AUTHORITY + "/" + DBConstants.TABLENAME_HISTORY);

	public static final Uri URI_ONLINEAPPS = Uri.parse(STR_CONTENT
			+ AUTHORITY + "/" + DBConstants.TABLENAME_ONLINEAPPS);
	
	public static final Uri URI_URLSET = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_URLSET);
	
	public static final Uri URI_RECOMMENDURLSET = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_RECOMMENDURLSET);

	public static final Uri URI_SEARCHHISTORY = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_SEARCHHISTORY);
	
	public static final Uri URI_SEARCHENGINE = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_SEARCHENGINE);
	
	public static final Uri URI_WIDGETSEARCHENGINE = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_WIDGETSEARCHENGINE);
	
	public static final Uri URI_BANNER = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_BANNER);
	
	public static final Uri URI_HOTSITE = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_HOTSITE);
	
	public static final Uri URI_CARDLIST = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_CARDLIST);
	
	public static final Uri URI_SEARCHHOTWORDS = Uri.parse(STR_CONTENT + AUTHORITY
			+ "/" + DBConstants.TABLENAME_SEARCHHOTWORDS);
	
	/**
	 * The codes run from 1000 to 1011, one per table in the same order as the table names and
	 * URIs, and all of them are distinct.
	 */
	public static final int CODE_BOOKMARK = 1000;

	public static final int CODE_HISTORY = 1001;

	public static final int CODE_ONLINEAPPS = 1002;

	public static final int CODE_URLSET = 1003;
	
	public static final int CODE_RECOMMENDURLSET = 1004;

	public static final int CODE_SEARCHHISTORY = 1005;
	
	public static final int CODE_SEARCHENGINE = 1006;
	
	public static final int CODE_WIDGETSEARCHENGINE = 1007;
	
	public static final int CODE_BANNERE = 1008;
	
	public static final int CODE_HOTSITE = 1009;
	
	public static final int CODE_CARDLIST= 1010;
	
	public static final int CODE_SEARCHHOTWORDS= 1011;
	
	/**
	 * ZERO and NEGATIVEONE give names to 0 and -1.
	 */
	public static final int ZERO = 0;
	
	public static final int NEGATIVEONE =-1;
	
	/**
	 * Both start with a space so they can be appended straight after a column name; for example,
	 * COLUMN_SORT + ASC gives "sort ASC".
	 */
	public static final String DESC=" DESC";
	
	public static final String ASC=" ASC";
}
