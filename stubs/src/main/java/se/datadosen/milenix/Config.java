// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.util.Locale;

public class Config {

	public static Config getConfig() {
		return new Config();
	}

	public String getInterpretedLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
