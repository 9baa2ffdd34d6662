package net.milenix.locationeditor;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import se.datadosen.milenix.XmpManager;

/** A Google static map as the label's icon; a click picks a new location. */
public class JGoogleMap extends JLabel {

	private static final int ZOOM		= 13;
	private final GoogleMapCompanion companion;
	private double latitude;
	private double longitude;
	private int zoom					= 1;
	private int fetches;

	public JGoogleMap(GoogleMapCompanion companion, Runnable onReady) {
		this.companion	= companion;
		// A fixed preference, so that a new image never resizes the label.
		setPreferredSize(new Dimension(300, 300));
		// Every new size needs an image of that size.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				onReady.run();
			}
		});
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Web Mercator: the world is 256 << zoom pixels round, counted from the shown centre.
				double world	= 256 << zoom;
				double sin		= Math.sin(Math.toRadians(latitude));
				double x		= (longitude + 180) / 360 * world + e.getX() - getWidth() / 2.0;
				double y		= (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + e.getY() - getHeight() / 2.0;
				double lat		= Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
				companion.setLocation(XmpManager.toGpsLocation(lat, x / world * 360 - 180));
			}
		});
	}

	public void positionMarker(String location) {
		latitude				= 0;
		longitude				= 0;
		zoom					= 1;
		String[] tokens			= location.split(", *");
		if (tokens.length == 2) {
			try {
				double lat		= Double.parseDouble(tokens[0]);
				double lng		= Double.parseDouble(tokens[1]);
				latitude		= lat;
				longitude		= lng;
				zoom			= ZOOM;
			} catch (NumberFormatException e) {
				// Not a location: the whole world, to pick a first location on.
			}
		}
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		String center			= XmpManager.toGpsLocation(latitude, longitude).replace(" ", "");
		String url				= System.getProperty("googleMapURL", "https://maps.googleapis.com/maps/api/staticmap")
				+ "?center=" + center + "&zoom=" + zoom + "&size=" + getWidth() + "x" + getHeight()
				+ (zoom == ZOOM ? "&markers=" + center : "")
				+ "&language=" + companion.getISOLanguage() + "&key=" + companion.getAPIKey();

		int fetch				= ++fetches;
		new SwingWorker<BufferedImage, Object>() {

			@Override
			protected BufferedImage doInBackground() throws Exception {
				return ImageIO.read(new URL(url));
			}

			@Override
			protected void done() {
				// Only the latest fetch is shown, whichever finishes first.
				if (fetch != fetches) {
					return;
				}
				try {
					setIcon(new ImageIcon(get()));
					setText(null);
				} catch (Exception e) {
					setIcon(null);
					setText(e.getMessage());
				}
			}
		}.execute();
	}
}
