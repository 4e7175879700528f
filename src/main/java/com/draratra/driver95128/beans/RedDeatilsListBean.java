/*
 * Holds the figures for one red-envelope detail view. These are a shop name, header image and
 * texts, the money as a string, total and grabbed counts, and the list of receive entries.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without an explicit serialVersionUID, so the runtime derives one from
 * the class structure, and adding or removing members changes it.
 */
public class RedDeatilsListBean implements Serializable{
    private String bussinessName;//商家店铺名称
    private String headImg;//头像
    private String headName;//头像下的名称
    private String headDesc;//抢到多少金额
    private String redMoney;//红包金额
    /**
     * redTotal and alreadyNum are independent ints, so nothing keeps alreadyNum at or below
     * redTotal.
     */
    private int redTotal;//红包总数
    private int alreadyNum;//抢到数量
    /**
     * Stored by reference and null until set. Its element type also has to be Serializable for a
     * non-empty list to serialize with this bean.
     */
    private List<RedReceiveListBean> red_receive_list;

    public String getBussinessName() {
        return bussinessName;
    }

    public void setBussinessName(String bussinessName) {
        this.bussinessName = bussinessName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public String getHeadDesc() {
        return headDesc;
    }

    public void setHeadDesc(String headDesc) {
        this.headDesc = headDesc;
    }

    public String getRedMoney() {
        return redMoney;
    }

    public void setRedMoney(String redMoney) {
        this.redMoney = redMoney;
    }

    public int getRedTotal() {
        return redTotal;
    }

    public void setRedTotal(int redTotal) {
        this.redTotal = redTotal;
    }

    public int getAlreadyNum() {
        return alreadyNum;
    }

    public void setAlreadyNum(int alreadyNum) {
        this.alreadyNum = alreadyNum;
    }

    public List<RedReceiveListBean> getRed_receive_list() {
        return red_receive_list;
    }

    public void setRed_receive_list(List<RedReceiveListBean> red_receive_list) {
        this.red_receive_list = red_receive_list;
    }


}
