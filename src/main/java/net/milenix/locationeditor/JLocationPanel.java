/*
 * Edits the GPS location of the album object shown in the editor through a "latitude, longitude"
 * text field and a map. setAlbumObject saves any pending edit of the previous object, adds or
 * removes the panel's collapsible tab, reads a camera location from EXIF GPS metadata, and fills
 * the field with the stored location or that camera value. Edits are written back by save on focus
 * loss, reset and delete; for videos, save also runs exiftool on the file and keeps the file's
 * timestamps. The panel can move into a dialog, and closing that dialog puts it back into its tab.
 */
package net.milenix.locationeditor;

import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.GpsDirectory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import net.milenix.component.JRememberedDialog;
import net.milenix.component.RememberedName;

import se.datadosen.component.JCollapsiblePanel;
import se.datadosen.component.JPlainButton;
import se.datadosen.component.JSmartTextField;
import se.datadosen.component.StateMonitor;
import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.Category;
import se.datadosen.milenix.Config;
import se.datadosen.milenix.EditListener;
import se.datadosen.milenix.Icons;
import se.datadosen.milenix.MileNixColor;
import se.datadosen.milenix.MileNixSite;
import se.datadosen.milenix.MileNixUtilities;
import se.datadosen.milenix.MiniConfig;
import se.datadosen.milenix.Msg;
import se.datadosen.milenix.PluginContext;
import se.datadosen.milenix.XmpManager;
import se.datadosen.util.Debug;
import se.datadosen.util.JComponentHolder;
import se.datadosen.util.Platform;
import se.datadosen.util.annotations.Text;
import se.datadosen.util.annotations.ToolTipText;

public class JLocationPanel extends JPanel implements EditListener, JComponentHolder, GoogleMapCompanion {

	private static final Icon applyToAllIcon		= Icons.small("folder-closed-1");
	private JCollapsiblePanel collapsiblePanel		= new JCollapsiblePanel(Msg.get("ui.location"),this);
	/**
	 * Column width passed to the location field.
	 */
	private static final int LEN									= 8;
	private AlbumObject ao;
	PluginContext context;
	/**
	 * Tracks whether collapsiblePanel is currently added as a custom tab, so setAlbumObject adds
	 * or removes it only on a change.
	 */
	private boolean installed									= false;
	private JGoogleMap googleMap;
	/**
	 * Location from the current object's EXIF data, or empty when it has none; the StateMonitor
	 * compares the field text against it to enable reset.
	 */
	private String cameraLocation									= "";
	JSmartTextField gpsLocation										= new JSmartTextField(LEN);
	/**
	 * Non-null only while the panel is undocked; isDocked relies on this.
	 */
	private JDialog undockedDialog;

