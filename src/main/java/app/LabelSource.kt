/*
 * Exposes a read-only pair of label and detail texts.
 */
package app

interface LabelSource {
    val label: String
    val detail: String
}
