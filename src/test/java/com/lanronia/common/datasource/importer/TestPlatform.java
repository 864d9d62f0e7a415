package com.lanronia.common.datasource.importer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.BundleContext;

/**
 * What a running platform gives the plug-in, for plain JUnit: an extension registry holding the
 * plug-in's plugin.xml (and test contributions), and Platform.getOS() answering linux.
 */
public final class TestPlatform {

	private static final Object TOKEN = new Object();
	private static IExtensionRegistry registry;

	static {
		try {
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			Field context = InternalPlatform.class.getDeclaredField("context");
			context.setAccessible(true);
			context.set(InternalPlatform.getDefault(), Proxy.newProxyInstance(TestPlatform.class.getClassLoader(),
					new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getProperty".equals(method.getName())
							&& "osgi.os".equals(args[0]) ? "linux" : null));
		} catch (CoreException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private TestPlatform() {
	}

	/**
	 * Makes Platform.getExtensionRegistry() a new registry holding plugin.xml and, for each given
	 * plugin.xml text, the contribution of a test plug-in.
	 */
	public static IExtensionRegistry useRegistry(String... testContributions) {
		registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), TOKEN, null);
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) {
			add(pluginXml, Activator.class.getPackage().getName());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (int i = 0; i < testContributions.length; i++) {
			add(new ByteArrayInputStream(testContributions[i].getBytes(StandardCharsets.UTF_8)), "test.contribution" + i);
		}
		return registry;
	}

	/**
	 * An instance made without running its constructors, for the non-UI logic of a class (a
	 * wizard) whose constructor needs a Display.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T allocate(Class<T> type) throws ReflectiveOperationException {
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}

	/**
	 * Calls the method of type (private ones included) of that name and number of arguments.
	 */
	public static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void add(InputStream pluginXml, String contributor) {
		if (!registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(contributor), false, contributor, null, TOKEN)) {
			throw new IllegalStateException("not a valid plugin.xml: " + contributor);
		}
	}
}
