/*
 * Runs the block on the receiver only when other is non-null and equal to it.
 */
package com.briledex.ecentm.consumer.utils

inline fun <T> T.equalToFun(other: Any?, block: T.() -> Unit) {
  if (other != null && other == this) this.block()
}
