package com.draratra.driver95128.utils.getBankInfo;

/**
 * Bank and card type of a card number, looked up locally by its leading digits (BIN) while the
 * driver types the number on the add-bank screen. Unknown numbers give "" for both.
 */
public class BankCardInfoBean {

    /** BIN prefix, bank name, card type. */
    private static final String[][] BINS = {
            {"622202", "工商银行", "借记卡"},
            {"621226", "工商银行", "借记卡"},
            {"955880", "工商银行", "借记卡"},
            {"622848", "农业银行", "借记卡"},
            {"622845", "农业银行", "借记卡"},
            {"621700", "建设银行", "借记卡"},
            {"622700", "建设银行", "借记卡"},
            {"436742", "建设银行", "借记卡"},
            {"621661", "中国银行", "借记卡"},
            {"456351", "中国银行", "借记卡"},
            {"601382", "中国银行", "借记卡"},
            {"622262", "交通银行", "借记卡"},
            {"622588", "招商银行", "借记卡"},
            {"621483", "招商银行", "借记卡"},
            {"439225", "招商银行", "信用卡"},
            {"622575", "招商银行", "信用卡"},
            {"622150", "邮政储蓄银行", "借记卡"},
            {"621799", "邮政储蓄银行", "借记卡"},
            {"622908", "兴业银行", "借记卡"},
            {"622690", "中信银行", "借记卡"},
            {"622622", "民生银行", "借记卡"},
            {"622521", "浦发银行", "借记卡"},
    };

    private String bankName = "";
    private String cardType = "";

    /**
     * @param cardNumber the card number, digits only
     */
    public BankCardInfoBean(String cardNumber) {
        // A null number leaves both values "", the same as an unknown one.
        if (cardNumber == null) {
            return;
        }
        // The longest matching prefix wins. Only a strictly longer prefix replaces a match, so
        // among equal lengths the first row in the table is kept.
        int matched = 0;
        for (String[] bin : BINS) {
            // startsWith compares the raw string, so spaces or other characters before the digits
            // prevent any match.
            if (bin[0].length() > matched && cardNumber.startsWith(bin[0])) {
                matched = bin[0].length();
                bankName = bin[1];
                cardType = bin[2];
            }
        }
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }
}
