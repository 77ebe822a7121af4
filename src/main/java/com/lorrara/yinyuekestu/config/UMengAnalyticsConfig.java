/*
 * Assigns a string id to each tracked user action, grouped by screen under the section banners.
 * The ids run from "1" to "97" in declaration order, and no value repeats. The values are Strings,
 * so any comparison must use equals. Only the numbering keeps ids apart, so a new event should
 * take the next unused number.
 */
package com.lorrara.yinyuekestu.config;

public class UMengAnalyticsConfig {
	/**
	 * 进入点为注册
	 */
	public static final String ENTRANCE_REGISTER = "1";
	/**
	 * 进入点为登录
	 */
	public static final String ENTRANCE_LOGIN = "2";
	
	/********************注册模块事件************************/
	public static final String REGISTER_EDITTEXT_PHONE = "3";
	
	/**
	 * Registration ids run "3" to "6", right after the two entry-point ids "1" and "2".
	 */
	public static final String REGISTER_BUTTON_SECURITY_CODE = "4";
	
	public static final String REGISTER_BUTTON_REGISTER = "5";
	
	public static final String REGISTER_BUTTON_LOGIN = "6";
	
	/********************登录模块事件************************/
	public static final String LOGIN_EDITTEXT_PHONE = "7";
	
	/**
	 * Login ids continue from "7" and end at "11".
	 */
	public static final String LOGIN_EDITTEXT_PSD = "8";
	
	public static final String LOGIN_BUTTON_LOGIN = "9";
	
	public static final String LOGIN_BUTTON_MSG_LOGIN = "10";
	
	public static final String LOGIN_BUTTON_FFINDBACK_PSD = "11";

	/********************手机验证码登录模块事件************************/
	public static final String MSG_VERIFACATION_EDITTEXT_PHONE = "12";

	/**
	 * Code-login ids span "12" to "17"; each one is a single field or button on that screen.
	 */
	public static final String MSG_VERIFACATION_EDITTEXT_SECURITY_CODE = "13";

	public static final String MSG_VERIFACATION_BUTTON_SECURITY_CODE = "14";

	public static final String MSG_VERIFACATION_BUTTON_LOGIN = "15";

	public static final String MSG_VERIFACATION_BUTTON_LOGIN_BY_ACCOUNT = "16";

	public static final String MSG_VERIFACATION_BUTTON_FFINDBACK_PSD = "17";

	/********************找回密码模块事件************************/
	public static final String FINDBACK_PSD_EDITTEXT_PHONE = "18";

	/**
	 * Password-recovery ids span "18" to "23".
	 */
	public static final String FINDBACK_PSD_EDITTEXT_SECURITY_CODE = "19";

	public static final String FINDBACK_PSD_BUTTON_SECURITY_CODE = "20";

	public static final String FINDBACK_PSD_BUTTON_NEXT = "21";

	public static final String FINDBACK_PSD_BUTTON_BACK_LOGIN = "22";

	public static final String FINDBACK_PSD_BUTTON_CUS_SERVICE = "23";


	/********************设置新密码模块事件************************/
	public static final String SETTING_NEW_PSD_EDITTEXT_NEW_PSD = "24";

	/**
	 * New-password ids are "24" to "26".
	 */
	public static final String SETTING_NEW_PSD_EDITTEXT_CONFIRM_NEW_PSD = "25";

	public static final String SETTING_NEW_PSD_BUTTON_COMMIT = "26";

	/********************个人中心模块事件************************/
	public static final String PERSON_CENTER_BUTTON_BASICINFO = "27";

	/**
	 * Personal-centre ids start at "27" to "29", and the centre's other buttons resume at "31" and
	 * then "32" to "37".
	 */
	public static final String PERSON_CENTER_BUTTON_MYACCOUNT = "28";

	public static final String PERSON_CENTER_BUTTON_SAOYISAO = "29";

	/********************学费点数充值模块事件************************/
	public static final String MY_WALLET_PAY_HIS_BUTTON = "30";

	/**
	 * Declared in the recharge block as "31", next to wallet history "30", although its name is a
	 * personal-centre button.
	 */
	public static final String PERSON_CENTER_BUTTON_RECHARGE = "31";

	/********************个人中心其它功能模块事件************************/

	public static final String PERSON_CENTER_BUTTON_MY_INTEGRATE = "32";

	/**
	 * The remaining centre buttons take "32" to "37".
	 */
	public static final String PERSON_CENTER_BUTTON_MY_REDPAPER = "33";

	public static final String PERSON_CENTER_BUTTON_MY_ATTENTION = "34";

	public static final String PERSON_CENTER_BUTTON_MY_MESSAGE = "35";

	public static final String PERSON_CENTER_BUTTON_MY_DEVICE = "36";

	public static final String PERSON_CENTER_BUTTON_MY_SETTING = "37";

	/********************个人基本信息模块事件************************/

	public static final String PERSON_INFO_BUTTON_HEADPORTRAIT = "38";

	/**
	 * Basic-info ids run "38" to "43", one per item.
	 */
	public static final String PERSON_INFO_BUTTON_PHONE = "39";

	public static final String PERSON_INFO_BUTTON_EMAIL = "40";

	public static final String PERSON_INFO_BUTTON_NAME = "41";

	public static final String PERSON_INFO_BUTTON_SEX = "42";

	public static final String PERSON_INFO_BUTTON_BIRTHDAY = "43";

