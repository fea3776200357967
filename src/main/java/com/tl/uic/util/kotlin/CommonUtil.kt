package com.tl.uic.util.kotlin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.ibm.eo.EOCore
import com.ibm.eo.util.ImageUtil
import com.tl.uic.TLFCache
import com.tl.uic.Tealeaf
import com.tl.uic.TealeafEOLifecycleObject
import com.tl.uic.model.kotlin.Accessibility
import com.tl.uic.util.EnhancedImageUtil

import java.util.Date

import kotlinx.coroutines.*

class CommonUtil private constructor() {
    companion object {
        @Volatile
        private var instance: CommonUtil? = null

        fun getInstance(): CommonUtil? {
            if (instance == null) {
                synchronized(CommonUtil::class.java) {
                    if (instance == null) instance = CommonUtil()
                }
            }
            return instance
        }

        /**
         * @return - App target API version
         */
        fun getAppTargetAPIVersion(): Int {
            // Returns -1 when Tealeaf is disabled or has no application, so callers must treat -1
            // as "unknown" rather than a real API level.
            return if (Tealeaf.isEnabled() && Tealeaf.getApplication() != null) {
                Tealeaf.getApplication().applicationInfo.targetSdkVersion
            } else -1
        }

        /**
         * @return - Color for the given resource id, or -1 if it is not found
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        fun getColor(context: Context, resId: Int): Int {
            // On API M and above the theme is passed so themed color attributes resolve; a missing
            // resource yields -1, which is also the ARGB value of opaque white.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    context.resources.getColor(resId, context.theme)
                } catch (e: Resources.NotFoundException) {
                    -1
                }
            } else try {
                context.resources.getColor(resId)
            } catch (e: Resources.NotFoundException) {
                -1
            }
        }

        fun getActivity(view: View): Activity? {
            var context = view.context
            // Walks the ContextWrapper chain because a view's context may wrap the Activity;
            // returns null if the chain ends without one.
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }

        /*
        Uses getParent method until the getParent method returns null, to find the first activity that started the current activity.
         */
        fun getRootActivity(activity: Activity?): Activity? {
            if (activity == null) {
                return null
            }
            // On API levels up to VANILLA_ICE_CREAM the parent chain is followed to its top; on
            // later levels the given activity is returned unchanged.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                var activity = activity
                while (true) {
                    if (activity!!.parent == null) return activity else activity = activity.parent
                }
            }
            return activity
        }

        fun bitmapsOverlay(bmp1: Bitmap, bmp2: Bitmap, x: Float, y: Float): ByteArray? {
            var x = x
            var y = y

            // ARGB_8888 keeps 4 bytes per pixel so the dimmed base and the overlay keep full
            // alpha.
            val config = Bitmap.Config.ARGB_8888

            val overlay = Bitmap.createBitmap(bmp1.width, bmp1.height, config)

            val canvas = Canvas(overlay)
            // JPEG has no alpha, so the base is drawn as is; for other formats it is drawn at
            // alpha 100 of 255 over black, which darkens it to roughly 39% brightness.
            if (EnhancedImageUtil.getCompressFormat() == Bitmap.CompressFormat.JPEG) {
                canvas.drawBitmap(bmp1, 0f, 0f, null)
            } else {
                val newBmp = Bitmap.createBitmap(bmp1.width, bmp1.height, config)
                val newBmpCanvas = Canvas(newBmp)

                val paint = Paint()
                paint.alpha = 100

                newBmpCanvas.drawColor(Color.BLACK)
                newBmpCanvas.drawBitmap(bmp1, 0f, 0f, paint)
                canvas.drawBitmap(newBmp, 0f, 0f, null)
            }

            // When sizes match on an axis the offset is dropped so bmp2 lines up exactly with
            // bmp1; for example a 1080-wide pair always draws at x = 0.
            if (bmp1.width - bmp2.width == 0) x = 0f
            if (bmp1.height - bmp2.height == 0) y = 0f
            canvas.drawBitmap(bmp2, x, y, null)

            // Both inputs are recycled here, so callers must not use bmp1 or bmp2 after this call.
            bmp1.recycle()
            bmp2.recycle()

            val bos = ImageUtil.compressImage(
                overlay, "ScreenshotOverlayDialog", 100, 100,
                EnhancedImageUtil.getCompressFormat()
            )
            overlay.recycle()

            return bos.toByteArray()
        }

