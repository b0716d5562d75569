/*
 * Holds two search texts that start null and are stored as given, with no trimming and no check.
 */
package com.velvitor.visitorloge_book.DataObjects;

/**
 * What the check-out screen searches the open visits by.
 */
public class SearchCheckOutCriteria {

    private String BadgeNumber;
    private String VisitorName;

    public String getBadgeNumber() {
        return BadgeNumber;
    }

    public void setBadgeNumber(String BadgeNumber) {
        this.BadgeNumber = BadgeNumber;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String VisitorName) {
        this.VisitorName = VisitorName;
    }
}
