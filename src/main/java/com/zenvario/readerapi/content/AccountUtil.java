/*
 * Keeps the signed-in reader account for the app: the constructor loads it from shared
 * preferences, and saveAccount writes it back as a string under "account_v12" whenever it changes
 * or is cleared. loadAccount moves an older record, stored under "account_k1" as a server JSON
 * response, into the newer key once and then empties the old key. Static helpers turn server JSON
 * replies into either true or an ErrorMsgException carrying the server's message. All JSON reads
 * go through getString, which yields an empty string for absent or null keys.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.encript.MD5Util;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.AuthorBook;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.LogUtil;
import com.zenvario.readerapi.util.StringUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtil
{
  private final Context mContext;
  private Account mAccount = null;
  /**
   * Static, so every instance shares it; createAuthorResultFromWap leaves the last parsed reply
   * here.
   */
  private static JSONObject jsonObject;
  private SystemSettingSharedPreferencesUtils sssp;
  private ContentService contentService;
  private List<AuthorBook> booksList;

  public AccountUtil(Context context)
  {
    this.mContext = context;

    this.sssp = new SystemSettingSharedPreferencesUtils(this.mContext);
    // Loading in the constructor means getAccount and isLogined reflect the stored state as soon
    // as an instance exists.
    loadAccount();
  }

  /**
   * Returns true only when the top-level "status" is "0"; otherwise it throws with the top-level
   * "msg". Malformed JSON falls through to the fixed message at the end.
   */
  public static boolean createAuthorResultFromWap(String jsonStr) throws ErrorMsgException {
    try {
      jsonObject = new JSONObject(jsonStr);
      String status = getString(jsonObject, "status");
      if (status.equals("0")) {
        return true;
      }
      String errMes = getString(jsonObject, "msg");
      throw new ErrorMsgException(errMes);
    }
    catch (JSONException e)
    {
     e.printStackTrace();
    }
    throw new ErrorMsgException("网络错误、请稍后重试");
  }

  /**
   * Returns null when "error_code" is not "0". A missing "paid" or "total" makes getString yield
   * "" and Integer.parseInt fail, which the second catch turns into the same format error as bad
   * JSON.
   */
  private Account parseRefreshAccountInfoResponse(String jsonStr) throws ErrorMsgException {
    Account info = null;
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      String code = getString(jsonObject, "error_code");
      if (code.equals("0")) {
        info = new Account();
        JSONObject jsonData = jsonObject.getJSONObject("data");
        info.setNickName(getString(jsonData, "nickName"));
        info.setLevel(getString(jsonData, "level"));
        info.setBlance(getString(jsonData, "balance"));
        info.setEmail(getString(jsonData, "email"));
        info.setMobileNo(getString(jsonData, "mobile"));
        info.setIsAuthor(getString(jsonData, "isAuthor"));
        info.setPaid(Integer.parseInt(getString(jsonData, "paid")));
        info.setTotal(Integer.parseInt(getString(jsonData, "total")));
        info.setIsgift(getString(jsonData, "isgift"));
        info.setUcId(getString(jsonData, "uid"));
        info.setUcId2(getString(jsonData, "cid"));
        // Monthly status and expiry date are set together, and only when both keys carry values,
        // so an account never gets one without the other.
        if ((!jsonData.isNull("isSubMonth")) && (!jsonData.isNull("end_time"))) {
          info.setMonthly(Integer.parseInt(getString(jsonData, "isSubMonth")) == 1);
          info.setStrExpiredDate(getString(jsonData, "end_time"));
        }
        info.setFirstMonthly(getString(jsonData, "first_monthly"));
        info.setUserLevel(getString(jsonData, "userLevel"));
        info.setUserLevelImgUrl(getString(jsonData, "userLevelImgUrl"));
        info.setPkCount(getString(jsonData, "pk_count"));
        // has() is true even when imgId holds JSON null, so the key being present is enough to set
        // the flag.
        if (jsonData.has("imgId"))
          info.setHasUserPho(1);
        else
          info.setHasUserPho(0);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      throw new ErrorMsgException("数据格式错误");
    } catch (Exception e) {
      e.printStackTrace();
      throw new ErrorMsgException("数据格式错误");
    }
    return info;
  }
  /**
   * Missing keys, JSON null values and a null object all give "", so callers can compare with
   * equals("0") without null checks.
   */
  private static String getString(JSONObject jsonObject, String key)
    throws JSONException
  {
    String result = "";
    if ((jsonObject != null) && (!jsonObject.isNull(key))) {
      result = jsonObject.getString(key);
    }
    return result;
  }
  
  /**
   * An MD5 hex string is 32 characters; substring(8, 32) keeps the last 24.
   */
  private String getUserSig(String timestamp)
  {
    String val = "USER_SIG_SALT_PLACEHOLDER" + timestamp;
    val = MD5Util.md5(val);
    return val.substring(8, 32);
  }

  /**
   * Persists the cleared state, so the stored account key becomes empty too.
   */
  public boolean loginOut() {
    this.mAccount = null;
    saveAccount();
    return true;
  }

  public boolean isLogined()
  {
    String tokenId = null;
    if (this.mAccount != null) {
      tokenId = this.mAccount.getUserTokenId();
    }
    // A token equal to the default token counts as signed out; getTokenId returns that same
    // default when no account is loaded, so the two methods agree.
    return (tokenId != null) && (tokenId.length() > 0) && (!tokenId.equals(GlobalConstants.DEFAULT_TOKENID));
  }

  /**
   * Unlike the Wap variant, the error text comes from "result"."err_mes"; if "result" is absent,
   * the JSONException path gives the fixed message instead.
   */
  public static boolean createAuthorResult(String jsonStr)
    throws ErrorMsgException
  {
    try
    {
      JSONObject response = new JSONObject(jsonStr);
      String status = getString(response, "status");
      if (status.equals("0")) {
        return true;
      }
      JSONObject resultObject = response.getJSONObject("result");
      String errMes = getString(resultObject, "err_mes");
      throw new ErrorMsgException(errMes);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }throw new ErrorMsgException("网络错误、请稍后重试");
  }

  public Account getAccount()
  {
    return this.mAccount;
  }

  public String getUserName() {
    if (this.mAccount != null) {
      return this.mAccount.getUserName();
    }
    // The literal string "null", not a null reference, is returned when no account is loaded.
    return "null";
  }

  public String getUcId() {
    if (this.mAccount != null) {
      return this.mAccount.getUcId();
    }
    return "null";
  }

  public String getTokenId() {
    if (this.mAccount != null) {
      return this.mAccount.getUserTokenId();
    }
    return GlobalConstants.DEFAULT_TOKENID;
  }

  /**
   * Turning the stored string back into an Account is left to Account.parseFromString.
   */
  public Account readAccount() {
    return Account.parseFromString(new SystemSettingSharedPreferencesUtils(this.mContext).readStr("account_v12"));
  }

  public void saveAccount() {
    SystemSettingSharedPreferencesUtils preferencesUtils = new SystemSettingSharedPreferencesUtils(this.mContext);
    // An empty string, not a removed key, marks that no account is stored.
    if (this.mAccount != null)
      preferencesUtils.saveStr("account_v12", this.mAccount.toString());
    else
      preferencesUtils.saveStr("account_v12", "");
  }

  public void loadAccount()
  {
    this.mAccount = readAccount();
    // Migration path: reached only when the newer key yields no account.
    if (this.mAccount == null) {
      SystemSettingSharedPreferencesUtils preferencesUtils = new SystemSettingSharedPreferencesUtils(this.mContext);
      this.mAccount = parseString2Json(preferencesUtils.readStr("account_k1"));
      // Emptied right after reading, so the old record is migrated at most once, even when parsing
      // failed.
      preferencesUtils.saveStr("account_k1", "");
      if (this.mAccount != null) {
        // ucId is forced to the user name for migrated records, replacing any uid taken from the
        // JSON.
        this.mAccount.setUcId(this.mAccount.getUserName());
        saveAccount();
      }
    }

    // Writes the empty record so the newer key exists even when nothing was found.
    if (this.mAccount == null) {
      saveAccount();
    }
    LogUtil.t("Account", "loadAccount ucId:" + (getAccount() == null ? "null" : getAccount().getUcId()) + " username:" + (getAccount() == null ? "null" : getAccount().getUserName()));
  }

  /**
   * Builds an Account from a stored login response. Returns null on a non-zero error_code, bad
   * JSON or any parse error, such as a non-numeric "paid".
   */
  private Account parseString2Json(String jsonStr)
  {
    Account info = null;
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      String code = getString(jsonObject, "error_code");
      if (!code.equals("0")) {
        return null;
      }
      // only handed out once every field parsed
      Account parsed = new Account();
      JSONObject jsonData = jsonObject.getJSONObject("data");
      parsed.setNickName(getString(jsonData, "nickName"));
      parsed.setLevel(getString(jsonData, "level"));
      parsed.setBlance(getString(jsonData, "balance"));
      parsed.setEmail(getString(jsonData, "email"));
      parsed.setMobileNo(getString(jsonData, "mobile"));
      parsed.setIsAuthor(getString(jsonData, "isAuthor"));
      parsed.setPaid(Integer.parseInt(getString(jsonData, "paid")));
      parsed.setTotal(Integer.parseInt(getString(jsonData, "total")));
      parsed.setIsgift(getString(jsonData, "isgift"));
      SystemSettingSharedPreferencesUtils preferencesUtils = new SystemSettingSharedPreferencesUtils(this.mContext);
      // User name and token are not in the JSON; they come from separate preference keys.
      parsed.setUserName(preferencesUtils.readStr("userName"));
      parsed.setUserTokenId(preferencesUtils.readStr("userTokenId"));
      parsed.setUcId(getString(jsonData, "uid"));
      parsed.setUcId2(getString(jsonData, "cid"));
      // Fallback so that ucId is not empty whenever a user name is stored.
      if (StringUtil.isNullOrEmpty(parsed.getUcId())) {
        parsed.setUcId(parsed.getUserName());
      }
      if ((!jsonData.isNull("isSubMonth")) && (!jsonData.isNull("end_time"))) {
        parsed.setMonthly(Integer.parseInt(getString(jsonData, "isSubMonth")) == 1);
        parsed.setStrExpiredDate(getString(jsonData, "end_time"));
      }
      parsed.setFirstMonthly(getString(jsonData, "first_monthly"));
      parsed.setUserLevel(getString(jsonData, "userLevel"));
      info = parsed;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
    }
    return info;
  }
}
