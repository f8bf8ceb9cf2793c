/*
 * Wraps a collected hospital. _id is the wrapper's own id, separate from the id inside
 * collectValue.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 收藏的医院 */
public class CollectHospitalInfo implements Serializable {

    private String _id;
    private HospitalInfo collectValue;

    public String get_id() {
        return _id;
    }

    public HospitalInfo getCollectValue() {
        return collectValue;
    }
}
