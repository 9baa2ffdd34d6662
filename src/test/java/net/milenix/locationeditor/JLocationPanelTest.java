/*
 * Drives a MileNixFrame built over a temporary folder of copied test files, selecting list entries
 * on the event thread and inspecting the location panel the frame then holds. A local image server
 * on port 18089 answers every map request through the googleMapURL property, so map tests can read
 * the marker from pixel colours. Each test gets fresh files and a new frame, and close disposes
 * the frame again. The helpers poll for conditions, find components by walking the tree, and press
 * buttons of modal dialogs from a second thread.
 */
package net.milenix.locationeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import se.datadosen.component.JCollapsiblePanel;
import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.MileNixFrame;
import staticmap.StaticMapServer;

// The folder lists clip.mp4 (no GPS), photo.jpg (camera location CAMERA) and sub.
class JLocationPanelTest {

	/**
	 * The text the panel must show for photo.jpg while no other location is stored.
	 */
	static final String CAMERA	= "59.329300, 18.068600";
	/**
	 * JUnit makes a new folder for each test, so sidecars written by one test never reach the
	 * next.
	 */
	@TempDir
	File dir;
	MileNixFrame frame;

	@BeforeAll
	static void mapService() throws Exception {
		// Started once for the whole class and never stopped, so port 18089 must be free on the
		// test machine.
		StaticMapServer.main(new String[] {"18089"});
		// JGoogleMap reads this property at each fetch, so every map request goes to the local
		// server.
		System.setProperty("googleMapURL", "http://localhost:18089/staticmap");
	}

