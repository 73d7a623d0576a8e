/*
 * Builds a SpannableString whose entire text is tinted with one color and scaled by a relative
 * size factor.
 */
package com.briledex.ecentm.consumer.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

 fun getSplanString(string: String, proportion:Float,color :String="#CFAF78"):SpannableString{
    // Color.parseColor throws IllegalArgumentException for an unparseable color; proportion 1.5f
    // draws the text at 1.5 times its surrounding size.
    val colorSpan = ForegroundColorSpan(Color.parseColor(color))
    val sizeSpan = RelativeSizeSpan(proportion)
    val spannableString = SpannableString(string)
    spannableString.setSpan(colorSpan, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(sizeSpan, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return spannableString
}

/** The same, called on the string. */
@JvmName("getSplanStringOf")
fun String.getSplanString(proportion: Float, color: String = "#CFAF78") = getSplanString(this, proportion, color)
