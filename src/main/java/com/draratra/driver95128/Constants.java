package com.draratra.driver95128;

import com.draratra.driver95128.beans.CareImgBean;
import com.draratra.driver95128.beans.UserBean;

import java.util.List;

/**
 * App-wide settings and state. The static fields that are not final are filled in at run time:
 * from the driver state and the receipt settings (InitDriverManager, SetReceiptFragment), the
 * navigation settings (NaviSetActivity), the saved location cycles (MyApplication) and the
 * preferences (MainActivity); the values given here are only what holds until then.
 */
public class Constants {

    /** WeChat open-platform app id (placeholder, like the other SDK app ids). */
    public static final String wx_appId = "YOUR_WX_APP_ID";

    /** Page of the privacy rules, shown from the login screen and the agreement dialog. */
    public static final String PrivacyRule = "https://app.example/help/privacy_zh.html";

    /** Seconds the splash screen counts down when no ad gives its own display time. */
    public static final int SPLASH_DOWN_TIME = 5;

    /** A pushed MQTT message older than this (ms) is dropped. */
    public static final long MQTT_OVERDUE_TIME = 5 * 60 * 1000L;
    /** An order message (broadcast, grab, dispatch, call, virtual) older than this (ms) is dropped. */
    public static final long MQTT_OVERDUE_TIME_ORDER = 60 * 1000L;

    /** Pause (ms) before the next queued order is broadcast. */
    public static final long DELAYED_TIME = 2000L;
    /** Delay (ms) before the order card is hidden after an order was taken. */
    public static final long DELAYED_VIEW_TIME = 1000L;

    /** Seconds added to the speech length for the order countdown. */
    public static final int SHOW_ORDER_ADD_TIME = 10;
    /** Whether a new order is shown as a dialog over other pages. */
    public static final boolean SHOW_ORDER_DIALOG = true;

    /** Default location collection interval in ms. */
    public static final int DEFAULT_COLLECTION_TIME = 5000;
    /** Location collection interval in ms. */
    public static int COLLECTION_TIME = DEFAULT_COLLECTION_TIME;
    /** Location upload period in ms. */
    public static int UPLOCATION_TIME = 30000;
    /** Number of collected fixes sent in one upload: UPLOCATION_TIME / COLLECTION_TIME, at least 1. */
    public static int UPLOCATION_COUNT = UPLOCATION_TIME / COLLECTION_TIME;
    /** MQTT topic the positions are published to; empty until the driver state gives it. */
    public static String LOCATION_SEND_TOPIC = "";

    /** Links from the driver state (rules, complaint, feedback, ...). Null until it is loaded. */
    public static UserBean.DriverStateBean.UrlsBean WEB_URLS;

    /** Car pictures for the navigation, by service type. */
    public static List<CareImgBean.careImg> CARE_IMG_LIST;

    /**
     * Empty strings until filled in at run time, so readers get "" rather than null.
     */
    public static String CARE_BRAND = "";
    public static String CARE_COLOR = "";
    public static String CARE_NUM = "";
    public static String CARE_TYPE = "";

    /** Whether the driver may type in the trip price (config input_price other than "0"). */
    public static boolean TRAVEL_INPUT_PRICE;
    /** Largest listening range in metres. */
    public static int TRAVEL_MAX_RECEIPT_RANGE = 30000;
    /** 1: system messages with send_type 2 are read out. */
    public static int SAY_SYSTEM_MSG;
    /** Non-zero: Wi-Fi is switched on for better positioning during a trip. */
    public static int IS_OPEN_WIFI;
    /** Seconds of waiting after which the driver may cancel without responsibility. */
    public static int OVER_TIME = 300;

    /** Listening range in kilometres. */
    public static int LISTER_ORDER_DISTANCE = 5;
    /** 0: real-time orders, 1: booked orders, 2: both. */
    public static int LISTER_ORDER_TYPE;
    /**
     * The listening start and end times are 0 until the receipt settings fill them in.
     */
    public static int LISTER_ORDER_START_TIME;
    public static int LISTER_ORDER_END_TIME;
    /** Distance to the pickup is measured in a straight line instead of along the route. */
    public static boolean WAY_TYPE_IS_LINE;
    /** Keep the screen on. */
    public static boolean IS_SCREENT_LIGHT;
    /** Orders and messages are read out. */
    public static boolean isOpenVoice = true;
    /** Read out while the app is in the background. */
    public static boolean isBgOpenVoice = true;
    /** Call the passenger automatically. */
    public static boolean AUTOMATIC_CALL = true;
    /**
     * false until it is set at run time.
     */
    public static boolean isNinghtColor;

    /** Navigation voice: 0 off, 1 brief, 2 detailed. */
    public static int naviVoiceType;
    /** Navigation preferences: avoid congestion, avoid charges, no highways, prefer highways. */
    public static boolean isWall;
    /**
     * isCharge, isLowSpeed and isHightSpeed continue the list in isWall's comment, in that order.
     */
    public static boolean isCharge;
    public static boolean isLowSpeed;
    public static boolean isHightSpeed;

    /** A newer app version was found by the version check. */
    public static boolean HASNEWVERSION;
    /** The ad dialog was dismissed or clicked, so it is not shown again. */
    public static boolean isClicked;
    /** While a broadcast is playing, clicks through MyClickListener are ignored. */
    public static boolean isBroadcasting;

    /** Area code of the driver's service area, from the driver profile. */
    public static String adcode;
    /** Whether work ends when positions keep falling outside adcode. */
    public static boolean enableOfflineOverflowAdcode;

    /** Push tags of the driver. */
    public static String[] XG_TAGS;
}
