// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

public class AlbumObject {

	private final File file;
	private final AlbumObject parent;
	private List<AlbumObject> children;
	private XmpManager xmpManager;

	public AlbumObject(File file, AlbumObject parent) {
		this.file	= file;
		this.parent	= parent;
	}

	public File getFile() {
		return file;
	}

	public AlbumObject getParent() {
		return parent;
	}

	public boolean isFolder() {
		return file.isDirectory();
	}

	public synchronized List<AlbumObject> getChildren() {
		if (children == null) {
			children	= Stream.of(file.listFiles((folder, name) -> !name.endsWith(".xmp"))).sorted().map(f -> new AlbumObject(f, this)).toList();
		}
		return children;
	}

	public Category getCategory() {
		if (isFolder()) {
			return Category.folder;
		}
		return file.getName().toLowerCase().matches(".*\\.(mp4|m4v|mov|avi|mkv)") ? Category.video : Category.image;
	}

	public AlbumObjectMetadata getMetadata() {
		return new AlbumObjectMetadata(file);
	}

	public synchronized XmpManager getXmpManager() {
		if (xmpManager == null && !isFolder()) {
			xmpManager	= new XmpManager(file);
		}
		return xmpManager;
	}

	public String getGpsLocation() {
		XmpManager xmp	= getXmpManager();
		return xmp == null ? null : xmp.getGpsLocation();
	}

	public void setGpsLocation(String loc) throws IOException {
		XmpManager xmp	= getXmpManager();
		xmp.setGpsLocation(loc);
		xmp.save();
	}

	@Override
	public String toString() {
		return file.getName();
	}
}
