// Stand-in for the smart-engine card SDK's entity annotation (com.oplus.smartengine.annotation.CustomEntityTag):
// names the entity a custom view class is registered under; kept at run time so the engine can read it.
package com.oplus.smartengine.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CustomEntityTag(val tag: String)
