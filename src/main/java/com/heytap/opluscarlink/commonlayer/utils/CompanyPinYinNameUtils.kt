/*
 * Gives each company in a list its pinyin sort key from RusUtils's pinyin map, and sorts companies
 * by that key. If either RusUtils map is empty, saved data is reloaded from the application
 * context. RusUtils.waitForRus2 is called after each of these checks, before the maps are read.
 */
package com.heytap.opluscarlink.commonlayer.utils

import app.CarStatusUtils
import com.oplus.carlink.domain.entity.control.CompanyInfo
import h7.RusUtils
import java.util.ArrayList

object  CompanyPinYinNameUtils {

    /**
     * 为公司列表填充拼音
     * @param companyList List<CompanyInfo>
     */
    fun fillPinYin(
        companyList: List<CompanyInfo>,
    )  {
        val companyInfo = RusUtils.companyPinYinNames
        if (companyInfo.isEmpty()) {
            RusUtils.loadSavedData(CarStatusUtils.applicationContext)
        }

        RusUtils.waitForRus2()
        val carControlCompanyInfo = RusUtils.carControlCompanyIds
        if (carControlCompanyInfo.isEmpty()) {
            RusUtils.loadSavedData(CarStatusUtils.applicationContext)
        }

        RusUtils.waitForRus2()

        companyList.forEach { company ->
            company.pinYin =companyInfo[company.companyId]

            // 若公司ID映射到车钥匙公司ID，则改用该ID的拼音
            val carKeyId = synchronized(RusUtils.versionCodes) { synchronized(carControlCompanyInfo) { carControlCompanyInfo.entries.find { it.value == company.companyId}?.key } }
            // On a match, both pinyin and carkeyCompanyId come from the matched key, replacing the
            // direct lookup. The lookup locks versionCodes and then the map.
            carKeyId?.let{ id ->
                company.pinYin = companyInfo[id]
                company.carkeyCompanyId = id
            }

        }

    }

    /**
     * Returns a new sorted list and leaves carList unchanged. Null entries and null pinyin sort
     * first, and equal pinyin falls back to companyId.
     */
    fun sortCarByPinYin(carList:ArrayList<CompanyInfo?>): List<CompanyInfo?> {
       return  carList.sortedWith(
           compareBy({ it?.pinYin }, { it?.companyId }))
    }

}