	@ToolTipText("ui.resetToCameraLocation")
	private Action resetLocationAction								= new AbstractAction(Msg.get("ui.reset"), Icons.small("reset")) {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Storing the cleared text and then reloading the object shows whatever getGpsLocation
			// now returns, or the camera location when that is null.
			gpsLocation.setText("");
			save();
			setAlbumObject(ao);
		}
	};
	@ToolTipText("edit.delete")
	private Action deleteLocationAction								= new AbstractAction(Msg.get("edit.delete"), Icons.small("delete")) {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Saves an empty location and moves the map marker to match the cleared field.
			gpsLocation.setText("");
			save();
			updateMap();
		}
	};
	JButton resetLocationButton										= new JPlainButton(resetLocationAction);
	JButton deleteLocationButton									= new JPlainButton(deleteLocationAction);
	@Text("ui.applyToAll")
	Action applyLocationToAll										= new AbstractAction() {
		{
			putValue(SMALL_ICON, applyToAllIcon);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The setter is looked up by name, so it must be a public XmpManager method that takes
			// one String.
			applyToAll(gpsLocation, "setGpsLocation");
		}
	};
	@se.datadosen.util.annotations.Icon("16x16/open-in-browser.svg")
	@ToolTipText("ui.undock")
	Action undockAction = new AbstractAction() {

		@Override
		public void actionPerformed(ActionEvent e) {
			setDocked(false);
		}
	};
	private JPlainButton undockButton								= new JPlainButton(undockAction);
	
	private void applyToAll(JTextComponent comp, String name) {
		String value				= comp.getText();
		int answer					= JOptionPane.showConfirmDialog(this, Msg.get("edit.applyToAllInfo", new Object[]{value}), Msg.get("ui.applyToAll"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (answer != JOptionPane.YES_OPTION) {
			return;
		}

		new SwingWorker<Object, Object>() {

			@Override
			protected Object doInBackground() throws Exception {
				// Locking the panel keeps two apply-to-all runs from interleaving their writes.
				synchronized (JLocationPanel.this) {
					context.getMileNixContext().getFrame().progressSpinner.workStarted();
					context.getMileNixContext().getFrame().statusBar.setText(Msg.get("edit.applyingProperties"));
					AlbumObject parent			= ao.getParent();

					// Every child of the parent that has an XmpManager gets the value and is
					// saved, including the current object.
					for (AlbumObject child : parent.getChildren()) {
						XmpManager xmp			= child.getXmpManager();

						if (xmp != null) {
							Method m			= XmpManager.class.getMethod(name, String.class);
							m.invoke(xmp, value);
							xmp.save();
						}
					}
				}
				return null;
			}

			// Runs on the event thread and always stops the spinner; get rethrows a failure from
			// the loop, such as a missing setter, as an ExecutionException, and its cause is
			// shown.
			protected void done() {
					context.getMileNixContext().getFrame().progressSpinner.workDone();
					try {
						get();
					} catch(InterruptedException e) {
						
					} catch(ExecutionException ex) {
						Debug.showErrorDialog(JLocationPanel.this, ex.getCause());
					}
				}

		}.execute();
	}

	public JLocationPanel(PluginContext context) {
		this.context	= context;
		init();
	}

	public void setAlbumObject(AlbumObject ao) {
		// Must run before ao is replaced, because save writes the field text to the current
		// object.
		save();
		this.ao			= ao;

		// Because && binds tighter, this returns for a null object, or for a folder while the tab
		// is installed, and removes the tab in both cases.
		if ((ao == null) || ao.isFolder() && installed) {
			context.getEditPanel().removeCustomTab(collapsiblePanel);
			installed				= false;
			return;
		}

		if (!ao.isFolder() && !installed) {
			context.getEditPanel().addCustomTab(collapsiblePanel);
			installed				= true;
		}
		
		// Cleared first so an object without GPS data does not keep the previous object's camera
		// location.
		cameraLocation				= "";
		Metadata m					= ao.getMetadata().getMetadata();
		
		if (m != null) {
			GpsDirectory dir		= m.getFirstDirectoryOfType(GpsDirectory.class);
			if (dir != null) {
				GeoLocation loc		= dir.getGeoLocation();
				if (loc != null) {
					cameraLocation	= XmpManager.toGpsLocation(loc.getLatitude(), loc.getLongitude());
				}
			}
		}
		String loc					= ao.getGpsLocation();
		// A stored location overrides the camera one; null means nothing is stored.
		gpsLocation.setText(loc != null ? loc : cameraLocation);
		// Exactly one of the two buttons shows: reset when a camera location exists, delete
		// otherwise.
		resetLocationButton.setVisible(cameraLocation.length() > 0);
		deleteLocationButton.setVisible(cameraLocation.length() == 0);
		updateMap();
	}

	public void setLocation(String loc) {
		// The text is set through runOnAWT, while updateMap runs on the calling thread.
		MileNixUtilities.runOnAWT(() -> {
			gpsLocation.setText(loc);
		});
		updateMap();
	}

	public String getISOLanguage() {
		return Config.getConfig().getInterpretedLanguage();
	}

	public String getAPIKey() {
		return MileNixSite.getInstance().getGoogleMapAPIKey();
	}

	@RememberedName("Location editor window")
	public class UndockedWindow extends JRememberedDialog {

		public UndockedWindow(Frame owner, String title) {
			super(owner, title);
		}

		/**
		 * Hiding the dialog re-docks the panel: isDocked turns true, the panel goes back into the
		 * expanded collapsible panel, and the tab is re-added.
		 */
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!visible) {
				undockedDialog			= null;
				collapsiblePanel.setContent(JLocationPanel.this);
				collapsiblePanel.setExpanded(true);
				context.getEditPanel().addCustomTab(collapsiblePanel);
			}
		}
	}

	@Override
	public boolean isDocked() {
		return undockedDialog == null;
	}

	@Override
	public void setDocked(boolean docked) {
		if (docked) {
			// Only valid while undocked, since undockedDialog is null otherwise; hiding triggers
			// the re-docking in UndockedWindow.setVisible.
			undockedDialog.setVisible(false);
		} else {
			undockedDialog			= new UndockedWindow(context.getMileNixContext().getFrame(), Msg.get("ui.location"));
			undockedDialog.getRootPane().putClientProperty("Window.style", "small");
			context.getEditPanel().removeCustomTab(collapsiblePanel);
			undockedDialog.add(this);
			// Falls back to 400 by 400 pixels, centred on the panel, only when the dialog still
			// has zero size.
			if (undockedDialog.getSize().equals(new Dimension(0, 0))) {
				undockedDialog.setSize(400, 400);
				undockedDialog.setLocationRelativeTo(this);
			}
			undockedDialog.validate();
			undockedDialog.setVisible(true);
		}
	}

	/**
	 * The map is created lazily, and only while the panel is expanded; on first creation the
	 * marker is placed through the callback handed to JGoogleMap rather than right away.
	 */
	void updateMap() {
		undockButton.setVisible(collapsiblePanel.isExpanded());
		if (collapsiblePanel.isExpanded()) {
			if (googleMap == null) {
				googleMap			= new JGoogleMap(this, () ->{
					googleMap.positionMarker(gpsLocation.getText());
				});
				add(googleMap);
				validate();
			} else {
				googleMap.positionMarker(gpsLocation.getText());
			}
		}
	}
	
	@Override
	public void resetMap() {
		// Discards the map and, when expanded, builds a fresh one positioned on the current text.
		if (googleMap != null) {
			remove(googleMap);
			googleMap			= null;
			updateMap();
		}
	}

	/**
	 * Counts fields whose text differs from a stored value, treating a null value as empty.
	 */
	static class ModCounter {
		private int modCount		= 0;

		public void check(JTextComponent comp, String value) {
			if (value == null) {
				value				= "";
			}
			if (!comp.getText().equals(value)) {
				modCount++;
			}
		}
		public int getModCount() {
			return modCount;
		}
	}

	/**
	 * Writes only when the field differs from the stored location, so repeated focus losses do not
	 * rewrite it; a failed video update is shown as an error dialog.
	 */
	void save() {
		if (ao == null) {
			return;
		}
		XmpManager mgr				= ao.getXmpManager();
		if (mgr != null) {
			try {
				ModCounter counter		= new ModCounter();
				counter.check(gpsLocation, ao.getGpsLocation());
				if (counter.getModCount() > 0) {
					ao.setGpsLocation(gpsLocation.getText());
					if (ao.getCategory() == Category.video) {
						updateVideoCoordinates(ao, gpsLocation.getText());
					}
				}
			} catch (IOException ex) {
				Debug.showErrorDialog(this, ex);
			}
		}
	}

	/**
	 * Requires exactly two numbers separated by a comma and optional spaces: "48.85, 2.35" and
	 * "48.85,2.35" pass, while "48.85" and "" give one token and fail. Ranges are not checked, so
	 * "100, 500" passes.
	 */
	private static boolean isLocation(String loc) {
		String[] tokens		= loc.split(", *");
		if (tokens.length == 2) {
			try {
				Double.parseDouble(tokens[0]);
				Double.parseDouble(tokens[1]);
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void init() {
		Msg.maintainTranslated(this);
		// Re-evaluated on each change of the field: delete needs a valid location, and reset needs
		// text different from the camera location.
		new StateMonitor() {

			@Override
				public void onChange() {
					deleteLocationAction.setEnabled(isLocation(gpsLocation.getText()));
					resetLocationAction.setEnabled(!gpsLocation.getText().equals(cameraLocation));
				}
			}.add(gpsLocation).done();
		setOpaque(true);
		setBackground(MileNixColor.text);

		setLayout(new BorderLayout());

		FocusListener fl			= new FocusListener() {

			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {
				// The map is moved before the edit is stored.
				updateMap();
				save();
			}
		};
		// Enter only moves the map; the value is saved when focus leaves the field.
		gpsLocation.addActionListener(e -> {
			updateMap();
		});
		// Puts apply-to-all at the top of the field's context menu, followed by a separator.
		gpsLocation.getPopupMenu().insert(applyLocationToAll, 0);
		gpsLocation.getPopupMenu().insert(new JSeparator(), 1);
		gpsLocation.addFocusListener(fl);

		JPanel southPanel			= new JPanel(new BorderLayout());
		southPanel.add(gpsLocation, BorderLayout.CENTER);
		Box buttonPanel				= Box.createHorizontalBox();
		buttonPanel.add(resetLocationButton);
		buttonPanel.add(deleteLocationButton);

		southPanel.add(buttonPanel, BorderLayout.EAST);
		add(southPanel, BorderLayout.SOUTH);
		setBackground(MileNixColor.text);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// Expanding the panel creates or repositions the map and shows the undock button.
		collapsiblePanel.addPropertyChangeListener("expanded", pce -> {
			updateMap();
		});
		collapsiblePanel.getTitlePanel().add(Box.createGlue());
		collapsiblePanel.getTitlePanel().add(undockButton);
		validate();
	}
	private static FileTime getCreationDate(File f) throws IOException {
		BasicFileAttributes attributes		= Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		return attributes.creationTime();
	}

	private static void setCreationDate(File f, FileTime creationTime) throws IOException {
		Files.setAttribute(f.toPath(), "basic:creationTime", creationTime);
	}

	/**
	 * The exiftoolPath system property takes precedence; otherwise bin/exiftool, or exiftool.exe
	 * on Windows, under the config directory.
	 */
	private File getExecutable() {
		String exiftoolPath	= System.getProperty("exiftoolPath");
		if (exiftoolPath != null) {
			return new File(exiftoolPath);
		}
		return new File(MiniConfig.getMiniConfig().configDir, "bin/" + (Platform.isWindows() ? "exiftool.exe" : "exiftool"));
	}

	private void updateVideoCoordinates(AlbumObject ao, String loc) throws IOException {
		// Anything but a location, such as an empty one, leaves the video file untouched.
		String[] tokens		= loc.split(", *");
		if (isLocation(loc)) {
			double latitude	= Double.parseDouble(tokens[0]);
			double longitude= Double.parseDouble(tokens[1]);

			File exePath	= getExecutable();

			// Without the executable, the file is left unchanged and no error is raised.
			if (!exePath.exists()) {
				return;
			}

			// The reference letters follow the sign: "-33.9, 18.4" gives GPSLatitude=-33.9 with
			// ref S and GPSLongitude=18.4 with ref E.
			ProcessBuilder processBuilder	= new ProcessBuilder(
					exePath.getAbsolutePath(),
					"-XMP:GPSLatitude=" + latitude,
					"-XMP:GPSLongitude=" + longitude,
					"-XMP:GPSLatitudeRef=" + (latitude < 0 ? "S" : "N"),
					"-XMP:GPSLongitudeRef=" + (longitude < 0 ? "W" : "E"),
					"-overwrite_original",
					ao.getFile().getAbsolutePath()
			);

			// Timestamps are captured before exiftool runs, so they can be restored afterwards.
			FileTime creationDate	= getCreationDate(ao.getFile());
			long lastModifiedDate	= ao.getFile().lastModified();
			try {
				Process process			= processBuilder.start();
				// Blocks until exiftool exits; a nonzero exit code becomes an IOException, which
				// save shows.
				int exitCode			= process.waitFor();

				if (exitCode != 0) {
					throw new IOException("Failed to update GPS coordinates. Exit code: " + exitCode);
				}
			} catch (InterruptedException e) {
				// Interruption is only printed, and the timestamps are still restored.
				e.printStackTrace();
			} finally {
				// exiftool rewrites the file, so restore its original timestamps
				setCreationDate(ao.getFile(), creationDate);
				ao.getFile().setLastModified(lastModifiedDate);
			}
		}
	}
}
