// Stand-in for the vendor UI kit's base activity (com.garberex.appcompat.baseview.base.COUIBaseActivity):
// an AppCompatActivity.
package com.garberex.appcompat.baseview.base

import androidx.appcompat.app.AppCompatActivity

open class COUIBaseActivity : AppCompatActivity()
