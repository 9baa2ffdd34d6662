// Stand-in for the MileNix host.
package se.datadosen.util.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Text {

	String value();
}
