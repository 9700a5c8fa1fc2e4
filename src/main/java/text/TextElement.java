/*
 * Holds one recognised text item: its string, bounding rectangle, corner points, language and list
 * of parts. The fields are final, but the list and point array are kept as passed.
 */
package text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class TextElement {
    public final String text;
    public final Rect boundingBox;
    public final Point[] cornerPoints;
    public final String language;
    public final List elements;

    public TextElement(String text, Rect boundingBox, Point[] cornerPoints, String language, List elements) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
        this.language = language;
        this.elements = elements;
    }
}
