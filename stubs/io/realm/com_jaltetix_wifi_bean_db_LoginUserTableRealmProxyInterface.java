/*
 * Stand-in for the interface that Realm's processor generates for bean.db.LoginUserTable: its
 * column accessors, which the model class implements over its own fields.
 */
package io.realm;

public interface com_jaltetix_wifi_bean_db_LoginUserTableRealmProxyInterface {

    String realmGet$uid();

    void realmSet$uid(String value);

    String realmGet$mobile();

    void realmSet$mobile(String value);

    String realmGet$nickname();

    void realmSet$nickname(String value);

    String realmGet$face();

    void realmSet$face(String value);

    String realmGet$realName();

    void realmSet$realName(String value);

    String realmGet$idcard();

    void realmSet$idcard(String value);

    String realmGet$rateDesc();

    void realmSet$rateDesc(String value);

    String realmGet$token();

    void realmSet$token(String value);

    int realmGet$realNameStatus();

    void realmSet$realNameStatus(int value);

    long realmGet$withdrawalAmount();

    void realmSet$withdrawalAmount(long value);

    int realmGet$uploadReceiptImgCode();

    void realmSet$uploadReceiptImgCode(int value);

    String realmGet$level();

    void realmSet$level(String value);

    String realmGet$registerInvitationCode();

    void realmSet$registerInvitationCode(String value);
}
