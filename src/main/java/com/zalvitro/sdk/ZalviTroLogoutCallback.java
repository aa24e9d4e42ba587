/*
 * A no-argument callback for logout; implementations supply run().
 */
package com.zalvitro.sdk;

public interface ZalviTroLogoutCallback
{
    void run();
}
