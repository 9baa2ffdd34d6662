// Stand-in for the MileNix host.
package se.datadosen.milenix;

public enum Category {
	folder, image, video
}
