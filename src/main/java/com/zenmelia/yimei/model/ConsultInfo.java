/*
 * Describes a doctor offered for online consultation: id, contact id, name, department, position,
 * release year, average score, program text, case count, avatar and two flags.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 在线咨询 */
public class ConsultInfo implements Serializable {

    /**
     * The only field with a setter.
     */
    private String _id;
    /**
     * Kept apart from _id, so the consultation record and the contact it points to each have their
     * own identifier.
     */
    private String doctorContactId;
    private String doctorName;
    private String department;
    private String position;
    /**
     * An int, while schemeAvg and caseCount are strings, so only this value can be used in
     * arithmetic without parsing.
     */
    private int releaseYear;
    private String schemeAvg;
    private String expertProgram;
    private String caseCount;
    private String avatar;
    private boolean auth;
    private boolean cnService;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDoctorContactId() {
        return doctorContactId;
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
}
