/*
 * Holds id, apkname, name, apkinfo, password and Int flags, and implements Serializable for Java
 * serialization.
 */
package com.brireto.yiting.market.ui.main.model

import java.io.Serializable

data class ServerApksBean(
    val id: Int,
    val apkname: String,
    val name: String,
    val apkinfo: String,
    val password: String,
    val islock: Int,
    val isshow: Int,
    val issystem: Int,
    val status: Int,
    val mid: Int,
) : Serializable
