/*
 * Holds a mutable list of fonts, each a resource id, a numeric weight and an italic flag, which
 * FontXmlParser fills.
 */
package fonts;

import java.util.ArrayList;

// The fonts listed by one <font-family> resource.
public final class FontFamilyEntry {
    /**
     * Starts empty; a family with no font children stays empty.
     */
    public final ArrayList<Font> fonts = new ArrayList<>();

    public static final class Font {
        public final int resourceId;
        public final int weight;
        public final boolean italic;

        public Font(int resourceId, int weight, boolean italic) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
        }
    }
}
