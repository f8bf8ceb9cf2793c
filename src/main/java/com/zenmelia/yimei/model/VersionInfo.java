package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 版本信息 */
public class VersionInfo implements Serializable {
}
