/*
 * Receives a login's code, message and user data, including whether it registered.
 */
package com.zalvitro.sdk;

public interface ZalviTroLoginCallback
{
    class Data
    {
        public String userId;
        public String sessionId;
        public boolean isRegister;
    }

    void run(int code, String message, Data data);
}
