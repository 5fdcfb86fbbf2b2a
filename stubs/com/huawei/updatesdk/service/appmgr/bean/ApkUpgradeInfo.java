/*
 * Stand-in for Huawei's update SDK ApkUpgradeInfo (not served): the newer version the store offers.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
