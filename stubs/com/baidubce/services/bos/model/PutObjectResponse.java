// Stand-in for the Baidu Cloud SDK's PutObjectResponse (com.baidubce.services.bos.model): the
// stored object's ETag (the MD5 of its content, in hex).
package com.baidubce.services.bos.model;

public class PutObjectResponse {
    private final String eTag;

    public PutObjectResponse(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
