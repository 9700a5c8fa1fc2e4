/*
 * Turns a font-family resource XML into a FontFamilyEntry by pulling parser events: it skips to
 * the first start tag, checks the root name, then collects font children until the root's end tag.
 */
package fonts;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FontXmlParser {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private FontXmlParser() {
    }

    /**
     * Reads a font resource XML. Returns null when its root is not a font-family tag. Each
     * <font> child gives android:font, android:fontWeight (400 when absent) and
     * android:fontStyle (1 = italic).
     */
    public static FontFamilyEntry parse(XmlResourceParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        // Skips the prolog and any text, stopping at the first element or at the end of the
        // document.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        // Reaching the end with no element means an empty document, which is reported as an
        // exception rather than null.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!"font-family".equals(parser.getName())) {
            return null;
        }
        FontFamilyEntry family = new FontFamilyEntry();
        // Remembers the root's depth, so the loop below stops at the family's own end tag and not
        // at a nested child's end tag.
        int depth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            // Font tags at any depth below the root count; all other tags are passed over.
            if (type == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                family.fonts.add(new FontFamilyEntry.Font(parser.getAttributeResourceValue(ANDROID, "font", 0),
                        parser.getAttributeIntValue(ANDROID, "fontWeight", 400), parser.getAttributeIntValue(ANDROID, "fontStyle", 0) == 1));
            }
        }
        return family;
    }
}
