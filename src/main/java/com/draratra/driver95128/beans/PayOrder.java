package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.Map;

/**
 * One payment received through the unified payment; passed to the bill details screen in an
 * Intent. Amount in fen.
 */
public class PayOrder implements Serializable {
    /**
     * Fen: 1999 is 19.99 yuan. The object must stay Serializable for the Intent, and so must the
     * map behind withdraw.
     */
    private int amount;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String successTime;
    /** Payment way, e.g. containing "ALI_" or "WX_". */
    private String wayCode;
    private String channelName;
    private String payOrderId;
    /**
     * Null when the answer omits it; test before showing.
     */
    private String subject;
    private String remark;
    /**
     * The payout of this payment: createAt (ms), arriverTime, bank, bankCardNumber, payOrderId,
     * state ("0" in progress, "1" paid out, "2" failed).
     */
    private Map<String, String> withdraw;

    public int getAmount() {
        return amount;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public String getWayCode() {
        return wayCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getRemark() {
        return remark;
    }

    public Map<String, String> getWithdraw() {
        return withdraw;
    }
}
