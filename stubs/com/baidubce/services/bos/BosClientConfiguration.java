// Stand-in for the Baidu Cloud SDK's BosClientConfiguration (com.baidubce.services.bos): the
// credentials a BosClient uses (it stores locally, so the endpoint is not kept).
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {
    private DefaultBceCredentials credentials;

    public BosClientConfiguration setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public BosClientConfiguration setEndpoint(String endpoint) {
        return this;
    }

    public DefaultBceCredentials getCredentials() {
        return credentials;
    }
}
