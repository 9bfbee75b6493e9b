/*
 * Records what a view draws onto a real 640 x 480 bitmap: the left edge of each rectangle drawn
 * with the chosen paint and every text string, in call order. Each call is then passed on to
 * Canvas as usual.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a 640 x 480 canvas that keeps the left edge of each rectangle drawn with one paint, and each text. */
final class RecordingCanvas extends Canvas {
   Paint paint;
   final List<Float> lefts = new ArrayList<>();
   final List<String> texts = new ArrayList<>();

   RecordingCanvas() {
      super(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
   }

   @Override
   public void drawRect(float left, float top, float right, float bottom, Paint p) {
      // The check compares by identity, so only rectangles drawn with the exact Paint object
      // stored in paint are recorded.
      if (p == paint) lefts.add(left);
      super.drawRect(left, top, right, bottom, p);
   }

   @Override
   public void drawText(String text, float x, float y, Paint p) {
      texts.add(text);
      super.drawText(text, x, y, p);
   }
}
