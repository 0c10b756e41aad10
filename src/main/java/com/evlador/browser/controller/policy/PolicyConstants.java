/*
 * Shared values for the policy package: millisecond spans held as int, broadcast action strings,
 * trigger command codes and the two trigger states. PolicyMgr maps only COMMAND_GET_CPINFO and
 * COMMAND_GET_SEARCH_HOT_WODRDS to a policy and an action.
 */
package com.evlador.browser.controller.policy;

public class PolicyConstants {
	public static final int ONE_MILLSECOND = 1;
	public static final int ONE_SECONDE = 1 * 1000;
	public static final int ONE_MINUTE = 60 * 1000;
	public static final int ONE_HOURS = 60 * 60 * 1000;
	/**
	 * 86,400,000 fits in an int; longer spans built the same way could overflow it.
	 */
	public static final int TWEENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
	public static final String ACTION_UPDATE_EVERY_DAY = "gnbrowser.action.update_every_day";
	public static final String ACTION_UPDATE_EVERY_HOUR = "action_update_every_hour";
    public static final String AUTO_CONNECT_TIME1 = "autoconnect1";
    public static final String AUTO_CONNECT_TIME2 = "autoconnect2";
    // data change value
    public static final int COMMAND_AUTO_GET_DATA = 2;
    public static final int COMMAND_APP_UPGRADE = 3;
    public static final int COMMAND_GET_CPINFO = 4;
    public static final int COMMAND_GET_SEARCH_HOT_WODRDS = 5;
    
    public static final String ACTION_GET_DATA_ON_FIXED_TIME = "fanfan.action.GET_DATA_ON_FIXED_TIME";
    
    public static final String ACTIN_UPDATE_CARD_DATAS = "action_update_card_datas";
    
    /**
     * 0 is also what Policy.string2Int returns for a bad state, so an unreadable state counts as
     * waiting for network.
     */
    public static final int WAIT_NETWORK = 0;
    public static final int WAIT_TRRIGLE = 1;

}
