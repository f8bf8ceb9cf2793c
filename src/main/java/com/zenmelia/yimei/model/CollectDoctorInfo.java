/*
 * Wraps a collected doctor. _id is the wrapper's own id, separate from the id inside collectValue.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 收藏的医生 */
public class CollectDoctorInfo implements Serializable {

    private String _id;
    private DoctorInfo collectValue;

    public String get_id() {
        return _id;
    }

    public DoctorInfo getCollectValue() {
        return collectValue;
    }
}
