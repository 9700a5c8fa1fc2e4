// Stand-in for ML Kit's on-device text recognition engine (obfuscated K0.a_2). It hands the image to
// Tesseract (tess4j and Debian's tesseract-ocr with vie and eng data) and returns one block per text
// line with its box. When Tesseract cannot load or fails, recognition fails.
package K0;

import android.graphics.Color;
import android.graphics.Rect;

import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;
import net.sourceforge.tess4j.util.ImageHelper;
import net.sourceforge.tess4j.util.ImageIOHelper;

/**
 * Each call creates its own Tesseract handle, reading language data from the TESSDATA_PREFIX
 * folder or else a fixed system folder, and frees it in finally, so nothing is kept between
 * images. The bitmap is first flattened onto white and made greyscale. ML Kit's blocks can hold
 * several lines, but here every block is a single non-blank Tesseract text line with that line's
 * box.
 */
public final class a_2 {
    private static final int LINE = ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE;
    public final L0.a_2 options;

    public a_2(L0.a_2 options) {
        this.options = options;
    }

    /** Recognizes the image's text lines. */
    public I0.d_2 a(G0.a_2 image) throws A0.a_2 {
        int w = image.b, h = image.c;
        int[] pixels = new int[w * h];
        image.a.getPixels(pixels, 0, w, 0, 0, w, h);
        // Transparent parts of the screen count as white paper.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], alpha = Color.alpha(p);
            int r = (Color.red(p) * alpha + 255 * (255 - alpha)) / 255;
            int g = (Color.green(p) * alpha + 255 * (255 - alpha)) / 255;
            int b = (Color.blue(p) * alpha + 255 * (255 - alpha)) / 255;
            pixels[i] = (r << 16) | (g << 8) | b;
        }
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, w, h, pixels, 0, w);
        ByteBuffer grey = ImageIOHelper.convertImageData(ImageHelper.convertImageToGrayscale(rgb));

        String datapath = System.getenv("TESSDATA_PREFIX");
        if (datapath == null) datapath = "/usr/share/tesseract-ocr/5/tessdata";
        TessAPI api = TessAPI.INSTANCE;
        ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
        try {
            if (api.TessBaseAPIInit3(handle, datapath, options.a) != 0) {
                throw new A0.a_2("Tesseract could not load " + options.a + " from " + datapath, 14);
            }
            api.TessBaseAPISetImage(handle, grey, w, h, 1, w);
            if (api.TessBaseAPIRecognize(handle, null) != 0) {
                throw new A0.a_2("Tesseract failed to recognize the image", 13);
            }
            ArrayList<E0.f_2> blocks = new ArrayList<>();
            ITessAPI.TessResultIterator lines = api.TessBaseAPIGetIterator(handle);
            if (lines == null) return new I0.d_2(blocks);
            ITessAPI.TessPageIterator boxes = api.TessResultIteratorGetPageIterator(lines);
            do {
                Pointer text = api.TessResultIteratorGetUTF8Text(lines, LINE);
                if (text == null) continue;
                String line = text.getString(0, "UTF-8").trim();
                api.TessDeleteText(text);
                if (line.isEmpty()) continue;
                IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
                IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
                api.TessPageIteratorBoundingBox(boxes, LINE, left, top, right, bottom);
                blocks.add(new E0.f_2(line, new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0))));
            } while (api.TessPageIteratorNext(boxes, LINE) == ITessAPI.TRUE);
            api.TessResultIteratorDelete(lines);
            return new I0.d_2(blocks);
        } finally {
            api.TessBaseAPIEnd(handle);
            api.TessBaseAPIDelete(handle);
        }
    }
}
