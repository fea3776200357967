/*
 * Captures a view as a bitmap, compresses it according to configuration, and either queues it as a
 * layout message or returns the bytes through a callback. snapShot draws the view into a new ARGB
 * bitmap through a runnable posted to the main thread, compresses it, and wraps the image in a
 * BaseTarget inside a Layout that goes to TLFCache. embededSnapShotHelper captures through
 * CommonUtil using the dialog's window if there is one, paints grey boxes and labels over the
 * masked regions for the page, and hands compressed bytes to a PostTakeScreenshotCallback.
 * getImageType and getCompressFormat both read ScreenshotFormat, so the file extension and the
 * encoder always agree. getDisplayDensity and the sampled decoding helpers decide how far a
 * high-density capture is scaled down.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.ImageUtil;
import com.tl.uic.Logger;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Image;
import com.tl.uic.model.Layout;
import com.tl.uic.model.Position;
import com.tl.uic.model.Style;
import com.tl.uic.util.kotlin.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EnhancedImageUtil {
    /**
     * getDisplayDensity matches the configured pixel density against these values with exact
     * equality; DENSITY_XXXHIGH is used for any value of 3 or more, and DEFAULT_DENSITY_DPI when
     * nothing matches.
     */
    public static final float DENSITY_1 = 1.0f;
    public static final float DENSITY_2 = 2.0f;
    public static final float DENSITY_2_5 = 2.5f;
    public static final float DENSITY_3 = 3.0f;
    public static final int DENSITY_XXXHIGH = 640;
    public static final int DEFAULT_DENSITY_DPI = 240;

    /**
     * embededSnapShotHelper calls onSuccess with the compressed image bytes, or onFailure with -1
     * when anything inside the capture callback throws.
     */
    public interface PostTakeScreenshotCallback {

        void onSuccess(byte[] screenshot);

        void onFailure(int permissionErrorCode);

    }

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    public static volatile EnhancedImageUtil instance;
    public static final int DRAW_SLEEP = 150;

    /**
     * The null check is repeated inside the lock, so only one instance is created.
     */
    public static EnhancedImageUtil getInstance() {
        if (null == instance) {
            synchronized (EnhancedImageUtil.class) {
                if (null == instance) {
                    instance = new EnhancedImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Any value other than "PNG" in any letter case, including a missing or null value, yields
     * "jpg"; for example "Png" gives "png" and "GIF" gives "jpg".
     */
    public static String getImageType() {
        String imageType = EOCore.getConfigItemString("ScreenshotFormat",
                TealeafEOLifecycleObject.getInstance());
        if ("PNG".equalsIgnoreCase(imageType)) {
            return "png";
        }
        return "jpg";
    }

    /**
     * Both percentages are read from configuration on every call, so a configuration change
     * affects the next capture.
     */
    public static Integer getPercentOfScreenshotsSize() {
        return EOCore.getConfigItemInt("PercentOfScreenshotsSize",
                TealeafEOLifecycleObject.getInstance());
    }

    public static Integer getPercentToCompressImage() {
        return EOCore.getConfigItemInt("PercentToCompressImage",
                TealeafEOLifecycleObject.getInstance());
    }

    /**
     * <p>
     * Creates a Layout object to upload a screenshot to the Tealeaf server.
     * </p>
     *
     * @param view        <p>
     *                    The view to take a screenshot of.
     *                    </p>
     * @param pageName    <p>
     *                    The string that should be used as the page name and screenshot name in the upload.
     *                    </p>
     * @param contextName <p>
     *                    String that should be used as the class name of the layout.
     *                    </p>
     */
    public static Boolean snapShot(View view, String pageName, String pageType, String contextName) {
        // FALSE is returned when Tealeaf is disabled, there is no application or application
        // context, the view is null, or any step throws.
        if (Tealeaf.isEnabled() && null != Tealeaf.getApplication()) {
            if (Tealeaf.getApplication().getApplicationContext() == null) {
                return Boolean.FALSE;
            } else {
                Bitmap screenshot;
                String screenShotErrorMsg = "Could not take screenshot, view was garbage collected for ";
                String screenShotTakenMsg = "Screenshot Taken for file: ";
                Boolean isScreenShotSuccessful = Boolean.FALSE;
                if (null == view) {
                    return isScreenShotSuccessful;
                }
                byte[] imageBytes;

                try {
                    // A view that has not been laid out has zero width or height, and createBitmap
                    // then throws; the catch below logs it and FALSE is returned.
                    screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    if (null != screenshot) {
                        final Canvas canvas = new Canvas(screenshot);
                        // The view is drawn on the main thread; the compress below waits for it.
                        Logger.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.draw(canvas);
                            }
                        });

                        String timestamp = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())).format(new Date());
                        String layoutName = pageName;

                        // With no page name, the layout takes the bare logical page name while the
                        // screenshot name gets a timestamp suffix, for example "Home" and "Home_"
                        // followed by the formatted time.
                        if (null == pageName || "".equals(pageName)) {
                            layoutName = Tealeaf.getCurrentLogicalPageName();
                        }

                        if (null == pageName || "".equals(pageName)) {
                            pageName = Tealeaf.getCurrentLogicalPageName() + "_" + timestamp;
                        }

                        imageBytes = ImageUtil.compressImage(screenshot, pageName, getPercentOfScreenshotsSize(), getPercentToCompressImage(), getCompressFormat()).toByteArray();
                        Image image = new Image(imageBytes);
                        image.setMimeExtension(getImageType());

                        Layout layout = new Layout();
                        layout.setName(layoutName);
                        layout.setClassName(contextName);
                        // The layout records the device's orientation and size rather than the
                        // view's size.
                        layout.setOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());

                        layout.setDeviceHeight(EOCore.getEnvironmentalDataService().getHeight());
                        layout.setDeviceWidth(EOCore.getEnvironmentalDataService().getWidth());

                        Style style = new Style();
                        style.setBgColor(-1L);

                        layout.setStyle(style);

                        BaseTarget control;
                        control = new BaseTarget();
                        control.setStyle(style);

                        control.setId(Tealeaf.getPropertyName(view));

                        control.setImage(image);

                        Position position = new Position();
                        position.setX(0);
                        position.setY(0);

                        // The control is placed at the origin and sized to the whole device,
                        // whatever the size of the captured view.
                        position.setHeight(Math.round(layout.getDeviceHeight()));
                        position.setWidth(Math.round(layout.getDeviceWidth()));

                        control.setPosition(position);
                        control.setSubType("Object");
                        control.setType("View");
                        control.setTlType("canvas");
                        layout.getControls().add(control);

                        // The result of adding the layout to the cache becomes the return value,
                        // but the custom event below is logged whatever that result is.
                        isScreenShotSuccessful = TLFCache.addMessage(layout);
                        // Recycled only after compression has copied the pixels into imageBytes, and
                        // on the main thread after the draw, which may still be pending there.
                        new Handler(Looper.getMainLooper()).post(screenshot::recycle);
                        Tealeaf.logCustomEvent(screenShotTakenMsg + pageName);
                    } else {
                        com.ibm.eo.util.LogInternal.log(screenShotErrorMsg + pageName);
                    }
                } catch (Exception e) {
                    LogInternal.logException(e, "Error in EnhancedImageUtil taking screenshot.");
                }

                return isScreenShotSuccessful;
            }

        }
        return Boolean.FALSE;
    }

    /**
     * PNG is kept only when getImageType returns "png"; every other configured format maps to
     * JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat() {
        Bitmap.CompressFormat targetFormat = Bitmap.CompressFormat.PNG;
        String imageType = getImageType();
        if ("jpg".equalsIgnoreCase(imageType)) {
            targetFormat = Bitmap.CompressFormat.JPEG;
        }
        return targetFormat;
    }

    /**
     * <p>
     * Take a screenshot of the specified view.
     * </p>
     *
     * @param activity <p>
     *                 The activity containing the view the screenshot should be taken of.
     *                 </p>
     * @param view     <p>
     *                 The view that should be screenshotted.
     *                 </p>
     * @param maskMap  <p>
     *                 The map of molecules/widgets that should be masked in the screenshot.
     *                 </p>
     * @param callback <p>
     *                 The callback that should be called once the screenshot is taken.
     *                 </p>
     */
    public static void embededSnapShotHelper(final Activity activity, final String pageName, final Dialog dialog, final View view, final Map<String, List<Position>> maskMap, final PostTakeScreenshotCallback callback) {
        try {

            // This early return and the outer catch never call the callback, so a caller waiting
            // on it gets neither success nor failure.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                com.ibm.eo.util.LogInternal.log("Screenshot:  View's width and height must be > 0.");
                return;
            }
            final int displayDensity = getDisplayDensity();

            int screenshotHeight = Math.min(EOCore.getEnvironmentalDataService().getHeight(), view.getHeight());
            int screenshotWidth = Math.min(EOCore.getEnvironmentalDataService().getWidth(), view.getWidth());

            // A dialog's own window is used when given, so the capture comes from the dialog
            // rather than the activity behind it.
            Window window = (dialog == null) ? activity.getWindow() : dialog.getWindow();
            assert window != null;
            CommonUtil.Companion.captureViewAsBitmap(view, window, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    try {
                        // Canvas requires a mutable bitmap, so the captured bitmap is copied
                        // before masks are painted on it.
                        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        final Canvas canvas = new Canvas(mutableBitmap);
                        final TextPaint textPaint = new TextPaint();
                        textPaint.setColor(Color.WHITE);
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.bgColor = Color.BLACK;

                        final Paint rectPaint = new TextPaint();
                        rectPaint.setColor(Color.LTGRAY);
                        rectPaint.setStyle(Paint.Style.FILL);

                        // A null page name selects the list stored under the null key; a named
                        // page selects its own list if present; otherwise the list stays empty and
                        // nothing is masked.
                        List<Position> positions = Collections.emptyList();

                        if (null != maskMap) {
                            if (null == pageName) {
                                positions = maskMap.get(null);
                            } else if (maskMap.get(pageName) != null) {
                                positions = maskMap.get(pageName);
                            }

                            for (Position position : Objects.requireNonNull(positions)) {
                                // The mask label's text size comes from the position width, which
                                // getPosition fills with a TextView's text size or 40.
                                textPaint.setTextSize(position.getWidth());
                                final Rect rect = position.getRect();

                                canvas.drawRect(rect, rectPaint);
                                // if the drawn object is the Application, then we don't want any text node to be drawn.
                                if (maskMap.get(null) == null) {
                                    float x = rect.left;
                                    // The first baseline sits one text size below the top of the
                                    // box, and each following label line moves down by descent
                                    // minus ascent, one line height.
                                    float y = rect.top + textPaint.getTextSize();
                                    String[] lines = position.getLabel().split("\n");
                                    for (String line : lines) {
                                        canvas.drawText(line, x, y, textPaint);
                                        y += textPaint.descent() - textPaint.ascent();
                                    }
                                }
                            }
                            // The page's entry is removed after painting, so its masks are applied
                            // to one capture only.
                            maskMap.remove(pageName);
                        }

                        final Bitmap screenShotBitmap;
                        // Only a device denser than the configured density is re-encoded at full
                        // quality and decoded smaller; for example a 1080-pixel-wide capture with
                        // PercentOfScreenshotsSize 50 asks for a width of 540.
                        if (view.getContext().getResources().getDisplayMetrics().densityDpi > displayDensity) {
                            final ByteArrayOutputStream baos1 = ImageUtil.compressImage(mutableBitmap, "testScreenShotBase64Task1", 100, 100, getCompressFormat());
                            final byte[] imageBytes1 = baos1.toByteArray();
                            baos1.close();
                            screenShotBitmap = decodeSampledBitmapFromBytes(imageBytes1, mutableBitmap.getWidth() * getPercentOfScreenshotsSize() / 100, mutableBitmap.getHeight() * getPercentOfScreenshotsSize() / 100, displayDensity);
                        } else {
                            screenShotBitmap = mutableBitmap;
                        }

                        // The bytes handed to the callback come from this compression using the
                        // configured size and quality percentages.
                        ByteArrayOutputStream baos = ImageUtil.compressImage(mutableBitmap, "testScreenShotBase64Task1", getPercentOfScreenshotsSize(), getPercentToCompressImage(), getCompressFormat());
                        final byte[] imageBytes = baos.toByteArray();
                        baos.close();
                        mutableBitmap.recycle();
                        bitmap.recycle();
                        screenShotBitmap.recycle();
                        callback.onSuccess(imageBytes);

                    } catch (Exception x) {
                        // Any failure while painting, scaling or compressing is logged and
                        // reported with code -1.
                        com.ibm.eo.util.LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), x);
                        callback.onFailure(-1);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            com.ibm.eo.util.LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), e);
        }
    }

    /**
     * Decodes twice: first only the bounds to choose a power-of-two sample size, then the pixels;
     * returns null if either step throws.
     */
    public static Bitmap decodeSampledBitmapFromBytes(final byte[] bytes, final int reqWidth, final int reqHeight, final int inScreenDensity) {
        // First decode with inJustDecodeBounds=true to check dimensions
        Bitmap resultBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // With inDensity at the default 160 dpi and inTargetDensity set to the configured
            // density, the decoder scales the sampled image by their ratio, for example 2x at 320
            // dpi.
            options.inPreferredConfig = null;
            options.inScreenDensity = inScreenDensity;
            options.inTargetDensity = inScreenDensity;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            resultBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception x) {
            com.ibm.eo.util.LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), x);
        }
        return resultBitmap;
    }

    /**
     * For a 4000x3000 image and a 1000x750 request, the halves are 2000x1500; the loop doubles to
     * 2, then stops because 2000/2 is not above 1000, so 2 is returned. An image within the
     * request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The rectangle is in screen coordinates from getGlobalVisibleRect, and the width field
     * carries the label text size used when the mask is painted.
     */
    public static Position getPosition(View view, String label) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        Position position = new Position();
        position.setRect(rect);
        position.setWidth(view instanceof TextView ? (int) ((TextView) view).getTextSize() : 40);
        position.setLabel(label);
        return position;
    }

    /**
     * Values are compared exactly, so 1.5 or 0 fall through to 240 dpi, while 3.5 gives 640 dpi.
     */
    public static int getDisplayDensity() {
        int displayDensity;
        double pixelDensityConfig = EOCore.getConfigItemDouble("ScreenShotPixelDensity", TealeafEOLifecycleObject.getInstance());

        if (pixelDensityConfig == DENSITY_1) {
            displayDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else if (pixelDensityConfig == DENSITY_2) {
            displayDensity = DisplayMetrics.DENSITY_XHIGH;
        } else if (pixelDensityConfig == DENSITY_2_5) {
            displayDensity = DisplayMetrics.DENSITY_XXHIGH;
        } else if (pixelDensityConfig >= DENSITY_3) {
            displayDensity = DENSITY_XXXHIGH;
        } else {
            displayDensity = DEFAULT_DENSITY_DPI;
        }
        return displayDensity;
    }

}
