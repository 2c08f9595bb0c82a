/*
 * Holds two independent lists, grades keyed by grade_id and areas keyed by code, each paired with
 * a display name.
 */
package com.brireto.yiting.market.ui.user.model

data class CityGradeBean(val grade_list: List<GradeInfo>, val area_list: List<CityInfo>) {
    data class GradeInfo(val grade_id: Int, val grade_name: String)
    data class CityInfo(val code: Int, val name: String)
}
