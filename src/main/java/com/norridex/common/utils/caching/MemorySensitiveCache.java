package com.norridex.common.utils.caching;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held softly: the garbage collector may drop them when memory runs short,
 * and a dropped entry is then simply missing.
 */
public class MemorySensitiveCache extends AbstractMap {
	private Map map = new HashMap();

	public Object get(Object key) {
		SoftReference ref = (SoftReference) map.get(key);
		Object value = ref == null ? null : ref.get();
		if (ref != null && value == null)
			map.remove(key);
		return value;
	}

	public Object put(Object key, Object value) {
		SoftReference old = (SoftReference) map.put(key, new SoftReference(value));
		return old == null ? null : old.get();
	}

	public Object remove(Object key) {
		SoftReference old = (SoftReference) map.remove(key);
		return old == null ? null : old.get();
	}

	public void clear() {
		map.clear();
	}

	public Set entrySet() {
		Set entries = new HashSet();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Object value = ((SoftReference) e.getValue()).get();
			if (value == null)
				i.remove();
			else
				entries.add(new SimpleEntry(e.getKey(), value));
		}
		return entries;
	}
}
