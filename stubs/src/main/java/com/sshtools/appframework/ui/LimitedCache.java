/* Stand-in for the maker's application framework: a cache holding at most a set number of entries, dropping the least recently used. Null values are kept. */
package com.sshtools.appframework.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitedCache<K, V> {
	private int limit = 100;
	private final Map<K, V> map = new LinkedHashMap<>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return size() > limit;
		}
	};

	public synchronized void setLimit(int limit) {
		this.limit = limit;
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized void cache(K key, V value) {
		map.put(key, value);
	}
}
