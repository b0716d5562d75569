/*
 * Holds one Visit table row in memory, with plain getters and setters and no checks. Dates are
 * Date objects and pictures are Bitmaps here, while the table stores them as "yyyy/MM/dd HH:mm"
 * text and PNG blobs. Every field starts null, so readers must treat a missing value as null; the
 * adapters unbox Status and would throw on a null one.
 */
package com.velvitor.visitorloge_book.DataObjects;

import android.graphics.Bitmap;
import java.util.Date;

/**
 * One visit of the log, as the Visit table stores it. Status: 0 active, 1 ended, 2 cancelled
 * (high temperature).
 */
public class Visit {

    /**
     * Null until set; the table assigns the value through AUTOINCREMENT when a row is inserted.
     */
    private Integer VisitID;
    /**
     * Stored as minute-precision text, so seconds are lost: 09:30:45 is saved as "09:30" and read
     * back as 09:30:00.
     */
    private Date DateIn;
    /**
     * Left null while a visit is active; SearchVisitsAdapter shows no out time for status 0.
     */
    private Date DateOut;
    /**
     * 0 active, 1 ended, 2 cancelled. The search form's Status spinner position is this code plus
     * one.
     */
    private Integer Status;
    private String VisitorLastname;
    private String VisitorName;
    /**
     * A Bitmap held in memory; CheckOutAdapter shows a placeholder image when it is null.
     */
    private Bitmap VisitorPicture;
    /**
     * Kept as text, not as a number, matching the TEXT column.
     */
    private String VisitorTemp;
    /**
     * The column is spelt VisitorEMail; SQL writes match it whatever the case, but a cursor lookup
     * needs that exact spelling.
     */
    private String VisitorEmail;
    private String VisitorPhone;
    private String VisitorCompany;
    private String PersonVisited;
    private String Floor;
    private String Department;
    private String ReasonForVisit;
    /**
     * The column is VehicleTag; only the case differs.
     */
    private String Vehicletag;
    private Bitmap VehiclePicture;
    /**
     * Text shown in CheckOutAdapter's rows and searched through SearchCheckOutCriteria.
     */
    private String BadgeNumber;
    private String Comments;

    public Integer getVisitID() {
        return VisitID;
    }

    public void setVisitID(Integer VisitID) {
        this.VisitID = VisitID;
    }

    public Date getDateIn() {
        return DateIn;
    }

    public void setDateIn(Date DateIn) {
        this.DateIn = DateIn;
    }

    public Date getDateOut() {
        return DateOut;
    }

    public void setDateOut(Date DateOut) {
        this.DateOut = DateOut;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getVisitorLastname() {
        return VisitorLastname;
    }

    public void setVisitorLastname(String VisitorLastname) {
        this.VisitorLastname = VisitorLastname;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String VisitorName) {
        this.VisitorName = VisitorName;
    }

    public Bitmap getVisitorPicture() {
        return VisitorPicture;
    }

    public void setVisitorPicture(Bitmap VisitorPicture) {
        this.VisitorPicture = VisitorPicture;
    }

    public String getVisitorTemp() {
        return VisitorTemp;
    }

    public void setVisitorTemp(String VisitorTemp) {
        this.VisitorTemp = VisitorTemp;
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

    public Bitmap getVehiclePicture() {
        return VehiclePicture;
    }

    public void setVehiclePicture(Bitmap VehiclePicture) {
        this.VehiclePicture = VehiclePicture;
    }

    public String getBadgeNumber() {
        return BadgeNumber;
    }

    public void setBadgeNumber(String BadgeNumber) {
        this.BadgeNumber = BadgeNumber;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }
}
