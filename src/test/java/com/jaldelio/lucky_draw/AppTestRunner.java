/*
 * Changes Robolectric's class loader setup so the test classpath's org.apache.http classes are
 * used.
 */
package com.jaldelio.lucky_draw;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;

/** Robolectric, with httpclient's org.apache.http in place of the older copy inside android-all. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves org.apache.http. to the parent class loader instead of
        // Robolectric's instrumenting one, for every test method's configuration.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
