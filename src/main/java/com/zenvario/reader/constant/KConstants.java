/*
 * Collects UI-level constants: reading-mode codes, Intent extra and preference key names,
 * page-jump identifiers, Chinese toolbar, menu and activity titles, user messages, refresh and
 * push-interval codes, and fully qualified activity class names. Many fields are static but not
 * final, so an assignment anywhere changes the value for the whole process. SCREEN_WIDTH and
 * SCREEN_HEIGHT in particular start at 0 and hold real sizes only after some code assigns them.
 */
package com.zenvario.reader.constant;

public  class KConstants {
	
	/**
	 * Three distinct codes, 0 to 2, one per reading mode.
	 */
	public static final int MODEL_CLASSIC = 0;
	public static final int MODEL_NIGHT = 1;
	public static final int MODEL_DAY = 2;
	
	/**
	 * Not final, unlike most keys after them, so these two can be reassigned at run time.
	 */
	public static String FROM_ACTIVITY_KEY = "fromActivity";
	public static String NEWCHAPTER_ACTIVITY_KEY = "newChapterActivity";
	public static final String ADDBOOKSHELF_KEY = "addbookshelf";
	public static final String FORWARD_KEY = "forward";
	public static final String DOWNLOAD_KEY = "download";
	public static final String SETTING_KEY = "setting";
	public static final String FONT_KEY = "font";
	public static final String MODEL_KEY = "model";
	public static final String PKSTR ="PKSTR";
	public static final String VIPSTR = "VIPSTR";
	public static final String PreciseStr  = "Precise";
	public static final String RankingStr = "Ranking";
	public static final String ClassifyStr = "Classify";
	public static final String FreeStr = "Free";
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static int DOT_SIZE = 8;
	public static int DOT_MARGIN = 6;
	
	/**
	 * Of the reading-setting keys, only READ_SETTING_PREFERENCES_KEY and READ_SETTING_MODEL_KEY
	 * are final; the others, READTOVOTING included, can be reassigned.
	 */
	public static final String READ_SETTING_PREFERENCES_KEY="read_setting";
	
	public static String READ_SETTING_BRIGHTNESS_KEY="read_setting_brightness";
	public static String READ_SETTING_ORIENTATION_KEY="read_setting_orientation1";
	public static String READ_SETTING_VOLUME_KEY="read_setting_volume";
	public static String READTOVOTING ="readjumptovoting";
	public static String READ_SETTING_FONT_KEY="read_setting_fontsize";
	public static final String READ_SETTING_MODEL_KEY="read_setting_model";
	/**
	 * Mutable flag, true by default; isVolume below works the same way.
	 */
	public static boolean isAutoOrientation = true;
	/**
	 * The SHELF, CLASS, JINPIN and SEARCH toolbar labels hold the same text as the matching
	 * ACTIVITY_NAME_* fields below, so string comparisons between those pairs succeed.
	 */
	public static final String TOOLBAR_ITEM_SHELF_NAME="书架";
	public static final String TOOLBAR_ITEM_CLASS_NAME="分类";
	public static final String TOOLBAR_ITEM_JINPIN_NAME="精品";
	public static final String TOOLBAR_ITEM_RANGE_NAME="排行";
	public static final String TOOLBAR_ITEM_SEARCH_NAME="搜索";
	public final static String MENU_ITEM_RRESH_NAME="刷新";
	public final static String MENU_ITEM_UPDATE_NAME="检查更新";
	public final static String MENU_ITEM_SETTING_NAME="设置";	
	public final static String MENU_ITEM_SUGGEST_NAME="反馈意见";
	public final static String MENU_ITEM_ACCOUNT_NAME="账号";
	public final static String MENU_ITEM_HELP_NAME="关于";
	public final static String MENU_ITEM_LOADMORE="更多";
	public final static String MENU_ITEM_QUIT_NAME="退出";
	public final static String ACTIVITY_NAME_SEARCH="搜索";
	public static final String ACTIVITY_NAME_CLASSIFY = "分类";
	public static final String ACTIVITY_NAME_BOOKSHELF = "书架";
	public static final String ACTIVITY_NAME_TOP = "排行榜";
	public static final String ACTIVITY_NAME_SEARCHRESULT="搜索结果";
	public static final String ACTIVITY_NAME_JINPIN = "精品";
	public static final String ACTIVITY_NAME_AUTHERBOOKLIST="作品集";
	public static final String ACTIVITY_NAME_INTRODUCTION ="书籍介绍";
	public static final String ACTIVITY_NAME_CHAPTERCONTENT = "目录";
	public static final String ACTIVITY_NAME_READ = "正文";
	public final static String NO_SDCARD="无sdCard,请插入sdCard";
	public final static String NO_DATA="无数据";
	public static final String FORGET_PWD ="";
	public final static String MOBILE_ERROR="手机号码格式不正确";
	/**
	 * Two distinct int codes, 202 and 203.
	 */
	public static final int TIMER_REFRESHBOOKSHELF=202;
	public static final int TIMER_SHOW_DIALOG=203;
	public final static String NO_NETWORK="无网络连接";
	public final static String NO_CONTENT="内容不能为空!";
	public final static String AMOUNT_OPTIONS="请选择金额";
	public final static String NO_PRICE="金额不能为空";
	public final static String PRICE_ERR="金额错误";
	public final static String NO_LOGIN="未登录，请先登录账号!";
	public final static String NO_ENABLE="该功能暂时无法使用";
	public final static String NO_DRAFT = "书稿箱没有数据";
	public final static String NO_VALID_NETWORK_ADDRESS = "不是有效的网络地址!";
	
