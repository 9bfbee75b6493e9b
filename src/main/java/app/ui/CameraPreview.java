/*
 * Shows a live camera preview on a surface and, when no angles are stored yet, fills the shared
 * application object with the camera's visible angles and pitch and heading corrections. The
 * constructor registers this view as the surface callback. surfaceCreated later sets focus, flash
 * and zoom and starts the preview, and surfaceChanged restarts it. Calibration picks per-model
 * constants from two lookup chains or derives the angles from the camera parameters, then writes
 * them to the UserDefault preferences. applyZoom relies on the zoom fields that surfaceCreated
 * fills, so until then it reports no zoom support.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daldalio.tw.GlobalVariable;

import java.io.IOException;
import java.util.List;

/**
 * {@link SurfaceView} that shows the live {@link Camera} preview.  When no
 * visible angles are stored yet, the constructor determines them (with
 * per-device corrections) and saves them to the shared preferences.
 */
@SuppressWarnings("deprecation")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    /**
     * Supplied by the caller and used by every camera call here; nothing in this class opens or
     * releases it.
     */
    public Camera camera;
    public final SurfaceHolder surfaceHolder;
    /**
     * Stays false until surfaceCreated reads the camera's zoom support; while it is false,
     * applyZoom returns -9 without touching the camera.
     */
    public boolean zoomSupported = false;
    /**
     * Last level handed to applyZoom after -1 is resolved; it is stored before the range check.
     */
    public int zoomLevel = 0;
    /**
     * Filled in surfaceCreated right after zoomSupported is set; applyZoom reads each entry as an
     * Integer in hundredths.
     */
    public List zoomRatios;
    /**
     * Highest valid index into zoomRatios, read in surfaceCreated.
     */
    public int maxZoom;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.surfaceHolder = this.getHolder();
        // After this registration, surfaceCreated, surfaceChanged and surfaceDestroyed are
        // delivered to this view.
        this.surfaceHolder.addCallback(this);
        // Older camera previews require push buffers.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A zero in either visible angle means no calibration is stored yet, so only then does the
        // block below run and overwrite the shared values.
        GlobalVariable gv = (GlobalVariable) context.getApplicationContext();
        if (gv.visibleAngleHorizontal == 0.0F || gv.visibleAngleVertical == 0.0F) {
            int sdkInt = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            // The first chain sets only pitch offset, heading offset and sometimes the vertical
            // angle for a few listed model strings. The second chain always runs next, and where
            // it reaches the derived branch it recomputes both angles, so only the offsets from
            // this chain remain.
            if (model.indexOf("21061119DG") == -1 && model.indexOf("21061119AG") == -1 && model.indexOf("21061119AL") == -1) {
                if (model.indexOf("Redmi 7") != -1) {
                    gv.angleOffsetPitch = -0.5F;
                    gv.offsetAngle = -1.8F;
                    gv.visibleAngleVertical = 40.0F;
                } else if (model.indexOf("RMX2020") != -1) {
                    gv.offsetAngle = 0.2F;
                }
            } else {
                gv.angleOffsetPitch = -1.0F;
                gv.visibleAngleVertical = 32.4F;
            }

            // Listed models get fixed values by exact or partial match; any model not listed falls
            // through to the derived branch.
            if (model.equals("GT-P3100")) {
                gv.visibleAngleHorizontal = 53.8F;
                gv.visibleAngleVertical = 40.0F;
                gv.angleOffsetPitch = 1.0F;
            } else if (model.equals("IN815")) {
                gv.visibleAngleHorizontal = 61.5F;
                gv.visibleAngleVertical = 40.0F;
                gv.angleOffsetPitch = -0.5F;
                gv.offsetAngle = 1.0F;
            } else if (model.equals("P022")) {
                gv.visibleAngleHorizontal = 70.5F;
                gv.visibleAngleVertical = 45.0F;
                gv.angleOffsetPitch = 1.8F;
            } else if (model.indexOf("P024") == -1 && model.indexOf("P01M") == -1) {
                if (model.indexOf("ASUS_Z00E") != -1) {
                    gv.visibleAngleHorizontal = 62.5F;
                    gv.visibleAngleVertical = 40.0F;
                    gv.angleOffsetPitch = -0.1F;
                    gv.offsetAngle = -1.0F;
                } else if (model.indexOf("ASUS_Z01BDA") != -1) {
                    gv.visibleAngleHorizontal = 63.5F;
                    gv.visibleAngleVertical = 40.0F;
                } else {
                    // Derive the angles from the camera, corrected by an API-level dependent factor.
                    gv.visibleAngleHorizontal = Math.round((double) (this.getCameraHorizontalViewAngle() * 10.0F) / 1.015) / 10.0F;
                    // Each result is rounded to one decimal by scaling by ten before Math.round: a
                    // horizontal 60.0 gives 600 / 1.015 = 591.1, so 59.1. A vertical 45.0 on API
                    // 30 gives 450 / 1.533 = 293.5, so 29.4, which is below 30, so it is redone as
                    // 450 / 1.18 = 381.4, so 38.1.
                    if (sdkInt >= 29) {
                        double scaledAngle = (double) (this.getCameraVerticalViewAngle() * 10.0F);
                        gv.visibleAngleVertical = Math.round(scaledAngle / 1.533) / 10.0F;
                        if (gv.visibleAngleVertical < 30.0F) {
                            scaledAngle = (double) (this.getCameraVerticalViewAngle() * 10.0F);
                            gv.visibleAngleVertical = Math.round(scaledAngle / 1.18) / 10.0F;
                        }
                    } else if (sdkInt < 26) {
                        // Below API 26 the divisor is 1.0625.
                        double scaledAngle = (double) (this.getCameraVerticalViewAngle() * 10.0F);
                        gv.visibleAngleVertical = Math.round(scaledAngle / 1.0625) / 10.0F;
                    } else {
                        // API 26 to 28 land here and use 1.18.
                        double scaledAngle = (double) (this.getCameraVerticalViewAngle() * 10.0F);
                        gv.visibleAngleVertical = Math.round(scaledAngle / 1.18) / 10.0F;
                    }

                    // A corrected angle outside 10 to 180 degrees is replaced by a fixed default;
                    // the same check follows for the vertical angle.
                    if (gv.visibleAngleHorizontal > 180.0F || gv.visibleAngleHorizontal < 10.0F) {
                        gv.visibleAngleHorizontal = 62.50002F;
                    }

                    if (gv.visibleAngleVertical > 180.0F || gv.visibleAngleVertical < 10.0F) {
                        gv.visibleAngleVertical = 35.00002F;
                    }
                }
            } else {
                // Both partial matches in the enclosing condition share these fixed angles.
                gv.visibleAngleHorizontal = 70.5F;
                gv.visibleAngleVertical = 45.0F;
            }

            gv.VisibleAngle_Horizontal_Default = gv.visibleAngleHorizontal;
            gv.verticalFov = gv.visibleAngleVertical;
            // commit writes synchronously, so the values are stored before the constructor
            // returns; the azimuth offset is saved as it stood, since nothing above sets it.
            context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit()
                    .putFloat("VisibleAngle_Horizontal", gv.visibleAngleHorizontal)
                    .putFloat("VisibleAngle_Vertical", gv.visibleAngleVertical)
                    .putFloat("AngleOffset_Azimuth", gv.azimuthOffset)
                    .putFloat("AngleOffset_Pitch", gv.angleOffsetPitch)
                    .putFloat("AngleOffset_OffsetAngle", gv.offsetAngle)
                    .commit();
        }
    }

    /** Builds a square area of {@code scale * 300} units, clamped to the -1000..1000 camera range. */
    public static Rect focusArea(float scale) {
        // With scale 1.0, size is 300 and top starts at -1000 - 150 = -1150. left is clamped to
        // -1000 and right is -700, top is clamped to -1000, and bottom becomes 300 - 1000 = -700,
        // giving the rect (-1000, -1000, -700, -700).
        int size = Float.valueOf(scale * 300.0F).intValue();
        int top = (int) -1000.0F - size / 2;
        int left;
        if (top > 1000) {
            left = 1000;
        } else if (top < -1000) {
            left = -1000;
        } else {
            left = top;
        }

        int right = left + size;
        if (right > 1000) {
            right = 1000;
        } else if (right < -1000) {
            right = -1000;
        }

        if (top > 1000) {
            top = 1000;
        } else if (top < -1000) {
            top = -1000;
        }

        // bottom keeps -1000 when size + top falls below that.
        int bottom = -1000;
        int lower = size + top;
        if (lower > 1000) {
            bottom = 1000;
        } else if (lower >= -1000) {
            bottom = lower;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Applies the given zoom level ({@code -1} keeps the current one) and returns
     * its zoom ratio; {@code -10} for an out-of-range level, {@code -9} without zoom support.
     */
    public final float applyZoom(int level) {
        if (this.zoomSupported) {
            Camera.Parameters params = this.camera.getParameters();
            // -1 re-reads the level the camera currently uses; surfaceCreated relies on this to
            // re-apply it once zoom support is known.
            if (level == -1) {
                level = params.getZoom();
            }

            this.zoomLevel = level;
            if (this.zoomLevel >= 0 && this.zoomLevel <= this.maxZoom) {
                params.setZoom(this.zoomLevel);
                this.camera.setParameters(params);
                // Ratios are in hundredths, so an entry of 150 returns 1.5.
                double ratio = ((Integer) this.zoomRatios.get(this.zoomLevel)).intValue();
                return (float) (ratio / 100.0D);
            }

            // Out of range covers negative levels other than -1 and levels above maxZoom; the
            // camera parameters are left unchanged.
            return -10.0F;
        } else {
            return -9.0F;
        }
    }

    /**
     * Reads a fresh parameter copy on each call; the constructor calls it while calibrating,
     * before any surface exists.
     */
    public float getCameraHorizontalViewAngle() {
        return camera.getParameters().getHorizontalViewAngle();
    }

    public float getCameraVerticalViewAngle() {
        return camera.getParameters().getVerticalViewAngle();
    }

    @Override
    public final void onAutoFocus(boolean success, Camera cam) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stopping first lets the display be bound again after a size or format change; exceptions
        // from either step are ignored.
        if (this.surfaceHolder.getSurface() != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception ignored) {
            }

            try {
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.camera.startPreview();
            } catch (Exception ignored) {
            }
        }
    }

    /** Picks the best supported focus mode, turns the flash off, reads zoom support and starts the preview. */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Focus modes are tried in order: continuous picture, then infinity, then auto. If none is
        // supported, the camera's mode is left as is.
        Camera.Parameters params = this.camera.getParameters();
        if (params != null) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains("continuous-picture")) {
                    params.setFocusMode("continuous-picture");
                    this.camera.setParameters(params);
                } else if (focusModes.contains("infinity")) {
                    params.setFocusMode("infinity");
                    this.camera.setParameters(params);
                } else if (focusModes.contains("auto")) {
                    params.setFocusMode("auto");
                    this.camera.setParameters(params);
                }
            }
        }

        // Parameters are fetched again after each setParameters so later reads see what the camera
        // accepted; a null flash mode means the camera reports no flash, so none is set.
        params = this.camera.getParameters();
        if (params.getFlashMode() != null) {
            params.setFlashMode("off");
        }

        this.camera.setParameters(params);
        params = this.camera.getParameters();
        this.zoomSupported = params.isZoomSupported();
        if (this.zoomSupported) {
            this.maxZoom = params.getMaxZoom();
            this.zoomRatios = params.getZoomRatios();
            // Passing -1 re-applies the camera's current level and keeps zoomLevel in step with
            // it.
            this.applyZoom(-1);
        }

        try {
            // The preview starts only after focus, flash and zoom are set; an IOException from
            // binding the display is ignored.
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
