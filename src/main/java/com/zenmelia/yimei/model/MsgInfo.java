/*
 * Carries three unread counts as ints. total is stored as given and is not computed here from
 * msgNum and consultNum.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 未读消息数 */
public class MsgInfo implements Serializable {

    private int total;
    private int msgNum;
    private int consultNum;

    public int getTotal() {
        return total;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public int getConsultNum() {
        return consultNum;
    }
}
