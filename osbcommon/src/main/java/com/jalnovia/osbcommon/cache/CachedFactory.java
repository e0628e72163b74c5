/*
 * Wraps the Coherence named cache of the given name in an ICache whose get, put and keySet pass
 * straight through, so callers asking for the same name share the same entries.
 */
package com.jalnovia.osbcommon.cache;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.Set;

/**
 * 按名称取Coherence缓存，与其它应用服务共用
 */
public class CachedFactory {

	public static ICache getCache(String name) {
		final NamedCache cache = CacheFactory.getCache(name);
		return new ICache() {
			public Object get(Object key) {
				return cache.get(key);
			}

			public Object put(Object key, Object value) {
				return cache.put(key, value);
			}

			public Set keySet() {
				return cache.keySet();
			}
		};
	}
}
