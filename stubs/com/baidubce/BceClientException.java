// Stand-in for the Baidu Cloud SDK's BceClientException (com.baidubce): a storage call that failed
// on this side (e.g. the file could not be read or written).
package com.baidubce;

public class BceClientException extends RuntimeException {

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
