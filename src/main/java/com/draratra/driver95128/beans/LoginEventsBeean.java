package com.draratra.driver95128.beans;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** EventBus event carrying the WeChat SDK's answer to an authorization request. */
public class LoginEventsBeean {
    /**
     * Check errCode and the concrete response type before reading any further fields.
     */
    private BaseResp resp;

    public BaseResp getResp() {
        return resp;
    }

    public void setResp(BaseResp resp) {
        this.resp = resp;
    }
}
