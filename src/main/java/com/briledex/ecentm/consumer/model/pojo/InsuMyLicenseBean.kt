/*
 * Holds only a nullable insurance number string.
 */
package com.briledex.ecentm.consumer.model.pojo

class InsuMyLicenseBean {
    //保险单号
    var insuranceNo: String? = null
}
