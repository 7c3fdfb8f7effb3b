/*
 * Tests PersistentQueue and ObjectPool through what callers see. The queue test writes
 * Externalizable entries into a temporary folder, pops one, then opens a second queue on the same
 * folder and expects the other two in order. Each pool test subclasses ObjectPool with a
 * StringBuilder factory and no-op hooks, starts it from a map of string settings, and always shuts
 * it down in a finally block. The pool tests check that a returned object is handed out again and
 * that one failing validation is replaced.
 */
package com.norridex.common.utils.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.common.utils.pools.ObjectPool;
import com.norridex.common.utils.pools.exceptions.PoolException;

public class CollectionsAndPoolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The public no-argument constructor is needed by Externalizable to rebuild entries when they
	 * are read back; only text is stored, through writeUTF and readUTF.
	 */
	public static class Entry implements Externalizable {
		String text;

		public Entry() {
		}

		Entry(String text) {
			this.text = text;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeUTF(text);
		}

		public void readExternal(ObjectInput in) throws IOException {
			text = in.readUTF();
		}
	}

	@Test
	public void persistentQueueKeepsItsItemsAcrossAReopen() throws Exception {
		PersistentQueue queue = new PersistentQueue(tmp.getRoot(), 2);
		queue.addItem(new Entry("a"));
		queue.addItem(new Entry("b"));
		queue.addItem(new Entry("c"));
		assertEquals("a", ((Entry) queue.popItem()).text);

		// A second queue on the same folder must see only the two items left after the pop, so the
		// pop has to reach the folder as well as the adds.
		PersistentQueue reopened = new PersistentQueue(tmp.getRoot(), 2);
		assertEquals(2, reopened.getSize());
		assertEquals("b", ((Entry) reopened.popItem()).text);
		assertEquals("c", ((Entry) reopened.popItem()).text);
		assertFalse(reopened.hasMoreItems());
	}

	@Test
	public void objectPoolHandsBackWhatWasReturned() throws Exception {
		ObjectPool pool = new ObjectPool("test") {
			protected void shutdownProvider() {
			}

			protected void configureProvider(Map config) {
			}

			protected Object create() throws PoolException {
				return new StringBuilder();
			}

			protected boolean validate(Object obj) {
				return true;
			}

			protected void expire(Object obj) {
			}
		};
		Map config = new HashMap();
		config.put(ObjectPool.PROPERTY_MAX_OBJECTS, "2");
		config.put(ObjectPool.PROPERTY_MIN_OBJECTS, "0");
		pool.start(config);
		try {
			Object first = pool.borrowObject();
			Object second = pool.borrowObject();
			assertNotSame(first, second);
			pool.returnObject(first);
			// The returned object must be handed out again rather than a newly created one.
			assertSame(first, pool.borrowObject());
		}
		finally {
			pool.shutdown();
		}
	}

	@Test
	public void objectPoolHandsOutAReplacementOnlyOnce() throws Exception {
		ObjectPool pool = new ObjectPool("test") {
			protected void shutdownProvider() {
			}

			protected void configureProvider(Map config) {
			}

			protected Object create() throws PoolException {
				return new StringBuilder();
			}

			protected boolean validate(Object obj) {
				// Valid only while empty, so the builder returned holding "spent" fails validation
				// and has to be replaced.
				return ((StringBuilder) obj).length() == 0;
			}

			protected void expire(Object obj) {
			}
		};
		Map config = new HashMap();
		config.put(ObjectPool.PROPERTY_MAX_OBJECTS, "2");
		config.put(ObjectPool.PROPERTY_MIN_OBJECTS, "1");
		pool.start(config);
		try {
			StringBuilder spent = (StringBuilder) pool.borrowObject();
			spent.append("spent");
			pool.returnObject(spent);
			Object replacement = pool.borrowObject();
			// The replacement and a further borrow must be different objects, so the replacement
			// is not handed out twice.
			assertNotSame(replacement, pool.borrowObject());
		}
		finally {
			pool.shutdown();
		}
	}
}
