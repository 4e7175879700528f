/*
 * Holds one income value as a String, null until set, so numeric use needs parsing.
 */
package com.draratra.driver95128.beans;

public class TodayIncomeBean {

    private String todayIncome;

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }
}
