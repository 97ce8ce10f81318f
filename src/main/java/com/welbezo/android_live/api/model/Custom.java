/*
 * Serializable holder of one user's profile: identity strings, contact details, counters, money
 * totals, flags and three lists of nested entries. Every field is private and is read or written
 * only through a plain getter and setter pair that returns or stores the value as given, with no
 * checks or conversion. Int and float fields stay 0 until set, and strings and lists stay null, so
 * callers test for null before using text or iterating lists. City entries use the inner BangCity
 * class, while both mark lists reuse BangMarkDic.
 */
package com.welbezo.android_live.api.model;

import java.io.Serializable;
import java.util.List;

public class Custom implements Serializable {

    /**
     * Counts stay zero until a setter runs, and nothing here keeps them in step with each other.
     */
    private int countAnswer;

    private int countListen;

    private int countPraise;//被赞数量

    private String customAvatar;

    /**
     * Birthday is kept as raw text, and this class does no date parsing or format check.
     */
    private String customBirthday;

    private String customCode;

    private String customEMail;

    private String customHonour;

    /**
     * The id is a String here, so comparisons between users need equals rather than ==.
     */
    private String customId;

    /**
     * Field and accessors share the lowercase i, so anything that maps values by field or property
     * name sees customintro.
     */
    private String customintro;//个人说明

    private String customMobile;

    /**
     * Held as a float with no rounding, so the amount is stored exactly as the setter received it.
     */
    private float customQuesAmount;//问题的金额

    private String customNickName;//昵称

    private int customPoints;

    private int customRank;

    private int customSex;

    private int customTypeId;

    private String customRole;

    /**
     * Lists are stored by reference, so a caller that changes the list it passed in, or the list a
     * getter returned, changes this object too.
     */
    private List<BangCity> lstBangWithCity;

    /**
     * lstBangMarkDic and lstBangWithMark share the element type BangMarkDic but are separate
     * fields, each set by its own setter.
     */
    private List<BangMarkDic> lstBangMarkDic;

    private List<BangMarkDic> lstBangWithMark;

    /**
     * The four totals are independent floats, and no method here derives one from the others, such
     * as balance from income minus withdrawals.
     */
    private float totalBalance;

    private float totalIncome;

    private float totalProfit;

    private float totalWithdrawals;

    private String unionId;

    /**
     * openId and unionId are independent strings, and setting one leaves the other untouched.
     */
    private String openId;

    private String identityTag;

    /**
     * isAuth and plusV are plain ints, not booleans, so any value the setter receives is kept, not
     * just 0 or 1.
     */
    private int isAuth;

    private int plusV;





    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getIdentityTag() {
        return identityTag;
    }

    public void setIdentityTag(String identityTag) {
        this.identityTag = identityTag;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    public int getPlusV() {
        return plusV;
    }

    public void setPlusV(int plusV) {
        this.plusV = plusV;
    }

    /**
     * Returns the stored list itself, or null if no setter has run.
     */
    public List<BangMarkDic> getLstBangWithMark() {
        return lstBangWithMark;
    }

    public void setLstBangWithMark(List<BangMarkDic> lstBangWithMark) {
        this.lstBangWithMark = lstBangWithMark;
    }


    public String getCustomAvatar() {
        return customAvatar;
    }

    public void setCustomAvatar(String customAvatar) {
        this.customAvatar = customAvatar;
    }

    public String getCustomBirthday() {
        return customBirthday;
    }

    public void setCustomBirthday(String customBirthday) {
        this.customBirthday = customBirthday;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public String getCustomEMail() {
        return customEMail;
    }

    public void setCustomEMail(String customEMail) {
        this.customEMail = customEMail;
    }

    public String getCustomHonour() {
        return customHonour;
    }

    public void setCustomHonour(String customHonour) {
        this.customHonour = customHonour;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCustomintro() {
        return customintro;
    }

    public void setCustomintro(String customintro) {
        this.customintro = customintro;
    }

    public String getCustomMobile() {
        return customMobile;
    }

    public void setCustomMobile(String customMobile) {
        this.customMobile = customMobile;
    }

    public String getCustomNickName() {
        return customNickName;
    }

    public void setCustomNickName(String customNickName) {
        this.customNickName = customNickName;
    }

    public int getCustomPoints() {
        return customPoints;
    }

    public void setCustomPoints(int customPoints) {
        this.customPoints = customPoints;
    }

    public float getCustomQuesAmount() {
        return customQuesAmount;
    }

    public void setCustomQuesAmount(float customQuesAmount) {
        this.customQuesAmount = customQuesAmount;
    }

    public int getCustomRank() {
        return customRank;
    }

    public void setCustomRank(int customRank) {
        this.customRank = customRank;
    }

    public int getCustomSex() {
        return customSex;
    }

    public void setCustomSex(int customSex) {
        this.customSex = customSex;
    }

    public int getCustomTypeId() {
        return customTypeId;
    }

    public void setCustomTypeId(int customTypeId) {
        this.customTypeId = customTypeId;
    }


    public List<BangMarkDic> getLstBangMarkDic() {
        return lstBangMarkDic;
    }

    public void setLstBangMarkDic(List<BangMarkDic> lstBangMarkDic) {
        this.lstBangMarkDic = lstBangMarkDic;
    }

    public List<BangCity> getLstBangWithCity() {
        return lstBangWithCity;
    }

    public void setLstBangWithCity(List<BangCity> lstBangWithCity) {
        this.lstBangWithCity = lstBangWithCity;
    }

    public String getCustomRole() {
        return customRole;
    }

    public void setCustomRole(String customRole) {
        this.customRole = customRole;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public float getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(float totalProfit) {
        this.totalProfit = totalProfit;
    }

    public int getCountAnswer() {
        return countAnswer;
    }

    public void setCountAnswer(int countAnswer) {
        this.countAnswer = countAnswer;
    }

    public int getCountListen() {
        return countListen;
    }

    public void setCountListen(int countListen) {
        this.countListen = countListen;
    }

    public int getCountPraise() {
        return countPraise;
    }

    public void setCountPraise(int countPraise) {
        this.countPraise = countPraise;
    }

    public float getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(float totalBalance) {
        this.totalBalance = totalBalance;
    }

    public float getTotalWithdrawals() {
        return totalWithdrawals;
    }

    public void setTotalWithdrawals(float totalWithdrawals) {
        this.totalWithdrawals = totalWithdrawals;
    }



    /**
     * Non-static inner class: each BangCity holds a hidden reference to an enclosing Custom, so it
     * is created through one, and Java serialization writes that Custom along with it.
     */
    public class BangCity implements Serializable {
        private int bangCityId;
        private String bangCityName;

        public int getBangCityId() {
            return bangCityId;
        }

        public void setBangCityId(int bangCityId) {
            this.bangCityId = bangCityId;
        }

        public String getBangCityName() {
            return bangCityName;
        }

        public void setBangCityName(String bangCityName) {
            this.bangCityName = bangCityName;
        }

    }
}
