/*
 * Supplies a title and summary, and accepts a String action callback.
 */
package app

import app.callback.Action

interface ActionSource {
    fun setCallback(callback: Action<String>)

    fun getTitle(): String
    fun getSummary(): String
}
