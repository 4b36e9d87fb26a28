/*
 * User profile bean. It gives masked versions of the mobile number and real name for display, and
 * converts to and from a LoginUserTable row. getDbTable copies each field into a new row, and the
 * LoginUserTable constructor copies them back. The upload flag is the one field whose type
 * changes: it is stored as an int code and read back as a boolean.
 */
package com.jaltetix.wifi.bean;

import android.text.TextUtils;

import com.jaltetix.wifi.bean.db.LoginUserTable;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {


    private String uid = "";
    private String mobile = "";
    private String nickname = "";
    private String face = "";
    private String realName = "";
    private String idcard = "";
    private String rateDesc = "";
    private String token = "";
    /**
     * Holds one of the STATUS_AUTH_* codes defined below; the default 0 matches STATUS_AUTH_NO.
     */
    private int  realNameStatus = 0;

    private long withdrawalAmount = 0;
    private boolean hasUploadReceiptImg = false;

    private String level="";

    public String getRegisterInvitationCode() {
        return registerInvitationCode;
    }

    public void setRegisterInvitationCode(String registerInvitationCode) {
        this.registerInvitationCode = registerInvitationCode;
    }

    /**
     * Declared here, after its accessors, but starts as an empty string like the other text
     * fields.
     */
    private String registerInvitationCode = "";  // 注册邀请码

    public static final int STATUS_AUTH_NO = 0;  //未实名认证
    public static final int STATUS_AUTH_NOPHOTO = 1;  //无刷脸认证
    public static final int STATUS_AUTH_SUCCESS = 2;  //认证成功
    public static final int STATUS_AUTH_SUCCESS_WITHPERSON = 3;  //人工认证成功
    public static final int STATUS_AUTH_FAIL_NEED_PERSION = 4;  //认证失败，需人工认证


    public String getFace() {
        return face;
    }

    public String getLevel() {
        return level;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Masks only a plain 11-character number, keeping the first three and last four characters.
     * For example, "12345678901" becomes "123****8901". Empty values, values already containing
     * "*" and any other length are returned unchanged, so calling it twice has no further effect.
     */
    public String getMobileSecDisplay() {
        if (TextUtils.isEmpty(mobile) || mobile.contains("*") || mobile.length() != 11) {
            return mobile;
        }
        // 手机号脱敏
        return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
    }

    public String getNickname() {
        return nickname;
    }

    public String getRateDesc() {
        return rateDesc;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Replaces everything except the last character with a single "*", so the result is always two
     * characters long. For example, "abc" becomes "*c". A one-character name, an empty name or one
     * already containing "*" is returned as is.
     */
    public String getRealNameSecDisplay() {
        if (TextUtils.isEmpty(this.realName) || this.realName.contains("*") || this.realName.length() < 2) {
            return this.realName;
        }
        // 真实姓名脱敏
        return "*" + realName.substring(this.realName.length()-1, this.realName.length());
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public boolean isHasUploadReceiptImg() {
        return hasUploadReceiptImg;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setHasUploadReceiptImg(boolean hasUploadReceiptImg) {
        this.hasUploadReceiptImg = hasUploadReceiptImg;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRateDesc(String rateDesc) {
        this.rateDesc = rateDesc;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }


    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }
    
    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWithdrawalAmount(long withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    /**
     * Builds a new row from the current field values. The boolean upload flag is written as the
     * code 1 or 0, because the row stores it as an int.
     */
    public LoginUserTable getDbTable() {
        LoginUserTable table = new LoginUserTable();
        table.setUid(uid);
        table.setMobile(mobile);
        table.setNickname(nickname);
        table.setFace(face);
        table.setRealName(realName);
        table.setIdcard(idcard);
        table.setToken(token);
        table.setRateDesc(rateDesc);
        table.setRealNameStatus(realNameStatus);
        table.setWithdrawalAmount(withdrawalAmount);
        // Only 1 is read back as true in the LoginUserTable constructor, so this encoding and that
        // check must change together.
        table.setUploadReceiptImgCode(hasUploadReceiptImg ? 1 : 0);
        table.setLevel(level);
        table.setRegisterInvitationCode(registerInvitationCode);
        return table;
    }

    @Override
    public String toString() {
        return "UserInfoEntity{" +
                "uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", face='" + face + '\'' +
                ", realName='" + realName + '\'' +
                ", idcard='" + idcard + '\'' +
                ", rateDesc='" + rateDesc + '\'' +
                ", token='" + token + '\'' +
                ", realNameStatus=" + realNameStatus +
                ", withdrawalAmount=" + withdrawalAmount +
                ", hasUploadReceiptImg=" + hasUploadReceiptImg +
                ", level=" + level +
                ", registerInvitationCode='" + registerInvitationCode + '\'' +
                '}';
    }

    /**
     * With a null row every field keeps its default: empty strings, zero numbers and false.
     * Otherwise each field takes the row's value as is.
     */
    public UserInfoEntity(LoginUserTable dbTable) {
        if(dbTable != null){
            uid = dbTable.getUid();
            mobile = dbTable.getMobile();
            nickname = dbTable.getNickname();
            face = dbTable.getFace();
            realName = dbTable.getRealName();
            idcard = dbTable.getIdcard();
            token = dbTable.getToken();
            rateDesc = dbTable.getRateDesc();
            realNameStatus = dbTable.getRealNameStatus();
            withdrawalAmount = dbTable.getWithdrawalAmount();
            // Any code other than exactly 1, including values the row may hold from elsewhere,
            // reads as false.
            hasUploadReceiptImg = dbTable.getUploadReceiptImgCode() == 1 ? true : false;
            level = dbTable.getLevel();
            registerInvitationCode = dbTable.getRegisterInvitationCode();
        }
    }

    /**
     * Creates a user with all defaults; fields are filled later through the setters.
     */
    public UserInfoEntity() {
    }
}
