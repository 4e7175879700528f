// Stand-in for the Baidu Cloud SDK's CreateBucketResponse (com.baidubce.services.bos.model).
package com.baidubce.services.bos.model;

public class CreateBucketResponse {
}
