package com.belvevan.detour.activities

import android.app.Activity

/*
 * Call forms of the statusBarHeight and actionBarSize properties (Activity_StatusBar.kt) that some
 * callers use. The JVM names keep them apart from each other and from the property getters.
 */

@JvmName("statusBarHeightOf")
fun getStatusBarHeight(activity: Activity): Int = activity.statusBarHeight

@JvmName("statusBarHeightOfActivity")
fun Activity.getStatusBarHeight(): Int = statusBarHeight

@JvmName("actionBarSizeOfActivity")
fun Activity.getActionBarSize(): Int = actionBarSize
