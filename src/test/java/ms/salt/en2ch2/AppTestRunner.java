package ms.salt.en2ch2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox leaves org.apache.http.* to the normal class path (httpclient 4.5.14 /
 * httpcore 4.4.16, which the pom lists BEFORE android-all). The stock runner takes a class from the android-all
 * jar first whenever that jar has one, and android-all 15 has 22 old org.apache.http classes
 * (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...) that then mix with httpclient 4.5's other classes.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            // InstrumentationConfiguration.equals() ignores doNotAcquirePackage, so without a class entry this
            // configuration "equals" the stock one and Robolectric reuses whichever sandbox was made first
            .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
            .build();
    }
}
