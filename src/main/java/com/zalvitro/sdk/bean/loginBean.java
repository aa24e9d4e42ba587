/*
 * The server's answer to a login: ret and msg, plus a DataBean holding the session and
 * anti-addiction fields. gson fills the private fields. A few setters let the SDK change login
 * time, verification status, anti-addiction flag and age after parsing. Missing keys leave numbers
 * at 0 and strings at null, except fcmTips, whose initialiser keeps it "".
 */
package com.zalvitro.sdk.bean;

/**
 * The account server's login answer, parsed by gson.
 */
public class loginBean
{
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet()             { return ret; }
    public String getMsg()          { return msg; }
    public DataBean getData()       { return data; }

    /**
     * Static, so gson can build it without an outer loginBean and YYUserData can create an empty
     * one with new loginBean.DataBean().
     */
    public static class DataBean
    {
        private String userId;
        private String sessionId;
        private int isBindphone;
        private int loginAuth;
        private String fcmTips = "";
        private int isFcm;
        private int isForbidLogin;
        /**
         * YYUserData.checkIsAuth treats only 1 as verified.
         */
        private int idAuthStatus;
        private int age;
        private long loginTime;
        private int pAuth;

        public String getUserId()       { return userId; }
        public String getSessionId()    { return sessionId; }
        public int getIsBindphone()     { return isBindphone; }
        public int getLoginAuth()       { return loginAuth; }
        public String getFcmTips()      { return fcmTips; }
        public int getIsFcm()           { return isFcm; }
        public int getIsForbidLogin()   { return isForbidLogin; }
        public int getIdAuthStatus()    { return idAuthStatus; }
        public int getAge()             { return age; }
        public long getLoginTime()      { return loginTime; }
        public int getPAuth()           { return pAuth; }

        public void setLoginTime(long loginTime)        { this.loginTime = loginTime; }
        public void setIdAuthStatus(int idAuthStatus)   { this.idAuthStatus = idAuthStatus; }
        public void setIsFcm(int isFcm)                 { this.isFcm = isFcm; }
        public void setAge(int age)                     { this.age = age; }
    }
}
