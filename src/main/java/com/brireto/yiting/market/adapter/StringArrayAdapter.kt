/*
 * Binds a string array to a spinner, using platform layouts for the selected item and the dropdown
 * rows.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * 下拉框的文字列表 Adapter
 */
class StringArrayAdapter(context: Context, data: Array<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
