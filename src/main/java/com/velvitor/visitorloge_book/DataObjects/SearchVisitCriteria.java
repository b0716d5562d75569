/*
 * Holds the search form's filters as plain fields, each null until its setter is called. No field
 * is checked or trimmed here, so any reader must handle null and empty texts, as well as a
 * DateFrom later than DateTo.
 */
package com.velvitor.visitorloge_book.DataObjects;

/**
 * The visit search form: dates as yyyy/MM/dd text, and Status as the spinner position (0 all,
 * 1 active, 2 ended, 3 cancelled).
 */
public class SearchVisitCriteria {

    /**
     * Stored as day-only text; against the table's "yyyy/MM/dd HH:mm" values, the day text sorts
     * before every time on that day.
     */
    private String DateFrom;
    private String DateTo;
    /**
     * The spinner position is one more than Visit's status code: position 1 means code 0 (active),
     * 2 means 1 (ended), 3 means 2 (cancelled), and 0 sets no status filter.
     */
    private Integer Status;
    /**
     * A single name text; the form has no separate last-name filter.
     */
    private String VisitorName;
    /**
     * Spelt VisitorEmail here but VisitorEMail in the table; SQL matches column names whatever the
     * case.
     */
    private String VisitorEmail;
    private String VisitorPhone;
    private String VisitorCompany;
    private String PersonVisited;
    private String Floor;
    private String Department;
    private String ReasonForVisit;
    /**
     * Spelt Vehicletag, like Visit's field, while the column is VehicleTag; case does not matter
     * in SQL.
     */
    private String Vehicletag;
    private String BadgeNumber;

    public String getDateFrom() {
        return DateFrom;
    }

    public void setDateFrom(String DateFrom) {
        this.DateFrom = DateFrom;
    }

    public String getDateTo() {
        return DateTo;
    }

    public void setDateTo(String DateTo) {
        this.DateTo = DateTo;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String VisitorName) {
        this.VisitorName = VisitorName;
    }

    public String getVisitorEmail() {
        return VisitorEmail;
    }

    public void setVisitorEmail(String VisitorEmail) {
        this.VisitorEmail = VisitorEmail;
    }

    public String getVisitorPhone() {
        return VisitorPhone;
    }

    public void setVisitorPhone(String VisitorPhone) {
        this.VisitorPhone = VisitorPhone;
    }

    public String getVisitorCompany() {
        return VisitorCompany;
    }

    public void setVisitorCompany(String VisitorCompany) {
        this.VisitorCompany = VisitorCompany;
    }

    public String getPersonVisited() {
        return PersonVisited;
    }

    public void setPersonVisited(String PersonVisited) {
        this.PersonVisited = PersonVisited;
    }

    public String getFloor() {
        return Floor;
    }

    public void setFloor(String Floor) {
        this.Floor = Floor;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String Department) {
        this.Department = Department;
    }

    public String getReasonForVisit() {
        return ReasonForVisit;
    }

    public void setReasonForVisit(String ReasonForVisit) {
        this.ReasonForVisit = ReasonForVisit;
    }

    public String getVehicletag() {
        return Vehicletag;
    }

    public void setVehicletag(String Vehicletag) {
        this.Vehicletag = Vehicletag;
    }

    public String getBadgeNumber() {
        return BadgeNumber;
    }

    public void setBadgeNumber(String BadgeNumber) {
        this.BadgeNumber = BadgeNumber;
    }
}
