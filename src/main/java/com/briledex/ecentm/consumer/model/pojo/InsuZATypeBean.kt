/*
 * Pairs a code with a name, both nullable, set through the two-argument constructor.
 */
package com.briledex.ecentm.consumer.model.pojo

class InsuZATypeBean {
    var code: String? = null
    var name: String? = null

    constructor(code: String?, name: String?) {
        this.code = code
        this.name = name
    }
}
