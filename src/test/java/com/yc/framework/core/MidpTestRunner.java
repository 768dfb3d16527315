package com.yc.framework.core;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the sandbox also loads the runtime's own javax.microedition and
 * javax.wireless classes. Robolectric leaves every javax.* class to the outer class loader,
 * where they would meet another copy of the android classes than the app's. Every test that
 * runs the app (or touches those classes) runs with this runner.
 */
public class MidpTestRunner extends RobolectricTestRunner {
    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.lcdui") || name.startsWith("javax.microedition.midlet")
                        || name.startsWith("javax.microedition.rms") || name.startsWith("javax.microedition.io")
                        || name.startsWith("javax.wireless") || super.shouldAcquire(name);
            }
        };
    }
}
