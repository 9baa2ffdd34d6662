// Stand-in for the MileNix host.
package se.datadosen.milenix;

public interface EditListener {

	void setAlbumObject(AlbumObject ao);
}
