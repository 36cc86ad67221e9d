/*
 * String constants for tracking: event names, level step values, bonus kinds and submit ids.
 */
package org.brasafen.plugins;

public class TrackEventName {
    /**
     * Event names; EVENTNAME_LEVELUP is levelup while SUBMITEID_LEVELUP below is level_up, so the
     * two cannot stand in for each other.
     */
    public static String EVENTNAME_REGISTER = "register";
    public static String EVENTNAME_LOGIN = "login";
    public static String EVENTNAME_LOGOUT = "logout";
    public static String EVENTNAME_BONUS = "bonus";
    public static String EVENTNAME_LEVEL = "level";
    public static String EVENTNAME_BEFORE_PURCHASE = "before_purchase";
    public static String EVENTNAME_PURCHASE = "purchase";
    public static String EVENTNAME_GET = "get";
    public static String EVENTNAME_BUY = "buy";
    public static String EVENTNAME_USE = "use";
    public static String EVENTNAME_CONSUME = "consume";
    public static String EVENTNAME_WORD_HINT = "word_hint";
    public static String EVENTNAME_WORD_SUCCESS = "word_success";
    public static String EVENTNAME_FINISHTUTORIAL = "finishtutorial";
    public static String EVENTNAME_SELECT_SERVER = "select_server";
    public static String EVENTNAME_LEVELUP = "levelup";
    public static String EVENTNAME_CUSTOME = "custome";

    /**
     * Two sets of level step values exist, begin and finish here and start, complete and fail
     * below, with the bonus kinds item and coin between them.
     */
    public static String LEVELSTEP_BEGIN = "begin";
    public static String BONUS_ITEM = "item";
    public static String BONUS_COIN = "coin";
    public static String LEVELSTEP_FINISH = "finish";


    public static String LEVELSTEP_COMPLETE = "complete";
    public static String LEVELSTEP_START = "start";
    public static String LEVELSTEP_FAIL = "fail";

    /**
     * Submit ids, a separate set of values from the event names above.
     */
    public static String SUBMITEID_CREATEROLE = "create_role";
    public static String SUBMITEID_ENTERSERVER = "enter_server";
    public static String SUBMITEID_LEVELUP = "level_up";
    public static String SUBMITEID_EXIT_GAME = "exit_game";
}
