/*
 * A serializable holder for a single string, readable through its getter only.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 银联交易流水号 */
public class TnInfo implements Serializable {

    private String tn;

    public String getTn() {
        return tn;
    }
}
