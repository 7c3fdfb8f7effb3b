/*
 * Tests actions that compute values or run commands, reading results back with
 * InstallerProxy.substitute on $NAME$ references. Two tests need a Unix shell and are skipped on
 * Windows, and one runs only as the superuser. ExecuteUninstallCommand passes its command from
 * install to uninstall through a log file.
 */
package com.norridex.ia.customcode.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void passwordMd5() throws Exception {
		InstallerProxy ip = Installer.proxy(null, "PASSWORD", "secret");
		new CalculateMD5Command().install(ip);
		// The digest is expected as 32 lowercase hex digits in PASSWORD_MD5.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", ip.substitute("$PASSWORD_MD5$"));
	}

	@Test
	public void pathSplitAtTheLastSeparator() throws Exception {
		String sep = File.separator;
		InstallerProxy ip = Installer.proxy(null, "CC_PATH", sep + "opt" + sep + "app" + sep + "x.txt");
		new GetPathAndFileName().install(ip);
		// The split is at the last separator: /opt/app/x.txt gives path /opt/app and name x.txt,
		// joined here with "|".
		assertEquals(sep + "opt" + sep + "app|x.txt", ip.substitute("$CC_PATH$|$CC_FILENAME$"));
		ip = Installer.proxy(null, "CC_PATH", sep + "x.txt");
		new GetPathAndFileName().install(ip);
		// With only a leading separator, the path stays whole and the name is empty, giving
		// "/x.txt|".
		assertEquals(sep + "x.txt|", ip.substitute("$CC_PATH$|$CC_FILENAME$"));
	}

	@Test
	public void commandOutputAndErrorsAreCaptured() throws Exception {
		Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		File dir = tmp.newFolder("d");
		// Lists one file that exists and one that does not, so both output streams get text.
		InstallerProxy ip = Installer.proxy(null, "COMMAND_TO_EXECUTE", "ls " + dir.getPath() + "/here.txt " + dir.getPath() + "/none");
		// Created after the proxy but before install, because the command runs only at install.
		new File(dir, "here.txt").createNewFile();
		new EnhancedExecuteCommand().install(ip);
		assertEquals(dir.getPath() + "/here.txt\n", ip.substitute("$CC_STD_OUT$"));
		assertTrue(ip.substitute("$CC_STD_ERR$").indexOf("none") > -1);
		try {
			// A non-numeric COMMAND_TIMEOUT_MS must make install throw; the empty catch is the
			// pass path.
			new EnhancedExecuteCommand().install(Installer.proxy(null, "COMMAND_TO_EXECUTE", "true", "COMMAND_TIMEOUT_MS", "soon"));
			fail();
		} catch (NonfatalInstallException e) {
		}
	}

	@Test
	public void uninstallRunsTheLoggedCommandInItsFolder() throws Exception {
		Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		File dir = tmp.newFolder("d");
		File log = new File(tmp.getRoot(), "install.log");
		new ExecuteUninstallCommand().install(Installer.proxy(log, "COMMAND_TO_EXECUTE", "touch made", "COMMAND_DIR", dir.getPath()));
		// Install only logs the command, so the folder is still empty.
		assertEquals(0, dir.list().length);
		new ExecuteUninstallCommand().uninstall(new UninstallerProxy(log));
		// The relative name lands in COMMAND_DIR, so uninstall is expected to run the command
		// there.
		assertTrue(new File(dir, "made").exists());
		// through the installer stand-in, as a user runs it: both streams printed whole every time
		FileWriter script = new FileWriter(new File(dir, "both.sh"));
		script.write("echo to-out\necho to-err >&2\n");
		script.close();
		// Logs a script that writes one line to each stream, using the same log file.
		new ExecuteUninstallCommand().install(Installer.proxy(log, "COMMAND_TO_EXECUTE", "sh both.sh", "COMMAND_DIR", dir.getPath()));
		for (int i = 0; i < 5; i++) {
			// Runs the uninstall in a new JVM on the test's class path; redirectErrorStream merges
			// stderr into the one stream read below.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.zerog.ia.api.pub.RunAction", "uninstall", "ExecuteUninstallCommand", "-log", log.getPath()).redirectErrorStream(true).start();
			// The \A delimiter makes Scanner return the whole stream as one token.
			String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
			// The output is the assertion message, so a failing run shows what was printed.
			assertTrue(out, out.indexOf("to-out\n") > -1 && out.indexOf("to-err\n") > -1);
		}
	}

	@Test
	public void uninstallGoesOnForTheSuperuser() throws Exception {
		// as any other user the check ends the JVM, which a test cannot watch
		Assume.assumeTrue("root".equals(System.getProperty("user.name")));
		// Passes if uninstall returns without throwing.
		new CheckForRootUninstallCommand().uninstall(new UninstallerProxy(null));
	}
}
