/*
 * An AreaHost that always reports the URL passed to its constructor and ignores attachment.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.AreaHost

class FixedAreaCodeHost(private val configUrl: String) : AreaHost {
    override fun onAttach(cloudConfig: CloudConfigCtrl) = Unit

    override val configUpdateUrl: String
        get() = configUrl
}
