package se.calrelix.venus.core.service.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one lock object per key, so equal keys synchronize on the same object.
 */
public class LockHandler {

	private final Map<Object, Object> locks = new HashMap<Object, Object>();

	public synchronized Object getLockObject(Object key) {
		Object result = locks.get(key);
		if (result == null) {
			result = new Object();
			locks.put(key, result);
		}
		return result;
	}
}
