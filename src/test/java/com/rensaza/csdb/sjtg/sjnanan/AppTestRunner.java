/*
 * Test runner that changes how Robolectric's sandbox class loader treats two packages; every test
 * that extends AppTest runs under it.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps httpclient's org.apache.http classes ahead of android-all's old copies, and loads the stub
 * server once for all sandboxes.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage makes the sandbox loader leave these packages to the parent loader.
        // org.apache.http then comes from the test classpath, and statserver is loaded only once,
        // so the server started in one sandbox is the same one that later sandboxes reach.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("statserver.")
                .build();
    }
}
