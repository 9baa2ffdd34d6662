// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** The art isn't shipped: every icon is a blank placeholder. */
public class Icons {

	public static Icon small(String name) {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
