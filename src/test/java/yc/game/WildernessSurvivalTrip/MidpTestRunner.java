package yc.game.WildernessSurvivalTrip;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the runtime's own javax.microedition and javax.wireless classes loaded in
 * the Android sandbox beside the code that uses them (Robolectric leaves every javax. class to the
 * outer class loader, where it would see another copy of Android).
 */
public class MidpTestRunner extends RobolectricTestRunner {
    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The default configuration is wrapped, with only the class-loading rule changed.
        return new MidpConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static final class MidpConfiguration extends InstrumentationConfiguration {
        MidpConfiguration(Builder b) {
            // Every builder field is passed through unchanged.
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // Classes with these prefixes are loaded inside the sandbox so they see the sandbox's
            // Android classes. Everything else follows Robolectric's own rule.
            return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.")
                    || super.shouldAcquire(name);
        }
    }
}
