// Stand-in for the MileNix host.
package se.datadosen.milenix;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;

import se.datadosen.util.annotations.Text;
import se.datadosen.util.annotations.ToolTipText;

public class Msg {

	private static final ResourceBundle texts	= ResourceBundle.getBundle("texts");

	public static String get(String key) {
		return texts.getString(key);
	}

	public static String get(String key, Object[] args) {
		return MessageFormat.format(get(key), args);
	}

	public static void maintainTranslated(Object o) {
		for (Field f : o.getClass().getDeclaredFields()) {
			for (Annotation an : f.getAnnotations()) {
				f.setAccessible(true);
				try {
					Action a	= (Action) f.get(o);
					if (an instanceof Text t) {
						a.putValue(Action.NAME, get(t.value()));
					} else if (an instanceof ToolTipText t) {
						a.putValue(Action.SHORT_DESCRIPTION, get(t.value()));
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
