/*
 * Shared keys, tags and app-wide state for the player. The string constants name intent extras,
 * notification payload fields, service intent actions and the element names the XML media parser
 * reads. The non-final static fields are mutable state that any class can read or overwrite, so
 * values set on one screen are seen on every other. mMediaOptions is filled by
 * FunctionUtils.loadXMLData.
 */
package com.garnevik.musicplayer.utils;

import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.model.MediaPlayOptions;
import com.garnevik.musicplayer.model.PlayDurations;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Firebase Storage folder under which DownloadManager and FunctionUtils look up every remote
     * resource.
     */
    public static final String RES_FOLDER = "resource";
    /**
     * Compared case-insensitively against BuildConfig.FLAVOR in FunctionUtils.getSortedMedia; in
     * that flavor no media is ranked as needing a download.
     */
    public static final String BUILD_THALES = "relaxmethales";
    public static final String BUILD_FREE = "relaxmefree";

    public static final String URL_NOTIFICATION = "url";
    public static final String CATEGORY_SELECTED = "selected_category";
    /**
     * The list reference is final but its contents are not: loadXMLData appends to it on each call
     * and never clears it, so loading twice doubles the entries.
     */
    public static final List<MediaPlayOptions> mMediaOptions = new ArrayList<>();
    public static final int AWARD_TOKEN_AMOUNT = 100;
    public static final int AWARD_TOKEN_COUNTER = 1;
    public static final int AWARD_TOKEN_SHARED = 130;
    public static final String INVITE_UID = "invite_uid";

    /**
     * Mutable globals holding the current selection; nothing here resets them.
     */
    public static PlayDurations mDurations;
    public static MediaCategory mediaCategory;
    public static int optionSelected = 0;

    public static final String SEEK_POS="seek_pos";


    public static final String AWARD_ID = "awardID";
    public static final String AWARD_TOKEN = "tokenAmount";
    public static final String TOKEN_NOTIFICATION = "token";
    public static final String CATEGORY_NOTIFICATION = "category";
    public static final String OPTION_NOTIFICATION = "option";


    public static final String INVITE_AWARD = "invite_award";

    public static final String BALANCE_TOKEN = "balance_token";

    public static final String CALLBACK_TYPE = "callback_type";
    public static final String CALLBACK_RS = "callback_rs";

    public static final String PURCHASE_TOKEN = "purchase_token";

    public static final String APP_INSTALLED = "app_installed";

    public static final String IS_MUSIC = "is_music";

    public enum CONF_OPTION{
        SPEND,
        PLAY_RESET,
        INIT_AWARD,
        INVITE_AWARD,
        SM_AWARD,
        SUBSCRIPTION
    }

    /**
     * Intent action strings sent to the player service; the constants are used only by string
     * value.
     */
    public interface ACTION {
        String MAIN_ACTION = "com.garnevik.musicplayer.mplayerservice.action.main";
        String PREV_ACTION = "com.garnevik.musicplayer.mplayerservice.action.prev";
        String PLAY_ACTION = "com.garnevik.musicplayer.mplayerservice.action.play";
        String NEXT_ACTION = "com.garnevik.musicplayer.mplayerservice.action.next";
        String STOP_FOREGROUND_ACTION = "com.garnevik.musicplayer.mplayerservice.action.stopforeground";
        String START_FOREGROUND_ACTION = "com.garnevik.musicplayer.mplayerservice.action.startforeground";
        String RESTART_FOREGROUND_ACTION = "com.garnevik.musicplayer.mplayerservice.action.restartforeground";
        String SEEK_ACTION = "com.garnevik.musicplayer.mplayerservice.action.seek";
    }

    /**
     * Notification id of the player service's foreground notification.
     */
    public interface NOTIFICATION_ID {
        int MPLAYER_SERVICE = 1;
    }

    /**
     * Element names looked up in the media XML. TRACK_DURATION and DURATION are both "duration",
     * so either name matches the same element.
     */
    public interface XMLMediaTag {
        String MEDIAS = "medias";
        String MEDIA = "media";
        String BG = "bg";
        String TRACKS = "tracks";
        String CAT_ID = "catid";
        String TITLE = "title";
        String AMOUNT = "amount";
        String USER_CREDIT = "usercredit";
        String SKIP = "skip";
        String CATEGORY = "category";
        String TRANSITION = "transition";
        String TRACK_DURATION = "duration";
        String DURATION = "duration";
        String TIME_MIN = "time_min";
        String REPEAT = "repeat";
        String FINISH_FIRST = "finish_first";
        String PLAY_OPTIONS = "play_options";
        String SUB_HEADING = "subhead";
        String ENTRAINMENT="entrainment";
        String V_PLAY_BACK = "vplayback";

    }

}
