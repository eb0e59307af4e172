/*
 * An in-memory map of cached values, shared by the threads that serve requests.
 */
package com.renvalor.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache<K, V>
{
    private final Map<K, V> map = new ConcurrentHashMap<>();

    public void add(K key, V value)
    {
        map.put(key, value);
    }

    public V get(K key)
    {
        return map.get(key);
    }
}
