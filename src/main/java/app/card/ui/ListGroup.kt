/*
 * A LabeledList with empty title and summary that adds two more item lists.
 */
package app.card.ui

class ListGroup : LabeledList("", "") {
    val primaryItems = ArrayList<Any>()
    val secondaryItems = ArrayList<Any>()
}
