package com.pellalix.channelagent;

import com.pellalix.nativeaccess.DeviceTool;

/**
 * The channel used when the manifest names no agent_class: it answers the game directly, with the
 * device id as account, and pays nothing as there is no payment without a channel.
 */
public class DefaultChannel extends Accessor {

    @Override
    public void Init() {
        InitCallBack("0");
    }

    @Override
    public void Login() {
        LoginData data = new LoginData();
        data.SetAccountId(DeviceTool.getUUID());
        LoginCallBack(data);
    }

    @Override
    public void Logout() {
        LogoutCallBack("0");
    }

    @Override
    public void Charge(String productId, String productName, int count) {}

    @Override
    public String AgentId() {
        return "default";
    }

    @Override
    public void Mai(MaiRequest data) {
        MaiData result = new MaiData();
        result.SetOrderId(data.GetOrderId());
        result.SetPaid(false);
        MaiCallBack(result);
    }

    @Override
    public void OnUserInfoGet(UserInfo data) {}
}
