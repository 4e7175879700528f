// Stand-in for the Baidu Cloud SDK's BosClientConfiguration (com.baidubce.services.bos): the
// credentials and endpoint a BosClient uses.
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {
    private DefaultBceCredentials credentials;
    private String endpoint;

    public BosClientConfiguration setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public BosClientConfiguration setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public DefaultBceCredentials getCredentials() {
        return credentials;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
