package com.miritra

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.ApiStubServer
import stubserver.CollectorStub
import java.lang.reflect.Method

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

    /** Lets the test's replies still under way land (TestKit's letRepliesLand, in the sandbox) before the app is torn down. */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        try {
            bootstrappedMethod.declaringClass.classLoader.loadClass("com.miritra.TestKitKt").getMethod("letRepliesLand").invoke(null)
        } finally {
            super.afterTest(method, bootstrappedMethod)
        }
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build()
}
