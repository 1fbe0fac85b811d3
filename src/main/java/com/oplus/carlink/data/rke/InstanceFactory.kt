/*
 * Creates a fresh DigitalKeyFrameworkManager on each invocation.
 */
package com.oplus.carlink.data.rke

internal class InstanceFactory : Function0<DigitalKeyFrameworkManager> {
    override fun invoke(): DigitalKeyFrameworkManager = DigitalKeyFrameworkManager()
}
