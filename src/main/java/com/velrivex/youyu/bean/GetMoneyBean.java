/*
 * Carries one withdrawal entry as amount, review state and time, each stored unchanged by its
 * setter.
 */
package com.velrivex.youyu.bean;

/**
 * One withdrawal record (/api/1.0/wallet/acquireExtractRecord).
 */
public class GetMoneyBean {
    /**
     * The amount is text, so it shows as received but needs parsing before it can be summed.
     */
    private String money; // applyCash
    /**
     * A primitive int, so a record whose state was never set reads as 0.
     */
    private int moneyState; // auditState
    private String time; // applyTime

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getMoneyState() {
        return moneyState;
    }

    public void setMoneyState(int moneyState) {
        this.moneyState = moneyState;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
