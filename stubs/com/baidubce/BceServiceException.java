// Stand-in for the Baidu Cloud SDK's BceServiceException (com.baidubce): a storage call the storage
// service refused, with its error message.
package com.baidubce;

public class BceServiceException extends BceClientException {
    private final String errorMessage;

    public BceServiceException(String errorMessage) {
        super(errorMessage, null);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
