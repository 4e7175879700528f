package com.draratra.driver95128.beans;

/**
 * The JSON of a bank card recognition (OCR): result.bank_card_type is 1 for a debit card, 2 for a
 * credit card.
 */
public class BankInfoBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Absent from the JSON it stays 0, which is neither debit nor credit.
         */
        private int bank_card_type;

        public int getBank_card_type() {
            return bank_card_type;
        }
    }
}
