/*
 * Holds a signed-in user's profile and subscription state, and converts it to and from a JSON
 * envelope with an "error_code" field and a "data" object. parseFromString reads the envelope and
 * fills fields through the setters, returning null on any failure. toString writes the same keys
 * back, so its output can be fed to parseFromString again. The monthly flag and expiry date travel
 * together: they are read only when both keys are present and written only when the flag is set.
 * getExpiredDate and parseExpiredDate both read the stored expiry string.
 */
package com.zenvario.readerapi.entity;

import com.zenvario.readerapi.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Account
{
    private String firstMonthly; // 用户包月状态
    private String userName;
    private String email;
    private String mobileNo;
    private String password;
    private String userTokenId;
    private boolean isMonthly; // 是否为包月用户
    private String strExpiredDate; // 包月过期时间
    private String userLevel; // 用户等级标识
    private String userLevelImgUrl; // 用户等级对应图标的url
    private int hasUserPho;
    /**
     * Starts as an empty string rather than null, and is neither read nor written by the JSON
     * conversion.
     */
    private String bindMobile = "";

    public int getHasUserPho() {
        return hasUserPho;
    }

    public String getUcId2() {
        return ucId2;
    }

    public void setUcId2(String ucId2) {
        this.ucId2 = ucId2;
    }

    private String ucId2;

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setHasUserPho(int hasUserPho) {
        this.hasUserPho = hasUserPho;
    }

    public String getUserLevelImgUrl() {
        return userLevelImgUrl;
    }

    public void setUserLevelImgUrl(String userLevelImgUrl) {
        this.userLevelImgUrl = userLevelImgUrl;
    }

    public String getPkCount() {
        return pkCount;
    }

    public void setPkCount(String pkCount) {
        this.pkCount = pkCount;
    }

    private String pkCount;

    public String getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(String isAuthor) {
        this.isAuthor = isAuthor;
    }

    private String isAuthor;
    private String level;


    private String isgift;

    private String nickName;
    private String blance;
    private double paid;
    private double total;
    /**
     * Starts as the four-character string "null". parseFromString replaces it with "uid", or with
     * the user name when "uid" is absent or empty.
     */
    private String ucId="null";

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public String getIsgift()
    {
        return isgift;
    }

    public void setIsgift(String isgift)
    {
        this.isgift = isgift;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getBlance()
    {
        return blance;
    }

    public double getPaid()
    {
        return paid;
    }

    public void setPaid(double paid)
    {
        this.paid = paid;
    }

    public double getTotal()
    {
        return total;
    }

    public void setTotal(double total)
    {
        this.total = total;
    }

    public void setBlance(String blance)
    {
        this.blance = blance;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getMobileNo()
    {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo)
    {
        this.mobileNo = mobileNo;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Returns null when the text is not JSON or when error_code is anything but "0"; a missing
     * code reads as "" and also fails. It also returns null when any later step throws, because
     * the catch takes every exception.
     */
    public static Account parseFromString(String strAccount)
    {
        try
        {
            Account account = null;
            JSONObject jsonObjectRoot = new JSONObject(strAccount);
            String errCode = getString(jsonObjectRoot, "error_code");
            if (errCode.equals("0"))
            {
                // getJSONObject throws when "data" is missing, which lands in the catch and yields
                // null.
                JSONObject jsonObject = jsonObjectRoot.getJSONObject("data");
                account = new Account();
                account.setUserName(getString(jsonObject, "userName"));
                account.setUserTokenId(getString(jsonObject, "tokenId")); // 用户TokenID验证
                account.setNickName(getString(jsonObject, "nickName"));
                account.setLevel(getString(jsonObject, "level"));
                account.setBlance(getString(jsonObject, "balance"));

                account.setEmail(getString(jsonObject, "email"));
                account.setMobileNo(getString(jsonObject, "mobile"));
                account.setIsAuthor(getString(jsonObject, "isAuthor"));
                // Paid and total are parsed as doubles and then truncated to int, so "12.7" is
                // stored as 12.0. A missing value reads as "", parseDouble throws, and the whole
                // parse returns null.
                account.setPaid((int)Double.parseDouble(getString(jsonObject, "paid")));
                account.setTotal((int)Double.parseDouble(getString(jsonObject, "total")));
                account.setUcId(getString(jsonObject, "uid"));
                account.setPkCount(getString(jsonObject, "pk_count"));
                // Falls back to the user name so the id is non-empty whenever the user name is.
                if(StringUtil.isNullOrEmpty(account.getUcId())){
                    account.setUcId(account.getUserName());
                }
                account.setIsgift(getString(jsonObject, "isgift"));
                // Both keys must be non-null, or isMonthly keeps its default false and the expiry
                // stays null. An isSubMonth of 1 means monthly and any other integer means not
                // monthly; text that is not an integer throws, and the parse returns null.
                if (!jsonObject.isNull("isSubMonth") && !jsonObject.isNull("end_time"))
                {
                    account.setMonthly(Integer.parseInt(getString(jsonObject, "isSubMonth")) == 1);
                    account.setStrExpiredDate(getString(jsonObject, "end_time"));
                }

                account.setFirstMonthly(getString(jsonObject, "first_monthly"));
                account.setUserLevel(getString(jsonObject, "userLevel"));
                account.setUserLevelImgUrl(getString(jsonObject, "userLevelImgUrl"));
                account.setUcId2(getString(jsonObject, "cid"));
            }

            return account;
        }
        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Returns "" for a missing key or a JSON null, so callers never receive null from it.
     */
    private static String getString(JSONObject jsonObject, String key) throws JSONException
    {
        if (!jsonObject.isNull(key))
        {
            return jsonObject.getString(key);
        }
        return "";
    }

    /**
     * Builds the same envelope that parseFromString reads, with error_code fixed at "0". On
     * JSONException it prints the trace and returns "".
     */
    @Override
    public String toString()
    {
        String s = "";
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", "0");
            JSONObject jObject = new JSONObject();
            jObject.put("tokenId", userTokenId);
            jObject.put("userName", userName);
            jObject.put("nickName", nickName);
            jObject.put("level", level);
            jObject.put("balance", blance);
            jObject.put("email", email);
            jObject.put("mobile", mobileNo);
            jObject.put("isAuthor", isAuthor);
            jObject.put("paid", paid);
            jObject.put("total", total);
            jObject.put("isgift", isgift);
            jObject.put("uid", ucId);
            jObject.put("cid", ucId2);
            // Only monthly accounts get isSubMonth and end_time; without them parseFromString
            // leaves a re-parsed account non-monthly.
            if (isMonthly)
            {
                jObject.put("isSubMonth", "1");
                jObject.put("end_time", strExpiredDate);
            }
            jObject.put("first_monthly", this.firstMonthly);
            jObject.put("userLevel", this.userLevel);
            jObject.put("userLevelImgUrl", this.userLevelImgUrl);
            jObject.put("pk_count", pkCount);
            jsonObject.put("data", jObject);
            s = jsonObject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    public void setMonthly(boolean isMonthly)
    {
        this.isMonthly = isMonthly;
    }

    public boolean isMonthly()
    {
        return isMonthly;
    }

    public void setStrExpiredDate(String strExpiredDate)
    {
        this.strExpiredDate = strExpiredDate;
    }

    public String getStrExpiredDate()
    {
        return strExpiredDate;
    }

    /**
     * Takes the first 10 characters, the yyyy-MM-dd part. The expiry string must be at least that
     * long, or substring throws.
     */
    public String parseExpiredDate()
    {
        return strExpiredDate.substring(0, 10);
    }

    /**
     * Reads the leading yyyy-MM-dd of the expiry as midnight in the default time zone;
     * DateFormat.parse ignores trailing text, so a time suffix is accepted. A parse failure
     * returns the current time, so the account reads as expiring now.
     */
    public long getExpiredDate()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        try
        {
            long milis = simpleDateFormat.parse(strExpiredDate).getTime();
            return milis;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    public String getFirstMonthly()
    {
        return firstMonthly;
    }

    public void setFirstMonthly(String firstMonthly)
    {
        this.firstMonthly = firstMonthly;
    }

    public String getUserLevel()
    {
        return userLevel;
    }

    public void setUserLevel(String userLevel)
    {
        this.userLevel = userLevel;
    }

    public String getUserTokenId()
    {
        return userTokenId;
    }

    public void setUserTokenId(String token)
    {
        this.userTokenId = token;
    }

    public void setUcId(String ucId)
    {
        this.ucId = ucId;
    }

    public String getUcId()
    {
        return this.ucId;
    }
}
