package com.draratra.driver95128.beans;

import java.util.List;

/**
 * Withdrawal info: balance (fen), whether withdrawal is allowed, the rule text and the bound
 * accounts.
 */
public class RevenueTakeBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** Balance in fen. */
        private int balance;
        /** 1: the driver may withdraw now. */
        private int has_withdraw;
        /**
         * The withdrawal rule text for the driver.
         */
        private String remark;
        /**
         * Accounts that can be withdrawn to; atype tells the kinds apart.
         */
        private List<AccountsBean> accounts;

        public int getBalance() {
            return balance;
        }

        public int getHas_withdraw() {
            return has_withdraw;
        }

        public String getRemark() {
            return remark;
        }

        public List<AccountsBean> getAccounts() {
            return accounts;
        }

        public static class AccountsBean {
            private int id;
            /** Account type: 1 WeChat, 2 Alipay, 3 bank card. */
            private int atype;
            private String nickname;

            public int getId() {
                return id;
            }

            public int getAtype() {
                return atype;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
