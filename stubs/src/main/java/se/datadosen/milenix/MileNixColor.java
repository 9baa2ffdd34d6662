// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.awt.Color;

public class MileNixColor {

	public static final Color text	= Color.white;
}
