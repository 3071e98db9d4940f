/*
 * Calls Backend.start when the runner is built, before Robolectric creates any Application for the
 * test class, and keeps the backend package out of its sandbox.
 */
package net.duohuo.magapp;

import backend.Backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in: started once for the JVM before any Application is
 * created, loaded outside the sandbox so that every test class talks to the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes under "backend" come from the normal class loader instead, so their static state
		// is shared rather than held per sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").build();
	}
}
