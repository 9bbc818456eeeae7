/*
 * Reads etc/fonts.xml under the system root directory and returns the trimmed text of its first
 * font element as the system font name.
 */
package org.egret.egretframeworknative.egretjni;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileReader;

import org.xmlpull.v1.XmlPullParser;

public class TTFUtil {
	public static String getSystemFontName() {
		File _fonts = new File(Environment.getRootDirectory(), "etc/fonts.xml");
		if (!_fonts.exists()) return null;

		try (FileReader reader = new FileReader(_fonts)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("font")) {
					return parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when there is no font element, or after a read or parse failure whose stack
		// trace was printed above.
		return null;
	}
}