	/********************我的账户模块事件************************/
	public static final String MODIFY_PHONE_GOCAHNGE = "44";

	/**
	 * The account block runs "44" to "56": phone change takes 44 to 48, email 49 to 52, name 53
	 * and 54, then wallet recharge 55 and history refresh 56.
	 */
	public static final String MODIFY_PHONE_EDITTEXT_NEWPHONE = "45";

	public static final String MODIFY_PHONE_EDITTEXT_SECURITY_CODE = "46";

	public static final String MODIFY_PHONE_BUTTON_SECURITY_CODE = "47";

	public static final String MODIFY_PHONE_BUTTON_COMMIT = "48";

	public static final String MODIFY_EMAIL_EDITTEXT_NEWEMAIL = "49";

	public static final String MODIFY_EMAIL_EDITTEXT_SECURITY_CODE = "50";

	public static final String MODIFY_EMAIL_BUTTON_SECURITY_CODE = "51";

	public static final String MODIFY_EMAIL_BUTTON_COMMIT = "52";

	public static final String MODIFY_NAME_EDITTEXT_NEWNAME = "53";

	public static final String MODIFY_NAME_BUTTON_COMMIT = "54";

	public static final String MY_WALLET_BUTTON_RECHARGE = "55";

	public static final String PAY_HIS_REFRESH	= "56";
	/********************我的关注模块事件************************/
	public static final String MY_ATTENTION_ITEMLAY = "57";

	/**
	 * Attention ids are "57" to "59"; the go-select-course button follows as "60", ahead of the
	 * teacher-detail banner.
	 */
	public static final String MY_ATTENTION_ADD = "58";

	public static final String MY_ATTENTION_CANCEL = "59";

	public static final String TEACHER_DETAIL_BUTTON_GOSELECTCOURSE = "60";
	
	/********************教师详情模块事件************************/
	public static final String TEACHER_DETAIL_BUTTON_VEDIOPLAY = "61";

	/**
	 * Teacher-detail ids run "61" to "64", with "60" declared just before this banner.
	 */
	public static final String TEACHER_DETAIL_BUTTON_PRIZE = "62";

	public static final String TEACHER_DETAIL_BUTTON_EVALUATE = "63";

	public static final String TEACHER_DETAIL_BUTTON_ATTENTION = "64";

	/**
	 * Device ids "65" to "67" and message ids "68" to "70" follow without a banner of their own.
	 */
	public static final String MY_DEVICE_ADDDEVICE = "65";

	public static final String MY_DEVICE_EDITTEXT_WIFI = "66";

	public static final String MY_DEVICE_EDITTEXT_PSD = "67";

	public static final String MY_MESSAGE_CLEAR = "68";

	public static final String MY_MESSAGE_BUTTON_CONFIRM = "69";

	public static final String MY_MESSAGE_BUTTON_CANCEL = "70";

	/********************系统设置模块事件************************/

	public static final String SETTING_BUTTON_CHANGE_PSD = "71";

	/**
	 * Settings ids run "71" to "81"; exit has three of them: the button "79", its confirm "80" and
	 * its cancel "81".
	 */
	public static final String SETTING_BUTTON_SUGGESTION = "72";

	public static final String SETTING_BUTTON_CONTACT_SERVICE = "73";

	public static final String SETTING_BUTTON_ABOUT_MUSIC = "74";

	public static final String SETTING_BUTTON_USEHELP = "75";

	public static final String SETTING_BUTTON_GOODAPPRAISER = "76";

	public static final String SETTING_BUTTON_RECOMMEND = "77";

	public static final String SETTING_BUTTON_CHECKUPDATE = "78";

	public static final String SETTING_BUTTON_EXIT = "79";

	public static final String SETTING_BUTTON_EXIT_CONFIRM = "80";

	public static final String SETTING_BUTTON_EXIT_CANCEL = "81";

	/********************修改密码模块事件************************/

	public static final String MODIFY_PSD_EDITTEXT_OLDPSD = "82";

	/**
	 * Password-change ids run "82" to "86".
	 */
	public static final String MODIFY_PSD_BUTTON_FORGETPSD = "83";

	public static final String MODIFY_PSD_EDITTEXT_NEWPSD = "84";

	public static final String MODIFY_PSD_EDITTEXT_CONFIRMNEWPSD = "85";

	public static final String MODIFY_PSD_BUTTON_COMMIT = "86";

	/********************系统反馈模块事件************************/

	public static final String ATTENTION_BACK_EDITTEXT = "87";

	/**
	 * Feedback ids are "87" and "88".
	 */
	public static final String ATTENTION_BACK_COMMIT = "88";

	/********************分享模块事件************************/
	public static final String SHARED_WECHAT = "89";

	/**
	 * Share ids run "89" to "92", one per share target.
	 */
	public static final String SHARED_SINAWEIBO = "90";

	public static final String SHARED_QQ = "91";

	public static final String SHARED_QZONE = "92";

	/********************教师过滤模块事件************************/
	public static final String FIND_TEACHER_FILTERBYSUBJECT = "93";

	/**
	 * Teacher-filter ids run "93" to "97".
	 */
	public static final String FIND_TEACHER_FILTERBYSWORKAGE = "94";

	public static final String FIND_TEACHER_FILTERBYALL = "95";

	public static final String FIND_TEACHER_ADDATTENTION = "96";

	/**
	 * This is the highest id in use, so the next new event takes "98".
	 */
	public static final String FIND_TEACHER_CLICK_ITEM = "97";
}
