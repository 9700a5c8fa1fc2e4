package app.compat;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws small vector icons selected by index.
 */
public abstract class IconRenderer {

	/**
	 * Draws one icon centered on ({@code cx}, {@code cy}).
	 *
	 * @param canvas target canvas
	 * @param index icon to draw, 0..9; other values draw nothing
	 * @param cx horizontal center
	 * @param cy vertical center
	 * @param size bounding size in pixels
	 * @param color ARGB icon color
	 */
	public static void drawIcon(final Canvas canvas,
	                            final int index,
	                            final float cx,
	                            final float cy,
	                            final float size,
	                            final int color) {
		final Paint inkPath = new Paint(Paint.ANTI_ALIAS_FLAG);
		inkPath.setColor(color);
		inkPath.setStyle(Paint.Style.FILL);
		final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge.setColor(color);
		edge.setStyle(Paint.Style.STROKE);
		final float stroke = size * 0.09f;
		edge.setStrokeWidth(stroke);
		edge.setStrokeCap(Paint.Cap.ROUND);
		edge.setStrokeJoin(Paint.Join.ROUND);
		final float half = size / 2f;
		final float left = cx - half;
		final float top = cy - half;
		final Path path = new Path();
		switch (index) {
			case 0:
				// Speaker with sound waves.
				path.moveTo(left + size * 0.10f, top + size * 0.38f);
				path.lineTo(left + size * 0.28f, top + size * 0.38f);
				path.lineTo(left + size * 0.50f, top + size * 0.18f);
				path.lineTo(left + size * 0.50f, top + size * 0.82f);
				path.lineTo(left + size * 0.28f, top + size * 0.62f);
				path.lineTo(left + size * 0.10f, top + size * 0.62f);
				path.close();
				canvas.drawPath(path, inkPath);
				canvas.drawArc(new RectF(left + size * 0.42f,
								top + size * 0.34f,
								left + size * 0.74f,
								top + size * 0.66f),
						-50f, 100f, false, edge);
				canvas.drawArc(new RectF(left + size * 0.40f,
						top + size * 0.18f,
						left + size * 0.92f,
						top + size * 0.82f), -50f, 100f, false, edge);
				break;
			case 1:
				// Play triangle.
				path.moveTo(left + size * 0.30f, top + size * 0.18f);
				path.lineTo(left + size * 0.82f, cy);
				path.lineTo(left + size * 0.30f, top + size * 0.82f);
				path.close();
				canvas.drawPath(path, inkPath);
				break;
			case 2:
				// Pause bars.
				canvas.drawRoundRect(new RectF(left + size * 0.24f,
								top + size * 0.18f,
								left + size * 0.42f,
								top + size * 0.82f),
						size * 0.05f, size * 0.05f, inkPath);
				canvas.drawRoundRect(new RectF(left + size * 0.58f,
								top + size * 0.18f,
								left + size * 0.76f,
								top + size * 0.82f),
						size * 0.05f, size * 0.05f, inkPath);
				break;
			case 3:
				// Square stop.
				canvas.drawRoundRect(new RectF(left + size * 0.22f,
								top + size * 0.22f,
								left + size * 0.78f,
								top + size * 0.78f),
						size * 0.08f, size * 0.08f, inkPath);
				break;
			case 4:
				// Notepad with lines and a down arrow.
				canvas.drawRoundRect(new RectF(left + size * 0.16f,
								top + size * 0.10f,
								left + size * 0.64f,
								top + size * 0.74f),
						size * 0.06f, size * 0.06f, edge);
				canvas.drawLine(left + size * 0.27f,
						top + size * 0.28f,
						left + size * 0.53f,
						top + size * 0.28f,
						edge);
				canvas.drawLine(left + size * 0.27f,
						top + size * 0.44f,
						left + size * 0.53f,
						top + size * 0.44f,
						edge);
				canvas.drawLine(left + size * 0.78f,
						top + size * 0.40f,
						left + size * 0.78f,
						top + size * 0.88f,
						edge);
				canvas.drawLine(left + size * 0.66f,
						top + size * 0.76f,
						left + size * 0.78f,
						top + size * 0.88f,
						edge);
				canvas.drawLine(left + size * 0.90f,
						top + size * 0.76f,
						left + size * 0.78f,
						top + size * 0.88f,
						edge);
				break;
			case 5:
				// Dashed square with a dot.
				final Paint dashed = new Paint(edge);
				dashed.setPathEffect(new DashPathEffect(
						new float[]{size * 0.12f, size * 0.08f}, 0f));
				canvas.drawRoundRect(new RectF(left + size * 0.12f,
								top + size * 0.14f,
								left + size * 0.80f,
								top + size * 0.70f),
						size * 0.06f, size * 0.06f, dashed);
				canvas.drawCircle(left + size * 0.74f,
						top + size * 0.76f,
						size * 0.12f, inkPath);
				break;
			case 6:
				// Speedometer.
				canvas.drawArc(new RectF(left + size * 0.12f,
								top + size * 0.18f,
								left + size * 0.88f,
								top + size * 0.94f),
						160f, 220f, false, edge);
				canvas.drawLine(cx,
						top + size * 0.58f,
						left + size * 0.70f,
						top + size * 0.36f,
						edge);
				canvas.drawCircle(cx,
						top + size * 0.58f,
						size * 0.07f, inkPath);
				break;
			case 7:
				// Gear.
				canvas.drawCircle(cx, cy, size * 0.17f, edge);
				for (int tooth = 0; tooth < 8; tooth++) {
					final double angle = tooth * Math.PI / 4d;
					canvas.drawLine(cx + (float) Math.cos(angle) * size * 0.28f,
							cy + (float) Math.sin(angle) * size * 0.28f,
							cx + (float) Math.cos(angle) * size * 0.40f,
							cy + (float) Math.sin(angle) * size * 0.40f,
							edge);
				}
				canvas.drawCircle(cx, cy, size * 0.29f, edge);
				break;
			case 8:
				// Close X.
				canvas.drawLine(left + size * 0.25f,
						top + size * 0.25f,
						left + size * 0.75f,
						top + size * 0.75f,
						edge);
				canvas.drawLine(left + size * 0.75f,
						top + size * 0.25f,
						left + size * 0.25f,
						top + size * 0.75f,
						edge);
				break;
			case 9:
				// Page with lines and an arc.
				canvas.drawRoundRect(new RectF(left + size * 0.20f,
								top + size * 0.08f,
								left + size * 0.62f,
								top + size * 0.92f),
						size * 0.08f, size * 0.08f, edge);
				canvas.drawLine(left + size * 0.32f,
						top + size * 0.30f,
						left + size * 0.50f,
						top + size * 0.30f,
						edge);
				canvas.drawLine(left + size * 0.32f,
						top + size * 0.46f,
						left + size * 0.50f,
						top + size * 0.46f,
						edge);
				canvas.drawArc(new RectF(left + size * 0.58f,
								top + size * 0.34f,
								left + size * 0.86f,
								top + size * 0.62f),
						-60f, 120f, false, edge);
				break;
			default:
				break;
		}
	}
}
