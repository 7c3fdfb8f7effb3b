/*
 * Fills Model.modules with module descriptions, each a GUID and a bit mask of supported types. It
 * checks how the ModuleRegistry singleton lists them: once per type bit, by UID and by id. Its
 * cached scan is refilled only after Cumulus starts and stops.
 */
package com.norridex.cumulus.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;

import standin.Model;

public class ModuleRegistryTest {

	private static List<Integer> types(Collection<Module> modules) {
		List<Integer> types = new ArrayList<Integer>();
		for (Module m : modules) {
			types.add(m.getType());
		}
		return types;
	}

	@Test
	public void listsEachModuleUnderEveryTypeItSupportsAndRescansAfterShutdown() {
		GUID application = new GUID(), filter = new GUID();
		// Mask 1 | 4 is 5, so the native file module is listed under type 1 and again under type
		// 4, while 128 and 8 set one bit each.
		Model.modules.add(new Model.Module(application, 128));
		Model.modules.add(new Model.Module(GUID.UID_AS_NATIVE_FILE, 1 | 4));
		Model.modules.add(new Model.Module(filter, 8));
		ModuleRegistry registry = ModuleRegistry.getInstance();

		Collection<Module> storage = registry.getAssetStorageModules(null);
		assertEquals(1, storage.size());
		assertTrue(storage.iterator().next() instanceof NativeFileAssetStorageModuleImpl);
		assertEquals(java.util.Arrays.asList(1, 4), types(registry.getModules(null, 1 | 4)));
		assertEquals(application.toString(), registry.getModules(null, 0x80).iterator().next().getID());
		// by UID the wrapper of the last type the module supports
		assertEquals(4, registry.getModule(GUID.UID_AS_NATIVE_FILE).getType());
		assertNull(registry.getModule(new GUID()));

		// The uppercased id still finds the filter module, so id matching ignores case. Asking
		// with type 1 instead of 8 finds nothing.
		Module found = registry.findModuleByID(null, filter.toString().toUpperCase(), 8);
		assertSame(registry.getFilterModules(null).iterator().next(), found);
		assertNull(registry.findModuleByID(null, filter.toString(), 1));

		// the modules are cached until the runtime shuts down
		Model.modules.add(new Model.Module(new GUID(), 2));
		// The type 2 module is added after the first scan, so the cached answer stays empty until
		// the runtime stops.
		assertTrue(registry.getAssetProcessorModules(null).isEmpty());
		Cumulus.CumulusStart();
		Cumulus.CumulusStop();
		assertEquals(1, registry.getAssetProcessorModules(null).size());
	}
}