        fun captureViewAsBitmap(view: View, window: Window, bitmapCallback: (bitmap: Bitmap) -> Unit) {
            // The bitmap is sized from the view; a view with zero width or height makes
            // createBitmap throw before any copy starts.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val location = IntArray(2)
                    view.getLocationInWindow(location)
                    var x = location[0]
                    var y = location[1]
                    // The source rect is in window coordinates, taken from the view's location in
                    // its window.
                    PixelCopy.request(
                        window, Rect(x, y, x + view.width, y + view.height), bitmap, PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                            if (copyResult == PixelCopy.SUCCESS) {
                                // The callback runs on the main looper and only on success; a
                                // failed copy never calls it.
                                bitmapCallback(bitmap)
                            }
                        }, Handler(Looper.getMainLooper()))
                } catch (e: Exception) {
                    // If the request throws, the still-blank bitmap is handed back so the caller
                    // still gets a result.
                    bitmapCallback(bitmap)
                    e.printStackTrace()
                }
            } else {
                val canvas = Canvas(bitmap)
                val handler = Handler(Looper.getMainLooper())
                // Drawing is posted to the main thread and this thread sleeps 150 ms; if called on
                // the main thread the draw cannot run before the callback, so the bitmap may be
                // blank.
                handler.post { view.draw(canvas) }
                // Let the data settle in.
                Thread.sleep(150)
                bitmapCallback(bitmap)
            }
        }

        /**
         * Create accessibility object from ID (accID given by developer), contentDescription and hint
         *
         * @param view - View that will be inspected for accessibility
         * @param accessibilityID - ID to set on the accessibility object, if not null
         * @return - Accessibility object containing id, label and hint (if it is found)
         */
        fun createAccessibilty(view: View, accessibilityID: String?): Accessibility? {
            val accessibility = Accessibility()

            // Set this accessibility object ID to the one that we extracted
            if (accessibilityID != null) {
                accessibility.id = accessibilityID
            }

            // setLabel the content description
            if (view.contentDescription != null) {
                // The content description becomes the label; the hint is added separately below.
                accessibility.label = view.contentDescription.toString()
            }

            // setLabel the hint, depending what type of View it is
            if (view is TextView) {
                // If it has a hint, set it
                if (view.hint != null) accessibility.hint = view.hint.toString()
            } else if (view is ImageView || view is ImageButton || view is CheckBox) {
                // Only checkbox can save a hint, so save it if applicable
                if (view is CheckBox && view.hint != null) accessibility.hint = view.hint.toString()
            }

            // Return null if the object is empty (if you don't set this, it will show as empty in the log)
            return if (TextUtils.isEmpty(accessibility.id) && TextUtils.isEmpty(
                    accessibility.label
                ) && TextUtils.isEmpty(accessibility.hint)
            ) null else accessibility
        }

        fun sessionTimeout(): Job {
            return GlobalScope.launch(Dispatchers.IO) {
                while (isActive) {
                    var value = EOCore.getConfigItemLongMSFromMinute(
                        "SessionTimeout", TealeafEOLifecycleObject.getInstance()
                    )
                    // A negative setting falls back to 1,800,000 ms (30 minutes); 0 turns it off.
                    if (value < 0) value = 1800000L
                    if (value == 0L) { // 0 = Off
                        cancel()
                        break
                    }

                    // Idle time is measured from the cache's last update; for example, with the
                    // 30-minute default, 31 idle minutes starts a new session.
                    val lastUpdate = Date(TLFCache.getLastUpdateTime())
                    val now = Date()

                    // If difference is greater than sessionTimeout minutes, then start a new session
                    if (now.time - lastUpdate.time >= value) {
                        // update time and start new session
                        TLFCache.setLastUpdateTime(now.time)
                        Tealeaf.flushAll(true)
                        Tealeaf.startSession(
                            EOCore.getConfigItemBoolean(
                                "SessionTimeoutKillSwitch", TealeafEOLifecycleObject.getInstance()
                            )
                        )
                    }
                    // The check repeats every timeout interval on the IO dispatcher until the job
                    // is cancelled.
                    delay(value)
                }
            }
        }

        fun isFlutterAvailable(): Boolean {
            return try {
                // Flutter is looked up by reflection so this works without a Flutter dependency;
                // any failure, including a missing class, returns false.
                val flutterEngineCache = Class.forName("io.flutter.embedding.engine.FlutterEngineCache")
                val getInstance = flutterEngineCache.getMethod("getInstance")
                val cacheInstance = getInstance.invoke(null)
                val getCachedEngine = flutterEngineCache.getMethod("get", String::class.java)
                // Only a cached engine under the key "tealeaf_cache_engine" counts as Flutter
                // being present.
                val cachedFlutterEngine = getCachedEngine.invoke(cacheInstance, "tealeaf_cache_engine")
                cachedFlutterEngine != null
            } catch (e: Exception) {
                false
            }
        }
    }
}
