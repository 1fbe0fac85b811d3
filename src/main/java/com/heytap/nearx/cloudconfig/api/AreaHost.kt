/*
 * Contract for a host that supplies a nullable update URL and is attached to a CloudConfigCtrl.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

interface AreaHost {
    val configUpdateUrl: String?
    fun onAttach(cloudConfigCtrl: CloudConfigCtrl)
}
