/*
 * Column names for one index, usable as a value in TableEntity.indices rather than on
 * declarations.
 */
package app.db.annotations

@Target()
@Retention(AnnotationRetention.BINARY)
annotation class ColumnIndex(vararg val value: String)
