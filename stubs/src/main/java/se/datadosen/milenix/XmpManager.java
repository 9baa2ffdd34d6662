// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;

public class XmpManager {

	private static final String NS	= "http://ns.milenix.net/location/1.0/";
	private final File sidecar;
	private String gpsLocation;

	public XmpManager(File file) {
		sidecar		= new File(file.getPath() + ".xmp");
		try {
			XMPMetaFactory.getSchemaRegistry().registerNamespace(NS, "milenix");
			if (sidecar.exists()) {
				gpsLocation	= XMPMetaFactory.parseFromBuffer(Files.readAllBytes(sidecar.toPath())).getPropertyString(NS, "gpsLocation");
			}
		} catch (IOException | XMPException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toGpsLocation(double latitude, double longitude) {
		return String.format(Locale.ROOT, "%f, %f", latitude, longitude);
	}

	public synchronized String getGpsLocation() {
		return gpsLocation;
	}

	// Empty removes it, so that the camera location shows again.
	public synchronized void setGpsLocation(String loc) {
		gpsLocation	= loc.isEmpty() ? null : loc;
	}

	public synchronized void save() throws IOException {
		try {
			XMPMeta meta	= XMPMetaFactory.create();
			if (gpsLocation != null) {
				meta.setProperty(NS, "gpsLocation", gpsLocation);
			}
			Files.write(sidecar.toPath(), XMPMetaFactory.serializeToBuffer(meta, null));
		} catch (XMPException e) {
			throw new IOException(e);
		}
	}
}
