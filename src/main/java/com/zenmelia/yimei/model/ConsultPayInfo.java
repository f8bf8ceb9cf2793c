/*
 * Reports whether a consultation carries a charge, whether it has been paid, the charge as text,
 * and an order number. All four fields are read-only.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 咨询付费状态 */
public class ConsultPayInfo implements Serializable {

    private boolean charge;
    private boolean pay;
    private String chargeValue;
    private String orderNo;

    public boolean isCharge() {
        return charge;
    }

    public boolean isPay() {
        return pay;
    }

    public String getChargeValue() {
        return chargeValue;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
