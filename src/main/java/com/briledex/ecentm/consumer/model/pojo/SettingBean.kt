/*
 * Holds a label, an image id, a width, a shape type and an optional click action for one setting
 * entry.
 */
package com.briledex.ecentm.consumer.model.pojo

class SettingBean(var str: String, var img: Int) {

    var width: Float = 1f
    var shapeType = 0
    var onClick: (() -> Unit)? = null

    /**
     * Each secondary constructor chains back to the primary one, so width stays 1f and shapeType
     * stays 0 unless passed in.
     */
    constructor(str: String, img: Int, width: Float, shapeType: Int) : this(str, img) {
        this.width = width
        this.shapeType = shapeType
    }

    constructor(str: String, img: Int, width: Float, shapeType: Int, onClick: (() -> Unit)?) : this(str, img, width, shapeType) {
        this.onClick = onClick
    }


    constructor(str: String, img: Int, onClick: (() -> Unit)?) : this(str, img) {
        this.onClick = onClick
    }
}
