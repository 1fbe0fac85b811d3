/*
 * Holds an optional title and summary plus two mutable lists of untyped items.
 */
package app.card.ui

open class LabeledList(
    val title: CharSequence?,
    val summary: CharSequence?
) {
    val firstList = ArrayList<Any>()
    val secondList = ArrayList<Any>()
}
