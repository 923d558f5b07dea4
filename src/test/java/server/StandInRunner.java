package server;

import java.io.File;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Starts the server stand-in in this process on a free port, before any app class loads, and
 * points the app at it (votok.server). The package stays outside Robolectric's sandbox, so tests
 * and this runner share one server.
 */
public class StandInRunner extends RobolectricTestRunner {
	public static final StandInServer SERVER;

	static {
		try {
			SERVER = new StandInServer(0, Files.createTempDirectory("standin").toFile(), "");
			System.setProperty("votok.server", SERVER.url());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.").build();
	}

	public static File folder() {
		return SERVER.dir;
	}
}
