/*
 * Declares callbacks invoked on an order listener: showing or playing an order, resetting or
 * refreshing the view, reporting cancellation, and returning to main.
 */
package com.draratra.driver95128.WorkManages;

import com.draratra.driver95128.beans.OrderingBean;

/**
 * 订单监听
 */

public interface OrderListener {
    void showOrderLister(OrderingBean bean, String sendOrder);

    void defaultViewLister();

    void delayedDefaultViewLister();

    void upDataLister();

    void cancelOrderLister();

    void cancelOrderLister(String s);

    void playOrderLister(OrderingBean bean);

    void otherToMainLister();//回到主界面
}
