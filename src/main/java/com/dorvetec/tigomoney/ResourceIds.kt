/*
 * Holds the app's view ids as properties; each is a resource id for findViewById, not a view.
 */
package com.dorvetec.tigomoney

/**
 * View ids of the list-item layouts (ui/items), as the items look them up.
 */
object ResourceIds {
    val input = R.id.input
    val error = R.id.error
    val helper = R.id.helper
    val selected = R.id.selected
    val name = R.id.name
    val logoPlaceHolder = R.id.logoPlaceHolder
    val logo = R.id.logo
    val textView = R.id.textView
}
