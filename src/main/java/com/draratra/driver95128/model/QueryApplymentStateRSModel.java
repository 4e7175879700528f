/*
 * Plain data holder for one response: a merchant number, an integer review state and two link
 * strings, each read and written through a matching getter and setter with no checks.
 */
package com.draratra.driver95128.model;

public class QueryApplymentStateRSModel {

    /**
     * mchNo : 商户号
     * state : 审核状态
     * payUrl : 账户验证链接
     * imgUrl : 二维码链接
     * */

    private String mchNo;
    /**
     * Starts at 0 until set, so an unset state cannot be told apart from a returned 0.
     */
    private int state;
    private String payUrl;
    private String imgUrl;

    public String getMchNo() {
        return mchNo;
    }

    public void setMchNo(String mchNo) {
        this.mchNo = mchNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
