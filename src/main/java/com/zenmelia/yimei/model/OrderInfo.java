/*
 * Describes one order: number, status, case, doctor and hospital names and ids, sales count, sale
 * flag, the attached comment, total price, date and image. Every field is read-only.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 订单 */
public class OrderInfo implements Serializable {

    private String _id;
    private String orderNo;
    /**
     * Held as text, so status checks compare strings.
     */
    private String orderStatus;
    private String caseId;
    private String caseName;
    private String caseDoctorId;
    private String caseDoctorName;
    private String hospitalId;
    private String hospitalName;
    private String salesCount;
    private boolean sale;
    /**
     * A full nested CommentInfo, written along with the order when it is serialized.
     */
    private CommentInfo comment;
    /**
     * A float, while CaseInfo keeps its prices as strings.
     */
    private float totalPrice;
    private String date;
    private String image;

    public String get_id() {
        return _id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCaseDoctorId() {
        return caseDoctorId;
    }

    public String getCaseDoctorName() {
        return caseDoctorName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public boolean isSale() {
        return sale;
    }

    public CommentInfo getComment() {
        return comment;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