	@BeforeEach
	void open() throws Exception {
		Files.copy(getClass().getResourceAsStream("/photo.jpg"), new File(dir, "photo.jpg").toPath());
		Files.copy(getClass().getResourceAsStream("/clip.mp4"), new File(dir, "clip.mp4").toPath());
		new File(dir, "sub").mkdir();
		// The constructor loads plugins through ServiceLoader, which is how the location panel
		// reaches the edit panel.
		edt(() -> {
			frame	= new MileNixFrame(dir);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Only the video test sets this, and a leftover value would make later writes run its
		// failing command.
		System.clearProperty("exiftoolPath");
		edt(frame::dispose);
	}

	@Test
	void tabShowsForPhotosAndVideosOnly() throws Exception {
		// Indices follow the sorted listing: 0 is clip.mp4, 1 photo.jpg and 2 the folder sub; null
		// means that no location panel is in the frame.
		assertNotNull(select(1));
		assertNull(select(2));
		assertNotNull(select(0));
		assertNull(select(-1));
	}

	@Test
	void storedLocationWinsOverCameraUntilResetOrDelete() throws Exception {
		JLocationPanel panel	= select(1);
		assertEquals(CAMERA, panel.gpsLocation.getText());
		// While the field shows the camera location there is nothing to delete or reset.
		assertFalse(panel.deleteLocationButton.isVisible() || panel.resetLocationButton.isEnabled());
		assertEquals("Reset to the camera's location", panel.resetLocationButton.getToolTipText());
		type(panel, "1.5, 2.5");
		// The edit is checked on disk only after another object has been selected.
		select(0);
		assertEquals("1.5, 2.5", stored("photo.jpg"));
		assertEquals("1.5, 2.5", select(1).gpsLocation.getText());
		File sidecar			= new File(dir, "photo.jpg.xmp");
		// With the sidecar gone, leaving the photo without a new edit must not write it back.
		sidecar.delete();
		select(0);
		assertFalse(sidecar.exists());
		select(1);
		edt(panel.resetLocationButton::doClick);
		assertEquals(CAMERA, panel.gpsLocation.getText());
		assertNull(stored("photo.jpg"));
		// select(0) gives the same panel instance, since one panel serves every object; text
		// without a comma must leave delete disabled, while the comma form below enables it.
		type(select(0), "59.3 18.0");
		assertFalse(panel.deleteLocationButton.isEnabled());
		type(panel, "59.3,18.0");
		edt(panel.deleteLocationButton::doClick);
		assertEquals("", panel.gpsLocation.getText());
	}

	@Test
	void videoGetsTheLocationByExiftool() throws Exception {
		File clip		= new File(dir, "clip.mp4");
		long modified	= clip.lastModified();
		System.setProperty("exiftoolPath", "/usr/bin/exiftool");
		// Text that is not two numbers comes first; the valid location typed after it is the one
		// checked on disk.
		type(select(0), "a, b");
		select(1);
		type(select(0), "59.3, -18.5");
		select(1);
		// Runs exiftool from the PATH: -n prints plain numbers and -s3 prints bare values, one per
		// line, so the output is exactly the two coordinates.
		Process p		= new ProcessBuilder("exiftool", "-n", "-s3", "-XMP:GPSLatitude", "-XMP:GPSLongitude", clip.getPath()).start();
		assertEquals("59.3\n-18.5\n", new String(p.getInputStream().readAllBytes()));
		// Writing the XMP into the video must leave its modification time unchanged.
		assertEquals(modified, clip.lastModified());
		// A command that always exits with failure, so the next save must raise an error dialog.
		System.setProperty("exiftoolPath", "/bin/false");
		type(select(0), "1.0, 2.0");
		// The helper starts polling before select, and error.get fails the test if no OK button
		// appears within nine seconds.
		Future<?> error	= answer("OK");
		select(1);
		error.get(9, TimeUnit.SECONDS);
	}

	@Test
	void applyToAllWritesEveryObjectAfterYesOnly() throws Exception {
		JLocationPanel panel	= select(1);
		// The field's popup menu must carry the action as its first item.
		JMenuItem item			= (JMenuItem) panel.gpsLocation.getPopupMenu().getComponent(0);
		assertEquals("Apply to all", item.getText());
		// Each answer starts before its click, so that it is already polling when the confirmation
		// opens.
		answer("No");
		edt(item::doClick);
		assertNull(stored("clip.mp4"));
		answer("Yes");
		edt(item::doClick);
		await(() -> frame.statusBar.getText().equals("Applying properties..."));
		// The run holds the panel's lock while it writes.
		synchronized (panel) {
			// After Yes, clip.mp4 carries the photo's shown text, which is the camera location.
			assertEquals(CAMERA, stored("clip.mp4"));
		}
	}

	@Test
	void undockedDialogRemembersItsSizeAndDocksOnClose() throws Exception {
		// Clears the saved bounds, so the first undock starts from nothing remembered.
		Preferences.userRoot().node("net/milenix/component/Location editor window").removeNode();
		JLocationPanel panel	= select(1);
		JCollapsiblePanel tab	= find(frame, JCollapsiblePanel.class);
		edt(() -> tab.setExpanded(true));
		JButton undock			= find(tab.getTitlePanel(), JButton.class);
		edt(undock::doClick);
		Window dialog			= SwingUtilities.getWindowAncestor(panel);
		// With nothing remembered, the undocked window opens at 400 by 400.
		assertEquals(new Dimension(400, 400), dialog.getSize());
		edt(() -> {
			dialog.setSize(500, 300);
			// Closing the window must dock the panel back into the frame with its tab expanded.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(tab.isExpanded() && frame == SwingUtilities.getWindowAncestor(panel));
		edt(undock::doClick);
		// The size set before closing is remembered for the next undock.
		assertEquals(new Dimension(500, 300), SwingUtilities.getWindowAncestor(panel).getSize());
	}

	@Test
	void mapFollowsTheFieldAndAClickMovesTheLocation() throws Exception {
		JLocationPanel panel	= select(1);
		// Expanding gives the map a real size, since JGoogleMap fetches nothing while its width or
		// height is zero.
		edt(() -> find(frame, JCollapsiblePanel.class).setExpanded(true));
		JGoogleMap map			= find(panel, JGoogleMap.class);
		await(() -> marker(map));
		// The click lies 50 pixels right of and 50 pixels above the centre; at zoom 13 the world
		// is 256 << 13 = 2097152 pixels round, so 50 pixels are 50 / 2097152 * 360 ≈ 0.0086
		// degrees of longitude.
		edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, map.getWidth() / 2 + 50, map.getHeight() / 2 - 50, 1, false)));
		// 50 pixels at zoom 13: 0.0086 degrees east, 0.0044 north.
		assertTrue(panel.gpsLocation.getText().matches("59\\.333\\d+, 18\\.077\\d+"));
		edt(() -> {
			// postActionEvent fires the field's action listeners as Enter would; text that does
			// not parse gives the whole world at zoom 1 with no marker.
			panel.gpsLocation.setText("nowhere");
			panel.gpsLocation.postActionEvent();
		});
		await(() -> map.getIcon() != null && !marker(map));
		type(panel, CAMERA);
		// resetMap must replace the map component, and the new one must fetch its own image with a
		// marker.
		edt(panel::resetMap);
		JGoogleMap newMap		= find(panel, JGoogleMap.class);
		await(() -> map != newMap && marker(newMap));
	}

	// -1 selects nothing.
	JLocationPanel select(int index) throws Exception {
		// invokeAndWait makes the list's listeners, and so the panel's update, finish before the
		// panel is looked up.
		edt(() -> find(frame, JList.class).setSelectedIndices(new int[] {index}));
		// The first JLocationPanel anywhere in the frame, or null when the current object shows
		// none.
		return find(frame, JLocationPanel.class);
	}

	void type(JLocationPanel panel, String text) throws Exception {
		edt(() -> panel.gpsLocation.setText(text));
	}

	String stored(String name) {
		// A fresh AlbumObject reads the sidecar from disk instead of the frame's cached
		// XmpManager, so this shows what was actually saved.
		return new AlbumObject(new File(dir, name), null).getGpsLocation();
	}

	static boolean marker(JGoogleMap map) {
		ImageIcon icon	= (ImageIcon) map.getIcon();
		// True when the icon's centre pixel is pure red, which the image server draws only for
		// requests that ask for a marker.
		return icon != null && ((BufferedImage) icon.getImage()).getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2) == Color.red.getRGB();
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Checks every 100 ms and fails after 100 checks, about ten seconds.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue(i < 100);
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first stream of the component and all of its descendants, parent first.
	 */
	static Stream<Component> all(Component c) {
		Component[] children	= c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		return Stream.concat(Stream.of(c), Stream.of(children).flatMap(JLocationPanelTest::all));
	}

	static <T> T find(Component c, Class<T> type) {
		// Walks the whole tree below c and gives the first instance of type, or null if there is
		// none.
		return all(c).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	// Clicks the button of the next modal dialog from another thread.
	static Future<?> answer(String button) {
		// A new single-thread executor for each call; the loop has no time limit and ends only
		// when a matching button is found.
		return Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					// Only showing windows count, so dialogs that are already hidden are skipped;
					// the first matching button is pressed on the event thread and the search
					// ends.
					for (Object b : all(w).filter(c -> w.isShowing() && c instanceof JButton && button.equals(((JButton) c).getText())).toArray()) {
						SwingUtilities.invokeLater(((JButton) b)::doClick);
						return null;
					}
				}
				Thread.sleep(50);
			}
		});
	}
}
