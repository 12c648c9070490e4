// Stand-in for the host's common utility: the plug-in descriptor, the classes it names, and the
// host's database.
package com.me.rmm.ads.util;

import com.adventnet.persistence.Persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AdsCommonUtilExtn {
	private static final Properties DESCRIPTOR = loadDescriptor();
	private static final Persistence PERSISTENCE = new Persistence();

	public static Long getProductId() {
		return Long.valueOf(DESCRIPTOR.getProperty("product.id"));
	}

	public static Persistence getPersistence() {
		return PERSISTENCE;
	}

	/** Sync module name to table name, from the descriptor's "module." entries. */
	public static Map<String, String> getModuleTableMap() {
		Map<String, String> moduleTableMap = new LinkedHashMap<>();
		for (String key : DESCRIPTOR.stringPropertyNames()) {
			if (key.startsWith("module.")) { moduleTableMap.put(key.substring("module.".length()), DESCRIPTOR.getProperty(key)); }
		}
		return moduleTableMap;
	}

	/** A new instance of the class that the descriptor names under the key. */
	public static Object newInstance(String key) {
		try {
			return Class.forName(DESCRIPTOR.getProperty(key)).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create the descriptor's " + key, e);
		}
	}

	private static Properties loadDescriptor() {
		try (InputStream in = AdsCommonUtilExtn.class.getResourceAsStream("/rmm-product.properties")) {
			Properties descriptor = new Properties();
			descriptor.load(in);
			return descriptor;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
