/*
 * Holds app-wide constants in one static class: server return codes and JSON field names, HTTP
 * header names and timeouts, registration and social-login type codes, database and asset file
 * names, the SQL that creates the message push table, and storage paths under external storage.
 * Several fields are not final, for example DEFAULT_TOKENID, needUpdateBookIds, bShelfNeedRefresh,
 * totalPay, loadmore and singlebookId. Any code can change them, and the change is seen
 * process-wide.
 */
package com.zenvario.reader.constant;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class GlobalConstants {
	/**
	 * Fixed false flags; changing either one means rebuilding the app.
	 */
	public static final boolean DEBUG = false;
	
	public static final String isAllowWifi = "isAllowWifi";
	
	public static final String API_KEY = "0";
	
	public static final boolean TEST_SERVER = false;
	

	// 服务器返回码
	public static final String ERROR_CODE_SUCCESS = "0";
	/**
	 * String codes that parallel the int codes RET_SUCCESS (0) and RET_FAIL (1) below, so a
	 * comparison must use the constant whose type matches the value being checked.
	 */
	public static final String ERROR_CODE_ERROR = "1";

	//服务器返回json相关常量
	public static final String JSON_RESPONSE_MSG_ERROR_CODE ="error_code";
	public static final String JSON_RESPONSE_MSG_ERROR__MSG ="error_message";
	
	//globalconstants options
	public static final int RET_SUCCESS = 0;
	public static final int RET_FAIL = 1;
	
	public static final int REG_TYPE_USERNAME = 0;		//用户名注册
	public static final int REG_TYPE_EMAIL = 1;			//邮箱注册
	public static final int REG_TYPE_MOBILENO = 2;		//手机账号注册
	
	public static final String USER_SECRET_KEY = "YOUR_USER_SECRET_KEY";
	public static final String USER_TYPE_ANDROID = "2";
	
	public static final String SNS_TYPE_RR = "1";
	public static final String SNS_TYPE_QQ = "2";
	public static final String SNS_TYPE_WEIBO = "3";
	
	//	http请求相关常量
	public static final String HTTP_HEADER_TOKENID_KEY = "tokenId";
	public static final String HTTP_HEADER_OK_KEY = "os";
	public static final String HTTP_HEADER_PLATFORM_KEY = "platform";	
	public static final String HTTP_HEADER_IMEI_KEY = "imei";
	public static final String HTTP_HEADER_MOBILEINFO_KEY = "mobile_info";
	
	//	连接httpclient时的延迟
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Both timeouts are in milliseconds, so 10000 gives 10 seconds each.
	 */
	public static final int READ_TIMEOUT = 10000;
	
	// 默认tokenid
	public static String DEFAULT_TOKENID = "YOUR_DEFAULT_TOKEN_ID";
	// 默认章节ID
	public static final String DEFAULT_CHAPTER_ID = "0";

	
	public static final int GET_COUNT = 5;
	public static final int SEARCH_REQUEST_COUNT = 40;
	public static final int COMM_TYPE_ID = 1;
	public static final int COMM_NUM = 1;
	public static final int COMM_COUNT = 10;
	
	/**
	 * A single mutable list shared by the whole process; it starts empty, and nothing here
	 * synchronizes access to it.
	 */
	public static List<String> needUpdateBookIds = new ArrayList<String>();
	
	// 最大显示的章节名字长度
	public static final int MAX_DISPLAY_CHAPTER_NAME = 10;
	
	public static boolean  bShelfNeedRefresh = false;
	//单次充值数目
	public static int totalPay = 0;
	
	public static String singlebookId = "61574";

	// Assert 数据库
	public static final String ASSERT_DB_NAME = "database.mp3";
	public static final String BOOK_FILE_SUFFIX = ".in";

	public static final String DB_NAME = "TXTDB.db";
	/**
	 * Fixed path under the package's data directory; it must stay in step with the package name
	 * written inside it.
	 */
	public static final String DB_PATH = "/data/data/com.zenvario.reader/databases/";
	public static final String BOOK_STORE_NAME = "bookstore";
	public static final String READE_BOOKSTORE_JSON = "data/bookstore.json";
	/**消息----对站内的消息进行监听的uri**/
	
	public static String MsgCenterObserUri="content://com.zenvario.reader/TXTDB";
	
	/**建立消息推送表**/
	public static final String CREATETABMSGSQL="CREATE TABLE IF NOT EXISTS msgpushtab(msgid integer primary key autoincrement,msgtype TEXT,msgtitle TEXT,msgtext TEXT,msgtime TEXT,senRecomUserId TEXT,senRecomnickName TEXT,resource_id TEXT, TEXT,msgreader TEXT," +
			"msgsendtype TEXT,msgkey TEXT,msgvalue TEXT,msgusername TEXT,msgsummary TEXT,msgbody TEXT,msgres TEXT)";
	public static boolean loadmore=false;

	// SD卡的路径地址
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory() + "/txtReader";


	/**
	 * Like CACHE_PATH, these paths are computed once, when the class loads, from the external
	 * storage root at that moment; BOOK_PATH, for instance, becomes that root plus
	 * "/txtReader/book".
	 */
	public static final String COPYDRAFTPATH = Environment
			.getExternalStorageDirectory()
			+ "/";
	// 书籍存放路径
	public static final String BOOK_PATH = CACHE_PATH + "/book";
	// 启动画面随机数据存放路径
	public static final String SPLASH_PATH = CACHE_PATH + "/splash/";
	
	// 广告id
	public static String ADMOB_KAY = "YOUR_ADMOB_APP_ID";
	/**
	 * Not final, unlike the paths above; it starts as CACHE_PATH with a trailing slash, the same
	 * directory that BOOK_PATH and SPLASH_PATH sit under.
	 */
	public static String BOOKSTORE_JSON_PATH = GlobalConstants.CACHE_PATH + "/";
	public static String ADMOB_SCREEN = "YOUR_ADMOB_AD_UNIT_ID";

}
