/*
 * Serializable entry for one credit movement: a description, an integer token, a double amount, a
 * direction from EFFECT and a date kept as a plain string, each held as given with no parsing or
 * validation.
 */
package com.garnevik.musicplayer.model;

import java.io.Serializable;

public class UserTransaction implements Serializable {
    /**
     * Direction of the movement, IN or OUT; the effect field stays null until setEffect is called.
     */
    public enum EFFECT{
        IN, OUT;
    }
    private String desc;
    private int token;
    private double amount;
    private EFFECT effect;
    private String transDate;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public EFFECT getEffect() {
        return effect;
    }

    public void setEffect(EFFECT effect) {
        this.effect = effect;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }
}
