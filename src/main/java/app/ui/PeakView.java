/*
 * Draws a transparent overlay on a SurfaceView: horizon line, tilt and azimuth readouts, terrain
 * shading, peak markers with slanted labels, info panels and debug lines. When the surface is
 * created, a new thread runs run(), which locks the canvas each pass and calls drawFrame.
 * drawFrame clears the canvas and draws the grid and compass backgrounds. When
 * peakData.overlay.state changes to 1, it loads the terrain grid and builds the correction tables,
 * then calls drawOverlay. drawOverlay reads the public orientation and location fields, the shared
 * application settings and the PeakFinder data. For the GPS case it also writes the rounded fix
 * values back into peakData. smoothHeading is separate: it keeps a per-axis history and returns a
 * trimmed mean for the caller to store.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * 於相機畫面上繪製山峰標示、地形陰影與方位資訊的圖層
 */
public final class PeakView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   /**
    * run() loops only while this is true. It starts false and surfaceCreated starts the thread at
    * once, so it must be set true before the surface is created or the thread exits without
    * drawing.
    */
   public boolean running;
   /**
    * Scratch string reused across one frame: it holds the eight-point direction name, then
    * formatted coordinates, then peak detail and debug lines. Its value between frames has no
    * fixed meaning.
    */
   public String statusText;
   /**
    * Sets the half-length of the horizon line to (0.5 - 0.125) of the view width. On a 1000 px
    * wide view that is 375 px each side of center, so the line spans 75% of the width.
    */
   public final float offsetRatio;

   /** 顯示羅盤 */
   public boolean showCompass;

   /** 提示訊息是否已送出 */
   public boolean hintPosted;
   /**
    * Counts frames drawn while showCompass is false. At 100 it stops counting and the hint is
    * posted once.
    */
   public int frameCounter;
   /**
    * Raw angles in degrees. Index 0 is the azimuth, which gets the declination added. Index 1 sets
    * the rotation of the horizon line and index 2 its vertical shift.
    */
   public float[] orientation;

   /**
    * Copy of orientation with peakData.declination added to index 0 only. It is rebuilt every
    * frame and handed to peakData's refresh calls together with compassOffset.
    */
   public final float[] displayOrientation;
   /**
    * Per-axis base offsets of 90, 0 and 270 degrees plus the user calibration from settings,
    * recomputed at the start of every drawOverlay call.
    */
   public final float[] compassOffset;
   /**
    * Final drawing angles: azimuth folded with % 360, index 1 with its offset added, and index 2
    * computed as offset minus raw value. All projection and shading code reads these.
    */
   public final float[] adjustedOrientation;

   /**
    * Ten recent smoothed samples for each of three axes, newest at index 0. smoothHeading shifts
    * each row right by one per call, so the oldest sample at index 9 drops off.
    */
   public final float[][] headingHistory;
   /**
    * Scratch copy of one history row, sorted for the trimmed mean so the history itself keeps time
    * order.
    */
   public float[] sortedHeadings;
   public float headingSum;

   /**
    * location is the current fix read by drawOverlay. lastLocation is the fix whose time was last
    * seen changing, used to count stale frames.
    */
   public Location location, lastLocation;
   /**
    * Frames since the fix time last changed. Past 2000 the waiting message is drawn.
    */
   public long staleCount;
   /**
    * Together with settings.loadStage > 0, this gates shading, the peak markers and the GPS info
    * panel.
    */
   public boolean hasFix;
   public Location lastFix;
   public short selectionMode;
   /**
    * Last peakData.overlay.state that drawFrame acted on. It starts at 0, so a state of 1 is
    * always seen as a change.
    */
   public int lastStage;

   /**
    * All paints are created in initPaints with sizes taken from settings at that moment. Later
    * changes to the text-size settings take effect only after initPaints runs again.
    */
   public Paint textDarkPaint, whitePaint, overlayPaint, redLinePaint, grayPaint, gridPaint, yellowLinePaint;
   public Paint markerPaint, lowPeakPaint, highPeakPaint, ringPaint, midPeakPaint, coordPaint, altitudePaint, waitPaint, debugPaint, dataImportPaint, activePaint;

   /**
    * Label and bottom-text multipliers of 0.25 * (size setting + 1). A setting of 3 gives 1.0 and
    * a setting of 0 gives 0.25.
    */
   public float textScale, bottomScale;
   /**
    * Set from the canvas at the start of every drawFrame, before drawOverlay reads them.
    */
   public int viewWidth, viewHeight;
   /**
    * Index into peakData.window of the drawn peak whose azimuth offset is closest to zero, or -1
    * when no peak was drawn this frame.
    */
   public int nearestIndex;
   /**
    * Per-point scratch values: the projected position of the current terrain cell or peak, and the
    * anchor of its rotated label.
    */
   public float labelY, screenX, screenY;

   public final Context context;
   public final SurfaceHolder holder;
   /**
    * Created with the no-argument constructor, so it posts to the looper of the thread that builds
    * this view, not the drawing thread.
    */
   public final Handler handler;
   public String sessionKey;
   /**
    * The application object cast to GlobalVariable. Construction fails with ClassCastException if
    * the application is of another class.
    */
   public final GlobalVariable settings;
   public final SimpleDateFormat timeFormat;
   /**
    * Built last in the constructor, after the key string is complete. Holds peak entries, the
    * visible window, the fix values and the terrain overlay.
    */
   public final PeakFinder peakData;

   @SuppressWarnings("deprecation")
   public PeakView(Context context, int seed) {
      super(context);

      this.running = false;
      this.statusText = null;
      this.offsetRatio = 0.125f;
      this.showCompass = false;
      this.hintPosted = false;
      this.frameCounter = 0;
      this.orientation = new float[3];
      this.displayOrientation = new float[3];
      this.compassOffset = new float[3];
      this.adjustedOrientation = new float[3];

      // Ten samples per axis, of which smoothHeading averages the middle six after dropping the
      // two lowest and the two highest.
      this.headingHistory = new float[3][10];
      this.sortedHeadings = new float[10];
      this.headingSum = 0.0F;

      this.hasFix = false;
      this.lastFix = null;
      this.selectionMode = 0;
      this.lastStage = 0;

      this.setFocusable(true);
      this.context = context;

      this.holder = this.getHolder();
      // A transparent pixel format lets whatever lies beneath the surface show through the pixels
      // drawFrame clears each frame.
      this.holder.setFormat(PixelFormat.TRANSPARENT);
      // Registers this view for the surface callbacks; surfaceCreated is what starts the drawing
      // thread.
      this.holder.addCallback(this);

      this.handler = new Handler();

      this.sessionKey = "Japa";

      // SurfaceView sets the will-not-draw flag by default; clearing it lets the view take part in
      // the normal draw pass as well.
      this.setWillNotDraw(false);

      // 應用程式層級的共用變數
      this.settings = (GlobalVariable) context.getApplicationContext();

      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      // 只供顯示的時間格式
      this.timeFormat = new SimpleDateFormat("HH:mm:ss");

      // 組出傳給 PeakFinder 的金鑰字串
      for (int i = 0; i < 30; i++) {
         // Characters are appended only at a few fixed values of i; every other pass of the loop
         // adds nothing.
         if (i == 0) {
            this.sessionKey += 'n';
         } else if (i == 20) {
            this.sessionKey += '#';
         }

         if (i % 16 == 13) {
            this.sessionKey += '@';
         } else if (i == 25) {
            this.sessionKey += "ley";
         }
      }

      // Must come after settings is assigned, because every paint size and the two scales are read
      // from settings.
      this.initPaints();

      // Appends the decimal text of seed % 1024 to the key after the loop has finished.
      this.sessionKey = this.sessionKey + Integer.toString(seed % 1024);

      this.peakData = new PeakFinder(context, this.sessionKey);
   }

   /**
    * Formats signed decimal degrees. Format 1 gives whole degrees and decimal minutes to three
    * places; any other value gives degrees, whole minutes and rounded seconds. Example: 23.5 gives
    * 23°30.0′ with format 1 and 23°30′0″ otherwise.
    */
   public static String formatCoordinate(double coordinate, int format) {
      // The (int) cast truncates toward zero, so -23.5 starts as -23°. The sign is carried only by
      // this degree part.
      String s = (int) coordinate + "°";

      // Minutes come from the absolute fractional part, so -23.5 yields 30 minutes, the same as
      // +23.5.
      double remain = Math.abs(coordinate - (int) coordinate) * 60.0d;

      if (format == 1) {
         // Rounds the minutes to three decimals. Example: 0.1234567 degrees is 7.407402 minutes,
         // shown as 7.407′.
         s = s + (float) Math.round(remain * 1000.0d) / 1000.0f + '′';
      } else {
         // Splits the minutes into whole minutes and seconds. Example: 7.407402 minutes gives 7′
         // and round(0.407402 * 60) = 24″.
         s = s + (int) remain + '′' + Math.round((remain - (int) remain) * 60.0d) + '″';
      }

      return s;
   }

   /**
    * 繪製圖層
    *
    * @param canvas
    */
   public final void drawOverlay(Canvas canvas) {
      float dist, azimuthDelta;
      int tableRow, tableCol, packed, slot, level, lineIndex;
      Paint paint;
      String line;

      this.compassOffset[0] = 90.0f;
      this.compassOffset[1] = 0.0f;
      this.compassOffset[2] = 270.0f;

      // 加上使用者設置的感應器校正值
      this.compassOffset[0] = 90.0f + this.settings.azimuthOffset;
      // Each base offset gets its own calibration value added. Example: azimuthOffset 5 turns the
      // 90 base into 95.
      this.compassOffset[1] = 0.0f + this.settings.offsetAngle;
      this.compassOffset[2] = 270.0f + this.settings.angleOffsetPitch;

      // 原始方向資料，方位角加上磁偏角
      this.displayOrientation[0] = this.orientation[0] + this.peakData.declination;
      // The declination applies only to the azimuth; indices 1 and 2 pass through unchanged.
      this.displayOrientation[1] = this.orientation[1];
      this.displayOrientation[2] = this.orientation[2];

      // 計算修正後的顯示方向
      if (this.showCompass) {
         // Example: raw azimuth 300, declination 0 and offset 90 give 390 % 360 = 30, which the
         // sector chain below names NE.
         this.adjustedOrientation[0] = (this.displayOrientation[0] + this.compassOffset[0]) % 360.0f;
         this.adjustedOrientation[1] = this.displayOrientation[1] + this.compassOffset[1];
         // Index 2 is offset minus raw value, so a raw 270 with no calibration gives 0, the level
         // position used for centering.
         this.adjustedOrientation[2] = (this.compassOffset[2] - this.displayOrientation[2]) % 360.0f;

         // Only within ±90 on index 2 is the horizon and numeric tilt drawn. Beyond that, both
         // side scales show just "E".
         if (this.adjustedOrientation[2] <= 90.0f && this.adjustedOrientation[2] >= -90.0f) {
            // Folds index 1 into (-180, 180) by Java's sign-keeping remainder. Within ±50 the
            // horizon and tilt values are shown; otherwise the scales show "(E)".
            dist = this.adjustedOrientation[1] % 180.0f;

            if (dist <= 50.0f && dist >= -50.0f) {
               // 繪製水平線
               if (this.settings.showHorizontal) {
                  // The horizon is drawn when index 2 lies within half the vertical field of view,
                  // or when index 1 is within ±45 degrees.
                  if (this.adjustedOrientation[2] <= this.settings.verticalFov / 2.0f && this.adjustedOrientation[2] >= -this.settings.verticalFov / 2.0f ||
                          this.adjustedOrientation[1] <= 45.0f && this.adjustedOrientation[1] >= -45.0f) {

                     // Half-length of the horizon line in pixels; see offsetRatio.
                     float availableWidth = (0.5f - this.offsetRatio) * this.viewWidth;

                     // The start point lies at angle index1 + 180 on a circle of radius
                     // availableWidth around the view center. It is shifted down by index2 *
                     // viewHeight / verticalFov.
                     int startX = (int) (Math.cos(Math.toRadians(this.adjustedOrientation[1] + 180.0f)) * availableWidth + this.viewWidth / 2);
                     int startY = (int) (Math.sin(Math.toRadians(this.adjustedOrientation[1] + 180.0f)) * availableWidth + this.viewHeight / 2 + this.adjustedOrientation[2] * this.viewHeight / this.settings.verticalFov);

                     // The end point is the start point mirrored through the shifted center.
                     // Example: index 1 at 0 and index 2 at 10 on a 1000 by 600 view with
                     // verticalFov 60 and availableWidth 375 give a line from (125, 400) to (875,
                     // 400).
                     int endX = (int) (Math.cos(Math.toRadians(this.adjustedOrientation[1])) * availableWidth + this.viewWidth / 2);
                     int endY = (int) (Math.sin(Math.toRadians(this.adjustedOrientation[1])) * availableWidth + this.viewHeight / 2 + this.adjustedOrientation[2] * this.viewHeight / this.settings.verticalFov);

                     // 接近水平時，水平線顯示為黃色
                     Paint p;

                     // The yellow test measures how far index 1 is from level, modulo 180. Index 1
                     // at 0: (270 % 180) - 90 = 0, under 2, so yellow. Index 1 at 5 gives 5, so
                     // red.
                     if (Math.abs(-((this.adjustedOrientation[1] + 270.0f) % 180.0f - 90.0f)) < 2.0f) {
                        p = this.yellowLinePaint;
                     } else {
                        p = this.redLinePaint;
                     }

                     canvas.drawLine(startX, startY, endX, endY, p);
                  }
               }

               // Centers the side and azimuth readouts on their x positions. Left alignment is
               // restored at the end of this branch.
               this.textDarkPaint.setTextAlign(Paint.Align.CENTER);

               // 左方翻滾角度
               if (this.settings.showLeftScale) {
                  // The upper figure is index 2 rounded. The bracketed figure below it is the same
                  // level measure that picks the horizon color.
                  canvas.drawText(Math.round(this.adjustedOrientation[2]) + "°", 18.0F * this.settings.scale, this.viewHeight / 2 - 2.0F * this.settings.scale, this.textDarkPaint);
                  canvas.drawText("(" + Math.round((this.adjustedOrientation[1] + 270.0f) % 180.0f - 90.0f) + "°)", 18.0F * this.settings.scale,
                     this.viewHeight / 2 + 14.0F * this.settings.scale, this.textDarkPaint);
               }

               // 右方翻滾角度
               if (this.settings.showRightScale) {
                  canvas.drawText(Math.round(this.adjustedOrientation[2]) + "°", this.viewWidth - 18.0F * this.settings.scale, this.viewHeight / 2 - 2.0F * this.settings.scale, this.textDarkPaint);
                  canvas.drawText("(" + Math.round((this.adjustedOrientation[1] + 270.0f) % 180.0f - 90.0f) + "°)", this.viewWidth - 18.0F * this.settings.scale,
                     this.viewHeight / 2 + 14.0F * this.settings.scale, this.textDarkPaint);
               }
            } else { // 俯仰角超出正負 50 度
               // Index 1 is beyond ±50 here, so the bracketed level figure is replaced by "(E)"
               // while the index 2 value is still shown.
               this.textDarkPaint.setTextAlign(Paint.Align.CENTER);

               // 左方翻滾角度
               if (this.settings.showLeftScale) {
                  canvas.drawText(Math.round(this.adjustedOrientation[2]) + "°", 18.0F * this.settings.scale, this.viewHeight / 2 - 2.0F * this.settings.scale, this.textDarkPaint);
                  canvas.drawText("(E)", 18.0F * this.settings.scale, this.viewHeight / 2 + 14.0F * this.settings.scale, this.textDarkPaint);
               }

               // 右方翻滾角度
               if (this.settings.showRightScale) {
                  canvas.drawText(Math.round(this.adjustedOrientation[2]) + "°", this.viewWidth - 18.0F * this.settings.scale, this.viewHeight / 2 - 2.0F * this.settings.scale, this.textDarkPaint);
                  canvas.drawText("(E)", this.viewWidth - 18.0F * this.settings.scale, this.viewHeight / 2 + 14.0F * this.settings.scale, this.textDarkPaint);
               }
            }
         } else { // 翻滾角超出正負 90 度
            // Index 2 is beyond ±90, so no number is shown, only "E" at mid-height on each enabled
            // side.
            this.textDarkPaint.setTextAlign(Paint.Align.CENTER);

            // 左方翻滾角度
            if (this.settings.showLeftScale) {
               canvas.drawText("E", 18.0F * this.settings.scale, this.viewHeight / 2, this.textDarkPaint);
            }

            // 右方翻滾角度
            if (this.settings.showRightScale) {
               canvas.drawText("E", this.viewWidth - 18.0F * this.settings.scale, this.viewHeight / 2, this.textDarkPaint);
            }
         }

         // 依方位角取得八方位名稱
         if (this.adjustedOrientation[0] >= 337.5d || this.adjustedOrientation[0] < 22.5d) {       // 北 N
            // North covers both ends of the range, from 337.5 up to 360 and from 0 below 22.5. The
            // other seven sectors are 45-degree bands centered on multiples of 45.
            this.statusText = this.getResources().getString(R.string.Azimuth_N);
         } else if (this.adjustedOrientation[0] >= 22.5d && this.adjustedOrientation[0] < 67.5d) {   // 東北 NE
            this.statusText = this.getResources().getString(R.string.Azimuth_NE);
         } else if (this.adjustedOrientation[0] >= 67.5d && this.adjustedOrientation[0] < 112.5d) {  // 東 E
            this.statusText = this.getResources().getString(R.string.Azimuth_E);
         } else if (this.adjustedOrientation[0] >= 112.5d && this.adjustedOrientation[0] < 157.5d) { // 東南 SE
            this.statusText = this.getResources().getString(R.string.Azimuth_SE);
         } else if (this.adjustedOrientation[0] >= 157.5d && this.adjustedOrientation[0] < 202.5d) { // 南 S
            this.statusText = this.getResources().getString(R.string.Azimuth_S);
         } else if (this.adjustedOrientation[0] >= 202.5d && this.adjustedOrientation[0] < 247.5d) { // 西南 SW
            this.statusText = this.getResources().getString(R.string.Azimuth_SW);
         } else if (this.adjustedOrientation[0] >= 247.5d && this.adjustedOrientation[0] < 292.5d) { // 西 W
            this.statusText = this.getResources().getString(R.string.Azimuth_W);
         } else if (this.adjustedOrientation[0] >= 292.5d && this.adjustedOrientation[0] < 337.5d) { // 西北 NW
            this.statusText = this.getResources().getString(R.string.Azimuth_NW);
         }

         // 方向角度
         if (this.settings.showAzimuth) {
            // Shows the rounded azimuth with the sector name picked just above, centered at the
            // top of the view.
            canvas.drawText(Math.round(this.adjustedOrientation[0]) + "° (" + this.statusText + ')', this.viewWidth / 2, 20.0F * this.settings.scale, this.textDarkPaint);
         }

         // Restores left alignment, which the rest of the text in this class assumes.
         this.textDarkPaint.setTextAlign(Paint.Align.LEFT);
      } else {
         // 連續 100 個畫面仍未取得方向資料時，送出提示
         if (this.frameCounter < 100) {
            // The counter stops at 100 and is not reset here. Once it has reached 100, the hint is
            // posted on the first frame after that and never again while hintPosted stays true.
            this.frameCounter++;
         } else if (!this.hintPosted) {
            // Posts AppRunnable(10, this) through the handler, so it runs on the handler's thread
            // rather than the drawing thread.
            this.handler.post(new AppRunnable(10, this));

            this.hintPosted = true;
         }
      }

      // 水平成像尺寸初步計算(未按解析度比例換算)
      double cotanH = 1.0d / Math.tan((double) (this.settings.VisibleAngle_Horizontal_Default / 2.0F) * Math.PI / 180.0D);

      // 垂直成像尺寸初步計算(未按解析度比例換算)
      double cotanV = 1.0d / Math.tan((double) (this.settings.verticalFov / 2.0F) * Math.PI / 180.0D);

      // 條件符合時才繪製地形陰影
      if (this.settings.Peakeye_Status && this.settings.Peakeye_Visible && (this.hasFix && this.settings.loadStage > 0 || this.settings.UserSetGPS)) {
         // State 3 is set by drawFrame only after every byte of the grid has been read. Before
         // that the grid and tables may be absent.
         if (this.peakData.overlay.state == 3) {
            // Row index into elevationGrid, advanced together with currentLatitude.
            int gridRow = 0;

            // Walks rows from topAngle down to bottomAngle in steps of 1 / gridWidth degree, matching
            // the row order of elevationGrid.
            for (float currentLatitude = this.peakData.overlay.topAngle; currentLatitude >= this.peakData.overlay.bottomAngle; currentLatitude -= 1.0f / this.peakData.overlay.gridWidth, gridRow++) {
               // Signed angle of this grid row from the view center line.
               dist = currentLatitude - this.adjustedOrientation[2];

               // Rows outside the vertical field of view are skipped whole, without touching their
               // columns.
               if (dist >= -this.settings.verticalFov / 2.0f && dist <= this.settings.verticalFov / 2.0f) {
                  // Column index into the 2-bit grid points, advanced together with
                  // currentLongitude.
                  int gridColumn = 0;

                  // Walks the full circle at gridWidth points per degree, which is 360 * gridWidth
                  // columns. That matches the gridWidth * 90 bytes per row holding four points
                  // each. Example: gridWidth 4 gives 1440 points in 360 bytes.
                  for (float currentLongitude = 0.0f; currentLongitude < 360.0f; currentLongitude = 1.0F / this.peakData.overlay.gridWidth + currentLongitude, gridColumn++) {
                     // Signed horizontal offset of this column from the current azimuth, tested
                     // against half the horizontal field of view.
                     azimuthDelta = (float) PeakFinder.wrapAngleDelta(this.adjustedOrientation[0], currentLongitude);

                     if (azimuthDelta >= -this.settings.VisibleAngle_Horizontal_Default / 2.0f && azimuthDelta <= this.settings.VisibleAngle_Horizontal_Default / 2.0f) {
                        // 每個位元組存放四個格點，每格點佔 2 位元
                        packed = this.peakData.overlay.elevationGrid[gridRow][gridColumn / 4] & 0xff;
                        // Points are packed high bits first: slot 0 is bits 7-6 and slot 3 is bits
                        // 1-0. The & 0xff turns the signed byte into 0-255 before dividing.
                        slot = gridColumn % 4;

                        if (slot == 0) {
                           // Example: packed 228 (binary 11100100) gives level 3 for slot 0, 228 %
                           // 64 / 16 = 2 for slot 1, 228 % 16 / 4 = 1 for slot 2 and 228 % 4 = 0
                           // for slot 3.
                           level = packed / 64;
                        } else if (slot == 1) {
                           level = packed % 64 / 16;
                        } else if (slot == 2) {
                           level = packed % 16 / 4;
                        } else { // slot = 3
                           level = packed % 4;
                        }

                        // level 0 ~ 3
                        if (level == 0) {
                           // Level 0 means no shading for this point.
                           continue;
                        }

                        // 根據不同等級繪製顏色不同的地形
                        if (level == 1 && this.settings.distanceMin < 20.0f) {
                           // Levels 1 to 3 reuse the paints and the 20 and 60 thresholds of the
                           // peak distance colors further down. A level is drawn only when the
                           // distanceMin/distanceLimit settings overlap its band; otherwise the point is
                           // skipped.
                           paint = this.lowPeakPaint;
                        } else if (level == 2 && this.settings.distanceMin < 60.0f && this.settings.distanceLimit > 20.0f) {
                           // Level 2 is drawn only when the distance settings overlap the 20 to 60
                           // band.
                           paint = this.midPeakPaint;
                        } else if (level == 3 && this.settings.distanceLimit > 60.0f) {
                           // Level 3 is drawn only when distanceLimit reaches past 60.
                           paint = this.highPeakPaint;
                        } else {
                           continue;
                        }

                        // Kept in a field because the rectangle below draws with activePaint,
                        // which the peak loop reuses later.
                        this.activePaint = paint;
                        // Looks up the correction tables at tableStepsPerDegree (2) entries per degree. The
                        // first index counts half degrees down from originX using dist; the second
                        // counts half degrees down from cellSize using azimuthDelta. Adding 0.5
                        // before the int cast rounds only while the product is non-negative. The
                        // indices stay inside the tables only while dist lies between originY and
                        // originX and azimuthDelta lies within the cellSize span.
                        tableRow = (int) ((this.peakData.overlay.originX - dist) * this.peakData.overlay.tableStepsPerDegree + 0.5D);
                        tableCol = (int) ((this.peakData.overlay.cellSize - azimuthDelta) * this.peakData.overlay.tableStepsPerDegree + 0.5D);
                        // The correction factor for this row and column angle scales the
                        // horizontal offset before projection.
                        float correctedAzimuth = azimuthDelta * this.peakData.overlay.offsetGrid[tableRow][tableCol];

                        // The row angle is scaled by its correction factor, then measured from the
                        // view center given by index 2.
                        float correctedElevation = this.peakData.overlay.scaleGrid[tableRow][tableCol] * currentLatitude - this.adjustedOrientation[2];

                        // 設定繪製位置
                        this.screenX = (float) (this.viewWidth * (1.0d + cotanH * Math.tan((double) correctedAzimuth * Math.PI / 180.0D)) / 2.0D);
                        // Together with screenX, an angle a maps to w * (1 + cotanH * tan(a)) / 2,
                        // so a = ±FOV/2 lands on the view edges. Example: horizontal angle 60, a 15
                        // gives tan 15 / tan 30 = 0.464, so x = 0.732 w. screenY flips the sign
                        // because screen y grows downward. Both FOVs must lie strictly between 0
                        // and 180 for the cotangents to be finite and positive.
                        this.screenY = (float) (this.viewHeight * (1.0d - cotanV * Math.tan((double) correctedElevation * Math.PI / 180.0D)) / 2.0D);

                        // Each cell is a square scale * textScale pixels wide, anchored at its
                        // top-left corner.
                        canvas.drawRect(this.screenX, this.screenY, this.settings.scale * this.textScale + this.screenX, this.settings.scale * this.textScale + this.screenY, this.activePaint);
                     }
                  }
               }
            }
         }
      }

      // Reset every frame so the detail panel sees -1 when no peak is drawn.
      this.nearestIndex = -1;

      // && binds tighter than ||, so this reads (hasFix and loadStage > 0) or (UserSetGPS and
      // peakData not locked). Unlike the shading condition, a user-set position also needs
      // peakData.locked to be false.
      if (this.hasFix && this.settings.loadStage > 0 || this.settings.UserSetGPS && !this.peakData.locked) {
         // Draws the half-transparent box behind the five info lines. It is 112 units wide for the
         // [zh] and [ja] language settings and 135 otherwise, times scale and bottomScale.
         if (this.settings.showInfo) {
            // 顯示附加資訊的底色方塊
            if (this.settings.language.equals("[zh]") || this.settings.language.equals("[ja]")) {
               canvas.drawRect(8.0F, this.viewHeight - 8 - 90.0F * this.settings.scale * this.bottomScale, 112.0F * this.settings.scale * this.bottomScale + 8.0F, this.viewHeight - 8, this.overlayPaint);
            } else {
               canvas.drawRect(8.0F, this.viewHeight - 8 - 90.0F * this.settings.scale * this.bottomScale, 135.0F * this.settings.scale * this.bottomScale + 8.0F, this.viewHeight - 8, this.overlayPaint);
            }
         }

         // 使用者自訂位置
         if (this.settings.UserSetGPS) {
            if (this.settings.showInfo) {
               // ====================
               // 顯示座標
               // ====================

               if (this.settings.coordFormat == 0) {
                  // Rounds to six decimals before printing. Example: 25.0123456 becomes 25.012346.
                  line = this.getResources().getString(R.string.Latitude_s) + ": " + (double) Math.round(this.settings.LastLatitude * 1000000.0d) / 1000000.0d;
                  canvas.drawText(line, 10.0F, this.viewHeight - 10 - 75.0F * this.settings.scale * this.bottomScale, this.coordPaint);
                  line = this.getResources().getString(R.string.Longitude_s) + ": " + (double) Math.round(this.settings.LastLongitude * 1000000.0d) / 1000000.0d;
               } else {
                  // Formats the user-set latitude in degree form. statusText serves only as a
                  // temporary here.
                  statusText = formatCoordinate(this.settings.LastLatitude, this.settings.coordFormat);
                  canvas.drawText(this.getResources().getString(R.string.Latitude_s) + ": " + statusText, 10.0F, this.viewHeight - 10 - 75.0F * this.settings.scale * this.bottomScale, this.coordPaint);
                  statusText = formatCoordinate(this.settings.LastLongitude, this.settings.coordFormat);
                  line = this.getResources().getString(R.string.Longitude_s) + ": " + statusText;
               }

               // Draws the longitude line built in either branch, 15 units below the latitude
               // line.
               canvas.drawText(line, 10.0F, this.viewHeight - 10 - 60.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // ====================
               // 顯示高度
               // ====================

               if (this.settings.altitudeMode == 0) {
                  if (this.settings.unitSystem == 0) {
                     line = this.getResources().getString(R.string.Elevation_s) + ": " + (double) Math.round(this.settings.LastAltitude * 100.0d) / 100.0d + 'm';
                  } else {
                     // Multiplying by 328.0839895 and dividing by 100 gives feet rounded to two
                     // decimals. Example: 100 m becomes 32808 / 100 = 328.08 ft.
                     line = this.getResources().getString(R.string.Elevation_s) + ": " + (double) Math.round(this.settings.LastAltitude * 328.0839895d) / 100.0d + "ft";
                  }
               } else {
                  if (this.settings.unitSystem == 0) {
                     line = this.getResources().getString(R.string.Altitude_s) + ": " + (double) Math.round(this.settings.LastAltitude * 100.0d) / 100.0d + 'm';
                  } else {
                     line = this.getResources().getString(R.string.Altitude_s) + ": " + (double) Math.round(this.settings.LastAltitude * 328.0839895d) / 100.0d + "ft";
                  }
               }

               canvas.drawText(line, 10.0F, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // Marks that the position shown came from the user setting rather than a GPS fix.
               canvas.drawText(this.getResources().getString(R.string.Setting_UserSetGPS_L), 10.0F, this.viewHeight - 10 - 30.0F * this.settings.scale * this.bottomScale, this.dataImportPaint);
            }

            // In user-set mode peakData is refreshed from the current display orientation and
            // offsets on every frame.
            this.peakData.refreshFromSettings(this.displayOrientation, this.compassOffset);
         } else {
            // 使用者目前經緯度座標
            this.peakData.latitude = (double) Math.round(this.location.getLatitude() * 1000000.0d) / 1000000.0d;
            // location must be non-null whenever UserSetGPS is false; this branch reads it without a
            // check.
            this.peakData.longitude = (double) Math.round(this.location.getLongitude() * 1000000.0d) / 1000000.0d;

            // 依設定換算 GPS 高度與海拔高度
            if (this.settings.GPS_UseGeoid_CheckBox_Flag) {
               // With GPS_UseGeoid_CheckBox_Flag, the fix's altitude counts as the GPS altitude and
               // geoidOffset is subtracted to get the sea-level value. Otherwise the altitude
               // counts as sea level and the offset is added. Example: altitude 500 and
               // geoidOffset 20 give 500 and 480 in the first case, 520 and 500 in the second.
               this.peakData.altitude = (double) Math.round(this.location.getAltitude() * 100.0d) / 100.0d;
               this.peakData.minAltitude = (double) Math.round((this.location.getAltitude() - (double) this.peakData.geoidOffset) * 100.0d) / 100.0d;
            } else {
               this.peakData.minAltitude = (double) Math.round(this.location.getAltitude() * 100.0d) / 100.0d;
               this.peakData.altitude = (double) Math.round((this.location.getAltitude() + (double) this.peakData.geoidOffset) * 100.0d) / 100.0d;
            }

            // 定位精確度(四捨五入取至小數點下第二位)
            this.peakData.accuracy = (float) Math.round(this.location.getAccuracy() * 100.0f) / 100.0f;

            // 定位資料的時間戳記
            this.peakData.timeMillis = this.location.getTime();

            if (this.settings.showInfo) {
               // ====================
               // 顯示座標
               // ====================

               if (this.settings.coordFormat == 0) {
                  // Prints the already rounded value stored just above, so no extra rounding is
                  // needed here.
                  line = this.getResources().getString(R.string.Latitude_s) + ": " + this.peakData.latitude;
                  canvas.drawText(line, 10.0F, this.viewHeight - 10 - 75.0F * this.settings.scale * this.bottomScale, this.coordPaint);
                  line = this.getResources().getString(R.string.Longitude_s) + ": " + this.peakData.longitude;
               } else {
                  // Degree form of the stored latitude. Format 1 gives decimal minutes; any other
                  // nonzero value gives minutes and seconds.
                  statusText = formatCoordinate(this.peakData.latitude, this.settings.coordFormat);
                  canvas.drawText(this.getResources().getString(R.string.Latitude_s) + ": " + statusText, 10.0F, this.viewHeight - 10 - 75.0F * this.settings.scale * this.bottomScale, this.coordPaint);
                  statusText = formatCoordinate(this.peakData.longitude, this.settings.coordFormat);
                  line = this.getResources().getString(R.string.Longitude_s) + ": " + statusText;
               }

               canvas.drawText(line, 10.0F, this.viewHeight - 10 - 60.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // ====================
               // 顯示高度
               // ====================

               if (this.settings.altitudeMode == 0) {
                  // 顯示海拔高度，若最高點高程較高則改顯示該值
                  if (this.settings.unitSystem == 0) {
                     // A bracketed value marks that the ground (minElevation) is shown instead of the lower
                     // minAltitude.
                     if (this.peakData.minElevation > this.peakData.minAltitude) {
                        line = this.getResources().getString(R.string.Elevation_s) + ": [" + this.peakData.minElevation + "m]";
                     } else {
                        // minAltitude is the sea-level value computed above from the fix.
                        line = this.getResources().getString(R.string.Elevation_s) + ": " + this.peakData.minAltitude + 'm';
                     }

                     canvas.drawText(line, 10.0F, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);

                     // 顯示精確度
                     line = this.getResources().getString(R.string.Accuracy_s) + ": " + this.peakData.accuracy + 'm';
                  } else {
                     if (this.peakData.minElevation > this.peakData.minAltitude) {
                        // Feet with two decimals by the same 328.0839895 / 100 conversion used
                        // elsewhere.
                        line = this.getResources().getString(R.string.Elevation_s) + ": [" + (double) Math.round(this.peakData.minElevation * 328.0839895d) / 100.0d + "ft]";
                     } else {
                        line = this.getResources().getString(R.string.Elevation_s) + ": " + (double) Math.round(this.peakData.minAltitude * 328.0839895d) / 100.0d + "ft";
                     }

                     canvas.drawText(line, 10.0F, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);

                     // 顯示精確度
                     line = this.getResources().getString(R.string.Accuracy_s) + ": " + (double) Math.round((double) this.peakData.accuracy * 328.0839895d) / 100.0d + "ft";
                  }
               } else {
                  // 顯示 GPS 高度
                  if (this.settings.unitSystem == 0) {
                     // GPS altitude mode prints peakData.altitude. Which raw value that holds
                     // depends on the geoid flag above.
                     line = this.getResources().getString(R.string.Altitude_s) + ": " + this.peakData.altitude + 'm';
                     canvas.drawText(line, 10.0F, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);

                     // 顯示精確度
                     line = this.getResources().getString(R.string.Accuracy_s) + ": " + this.peakData.accuracy + 'm';
                  } else {
                     line = this.getResources().getString(R.string.Altitude_s) + ": " + (double) Math.round(this.peakData.altitude * 328.0839895d) / 100.0d + "ft";
                     canvas.drawText(line, 10.0F, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);
                     line = this.getResources().getString(R.string.Accuracy_s) + ": " + (double) Math.round((double) this.peakData.accuracy * 328.0839895d) / 100.0d + "ft";
                  }
               }

               // Draws the accuracy line built in whichever unit branch ran, one row below the
               // altitude.
               canvas.drawText(line, 10.0F, this.viewHeight - 10 - 30.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // 顯示定位資料之時間點
               line = this.getResources().getString(R.string.Time_s) + ": " + this.timeFormat.format(this.peakData.timeMillis);
               canvas.drawText(line, 10.0F, this.viewHeight - 10 - 15.0F * this.settings.scale * this.bottomScale, this.coordPaint);
            }

            // Refreshes peakData from this frame's display orientation and offsets, after the fix
            // values above have been stored.
            this.peakData.refreshIfMoved(this.displayOrientation, this.compassOffset);
         }

         // 標示可見的山峰
         for (int i = this.peakData.tailCount - 1; i >= 0; i--) {
            // 設定繪製位置
            this.screenX = (float) (this.viewWidth * (1.0d + cotanH * Math.tan((double) this.peakData.window[i].azimuthOffset * Math.PI / 180.0D)) / 2.0D);
            this.screenY = (float) (this.viewHeight * (1.0d - cotanV * Math.tan((double) this.peakData.window[i].elevationAngle * Math.PI / 180.0D)) / 2.0D);

            // window[i].index points into peakData.entries, where the name, kind and label width
            // are kept.
            PeakEntry peakPoint = this.peakData.entries[this.peakData.window[i].index];
            int features = peakPoint.kind;
            float dist_ = this.peakData.window[i].distance;

            // 依距離選擇顏色
            if (dist_ <= 20000.0f) { // 20km
               // Up to 20 km the marker is black, up to 60 km blue, and beyond that red, matching
               // the paint colors set in initPaints.
               this.activePaint = this.lowPeakPaint;
            } else if (dist_ <= 60000.0f) { // 60km
               this.activePaint = this.midPeakPaint;
            } else {
               this.activePaint = this.highPeakPaint;
            }

            // The distance-colored disc of radius 3 * scale is covered by an orange disc of radius
            // 2 * scale, leaving a rim one scale unit wide.
            canvas.drawCircle(this.screenX, this.screenY, 3.0F * this.settings.scale, this.activePaint);
            canvas.drawCircle(this.screenX, this.screenY, 2.0F * this.settings.scale, this.ringPaint);

            // The kind code picks the leader line and label placement. Kinds in no list whose last
            // digit is 5 to 9 get only the dot. Example: kind 15 draws no label, kind 19 a long
            // line up, and kind 10 a long line down with a starred name.
            if (features == 11 || features == 19 || features == 31 || features == 39 || features == 51 || features == 59) {
               // 長引導線向上
               this.labelY = this.screenY - 25.0F * this.settings.scale - 18.0F * this.settings.scale * this.textScale;
               canvas.drawLine(this.screenX, this.screenY - 3.0F * this.settings.scale, this.screenX, this.labelY, this.activePaint);

               // 標籤旋轉 45 度
               canvas.save();
               // Android rotates clockwise for positive angles, so -45 tilts the upward labels to
               // rise toward the right around their anchor.
               canvas.rotate(-45.0F, this.screenX, this.labelY);

               // The label box spans 9 units above and below labelY and code units to the
               // right, all times scale and textScale. The text baseline sits 6 units below
               // labelY.
               canvas.drawRect(this.screenX, this.labelY - 9.0F * this.settings.scale * this.textScale, this.screenX + (float) this.peakData.entries[this.peakData.window[i].index].code * this.settings.scale * this.textScale, this.labelY + 9.0F * this.settings.scale * this.textScale, this.markerPaint);
               // Draws the name in the distance color on the half-transparent white box of
               // markerPaint.
               canvas.drawText(this.peakData.entries[this.peakData.window[i].index].text, this.screenX, this.labelY + 6.0F * this.settings.scale * this.textScale, this.activePaint);
               canvas.restore();
            } else if (features == 12 || features == 32 || features == 52) {
               // 短引導線向上
               this.labelY = this.screenY - 25.0F * this.settings.scale;
               canvas.drawLine(this.screenX, this.screenY - 3.0F * this.settings.scale, this.screenX, this.labelY, this.activePaint);

               // 標籤旋轉 45 度
               canvas.save();
               canvas.rotate(-45.0F, this.screenX, this.labelY);

               canvas.drawRect(this.screenX, this.labelY - 9.0F * this.settings.scale * this.textScale, this.screenX + (float) this.peakData.entries[this.peakData.window[i].index].code * this.settings.scale * this.textScale, this.labelY + 9.0F * this.settings.scale * this.textScale, this.markerPaint);
               canvas.drawText(this.peakData.entries[this.peakData.window[i].index].text, this.screenX, this.labelY + 6.0F * this.settings.scale * this.textScale, this.activePaint);
               canvas.restore();
            } else if (features == 13 || features == 21 || features == 22 || features == 29 || features == 33 || features == 41 || features == 42 || features == 49 || features == 53 || features == 61 || features == 62 || features == 69 || features == 71 || features == 72 || features == 79) {
               // 短引導線向下
               this.labelY = 25.0F * this.settings.scale + this.screenY;
               canvas.drawLine(this.screenX, 3.0F * this.settings.scale + this.screenY, this.screenX, this.labelY, this.activePaint);

               // 標籤旋轉 45 度
               canvas.save();
               // Positive 45 tilts the downward labels to fall toward the right around their
               // anchor.
               canvas.rotate(45.0F, this.screenX, this.labelY);

               canvas.drawRect(this.screenX, this.labelY - 9.0F * this.settings.scale * this.textScale, this.screenX + (float) this.peakData.entries[this.peakData.window[i].index].code * this.settings.scale * this.textScale, this.labelY + 9.0F * this.settings.scale * this.textScale, this.markerPaint);
               canvas.drawText(this.peakData.entries[this.peakData.window[i].index].text, this.screenX, this.labelY + 6.0F * this.settings.scale * this.textScale, this.activePaint);
               canvas.restore();
            } else if (features == 14 || features == 23 || features == 24 || features == 34 || features == 43 || features == 44 || features == 54 || features == 63 || features == 64 || features == 73 || features == 74) {
               // 長引導線向下
               this.labelY = 18.0F * this.settings.scale * this.textScale + (25.0F * this.settings.scale + this.screenY);
               canvas.drawLine(this.screenX, 3.0F * this.settings.scale + this.screenY, this.screenX, this.labelY, this.activePaint);

               // 標籤旋轉 45 度
               canvas.save();
               canvas.rotate(45.0F, this.screenX, this.labelY);

               canvas.drawRect(this.screenX, this.labelY - 9.0F * this.settings.scale * this.textScale, this.screenX + (float) this.peakData.entries[this.peakData.window[i].index].code * this.settings.scale * this.textScale, this.labelY + 9.0F * this.settings.scale * this.textScale, this.markerPaint);
               canvas.drawText(this.peakData.entries[this.peakData.window[i].index].text, this.screenX, this.labelY + 6.0F * this.settings.scale * this.textScale, this.activePaint);
               canvas.restore();
            } else if (features % 10 <= 4) {
               // 其他類型：長引導線向下，名稱前加上星號
               this.labelY = 18.0F * this.settings.scale * this.textScale + (25.0F * this.settings.scale + this.screenY);

               // Remaining kinds whose last digit is 0 to 4 use the long downward placement.
               canvas.drawLine(this.screenX, 3.0F * this.settings.scale + this.screenY, this.screenX, this.labelY, this.activePaint);

               // 標籤旋轉 45 度
               canvas.save();
               canvas.rotate(45.0F, this.screenX, this.labelY);

               canvas.drawRect(this.screenX, this.labelY - 9.0F * this.settings.scale * this.textScale, this.screenX + (float) this.peakData.entries[this.peakData.window[i].index].code * this.settings.scale * this.textScale, this.labelY + 9.0F * this.settings.scale * this.textScale, this.markerPaint);
               // The star is prepended only for this fallback group; the box width still comes
               // from the entry's code alone.
               canvas.drawText("*" + this.peakData.entries[this.peakData.window[i].index].text, this.screenX, this.labelY + 6.0F * this.settings.scale * this.textScale, this.activePaint);
               canvas.restore();
            }

            // 記錄水平角最接近畫面中央的山峰
            if (i == this.peakData.tailCount - 1 || Math.abs(this.peakData.window[i].azimuthOffset) < Math.abs(this.peakData.window[this.nearestIndex].azimuthOffset)) {
               // The first pass (i == tailCount - 1) sets the index before any comparison runs,
               // so window[-1] is never read. The comparison is strict, so on a tie the
               // higher index stays.
               this.nearestIndex = i;
            }
         }

         // peakData.nearestIndex indexes entries directly, unlike this.nearestIndex, which indexes
         // window. When set, its name goes in a box at the top left and the debug lines start one
         // row lower.
         if (this.peakData.nearestIndex != -1) {
            // 繪製使用者選取的山峰名稱
            canvas.drawRect(10.0F * this.settings.scale, 3.0F * this.settings.scale, 10.0F * this.settings.scale + this.peakData.entries[this.peakData.nearestIndex].code * this.settings.scale * this.bottomScale, 3.0F * this.settings.scale + 16.0F * this.settings.scale * this.bottomScale, this.overlayPaint);
            canvas.drawText(this.peakData.entries[this.peakData.nearestIndex].text, 10.0F * this.settings.scale, 3.0F * this.settings.scale + 13.0F * this.settings.scale * this.bottomScale, this.altitudePaint);
            lineIndex = 2;
         } else {
            lineIndex = 1;
         }

         // 列出最接近畫面中央之山峰的詳細資訊
         if (this.nearestIndex != -1 && this.settings.showPeakInfo) {
            // A box 140 units wide centered horizontally, reaching from 90 units above the bottom
            // edge down to 8 px above it.
            canvas.drawRect(this.viewWidth / 2 - 70.0F * this.settings.scale * this.bottomScale, this.viewHeight - 7 - 90.0F * this.settings.scale * this.bottomScale, this.viewWidth / 2 + 70.0F * this.settings.scale * this.bottomScale, this.viewHeight - 8, this.overlayPaint);

            // 山峰名稱
            canvas.drawText(this.peakData.entries[this.peakData.window[this.nearestIndex].index].text, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 75.0F * this.settings.scale * this.bottomScale, this.coordPaint);

            // 單位公制
            if (this.settings.unitSystem == 0) {
               // 海拔高度與仰角
               statusText = this.getResources().getString(R.string.Elevation_s) + ":" + Math.round(this.peakData.entries[this.peakData.window[this.nearestIndex].index].elevation) + 'm';
               // Elevation angle is atan(heightDiff / distance) in degrees, rounded to 0.1.
               statusText = statusText + " (" + Math.round(Math.toDegrees(Math.atan(this.peakData.window[this.nearestIndex].heightDiff / this.peakData.window[this.nearestIndex].distance)) * 10.0d) / 10.0F + "°" + ')';
               canvas.drawText(statusText, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 60.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // 實際距離
               if (this.peakData.window[this.nearestIndex].distance < 2000.0F) {
                  // 距離小於 2km 顯示公尺與斜距
                  double slopeDistance = Math.pow(Math.pow(this.peakData.window[this.nearestIndex].distance, 2.0D) + Math.pow(this.peakData.window[this.nearestIndex].heightDiff, 2.0D), 0.5D);
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.window[this.nearestIndex].distance) + "m (" + Math.round(slopeDistance) + "m)";
               } else if (this.peakData.window[this.nearestIndex].distance < 100000.0F) {
                  // 100 km 內顯示距離至小數點下一位
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + (float) Math.round(this.peakData.window[this.nearestIndex].distance / 100.0F) / 10.0F + "km";
               } else {
                  // From 100 km on, whole kilometres only.
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.window[this.nearestIndex].distance / 1000.0F) + "km";
               }
            } else {
               // 英制海拔高度與仰角
               statusText = this.getResources().getString(R.string.Elevation_s) + ":" + Math.round((double) this.peakData.entries[this.peakData.window[this.nearestIndex].index].elevation * 3.28d) + "ft";
               statusText = statusText + " (" + Math.round(Math.toDegrees(Math.atan(this.peakData.window[this.nearestIndex].heightDiff / this.peakData.window[this.nearestIndex].distance)) * 10.0d) / 10.0F + "°" + ')';
               canvas.drawText(statusText, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 60.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               // 實際距離
               if (this.peakData.window[this.nearestIndex].distance < 3048.0F) {
                  // 距離小於 3048 公尺顯示英尺與斜距
                  double slopeDistance = Math.pow(Math.pow(this.peakData.window[this.nearestIndex].distance, 2.0D) + Math.pow(this.peakData.window[this.nearestIndex].heightDiff, 2.0D), 0.5D);
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + Math.round((double) this.peakData.window[this.nearestIndex].distance * 3.28d) + "ft (" + Math.round(slopeDistance * 3.28d) + "ft)";
               } else if (this.peakData.window[this.nearestIndex].distance < 160926.939d) {
                  // 距離小於 100 哩顯示一位小數
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + Math.round((double) this.peakData.window[this.nearestIndex].distance * 0.006214d) / 10.0F + "mi";
               } else {
                  // From 100 miles on, whole miles only.
                  statusText = this.getResources().getString(R.string.Distance_s) + ":" + Math.round((double) this.peakData.window[this.nearestIndex].distance * 0.0006214d) + "mi";
               }
            }

            // Draws the distance line from whichever unit branch ran.
            canvas.drawText(statusText, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 45.0F * this.settings.scale * this.bottomScale, this.coordPaint);

            // 附加說明，依序最多三行
            line = this.peakData.entries[this.peakData.window[this.nearestIndex].index].title;
            // Detail lines are shown in order and stop at the first null, so the description never
            // appears without the title.
            if (null != line) {
               canvas.drawText(line, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 30.0F * this.settings.scale * this.bottomScale, this.coordPaint);

               line = this.peakData.entries[this.peakData.window[this.nearestIndex].index].description;
               if (null != line) {
                  canvas.drawText(line, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10 - 15.0F * this.settings.scale * this.bottomScale, this.coordPaint);

                  line = this.peakData.entries[this.peakData.window[this.nearestIndex].index].detail;
                  if (null != line) {
                     canvas.drawText(line, this.viewWidth / 2 - 68.0F * this.settings.scale * this.bottomScale, this.viewHeight - 10, this.coordPaint);
                  }
               }
            }
         }

         // 判斷目前的定位資料是否已經許久未更新
         if (!this.settings.UserSetGPS) {
            // lastLocation must be non-null here. This counts frames since the fix time last
            // changed; once more than 2000 have passed, the waiting message is drawn on every
            // further frame until a new fix arrives.
            if (this.location.getTime() == this.lastLocation.getTime()) {
               if (this.staleCount > 2000L) {
                  // The waiting message shares the bottom row with the time line and is drawn over
                  // it.
                  canvas.drawText(this.getResources().getString(R.string.GPS_Waiting), 10.0F, this.viewHeight - 10, this.waitPaint);
               } else {
                  this.staleCount++;
               }
            } else {
               // A new fix time restarts the stale count from zero.
               this.lastLocation = this.location;
               this.staleCount = 0L;
            }
         }
      } else {
         // 狀態列背景色
         canvas.drawRect(8.0F, this.viewHeight - 8 - 15.0F * this.settings.scale * this.bottomScale, 8.0F + 210.0F * this.settings.scale * this.bottomScale, this.viewHeight - 8, this.overlayPaint);

         // 未開啟 GPS 定位的提示
         if (this.settings.loadStage == -1) {
            // loadStage -1 marks that GPS is not turned on. Once a fix appears the stage drops to
            // 0, and the next frame shows the waiting or import message.
            canvas.drawText(this.getResources().getString(R.string.GPS_Unopen2), 10.0F, this.viewHeight - 10, this.altitudePaint);

            // 已取得定位資訊，將狀態歸零
            if (this.hasFix) {
               this.settings.loadStage = 0;
            }
         } else if (this.settings.loadStage == 0) {
            // 正在等待取得使用者目前座標
            if (!this.hasFix) {
               canvas.drawText(this.getResources().getString(R.string.GPS_Waiting), 10.0F, this.viewHeight - 10, this.waitPaint);
            } else {
               // Shown for a single frame: loadStage becomes 1 here, so the next frame meets
               // loadStage > 0 and takes the main branch.
               canvas.drawText(this.getResources().getString(R.string.GPS_DataImport), 10.0F, this.viewHeight - 10, this.dataImportPaint);

               this.settings.loadStage++;
            }
         }

         // No top name box in this branch, so the debug lines start at the first row.
         lineIndex = 1;
      }

      // Debug rows sit at lineIndex * 16 * scale * bottomScale + 3 * scale. Example: scale 2,
      // bottomScale 1 and lineIndex 1 give y = 38.
      if (this.settings.debugModeBasic) {
         statusText = this.getResources().getString(R.string.Distance) + ":" + this.settings.distanceMin + '~' + this.settings.distanceMax;

         // Adds whether invisible points are hidden or shown.
         if (!this.settings.invisiblePoint) {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Point_NoHide);
         } else {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Point_Hide);
         }

         // Priority modes 1 to 4 add a label; any other value adds nothing after the semicolon.
         if (this.settings.priorityMode == 1) {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Nearest);
         } else if (this.settings.priorityMode == 2) {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Farthest);
         } else if (this.settings.priorityMode == 3) {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Highest);
         } else if (this.settings.priorityMode == 4) {
            statusText = statusText + ";" + this.getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Pitch);
         }

         canvas.drawText(statusText, 10.0F * this.settings.scale, lineIndex * 16 * this.settings.scale * this.bottomScale + this.settings.scale * 3.0F, this.debugPaint);
         lineIndex++;
      }

      if (this.settings.debugModePoint) {
         // Shows the shown peaks against maxLabels, then the imported entries against
         // importAmount.
         statusText = this.getResources().getString(R.string.Setting_DebugMode_PeakAmount_DisplayAmount) + ":" + this.peakData.tailCount + '/' + this.settings.maxLabels;
         statusText = statusText + ';' + this.getResources().getString(R.string.Setting_DebugMode_PeakAmount_ImportAmount) + ":" + this.peakData.entryCount + '/' + this.settings.importAmount;
         canvas.drawText(statusText, 10.0F * this.settings.scale, lineIndex * 16 * this.settings.scale * this.bottomScale + this.settings.scale * 3.0F, this.debugPaint);
         lineIndex++;
      }

      if (this.settings.debugModeLevel) {
         // 是否需要在下一項前加上逗號
         int i2 = 0;
         statusText = this.getResources().getString(R.string.Setting_DebugMode_PointLevel) + ':';
         // All eight flags on collapse to one "All" label.
         if (this.settings.level11 && this.settings.level12 && this.settings.level10 && this.settings.level21 && this.settings.level20 && this.settings.levelType30 && this.settings.levelType40 && this.settings.levelType50) {
            statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_All);
         } else {
            // All three peak levels on collapse to one label; otherwise each enabled peak level is
            // listed by itself.
            if (this.settings.level11 && this.settings.level12 && this.settings.level10) {
               statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_AllPeak);
               i2 = 1;
            } else {
               if (this.settings.level11) {
                  statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType11);
                  i2 = 1;
               }

               if (this.settings.level12) {
                  if (i2 != 0) {
                     statusText = statusText + ',';
                  } else {
                     i2 = 1;
                  }

                  statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType12);
               }

               if (this.settings.level10) {
                  if (i2 != 0) {
                     statusText = statusText + ',';
                  } else {
                     i2 = 1;
                  }

                  statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType10);
               }
            }

            // Both city levels on collapse to one label; otherwise each is listed by itself.
            if (this.settings.level21 && this.settings.level20) {
               if (i2 != 0) {
                  statusText = statusText + ',';
               } else {
                  i2 = 1;
               }

               statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_AllCity);
            } else {
               if (this.settings.level21) {
                  if (i2 != 0) {
                     statusText = statusText + ',';
                  } else {
                     i2 = 1;
                  }

                  statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType21);
               }

               if (this.settings.level20) {
                  if (i2 != 0) {
                     statusText = statusText + ',';
                  } else {
                     i2 = 1;
                  }

                  statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType20);
               }
            }

            // Island, lake and building each add one label when enabled.
            if (this.settings.levelType30) {
               if (i2 != 0) {
                  statusText = statusText + ',';
               } else {
                  i2 = 1;
               }

               statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_AllIsland);
            }

            if (this.settings.levelType40) {
               if (i2 != 0) {
                  statusText = statusText + ',';
               } else {
                  i2 = 1;
               }

               statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_AllLake);
            }

            // The last item, so the flag needs no update after it.
            if (this.settings.levelType50) {
               if (i2 != 0) {
                  statusText = statusText + ',';
               }

               statusText = statusText + this.getResources().getString(R.string.Setting_DebugMode_PointLevel_AllBuilding);
            }
         }

         canvas.drawText(statusText, 10.0F * this.settings.scale, lineIndex * 16 * this.settings.scale * this.bottomScale + this.settings.scale * 3.0F, this.debugPaint);
         lineIndex++;
      }

      // 顯示 PeakFinder 的追蹤字串
      if (this.settings.debugModeOther) {
         // Prints the trace of overlay states that drawFrame appends on each change, for example
         // "->1->2->3".
         canvas.drawText(this.peakData.stateTrace, 10.0F * this.settings.scale, lineIndex * 16 * this.settings.scale * this.bottomScale + 3.0F * this.settings.scale, this.debugPaint);
      }
   }

   public final void drawFrame(Canvas canvas) {
      // Read from the canvas each frame, so drawOverlay always uses the current surface size even
      // though surfaceChanged does nothing.
      this.viewWidth = canvas.getWidth();
      this.viewHeight = canvas.getHeight();

      // CLEAR mode sets every pixel to fully transparent. Drawing a transparent color in the
      // default blend mode would leave the previous frame in place.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

      // 是否繪製網格
      if (this.settings.showGrid) {
         // 繪製橫線
         canvas.drawLine(0.0F, this.viewHeight / 6, this.viewWidth, this.viewHeight / 6, this.gridPaint);
         canvas.drawLine(0.0F, this.viewHeight * 2 / 6, this.viewWidth, this.viewHeight * 2 / 6, this.gridPaint);
         canvas.drawLine(0.0F, this.viewHeight * 3 / 6, this.viewWidth, this.viewHeight * 3 / 6, this.gridPaint);
         canvas.drawLine(0.0F, this.viewHeight * 4 / 6, this.viewWidth, this.viewHeight * 4 / 6, this.gridPaint);
         canvas.drawLine(0.0F, this.viewHeight * 5 / 6, this.viewWidth, this.viewHeight * 5 / 6, this.gridPaint);
         // 繪製直線
         canvas.drawLine(this.viewWidth / 18, 0.0F, this.viewWidth / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 3 / 18, 0.0F, this.viewWidth * 3 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 5 / 18, 0.0F, this.viewWidth * 5 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 7 / 18, 0.0F, this.viewWidth * 7 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 9 / 18, 0.0F, this.viewWidth * 9 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 11 / 18, 0.0F, this.viewWidth * 11 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 13 / 18, 0.0F, this.viewWidth * 13 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 15 / 18, 0.0F, this.viewWidth * 15 / 18, this.viewHeight, this.gridPaint);
         canvas.drawLine(this.viewWidth * 17 / 18, 0.0F, this.viewWidth * 17 / 18, this.viewHeight, this.gridPaint);
      }

      // 方向資訊的底色與刻度
      if (this.showCompass) {
         if (this.settings.showLeftScale) {
            // A box 40 units wide at mid-height behind the left tilt text, with an 8-unit tick at
            // the center line.
            canvas.drawRect(0.0F, this.viewHeight / 2 - 15.0F * this.settings.scale, 40.0F * this.settings.scale, this.viewHeight / 2 + 18.0F * this.settings.scale, this.overlayPaint);
            canvas.drawLine(0.0F, this.viewHeight / 2, 8.0F * this.settings.scale, this.viewHeight / 2, this.textDarkPaint);
         }

         if (this.settings.showRightScale) {
            canvas.drawRect(this.viewWidth - 40.0F * this.settings.scale, this.viewHeight / 2 - 15.0F * this.settings.scale, this.viewWidth, this.viewHeight / 2 + 18.0F * this.settings.scale, this.overlayPaint);
            canvas.drawLine(this.viewWidth - 8.0F * this.settings.scale, this.viewHeight / 2, this.viewWidth, this.viewHeight / 2, this.textDarkPaint);
         }

         // 方向角度
         if (this.settings.showAzimuth) {
            // A box 70 units wide at the top center behind the azimuth text, plus center ticks at
            // the top and bottom edges.
            canvas.drawRect(this.viewWidth / 2 - 35.0F * this.settings.scale, 0.0F, this.viewWidth / 2 + 35.0F * this.settings.scale, 25.0F * this.settings.scale, this.overlayPaint);
            canvas.drawLine(this.viewWidth / 2, 0.0F, this.viewWidth / 2, 8.0F * this.settings.scale, this.textDarkPaint);
            canvas.drawLine(this.viewWidth / 2, this.viewHeight - 8.0F * this.settings.scale, this.viewWidth / 2, this.viewHeight, this.textDarkPaint);
         }
      }

      // 顯示準星中心
      if (this.settings.showCentralPoint) {
         // A crosshair 20 units across at the view center.
         canvas.drawLine(this.viewWidth / 2 - 10.0F * this.settings.scale, this.viewHeight / 2, this.viewWidth / 2 + 10.0F * this.settings.scale, this.viewHeight / 2, this.textDarkPaint);
         canvas.drawLine(this.viewWidth / 2, this.viewHeight / 2 - 10.0F * this.settings.scale, this.viewWidth / 2, this.viewHeight / 2 + 10.0F * this.settings.scale, this.textDarkPaint);
      }

      // The same gate drawOverlay uses before shading the terrain.
      if (this.settings.Peakeye_Status && this.settings.Peakeye_Visible && (this.hasFix && this.settings.loadStage > 0 || this.settings.UserSetGPS)) {
         // Acts only when overlay.state changes, so each state is handled once. Every change is
         // appended to peakData.stateTrace.
         if (this.peakData.entryCount > 0 && this.peakData.overlay.state != this.lastStage) {
            // 記錄當次狀態碼
            this.lastStage = this.peakData.overlay.state;
            this.peakData.stateTrace = this.peakData.stateTrace + "->" + this.lastStage;

            // State 1 requests loading. It is set to 2 before reading, and drawFrame logs each
            // state it sees on a later frame. If reading throws, the state stays 2 and shading
            // stays off, since it needs 3.
            if (this.lastStage == 1) {
               // 讀取地形檔並預先計算修正表
               this.peakData.overlay.state = 2;

               // The header is read in the stream's big-endian order: two bytes, a long, the grid
               // width byte, three bytes and a short, then two floats.
               try (DataInputStream fir = new DataInputStream(new BufferedInputStream(new FileInputStream(this.peakData.overlay.filePath)))) {

                  // 略過檔頭欄位
                  fir.readByte();
                  fir.readByte();
                  fir.readLong();

                  // Grid points per degree. It sets the row step, the bytes per row and the column
                  // step of the drawing loop.
                  this.peakData.overlay.gridWidth = fir.readUnsignedByte(); // 每度網格點數

                  fir.readByte();
                  fir.readByte();
                  fir.readByte();
                  fir.readShort();

                  // 位元組順序轉換後取得浮點數
                  this.peakData.overlay.topAngle = Float.intBitsToFloat(GeoFileManager.reverseBytes(fir.readInt()));
                  this.peakData.overlay.bottomAngle = Float.intBitsToFloat(GeoFileManager.reverseBytes(fir.readInt()));

                  // Bytes per row. At four points per byte this covers 360 * gridWidth points, one
                  // full circle.
                  this.peakData.overlay.columnCount = this.peakData.overlay.gridWidth * 90;

                  // Rows run from topAngle down to bottomAngle at gridWidth per degree, with both ends
                  // included. Example: topAngle 10, bottomAngle -5 and gridWidth 4 give 61 rows. The
                  // drawing loop walks the rows in the same order.
                  this.peakData.overlay.rowCount = (int) ((this.peakData.overlay.topAngle - this.peakData.overlay.bottomAngle) * this.peakData.overlay.gridWidth) + 1;

                  this.peakData.overlay.elevationGrid = new byte[this.peakData.overlay.rowCount][this.peakData.overlay.columnCount];

                  // 逐行讀取資料
                  for (int row = 0; row < this.peakData.overlay.rowCount; row++) {
                     for (int col = 0; col < this.peakData.overlay.columnCount; col++) {
                        // readUnsignedByte returns 0-255; the cast back to byte keeps the bit
                        // pattern, and the shading loop undoes the sign with & 0xff.
                        this.peakData.overlay.elevationGrid[row][col] = (byte) fir.readUnsignedByte();
                     }
                  }

                  fir.close();

                  // 資料讀取完成
                  this.peakData.overlay.state = 3;
               } catch (IOException e) {
               }

               // The correction tables are built from the overlay's own settings object and
               // computed once here, even if the load above failed.
               GlobalVariable overlaySettings = this.peakData.overlay.globals;

               // tan of half the vertical field of view, since multiplying by PI/360 halves the
               // angle. Example: 60 gives tan 30 = 0.577.
               float tanHalfVertical = (float) Math.tan((double) overlaySettings.verticalFov * Math.PI / 360.0d);
               // tan of half the horizontal field of view, computed the same way.
               float tanHalfHorizontal = (float) Math.tan((double) overlaySettings.VisibleAngle_Horizontal_Default * Math.PI / 360.0d);

               // Sets the correction-table resolution to 2 entries per degree. The lookup in
               // drawOverlay multiplies by tableStepsPerDegree.
               this.peakData.overlay.tableStepsPerDegree = 2;

               // The table rows span the grid's angle range widened by one vertical field of view
               // on each side. Example: topAngle 10 and verticalFov 60 give originX 70.
               this.peakData.overlay.originX = this.peakData.overlay.topAngle + overlaySettings.verticalFov;
               this.peakData.overlay.originY = this.peakData.overlay.bottomAngle - overlaySettings.verticalFov;
               // Half the horizontal field of view, the largest column angle in the tables.
               this.peakData.overlay.cellSize = overlaySettings.VisibleAngle_Horizontal_Default / 2.0f;

               float minColumnAngle = -overlaySettings.VisibleAngle_Horizontal_Default / 2.0f;

               // 上界限制在 90 度，否則取至 0.5 度
               if (this.peakData.overlay.originX >= 90.0f) {
                  this.peakData.overlay.originX = 90.0f;
               } else {
                  // Rounds up to the nearest half degree. Example: 70.3 gives (int)(140.6 + 0.5) =
                  // 141, so 70.5.
                  this.peakData.overlay.originX = (int) (this.peakData.overlay.originX * 2.0f + 0.5d) / 2.0f;
               }

               // 下界限制在 -90 度，否則取至 0.5 度
               if (this.peakData.overlay.originY <= -90.0f) {
                  this.peakData.overlay.originY = -90.0f;
               } else {
                  // Rounds down to a half degree: the cast truncates toward zero, so -70.3 gives
                  // (int)(-141.1) = -141, so -70.5.
                  this.peakData.overlay.originY = (int) (this.peakData.overlay.originY * 2.0f - 0.5d) / 2.0f;
               }

               // Rounds the column start to the nearest half degree in the same way as originX.
               this.peakData.overlay.cellSize = (int) (this.peakData.overlay.cellSize * 2.0f + 0.5d) / 2.0f;

               // Columns run from cellSize down to the rounded minColumnAngle at 2 per degree.
               // A horizontal angle of 50 gives 25 to -25, so 101 columns. Rows likewise run from originX
               // down to originY.
               int columnCount = (int) ((this.peakData.overlay.cellSize - (int) (minColumnAngle * 2.0f - 0.5d) / 2.0f) * 2.0f) + 1;
               // One row per half degree from originX down to originY, ends included. Example: 70
               // to -65 gives 271 rows.
               int rowCount = (int) ((this.peakData.overlay.originX - this.peakData.overlay.originY) * 2.0f) + 1;

               this.peakData.overlay.offsetGrid = new float[rowCount][columnCount];
               this.peakData.overlay.scaleGrid = new float[rowCount][columnCount];

               for (int y = 0; y < rowCount; y++) {
                  // Cosine of this row's angle, originX minus y half degrees. It is used for every
                  // column's horizontal factor.
                  float cosRow = (float) Math.cos((double) (this.peakData.overlay.originX - (float) y / this.peakData.overlay.tableStepsPerDegree) * Math.PI / 180.0d);

                  for (int x = 0; x < columnCount; x++) {
                     // Cosine of this column's angle, cellSize minus x half degrees. It feeds the
                     // vertical factor.
                     float cosColumn = (float) Math.cos((double) (this.peakData.overlay.cellSize - (float) x / this.peakData.overlay.tableStepsPerDegree) * Math.PI / 180.0d);

                     // scaleGrid = span / (2 * atan(cos(c) * tan(span / 2))) in degrees, where c
                     // is the column angle. It is 1 at c = 0 and grows away from it. Example:
                     // verticalFov 60 and c 60 give atan(0.5 * 0.577) = 16.1, so 60 / 32.2 = 1.86.
                     this.peakData.overlay.scaleGrid[y][x] = (float) ((double) overlaySettings.verticalFov / (Math.toDegrees(Math.atan(cosColumn * tanHalfVertical)) * 2.0D));
                     // Same form as scaleGrid, but with the horizontal angle and the row angle.
                     this.peakData.overlay.offsetGrid[y][x] = (float) ((double) overlaySettings.VisibleAngle_Horizontal_Default / (Math.toDegrees(Math.atan(tanHalfHorizontal * cosRow)) * 2.0D));
                  }
               }
            }
         }
      }

      // Runs after any loading above, so a grid finished in this frame is drawn in this same
      // frame.
      this.drawOverlay(canvas);
   }

   /** 方向資料平滑處理 */
   public final float smoothHeading(int axisIndex, float value) {
      float prev;
      int rightIndex;

      // 更新紀錄資料
      for (rightIndex = this.headingHistory[axisIndex].length - 2; rightIndex >= 0; rightIndex--) {
         this.headingHistory[axisIndex][rightIndex + 1] = this.headingHistory[axisIndex][rightIndex];
      }

      // After the shift, index 1 holds the previous newest sample.
      prev = this.headingHistory[axisIndex][1];

      // Crossing north with the new value just below 360: the old value is lifted by 360 before
      // blending. Example: weight 0.55, prev 10 and value 350 give 350 + 0.55 * 20 = 361, so 1.
      if (prev < 20.0f && value > 340.0f) {
         // 跨越正北的情形
         this.headingHistory[axisIndex][0] = (float) ((this.settings.headingSmoothing * 0.1d + 0.05d) * (double) (prev + 360.0f - value) + (double) value) % 360.0f;
      } else if (prev > 340.0f && value < 20.0f) {
         // 反方向跨越正北的情形
         float shifted = value + 360.0f;
         // The opposite crossing lifts the new value instead. Example: weight 0.55, prev 350 and
         // value 10 give 370 + 0.55 * (-20) = 359.
         this.headingHistory[axisIndex][0] = (float) ((this.settings.headingSmoothing * 0.1d + 0.05d) * (double) (prev - shifted) + (double) shifted) % 360.0f;
      } else {
         // Plain blend: value + weight * (prev - value). Example: weight 0.55, prev 100 and value
         // 110 give 104.5.
         this.headingHistory[axisIndex][0] = (float) ((this.settings.headingSmoothing * 0.1d + 0.05d) * (double) (prev - value) + (double) value);
      }

      // Works on a clone, so sorting leaves the history in time order.
      this.sortedHeadings = this.headingHistory[axisIndex].clone();

      // 資料跨越正北時，將小於 20 度的資料加上 360 度
      for (rightIndex = 0; rightIndex < this.sortedHeadings.length; rightIndex++) {
         if (this.sortedHeadings[rightIndex] > 340.0f) {
            for (int resultIndex = 0; resultIndex < this.sortedHeadings.length; resultIndex++) {
               if (this.sortedHeadings[resultIndex] < 20.0f) {
                  this.sortedHeadings[resultIndex] = this.sortedHeadings[resultIndex] + 360.0f;
               }
            }

            break;
         }
      }

      // Sorted ascending, so the two lowest and the two highest end up at the ends.
      Arrays.sort(this.sortedHeadings);

      this.headingSum = 0.0f;

      // 捨棄最大、最小各兩筆，剩下累加取平均
      for (rightIndex = 2; rightIndex < this.sortedHeadings.length - 2; rightIndex++) {
         this.headingSum += this.sortedHeadings[rightIndex];
      }

      // Divides by length - 4, which is 6, the number of samples summed.
      this.headingSum /= (float) (this.sortedHeadings.length - 4);

      // Folds back averages raised past 360 by the unwrapping. Example: samples near 359 and 361
      // average to 360, returned as 0.
      return this.headingSum % 360.0f;
   }

   public final void initPaints() {
      // textScale scales the peak labels and terrain cells; bottomScale scales the info panels and
      // debug text.
      this.textScale = 0.25f * (this.settings.peakTextSize + 1);

      this.bottomScale = 0.25f * (this.settings.otherTextSize + 1);

      this.textDarkPaint = new Paint();
      this.textDarkPaint.setAntiAlias(true);
      this.textDarkPaint.setColor(Color.BLACK);
      // The base size for tilt and azimuth text, scaled by settings.scale only.
      this.textDarkPaint.setTextSize(this.settings.textSize * this.settings.scale);

      this.whitePaint = new Paint();
      this.whitePaint.setAntiAlias(true);
      this.whitePaint.setColor(Color.WHITE);

      this.overlayPaint = new Paint();
      this.overlayPaint.setAntiAlias(true);
      this.overlayPaint.setColor(Color.WHITE);
      // Alpha 128 makes the panel backgrounds half-transparent white, so the layer underneath
      // stays visible through them.
      this.overlayPaint.setAlpha(128);

      this.grayPaint = new Paint();
      this.grayPaint.setAntiAlias(true);
      this.grayPaint.setColor(Color.GRAY);

      this.gridPaint = new Paint();
      this.gridPaint.setAntiAlias(true);
      this.gridPaint.setColor(0xfff0f0f0);

      this.redLinePaint = new Paint();
      this.redLinePaint.setAntiAlias(true);
      this.redLinePaint.setColor(Color.RED);
      this.redLinePaint.setStrokeWidth(this.settings.scale);

      this.yellowLinePaint = new Paint();
      this.yellowLinePaint.setAntiAlias(true);
      this.yellowLinePaint.setColor(Color.YELLOW);
      this.yellowLinePaint.setStrokeWidth(this.settings.scale);

      this.markerPaint = new Paint();
      this.markerPaint.setAntiAlias(true);
      this.markerPaint.setColor(Color.WHITE);
      // Label boxes use a more opaque white than the panels, so names stay readable over busy
      // backgrounds.
      this.markerPaint.setAlpha(192);  // 標籤底色為半透明

      this.lowPeakPaint = new Paint();
      this.lowPeakPaint.setAntiAlias(true);
      this.lowPeakPaint.setColor(Color.BLACK);
      // The peak paints are 3 points larger than the base size and scale with textScale.
      this.lowPeakPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.textScale);

      this.highPeakPaint = new Paint();
      this.highPeakPaint.setAntiAlias(true);
      this.highPeakPaint.setColor(Color.RED);
      this.highPeakPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.textScale);

      this.ringPaint = new Paint();
      this.ringPaint.setAntiAlias(true);
      // Orange fill for the inner disc of each peak marker.
      this.ringPaint.setColor(0xffff8000);
      this.ringPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.textScale);

      this.midPeakPaint = new Paint();
      this.midPeakPaint.setAntiAlias(true);
      this.midPeakPaint.setColor(Color.BLUE);
      this.midPeakPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.textScale);

      this.coordPaint = new Paint();
      this.coordPaint.setAntiAlias(true);
      this.coordPaint.setColor(Color.BLACK);
      // Coordinate and panel text scales with bottomScale, like the boxes drawn behind it.
      this.coordPaint.setTextSize(this.settings.textSize * this.settings.scale * this.bottomScale);

      this.altitudePaint = new Paint();
      this.altitudePaint.setAntiAlias(true);
      this.altitudePaint.setColor(Color.RED);
      this.altitudePaint.setTextSize(this.settings.textSize * this.settings.scale * this.bottomScale);

      this.waitPaint = new Paint();
      this.waitPaint.setAntiAlias(true);
      this.waitPaint.setColor(0xffcc00cc);
      this.waitPaint.setTextSize(this.settings.textSize * this.settings.scale * this.bottomScale);

      this.debugPaint = new Paint();
      this.debugPaint.setAntiAlias(true);
      this.debugPaint.setColor(0xffff8000);
      // The debug and import paints also use the base size plus 3, scaled by bottomScale.
      this.debugPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.bottomScale);

      this.dataImportPaint = new Paint();
      this.dataImportPaint.setAntiAlias(true);
      this.dataImportPaint.setColor(Color.BLUE);
      this.dataImportPaint.setTextSize((this.settings.textSize + 3) * this.settings.scale * this.bottomScale);
   }

   // 繪圖執行緒
   @Override
   public final void run() {
      Canvas canvas;

      // Draws frames back to back with no delay for as long as running stays true.
      while (this.running) {
         if (this.holder == null) {
            break;
         }

         canvas = null;

         try {
            // 鎖住該 SurfaceHolder 要繪圖的畫布，畫完後交回才會顯示在螢幕上
            if (this.holder.getSurface().isValid()) {
               canvas = this.holder.lockCanvas();

               // Holds the holder's monitor during the frame, so other code synchronizing on the
               // same holder cannot run in the middle of a frame.
               synchronized (this.holder) {
                  if (canvas != null) {
                     this.drawFrame(canvas);
                  }
               }
            }
         } finally {
            // Posting in finally releases the locked canvas even if drawFrame throws, since every
            // lockCanvas must be paired with unlockCanvasAndPost.
            if (canvas != null) {
               this.holder.unlockCanvasAndPost(canvas);
            }
         }
      }
   }

   /**
    * Size changes need no handling here because drawFrame reads the canvas size on every frame.
    */
   @Override
   public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
   }

   /**
    * Starts a new drawing thread each time a surface is created; the thread checks running right
    * away.
    */
   @Override
   public final void surfaceCreated(SurfaceHolder argSurfaceHolder) {
      (new Thread(this)).start();
   }

   /**
    * Nothing stops the thread here; the loop ends only when running is false.
    */
   @Override
   public final void surfaceDestroyed(SurfaceHolder arg0) {
   }
}
