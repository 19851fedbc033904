/*
 * Wraps the Fresco pipeline for two kinds of use: binding an image into a view through a chained
 * DisplayBuilder, and fetching a decoded Bitmap for a callback. The builder is one shared object
 * whose fields carry over between uses. load or loadResized picks the view and source, the
 * hierarchy setters then act on that view at once, and apply hands a controller from
 * FrescoRequests to it. clearMemoryCache alone checks whether Fresco has been initialized; the
 * other pipeline calls assume init has already run.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImageLoader
{
    /**
     * Receives the outcome of loadImage or loadImageResized. A null decoded bitmap is reported
     * through onFail, so onSuccess always gets a non-null Bitmap.
     */
    public interface LoadCallback
    {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * A null context is ignored silently, which leaves Fresco uninitialized for every later call.
     */
    public static void init(Context context)
    {
        if (context != null)
        {
            Fresco.initialize(context, FrescoConfigHolder.obtainPipelineConfig(context));
        }
    }

    /**
     * Clears only the in-memory caches and leaves the disk cache alone; before init it returns
     * without doing anything.
     */
    public static void clearMemoryCache(Context context)
    {
        FrescoConfigHolder.getMemoryTrimmables();
        if (!Fresco.hasBeenInitialized()) return;
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Every call returns the same builder, so settings from an earlier chain stay in place until
     * they are overwritten.
     */
    public static DisplayBuilder builder()
    {
        return DisplayBuilder.getInstance();
    }

    /**
     * Holds the state of one display request at a time. Because a single instance is shared, one
     * chain must run through apply before another one starts.
     */
    public static class DisplayBuilder
    {
        /**
         * Created on first use by getInstance and never replaced.
         */
        private static DisplayBuilder instance = null;
        private MImageView target;
        private Object source;
        /**
         * Zero means no resize; apply requests a resized image only when both width and height are
         * positive.
         */
        private int width = 0;
        private int height = 0;
        /**
         * Defaults to NetWorkUrl and is reset to it by every apply, so setSourceType affects only
         * the next apply.
         */
        private SourceType sourceType = SourceType.NetWorkUrl;

        private DisplayBuilder()
        {
        }

        public static DisplayBuilder getInstance()
        {
            if (instance == null)
            {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                synchronized (DisplayBuilder.class)
                {
                    if (instance == null)
                    {
                        instance = new DisplayBuilder();

                    }
                }
            }
            return instance;
        }

        /**
         * 设置当前需要加载的图片路径的类型
         */
        public DisplayBuilder setSourceType(SourceType type)
        {
            this.sourceType = type;
            return this;
        }

        /**
         * 加载图片到指定的View
         *
         * @param target 指定需要显示的View
         * @param source 加载类型的具体值
         */
        public DisplayBuilder load(MImageView target, Object source)
        {

            this.source = source;
            this.target = target;
            // Clearing the size keeps a width and height left by an earlier loadResized from
            // applying to this load.
            width = 0;
            height = 0;
            return this;
        }

        /**
         * Both dimensions must be above zero for apply to resize; for example 200 by 0 loads the
         * image at full size.
         */
        public DisplayBuilder loadResized(MImageView view, Object source, int width, int height)
        {
            this.target = view;
            this.source = source;
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Acts on the current target immediately, so it must come after load or loadResized;
         * called earlier, it changes the previous view or does nothing.
         */
        public DisplayBuilder asCircle()
        {
            if (target != null)
            {
                target.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            }
            return this;
        }

        /**
         * Follows the same ordering rule as asCircle. CENTER is not mapped here, so it leaves the
         * hierarchy's scale type unchanged.
         */
        public DisplayBuilder setScaleType(ScaleType scaleType)
        {
            if (target != null)
            {
                if (scaleType == ScaleType.CENTER_CROP)
                {
                    target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                }
                else if (scaleType == ScaleType.FIT_CENTER)
                {
                    target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                }
                else if (scaleType == ScaleType.Fit_XY)
                {
                    target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                }
            }
            return this;
        }

        /**
         * Uses the one drawable both while loading and after a failure.
         */
        public DisplayBuilder setPlaceholder(int placeImage)
        {
            if (target != null)
            {
                target.getHierarchy().setPlaceholderImage(placeImage);
                target.getHierarchy().setFailureImage(placeImage);
            }
            return this;
        }

        /**
         * Shows the default background while loading and imageRes only after a failure.
         */
        public DisplayBuilder setFailureImage2(int imageRes)
        {
            if (target != null)
            {
                target.getHierarchy().setPlaceholderImage(R.drawable.image_background);
                target.getHierarchy().setFailureImage(imageRes);
            }
            return this;
        }

        /**
         * set placeholder and failure image to the default background
         */
        public DisplayBuilder useDefaultPlaceholders()
        {
            if (target != null)
            {
                target.getHierarchy().setPlaceholderImage(R.drawable.image_background);
                target.getHierarchy().setFailureImage(R.drawable.image_background);
            }

            return this;
        }

        /**
         * Dispatches on the source type to one FrescoRequests binder and sets the resulting
         * controller on the target. A null target or source sets no controller. A source of the
         * wrong class for its type, such as an Integer with NetWorkUrl, also sets none. IdUrl
         * never resizes.
         */
        public void apply()
        {
            // Reads the type into a local before the reset, so this call still uses it while the
            // next apply starts from NetWorkUrl; the reset happens even when nothing is loaded
            // below.
            SourceType sourceType = this.sourceType;
            this.sourceType = SourceType.NetWorkUrl;
            if (target != null && source != null)
            {
                if (sourceType == SourceType.NetWorkUrl)
                {
                    if (source instanceof String)
                    {
                        String url = (String) source;
                        if (width > 0 && height > 0)
                        {
                            target.setController(FrescoRequests.bindResizedUrl(target, url, width, height));
                        }
                        else
                        {
                            target.setController(FrescoRequests.bindUrl(target, url));
                        }
                    }
                }
                else if (sourceType == SourceType.LocalUrl)
                {
                    if (source instanceof String)
                    {
                        String url = (String) source;
                        if (width > 0 && height > 0)
                        {
                            DraweeController controller = FrescoRequests.bindResizedFile(target, url, width, height);
                            target.setController(controller);
                        }
                        else
                        {
                            target.setController(FrescoRequests.bindFile(target, url));
                        }
                    }

                }
                else if (sourceType == SourceType.IdUrl)
                {
                    if (source instanceof Integer)
                    {
                        int resource_id = (int) source;
                        target.setController(FrescoRequests.bindResourceController(resource_id));
                    }
                }
                else if (sourceType == SourceType.uriUrl)
                {
                    if (source instanceof Uri)
                    {
                        Uri uri = (Uri) source;
                        if (height > 0 && width > 0)
                        {
                            target.setController(FrescoRequests.bindResizedUri(target, uri, width, height));
                        }
                        else
                        {
                            target.setController(FrescoRequests.bindUri(target, uri));
                        }
                    }
                }
            }
        }

        /**
         * Does not touch the builder's fields. It binds a thumbnail request to the given view and
         * then sets the scale type. A null URL, or one of four characters or fewer, leaves the
         * view unchanged. Unlike setScaleType, this also maps CENTER.
         */
        public void loadZoomable(ZoomableDrawView target, String url, ScaleType scaleType)
        {
            if (null != target)
            {
                if (null != url && url.length() > 4)
                {
                    DraweeController controller = FrescoRequests.bindThumbnail(url, target);
                    target.setController(controller);
                    if (scaleType == ScaleType.CENTER_CROP)
                    {
                        target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    }
                    else if (scaleType == ScaleType.FIT_CENTER)
                    {
                        target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }
                    else if (scaleType == ScaleType.CENTER)
                    {
                        target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
                    }
                    else if (scaleType == ScaleType.Fit_XY)
                    {
                        target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    }
                }
            }
        }

        /**
         * Drops only the view reference, so the hierarchy setters and apply do nothing until the
         * next load; source, size and source type stay as they were.
         */
        public void clear()
        {
            if (target != null)
            {
                target = null;
            }
        }
    }

    /**
     * With a null context or a null or empty uri, nothing is fetched and the callback is never
     * called. The context is passed as the request's caller context. Callbacks run on
     * CallerThreadExecutor, that is on whatever thread the pipeline delivers the result from, so a
     * callback that touches views has to post to the main thread itself.
     */
    public static void loadImageResized(final Context ctx, String uri, int width, int height, final LoadCallback callback)
    {
        if (ctx != null && uri != null && uri.length() != 0)
        {
            ImageRequest request = FrescoRequests.buildResizedUrlRequest(uri, width, height);
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, (Object) ctx);

            dataSource.subscribe(new BaseBitmapDataSubscriber()
            {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap)
                {
                    // The subscriber does not own this bitmap, and Fresco may release it once this
                    // method returns, so a caller that needs it later should copy it.
                    if (bitmap == null)
                    {
                        if (callback != null)
                        {
                            callback.onFail();
                        }
                        return;
                    }
                    if (callback != null)
                    {
                        callback.onSuccess(bitmap);
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource)
                {
                    if (callback != null)
                    {
                        callback.onFail();
                    }
                }
            }, CallerThreadExecutor.getInstance());

        }
    }

    /**
     * Follows the same flow and callback rules as loadImageResized, but with a full-size request
     * from buildUrlRequest.
     */
    public static void loadImage(final Context ctx, final String uri, final LoadCallback callback)
    {
        if (ctx != null && uri != null && uri.length() != 0)
        {

            ImageRequest request = FrescoRequests.buildUrlRequest(uri);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, (Object) ctx);
            dataSource.subscribe(new BaseBitmapDataSubscriber()
            {

                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap)
                {
                    if (bitmap == null)
                    {
                        if (callback != null)
                        {
                            callback.onFail();
                        }
                        return;
                    }
                    if (callback != null)
                    {
                        callback.onSuccess(bitmap);
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource)
                {
                    if (callback != null)
                    {
                        callback.onFail();
                    }
                }
            }, CallerThreadExecutor.getInstance());

        }
    }

    public static void evictCache(String path)
    {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Uri uri = Uri.parse("file://" + path);
        imagePipeline.evictFromMemoryCache(uri);
        imagePipeline.evictFromDiskCache(uri);
    }

    /**
     * 设置当前的需要加载图片路径的类型
     */
    public enum SourceType
    {
        /**
         * Each value expects one source class in apply: NetWorkUrl and LocalUrl a String, IdUrl an
         * Integer resource id, and uriUrl a Uri.
         */
        NetWorkUrl, LocalUrl, IdUrl, uriUrl
    }

    public enum ScaleType
    {
        /**
         * CENTER is honored only by loadZoomable; setScaleType maps the other three.
         */
        CENTER_CROP, FIT_CENTER, CENTER, Fit_XY
    }

}
