/*
 * A LabeledList with null title and summary; only this class can construct it.
 */
package app.card.ui

class DefaultLabeledList private constructor() : LabeledList(null, null)
