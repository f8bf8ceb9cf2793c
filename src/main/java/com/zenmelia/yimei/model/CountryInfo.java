/*
 * Groups one country's StateInfo entries with a select flag, the only settable field, in the same
 * way CityListInfo groups cities under an area.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 国家及其省州 */
public class CountryInfo implements Serializable {

    private String country;
    private ArrayList<StateInfo> countryData;
    private boolean select;

    public String getCountry() {
        return country;
    }

    public ArrayList<StateInfo> getCountryData() {
        return countryData;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
