package com.miritra

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.ApiStubServer
import stubserver.CollectorStub

/**
 * Robolectric runner for the app's tests: before the app is created it starts the stand-in servers
 * once per JVM on free loopback ports and points the app at them (system properties), and it keeps
 * their classes outside the sandbox so that tests and runner share one server.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        ApiStubServer.shared()
        CollectorStub.shared()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build()
}