	public final static String NO_MOREDATA = "没有更多信息了";
	public final static String LOADING_REGISTER_AUTHOR = "正在注册，请稍候";
	public static final String INTENT_BOOKID_KEY = "bookId";
	public static final String INTENT_BOOKNAME_KEY = "bookName";
	public static final String INTENT_CHAPTERID_KEY = "chapterId";
	public static final String INTENT_HIGHERNAME_KEY = "higherName";
	public static final String INTENT_SRC_TYPE = "srcType";
	public static final String INTENT_LOCALFILE_FILENAME = "fileName";
	public static final String INTENT_AUTHORID_KEY = "authorId";
	public static final String INTENT_AUTHORNAME_KEY = "authorName";
	public static final String INTENT_READ = "ChapterIntent";
	/**
	 * Page-jump identifiers are lowercase ASCII words, distinct from the Chinese ACTIVITY_NAME_*
	 * titles that name the same screens.
	 */
	public static final String PAGE_JUMP_ID_SEARCH = "search";
	public static final String PAGE_JUMP_ID_CLASSIFY = "classify";
	public static final String PAGE_JUMP_ID_RANKING = "ranking";
	public static final String PAGE_JUMP_ID_COMPETITIVE = "competitive";
	public static final String PAGE_JUMP_ID_SHELF = "bookshelf";
	public static final String PAGE_JUMP_KEY_SELECTED = "selected";
	/**
	 * Millisecond intervals computed in int arithmetic and then widened to long: 1000*60*5 =
	 * 300000 (5 minutes), 1000*60*60 = 3600000 (1 hour), 1000*60*60*2 = 7200000 (2 hours). All are
	 * far below the int limit, so the products do not overflow.
	 */
	public static final long FRESH_BOOKSHELF_5 = 1000*60*5;
	public static final long FRESH_BOOKSHELF_60 = 1000*60*60;
	public static final long FRESH_BOOKSHELF_120 = 1000*60*60*2;
	public static String CHINAMOBILE_KB="ckb";
	public static String CHINAMOBILE_MONEY="cmoney";
	public static String SMSRECHARGEKIND = "smsrecharegekind";
	public static String SMSRECHARGEKIND_CHINAMOBILE = "smsrechargekindchinamobile";
	public static String SMSRECHARGEKIND_UNICOM = "smsrechargekindunicom";
	/**
	 * Byte codes 0 to 3; the names pair code 0 with never starting and codes 1 to 3 with 30, 60
	 * and 120, which is not the same set as the 5, 60 and 120 minute FRESH_BOOKSHELF intervals.
	 */
	public static final byte PUASH_TYPE_NEVER_START = 0;
	public static final byte PUASH_TYPE_INTERVAL_30 = 1;
	public static final byte PUASH_TYPE_INTERVAL_60 = 2;
	public static final byte PUASH_TYPE_INTERVAL_120 = 3;
	public static final String FILE_CREAT_FAILED = "创建文件夹失败";
	
	public static  String READ_SETTING_ORIENTATION3 = "portrait1";
	public static boolean isVolume = true;
	/**
	 * Same 300000 as FRESH_BOOKSHELF_5 but typed int, so it needs no cast where an int is
	 * expected.
	 */
	public static final int UPDATE_DELAY_TIME = 1000*60*5;  // 5分钟更新一次
	public static boolean isSendSuccess = false;
	
	
	public static String CHAPTERNAME = "chapterName";
	
	/**
	 * Activity class names are kept as plain strings, so the compiler does not check them; moving
	 * or renaming one of these activities means updating its value here by hand.
	 */
	public static String DRAFTBOXACTIVITY = "com.zenvario.reader.ui.DraftBoxActivity";
	
	public static String DRAFTEDITORACTIVITY = "com.zenvario.reader.ui.DraftEditorActivity";
	
	public static String DRAFTCHAPTERCONTENTACTIVITY = "com.zenvario.reader.ui.DraftChapterContentActivity";
	
	public static String DRAFTPREVIEWACTIVITY = "com.zenvario.reader.ui.DraftPreviewActivity";
	public static String WRITEDIRECTORYACTIVITY = "com.zenvario.reader.ui.WriteDirectoryActivity";
	
	public static String WRITEACTIVITY = "com.zenvario.reader.ui.WriteActivity";
	
	public static String AUTHORRECOM_INTOR= "authorintro";
	
	public static String VOLOUME_NEW = "newVolume";
	
	public static String VOLOUME_UPDATE = "updateVolume";

	public static String CHAPTER_SELECTED = "selectedChapter";
	
	public static String FRESH_RESTART_STATE = "";
	
	public static String WRITEDETAILWORKACTIVITY = "com.zenvario.reader.ui.WriteDetailWorkActivity";
	
	/**
	 * Its value matches the name of ReaderApp's static ordertypes list, but nothing here links the
	 * two.
	 */
	public static String ORDERTYPES = "ordertypes";
	private static boolean isOrdered = false;
	
}
