// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.io.File;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;

public class AlbumObjectMetadata {

	private final File file;

	public AlbumObjectMetadata(File file) {
		this.file	= file;
	}

	public Metadata getMetadata() {
		try {
			return ImageMetadataReader.readMetadata(file);
		} catch (Exception e) {
			return null;
		}
	}
}
