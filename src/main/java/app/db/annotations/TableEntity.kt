/*
 * Runtime-visible class marker carrying a table name, its indices and the version it was added in.
 */
package app.db.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TableEntity(
    val addedVersion: Int = 1,
    val indices: Array<ColumnIndex> = [],
    /**
     * 表名
     */
    val tableName: String = ""
)
