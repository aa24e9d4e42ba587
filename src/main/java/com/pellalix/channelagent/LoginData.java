package com.pellalix.channelagent;

/**
 * The login answer sent to the game as JSON by Accessor.LoginCallBack.
 */
public class LoginData {

    private String accountId;
    private String token;

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }
}
