/*
 * Holds a doctor's profile for lists and detail pages: identity, department, position, scores,
 * counts, avatar, flags, introduction, certificate and image lists, the doctor's cases and service
 * classes, and the hospital. No field here has a setter.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 医生 */
public class DoctorInfo implements Serializable {

    private String _id;
    private String doctorName;
    private String department;
    private String position;
    /**
     * An int, unlike schemeAvg and caseCount, which are strings.
     */
    private int releaseYear;
    private String schemeAvg;
    private String expertProgram;
    private String caseCount;
    private String avatar;
    private boolean auth;
    private boolean cnService;
    private boolean collect;
    /**
     * Only two detailed scores are stored as floats, beside the schemeAvg string.
     */
    private float schemeTec;
    private float schemeSev;
    private String introduction;
    /**
     * certificate and imgs are plain string lists, read as they are.
     */
    private ArrayList<String> certificate;
    private ArrayList<String> imgs;
    /**
     * caseList and classes nest full CaseInfo and ServiceInfo objects, so serializing a doctor
     * also writes all of them.
     */
    private ArrayList<CaseInfo> caseList;
    private ArrayList<ServiceInfo> classes;
    /**
     * hospitalId and hospitalName name the doctor's hospital as two flat fields, not as a nested
     * HospitalInfo.
     */
    private String hospitalId;
    private String hospitalName;

    public String get_id() {
        return _id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public String getSchemeAvg() {
        return schemeAvg;
    }

    public String getExpertProgram() {
        return expertProgram;
    }

    public String getCaseCount() {
        return caseCount;
    }

    public String getAvatar() {
        return avatar;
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

    public float getSchemeSev() {
        return schemeSev;
    }

    public String getIntroduction() {
        return introduction;
    }

    public ArrayList<String> getCertificate() {
        return certificate;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public ArrayList<CaseInfo> getCaseList() {
        return caseList;
    }

    public ArrayList<ServiceInfo> getClasses() {
        return classes;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }
}
