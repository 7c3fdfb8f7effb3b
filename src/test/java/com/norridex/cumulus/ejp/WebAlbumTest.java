/*
 * Drives the WebAlbum plug-in's wizard from start to finish through the PlugInJobs helpers. open()
 * starts the host in the temporary folder with three images and copies the skins in. It then
 * selects the records, calls PlugInJobs.choose(2001), and fills in the title and the output
 * folder. Each test then sets its options, clicks Start and waits on the progress list. The first
 * test also runs an in-process FTP server and checks both the local album tree and the uploaded
 * copies. The @After step stops the server and closes the wizard so the next test can start its
 * own host.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;

public class WebAlbumTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** an FTP server on this machine's loopback address only */
	private final FakeFtpServer ftp = new FakeFtpServer() {
		{
			// Setting the factory in the instance initializer makes each server socket created
			// through it bind to the loopback address, with a backlog of 50.
			serverSocketFactory = new org.mockftpserver.core.socket.ServerSocketFactory() {
				public ServerSocket createServerSocket(int port) throws java.io.IOException {
					return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				}
			};
		}
	};

	@After
	public void stopServer() throws Exception {
		// Runs after both tests, including the one that never starts the FTP server.
		ftp.stop();
		// the wizard, left on its last panel, goes before the next test's host starts
		PlugInJobs.click("Close");
	}

	/**
	 * Changes the selected tab on the event dispatch thread, where Swing components must be
	 * changed, and picks the tab by its title rather than its position.
	 */
	private static void tab(final String title) throws Exception {
		final JTabbedPane tabs = PlugInJobs.find(JTabbedPane.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(tabs.indexOfTab(title));
			}
		});
	}

	/**
	 * Sorts the listing because File.list gives no order. It returns null for a path that is not a
	 * directory, and Arrays.sort then throws a NullPointerException.
	 */
	private static String[] names(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	/** Starts the host with three images and the skins, opens the wizard on them, titled Trip, into out. */
	private void open(final File out) throws Exception {
		// The three records sit in two folders, a and b, yet the album flattens them, as the
		// thumbs, origs and slides listings below show.
		PlugInJobs.start(folder.getRoot(), "WebAlbum", "a/x.jpg", "a/y.jpg", "b/z.jpg");
		// the skins beside the plug-in
		Path skins = new File(System.getProperty("ejp.build.directory"), "skins").toPath();
		// Files.walk visits each directory before its contents, so a directory is copied before
		// the files inside it. The try block closes the stream.
		try (Stream<Path> paths = Files.walk(skins)) {
			// The method reference turns the stream into an Iterable, so the for loop can pass on
			// the IOException from Files.copy, which a forEach lambda could not.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Files.copy(p, folder.getRoot().toPath().resolve("ejp/skins").resolve(skins.relativize(p).toString()));
			}
		}
		PlugInJobs.select("x.jpg", "y.jpg", "z.jpg");
		PlugInJobs.choose(2001);

		// The first text field takes the album title, which the <title>Trip</title> check on the
		// index page depends on.
		PlugInJobs.type(PlugInJobs.find(JTextField.class).get(0), "Trip");
		final FileChooser output = PlugInJobs.find(FileChooser.class).get(0);
		PlugInJobs.onEDT(new Runnable() {
			public void run() {
				output.setFile(out);
			}
		});
	}

	@Test
	public void exportsTheSelectedRecordsAsAnAlbumAndUploadsIt() throws Exception {
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/www"));
		ftp.setFileSystem(files);
		ftp.addUserAccount(new UserAccount("album", "secret", "/www"));
		// Port 0 lets the server take any free port. getServerControlPort, read after start, gives
		// the port actually bound, and that is what gets typed into the wizard.
		ftp.setServerControlPort(0);
		ftp.start();

		final File out = folder.newFolder("album");
		// The output folder starts with index-2.html in it, which is what makes the clearing
		// prompt appear. The file is absent from the listing checked below, so the clearing took
		// place.
		PlugInJobs.files(out, "index-2.html");
		open(out);
		tab("FTP");
		List<JTextField> fields = PlugInJobs.find(JTextField.class);
		// Typed into the first five text fields in order: host, port, user, password and remote
		// directory.
		String[] values = {"127.0.0.1", String.valueOf(ftp.getServerControlPort()), "album", "secret", "/www"};
		for (int i = 0; i < values.length; i++) {
			PlugInJobs.type(fields.get(i), values[i]);
		}
		PlugInJobs.click("Test Connection");
		PlugInJobs.click("OK");
		tab("General");
		PlugInJobs.click("Upload via FTP");
		PlugInJobs.click("Start");
		// Answers the first dialog after Start with No. The Yes that follows answers the clearing
		// prompt.
		PlugInJobs.click("No");
		// the output folder is not empty: clear it first
		PlugInJobs.click("Yes");
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(ftp.getFileSystem().exists("/www/index.html"));
			}
		});

		// the album's layout: pages, images and the skin's style and resources
		assertArrayEquals(new String[] {"index.html", "origs", "res", "slides", "thumbs"}, names(out));
		assertArrayEquals(new String[] {"x.jpg", "y.jpg", "z.jpg"}, names(new File(out, "thumbs")));
		assertArrayEquals(new String[] {"x.jpg", "y.jpg", "z.jpg"}, names(new File(out, "origs")));
		// Each slide has its scaled image plus a page named after the image with .html added.
		assertArrayEquals(new String[] {"x.jpg", "x.jpg.html", "y.jpg", "y.jpg.html", "z.jpg", "z.jpg.html"}, names(new File(out, "slides")));
		assertArrayEquals(new String[] {"Plain.css", "print.css"}, names(new File(out, "res")));
		String index = new String(Files.readAllBytes(new File(out, "index.html").toPath()), "UTF-8");
		assertTrue(index, index.contains("<title>Trip</title>") && index.contains("<a href=\"slides/y.jpg.html\"><img src=\"thumbs/y.jpg\"")
				&& index.contains("Page 1 of 1"));
		String slide = new String(Files.readAllBytes(new File(out, "slides/y.jpg.html").toPath()), "UTF-8");
		// y.jpg is the second of three, so its slide links back to x.jpg and on to z.jpg.
		assertTrue(slide, slide.contains("<a href=\"x.jpg.html\">Previous</a>") && slide.contains("<a href=\"z.jpg.html\">Next</a>")
				&& slide.contains("Image 2 of 3") && slide.contains("<img src=\"../slides/y.jpg\""));
		// One file from each folder of the album must reach the server, not just the index page
		// awaited earlier.
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				for (String path : new String[] {"/www/index.html", "/www/slides/z.jpg.html", "/www/thumbs/x.jpg", "/www/origs/y.jpg", "/www/res/Plain.css"}) {
					if (!ftp.getFileSystem().exists(path)) {
						return Boolean.FALSE;
					}
				}
				return Boolean.TRUE;
			}
		});
		// the progress list ends with the done message, after the last upload's
		final ListModel<?> progress = PlugInJobs.find(JList.class).get(0).getModel();
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(progress.toString().contains("Done.") && progress.toString().contains(new File(out, "index.html").getPath()));
			}
		});
		// Once both texts are in the list, the last element must be exactly Done., so no upload
		// message may follow it.
		assertEquals(progress.toString(), "Done.", progress.getElementAt(progress.getSize() - 1));
	}

	@Test
	public void makesThePagesOfScaledImagesWithoutSlides() throws Exception {
		final File out = folder.newFolder("album");
		open(out);
		// These two clicks change the options the first test ran with. No Yes follows the No,
		// because this output folder starts empty and no clearing prompt comes.
		PlugInJobs.click("Scaled images only");
		PlugInJobs.click("Make slides");
		PlugInJobs.click("Start");
		PlugInJobs.click("No");
		final ListModel<?> progress = PlugInJobs.find(JList.class).get(0).getModel();
		PlugInJobs.await(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(progress.toString().contains("Done."));
			}
		});

		// every image scaled, and the index page and the skin's resources after them
		assertArrayEquals(new String[] {"index.html", "origs", "res", "slides", "thumbs"}, names(out));
		// Without slide pages, the slides folder holds only the scaled images, and the index links
		// each thumbnail straight to its scaled image.
		assertArrayEquals(new String[] {"x.jpg", "y.jpg", "z.jpg"}, names(new File(out, "slides")));
		String index = new String(Files.readAllBytes(new File(out, "index.html").toPath()), "UTF-8");
		assertTrue(index, index.contains("<a href=\"slides/z.jpg\"><img src=\"thumbs/z.jpg\""));
	}
}
