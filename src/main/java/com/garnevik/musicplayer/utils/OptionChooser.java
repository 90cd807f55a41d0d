/*
 * Holds one row of the token chooser: its type, text, the user's balance, the cost, an icon id
 * and, for earn rows, the offer behind it. MusicCategoryActivity compares a returned callback
 * string with the SPEND and BUY names to decide what to do next.
 */
package com.garnevik.musicplayer.utils;

/**
 * One row of the token chooser: spend tokens, buy tokens, a heading or an earn offer.
 */
public class OptionChooser {
    /**
     * SPEND and BUY are matched by their toString names, so renaming either one changes what the
     * category screen recognises.
     */
    public enum TYPE {
        SPEND,
        BUY,
        TITLE,
        EARN
    }

    private String title;
    private String details;
    private TYPE type;
    private int balance;
    private int cost;
    private int resourceId;
    private EarnProvider earnProvider;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public EarnProvider getEarnProvider() {
        return earnProvider;
    }

    /**
     * An earn row shows its provider's details and icon.
     */
    public void setEarnProvider(EarnProvider earnProvider) {
        this.earnProvider = earnProvider;
        // The provider's details and icon overwrite any earlier values; a later setDetails or
        // setResourceId overrides them again. A null provider throws a NullPointerException here.
        this.details = earnProvider.getDetails();
        this.resourceId = earnProvider.getResourceId();
    }
}
