/*
 * Identifies the TORDEREN provider by a fixed name. It decides whether a company belongs to it by
 * comparing that company's TORDEREN id with a given value.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.entity.control.CompanyInfo

interface TORDERENProvider {
    object TORDERENProviderImpl : TORDERENProvider {
        override val name = NAME

        /**
         * An exact, case-sensitive match on the TORDEREN company id.
         */
        override fun matchesCompanyId(
            info: CompanyInfo,
            value: String,
        ) = info.torderenCompanyId == value

        /**
         * Equal to itself or to any instance of this type, with a fixed hash to match.
         */
        override fun equals(other: Any?): Boolean = this === other || other is TORDERENProviderImpl

        override fun hashCode(): Int = -134670966

        override fun toString(): String = NAME

        const val NAME = "TORDEREN"
    }

    val name: String

    fun matchesCompanyId(
        info: CompanyInfo,
        value: String,
    ): Boolean
}
