package mapping;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

// One recognised piece of text and its parts.
public final class TextRecord {
    public String text;
    public Rect boundingBox;
    public Point[] cornerPoints;
    public String language;
    public List elements;
}
