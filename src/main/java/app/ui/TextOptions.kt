/*
 * Read-only text settings. Only title, labels, summary and caption come from the internal
 * constructor; hidden is always false, and tags, subtitle and footer are always null.
 */
package app.ui

class TextOptions internal constructor(
    title: String? = null,
    labels: Array<String?>? = null,
    summary: String? = null,
    caption: String? = null,
) {
    val hidden: Boolean = false
    val title: String? = title
    val tags: Array<String?>? = null
    val labels: Array<String?>? = labels
    val subtitle: String? = null
    val footer: String? = null
    val summary: String? = summary
    val caption: String? = caption

}
