/*
 * Realm model for the logged-in user's profile and session, keyed by mobile. It holds identity
 * fields such as uid, mobile and nickname, real-name details, a token, and numeric status,
 * withdrawal and receipt fields. Each public getter and setter delegates to a realmGet$/realmSet$
 * accessor, which the generated proxy overrides when the object is managed, while unmanaged
 * instances read and write the plain fields. The constructor gives every field a non-null starting
 * value.
 */
package com.jaltetix.wifi.bean.db;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;
import io.realm.com_jaltetix_wifi_bean_db_LoginUserTableRealmProxyInterface;

import java.io.Serializable;

public class LoginUserTable extends RealmObject implements Serializable, com_jaltetix_wifi_bean_db_LoginUserTableRealmProxyInterface {

    /**
     * Injection must come first so that the setters below go through Realm on a proxy. This body
     * runs after the field initializers, so its zeros are what the fields hold either way.
     */
    public LoginUserTable() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every string starts as "" and every number as 0. Some lines call realmSet$ directly,
        // which has the same effect as the setter, because each setter only delegates.
        setUid("");
        setMobile("");
        setNickname("");
        setFace("");
        setRealName("");
        setIdcard("");
        setRateDesc("");
        setToken("");
        realmSet$realNameStatus(0);
        realmSet$withdrawalAmount(0);
        realmSet$uploadReceiptImgCode(0);
        setLevel("");
        realmSet$registerInvitationCode("");
    }

    private String uid;
    /**
     * mobile is the primary key, so one stored row exists per phone number. A new instance starts
     * with "" as its key until setMobile is called.
     */
    @PrimaryKey
    private String mobile;
    private String nickname;
    private String face;
    private String realName;
    private String idcard;
    private String rateDesc;
    /**
     * Session token. COLUMN_TOKEN lets queries look a row up by it.
     */
    private String token;
    private int realNameStatus = 0;
    private long withdrawalAmount = 0;
    private int uploadReceiptImgCode;
    private String level;
    private String registerInvitationCode;

    /**
     * Field names used in Realm queries. They must stay equal to the field names mobile and token.
     */
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_TOKEN = "token";

    /**
     * Getters return whatever the accessors hold. On a managed object, each call reads the current
     * value from Realm rather than a cached copy.
     */
    public String getFace() {
        return realmGet$face();
    }

    public String getIdcard() {
        return realmGet$idcard();
    }

    public String getLevel() {
        return realmGet$level();
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public String getRateDesc() {
        return realmGet$rateDesc();
    }

    public String getRealName() {
        return realmGet$realName();
    }

    public int getRealNameStatus() {
        return realmGet$realNameStatus();
    }

    public String getRegisterInvitationCode() {
        return realmGet$registerInvitationCode();
    }

    public String getToken() {
        return realmGet$token();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public int getUploadReceiptImgCode() {
        return realmGet$uploadReceiptImgCode();
    }

    public long getWithdrawalAmount() {
        return realmGet$withdrawalAmount();
    }

    /**
     * Setters only delegate. On a managed object, Realm requires them to run inside a write
     * transaction.
     */
    public void setFace(String face) {
        realmSet$face(face);
    }

    public void setIdcard(String idcard) {
        realmSet$idcard(idcard);
    }

    public void setLevel(String level) {
        realmSet$level(level);
    }

    /**
     * Realm does not allow changing the primary key of a managed object, so on one this call
     * fails; the key can only be chosen while the object is unmanaged.
     */
    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public void setRateDesc(String rateDesc) {
        realmSet$rateDesc(rateDesc);
    }

    public void setRealName(String realName) {
        realmSet$realName(realName);
    }

    public void setRealNameStatus(int realNameStatus) {
        realmSet$realNameStatus(realNameStatus);
    }

    public void setRegisterInvitationCode(String registerInvitationCode) {
        realmSet$registerInvitationCode(registerInvitationCode);
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setUploadReceiptImgCode(int uploadReceiptImgCode) {
        realmSet$uploadReceiptImgCode(uploadReceiptImgCode);
    }

    public void setWithdrawalAmount(long withdrawalAmount) {
        realmSet$withdrawalAmount(withdrawalAmount);
    }

    /**
     * Builds the text from the accessors, so on a managed object it shows the stored values,
     * including token and idcard.
     */
    @Override
    public String toString() {
        return "LoginUserTable{" + "uid='" + realmGet$uid() + '\'' + ", mobile='" + realmGet$mobile() + '\'' + ", nickname='" + realmGet$nickname() + '\'' + ", face='" + realmGet$face() + '\'' + ", realName='" + realmGet$realName() + '\'' + ", idcard='" + realmGet$idcard() + '\'' + ", rateDesc='" + realmGet$rateDesc() + '\'' + ", token='" + realmGet$token() + '\'' + ", realNameStatus=" + realmGet$realNameStatus() + ", withdrawalAmount=" + realmGet$withdrawalAmount() + ", uploadReceiptImgCode=" + realmGet$uploadReceiptImgCode() + ", level=" + realmGet$level() + ", registerInvitationCode='" + realmGet$registerInvitationCode() + '\'' + '}';
    }

    /**
     * Plain field accessors used when the object is unmanaged. The generated proxy subclass
     * overrides each one to read from the database.
     */
    @Override
    public String realmGet$face() {
        return face;
    }

    @Override
    public String realmGet$idcard() {
        return idcard;
    }

    @Override
    public String realmGet$level() {
        return level;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public String realmGet$rateDesc() {
        return rateDesc;
    }

    @Override
    public String realmGet$realName() {
        return realName;
    }

    @Override
    public int realmGet$realNameStatus() {
        return realNameStatus;
    }

    @Override
    public String realmGet$registerInvitationCode() {
        return registerInvitationCode;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public int realmGet$uploadReceiptImgCode() {
        return uploadReceiptImgCode;
    }

    @Override
    public long realmGet$withdrawalAmount() {
        return withdrawalAmount;
    }

    /**
     * Plain field writers for unmanaged objects. The proxy overrides them to write to the
     * database.
     */
    @Override
    public void realmSet$face(String face) {
        this.face = face;
    }

    @Override
    public void realmSet$idcard(String idcard) {
        this.idcard = idcard;
    }

    @Override
    public void realmSet$level(String level) {
        this.level = level;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$rateDesc(String rateDesc) {
        this.rateDesc = rateDesc;
    }

    @Override
    public void realmSet$realName(String realName) {
        this.realName = realName;
    }

    @Override
    public void realmSet$realNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    @Override
    public void realmSet$registerInvitationCode(String registerInvitationCode) {
        this.registerInvitationCode = registerInvitationCode;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$uploadReceiptImgCode(int uploadReceiptImgCode) {
        this.uploadReceiptImgCode = uploadReceiptImgCode;
    }

    /**
     * Stored as a whole-number long; the code applies no unit or range check.
     */
    @Override
    public void realmSet$withdrawalAmount(long withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }
}
