/*
 * Holds the database name, schema version, entity classes and downgrade policy that TapDatabase
 * reads when it builds its open helper; the two-argument constructor fills in version 1 and a new
 * MigrationPolicy.
 */
package com.heytap.baselib.database

import migration.MigrationPolicy

class DbConfig(
    dbName: String, version: Int, dbTableClasses: Array<Class<*>>, downgradeHandler: MigrationPolicy
) {

    constructor(dbName: String, dbTableClasses: Array<Class<*>>) : this(
        dbName,
        1,
        dbTableClasses,
        MigrationPolicy()
    )

    val dbName: String
    val entityClasses: Array<Class<*>>
    val version: Int
    val downgradeHandler: MigrationPolicy

    init {
        this.dbName = dbName
        this.version = version
        this.entityClasses = dbTableClasses
        this.downgradeHandler = downgradeHandler
    }
}
