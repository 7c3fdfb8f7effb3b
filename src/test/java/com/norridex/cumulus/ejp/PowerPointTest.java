package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PowerPointTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void answersTheCountTheTestAndTheSelectedRecordsAssetsAsFilesAndKinds() throws Throwable {
		File files = folder.newFolder("files");
		File image = new File(files, "a.png"), text = new File(files, "b.txt");
		ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", image);
		text.createNewFile();
		new File(files, "c.pptx").createNewFile();
		PlugInJobs.start(files, folder.newFolder("ejp"), "PowerPoint");
		try {
			String id = "com.norridex.cumulus.ejp.PowerPointEJP.PowerPointEJP";
			PlugInJobs.select("b.txt", "a.png", "c.pptx");
			assertEquals("3", EJPManager.callEJP(id, "ctSR"));
			assertEquals("3", EJPManager.callEJP(id, "CTSR 1"));
			assertEquals("Test OK.", EJPManager.callEJP(id, "test"));
			PlugInJobs.close(PlugInJobs.dialog("Message"), "OK");
			// an unknown command answers nothing
			assertEquals("", EJPManager.callEJP(id, "none"));
			// the number is the place in the selection, which keeps the collection's order
			assertEquals("0" + image.getAbsolutePath(), EJPManager.callEJP(id, "gAsF"));
			assertEquals("0" + text.getAbsolutePath(), EJPManager.callEJP(id, "gAsF 1"));
			assertEquals("IMAG100#50", EJPManager.callEJP(id, "gAsI 0"));
			assertEquals("", EJPManager.callEJP(id, "gAsI 1"));
			// a presentation, by the format its extension names in the runtime's asset formats
			assertEquals("PPPA", EJPManager.callEJP(id, "gAsI 2"));
			// a file that has gone answers nothing, and says so
			text.delete();
			assertEquals("", EJPManager.callEJP(id, "gAsF 1"));
			PlugInJobs.close(PlugInJobs.dialog("Message"), "OK");
		} finally {
			EJPManager.shutdown();
		}
	}
}
