package com.norridex.cumulus.modules.ejpregistries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.ejp.EJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJP;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistryImpl;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

public class RegistryTest {

	private static ServerConsoleEJP ejp(final String id) {
		return new ServerConsoleEJP() {
			public void initialize(EJPContext context) {
			}

			public void close() {
			}

			public String getID() {
				return id;
			}

			public String getName() {
				return id;
			}

			public String executeScriptingCommand(String command) {
				return null;
			}
		};
	}

	@Test
	public void registersOnceInOrderAndUnregisters() {
		ServerConsoleEJPRegistryImpl registry = ServerConsoleEJPRegistryImpl.getInstance();
		ServerConsoleEJP a = ejp("a");
		ServerConsoleEJP b = ejp("b");
		registry.register(a);
		registry.register(b);
		registry.register(a);
		Collection<EJP> before = registry.getRegisteredEJPs();
		assertEquals(Arrays.asList(a, b), before);

		registry.unregister(a);
		assertEquals(Arrays.asList(b), registry.getRegisteredEJPs());
		// the earlier result is a copy
		assertEquals(2, before.size());

		registry.unregister(b);
		registry.unregister(b);
		assertTrue(registry.getRegisteredEJPs().isEmpty());
	}
}
