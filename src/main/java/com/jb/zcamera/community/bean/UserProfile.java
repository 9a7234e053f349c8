package com.jb.zcamera.community.bean;

/**
 * A community account: the signed-in user, or a post's author. The sign-in screens, the account
 * store and the profile screen name the same values differently (name and display name, image URL
 * and avatar URL, sex and gender, user id and account id); each pair reads and writes one value.
 */
public class UserProfile implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String accountId;
    private String displayName;
    private String imageUrl;
    private String imageLocal;
    private int sex;
    private String thirdPartyId;
    private String email;
    private String vipEmail;
    private int loginType;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUserId(String userId) {
        this.accountId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public void setNickname(String nickname) {
        this.displayName = nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAvatarUrl() {
        return imageUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.imageUrl = avatarUrl;
    }

    public String getAvatar() {
        return imageUrl;
    }

    /** The avatar saved on this device, if any. */
    public String getImageLocal() {
        return imageLocal;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public String getAvatarPath() {
        return imageLocal;
    }

    public String getLocalAvatarPath() {
        return imageLocal;
    }

    /** 1 male, 2 female, 0 not told. */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getGender() {
        return sex;
    }

    public void setGender(int gender) {
        this.sex = gender;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVipEmail() {
        return vipEmail;
    }

    public void setVipEmail(String vipEmail) {
        this.vipEmail = vipEmail;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
