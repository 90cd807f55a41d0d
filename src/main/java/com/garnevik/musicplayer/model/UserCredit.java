/*
 * Serializable record of a user's credit state: an integer balance and award count that start at
 * zero, award, referral and rating fields, and lists of award ids, category ids and
 * UserTransaction entries. Every member is a plain field with a getter and setter and no checks,
 * so a negative balance or duplicate ids are kept as given. Being Serializable lets the whole
 * record, lists included, be written as one object, which needs the list implementations and their
 * elements to be serializable too; UserTransaction is.
 */
package com.garnevik.musicplayer.model;

import java.io.Serializable;
import java.util.List;

public class UserCredit implements Serializable {
    private int balance= 0;
    private int awardCount= 0;
    private String smAwards;
    private boolean refAwardCredit;
    private String referredUid;
    private int referredToken;
    private boolean enableRating;
    private boolean completeRating;

    /**
     * The three lists stay null until their setters run, so callers must null-check before
     * iterating; each getter returns the stored list itself.
     */
    private List<String> awardId;

    private List<Integer> catIds;

    private List<UserTransaction> transactions;

    public List<Integer> getCatIds() {
        return catIds;
    }

    public void setCatIds(List<Integer> catIds) {
        this.catIds = catIds;
    }

    public List<UserTransaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<UserTransaction> transactions) {
        this.transactions = transactions;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getAwardCount() {
        return awardCount;
    }

    public void setAwardCount(int awardCount) {
        this.awardCount = awardCount;
    }

    public String getSmAwards() {
        return smAwards;
    }

    public void setSmAwards(String smAwards) {
        this.smAwards = smAwards;
    }

    public boolean isRefAwardCredit() {
        return refAwardCredit;
    }

    public void setRefAwardCredit(boolean refAwardCredit) {
        this.refAwardCredit = refAwardCredit;
    }

    public String getReferredUid() {
        return referredUid;
    }

    public void setReferredUid(String referredUid) {
        this.referredUid = referredUid;
    }

    public int getReferredToken() {
        return referredToken;
    }

    public void setReferredToken(int referredToken) {
        this.referredToken = referredToken;
    }

    public List<String> getAwardId() {
        return awardId;
    }

    public void setAwardId(List<String> awardId) {
        this.awardId = awardId;
    }

    public boolean isEnableRating() {
        return enableRating;
    }

    public void setEnableRating(boolean enableRating) {
        this.enableRating = enableRating;
    }

    public boolean isCompleteRating() {
        return completeRating;
    }

    public void setCompleteRating(boolean completeRating) {
        this.completeRating = completeRating;
    }
}
