/*
 * Carries one case for lists and detail pages: identity, doctor, hospital, service, sale and
 * collect flags, introduction, video, comments, selectable doctors, image and prices. Only the
 * fields from _id through hospitalName have setters; every other field is read-only here.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 案例（项目） */
public class CaseInfo implements Serializable {

    private String _id;
    private String caseName;
    /**
     * salesCount, price, quantity and originalPrice are all held as text, so any arithmetic on
     * them needs parsing first.
     */
    private String salesCount;
    /**
     * caseDoctorId and caseDoctorName name a single doctor directly, while doctorList holds the
     * selectable doctors with their own prices.
     */
    private String caseDoctorId;
    private String caseDoctorName;
    private boolean sale;
    private String hospitalId;
    private String hospitalName;
    private String serviceId;
    private String serviceName;
    private boolean collect;
    private boolean inGroup;
    private String introduction;
    private String videoUrl;
    /**
     * The nested element types are Serializable too, so a whole case, with its comments and
     * doctors, can travel as an intent extra.
     */
    private ArrayList<CommentInfo> commentList;
    private ArrayList<CaseDoctorInfo> doctorList;
    private String image;
    private String price;
    private String quantity;
    /**
     * Kept apart from price, so both values are available for display.
     */
    private String originalPrice;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(String salesCount) {
        this.salesCount = salesCount;
    }

    public String getCaseDoctorId() {
        return caseDoctorId;
    }

    public void setCaseDoctorId(String caseDoctorId) {
        this.caseDoctorId = caseDoctorId;
    }

    public String getCaseDoctorName() {
        return caseDoctorName;
    }

    public void setCaseDoctorName(String caseDoctorName) {
        this.caseDoctorName = caseDoctorName;
    }

    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public ArrayList<CommentInfo> getCommentList() {
        return commentList;
    }

    public ArrayList<CaseDoctorInfo> getDoctorList() {
        return doctorList;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
