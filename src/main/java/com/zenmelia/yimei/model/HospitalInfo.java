/*
 * Holds a hospital's profile for lists and detail pages: identity, charge, date, counts, location,
 * cover, flags, scores, certificate and image lists, map, address, route, contact, introduction
 * and video. It also holds the hospital's doctors, cases and service classes, plus one case id and
 * name. Only _id and hospitalName have setters.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 医院 */
public class HospitalInfo implements Serializable {

    private String _id;
    private String hospitalName;
    /**
     * Held as text, like every count and the average score in this class.
     */
    private String chargeValue;
    private String releaseDate;
    private String doctorCount;
    /**
     * A string average, while the three detailed scores below are floats.
     */
    private String schemeAvg;
    private String area;
    private String city;
    private String caseCount;
    private String coverUrl;
    private boolean auth;
    private boolean cnService;
    private boolean collect;
    private float schemeTec;
    private float schemeEnv;
    private float schemeSev;
    /**
     * certificate and imgs are plain string lists, read as they are.
     */
    private ArrayList<String> certificate;
    private ArrayList<String> imgs;
    private String mapUrl;
    private String address;
    private String route;
    private String contact;
    private String introduction;
    private String videoUrl;
    /**
     * The three nested lists are Serializable, so serializing a hospital also writes every doctor,
     * case and service in them, including their own nested lists.
     */
    private ArrayList<DoctorInfo> doctorList;
    private ArrayList<CaseInfo> caseList;
    private ArrayList<ServiceInfo> classes;
    /**
     * caseId and caseName are flat fields beside caseList and name a single case on their own.
     */
    private String caseId;
    private String caseName;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getChargeValue() {
        return chargeValue;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getDoctorCount() {
        return doctorCount;
    }

    public String getSchemeAvg() {
        return schemeAvg;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getCaseCount() {
        return caseCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isCnService() {
        return cnService;
    }

    public boolean isCollect() {
        return collect;
    }

    public float getSchemeTec() {
        return schemeTec;
    }

    public float getSchemeEnv() {
        return schemeEnv;
    }

    public float getSchemeSev() {
        return schemeSev;
    }

    public ArrayList<String> getCertificate() {
        return certificate;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getRoute() {
        return route;
    }

    public String getContact() {
        return contact;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public ArrayList<DoctorInfo> getDoctorList() {
        return doctorList;
    }

    public ArrayList<CaseInfo> getCaseList() {
        return caseList;
    }

    public ArrayList<ServiceInfo> getClasses() {
        return classes;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }
}
