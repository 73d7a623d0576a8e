/*
 * Empty subclass of DtBaseFragment; all behaviour comes from the base class.
 */
package com.briledex.ecentm.consumer.core.home

import android.annotation.SuppressLint
import com.daotangbill.exlib.base.DtBaseFragment

@SuppressLint("MissingSuperCall")
class HomePagerFragment : DtBaseFragment()
