/*
 * Minimal map-like view of a named shared cache: get, put and key set.
 */
package com.jalnovia.osbcommon.cache;

import java.util.Set;

/**
 * 缓存访问接口，由 CachedFactory 按缓存名给出
 */
public interface ICache {

	public Object get(Object key);

	public Object put(Object key, Object value);

	public Set keySet();
}
