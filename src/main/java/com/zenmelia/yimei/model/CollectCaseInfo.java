/*
 * Wraps a collected case. _id is the wrapper's own id, separate from the id inside collectValue.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 收藏的案例 */
public class CollectCaseInfo implements Serializable {

    private String _id;
    private CaseInfo collectValue;

    public String get_id() {
        return _id;
    }

    public CaseInfo getCollectValue() {
        return collectValue;
    }
}
