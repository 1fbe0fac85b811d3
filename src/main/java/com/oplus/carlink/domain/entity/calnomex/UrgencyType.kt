/*
 * Four urgency categories, plus integer constants for three of them; FAULT has no constant.
 */
package com.oplus.carlink.domain.entity.calnomex

/***
* 紧急类型
 */
enum class UrgencyType {
   SEVERE,
   NORMAL,
   FAULT,
   OTHER;

   /**
    * These constants match the codes in Urgency, but an enum's ordinal is not the same thing:
    * OTHER has ordinal 3, not 2.
    */
   companion object {
      const val VALUE_URGENCY_TYPE_SEVERE = 0    //严重
      const val VALUE_URGENCY_TYPE_NORMAL = 1   //一般
      const val VALUE_URGENCY_TYPE_OTHER = 2   //其它
   }
}
