/*
 * Holds a user's profile as eleven string fields, readable only through getters because no setter
 * exists. Every field is a String, so default Java serialization handles the whole object, which
 * SPUtil.saveObjectToShare relies on. The birthday stays a string and is never parsed.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 用户 */
public class UserInfo implements Serializable {

    private String _id;
    private String name;
    private String gender;
    private String avatar;
    private String birthday;
    private String country;
    private String state;
    private String city;
    private String experience;
    private String email;
    private String phone;

    /**
     * The getter keeps the underscore of the field name.
     */
    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getExperience() {
        return experience;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
