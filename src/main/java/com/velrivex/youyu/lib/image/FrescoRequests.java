package com.velrivex.youyu.lib.image;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco requests and drawee controllers for urls, local files, content uris and resources.
 * Controllers reuse the target's old controller; resized variants decode the picture at about
 * the given size.
 */
public class FrescoRequests
{
    /**
     * Size of the low-resolution picture shown first in a zoomable view.
     */
    private static final int THUMBNAIL_SIZE = 200;

    /**
     * Uri.parse does no checking, so a bad url only fails when the pipeline fetches it; a null url
     * throws NullPointerException here.
     */
    public static ImageRequest buildUrlRequest(String url)
    {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
    }

    public static ImageRequest buildResizedUrlRequest(String url, int width, int height)
    {
        return buildResizedRequest(Uri.parse(url), width, height);
    }

    /**
     * The controller is returned, not set on target; the caller must still pass it to
     * target.setController.
     */
    public static DraweeController bindUrl(MImageView target, String url)
    {
        return bind(target, ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build());
    }

    public static DraweeController bindResizedUrl(MImageView target, String url, int width, int height)
    {
        return bind(target, buildResizedRequest(Uri.parse(url), width, height));
    }

    public static DraweeController bindFile(MImageView target, String path)
    {
        return bind(target, ImageRequestBuilder.newBuilderWithSource(fileUri(path)).build());
    }

    public static DraweeController bindResizedFile(MImageView target, String path, int width, int height)
    {
        return bind(target, buildResizedRequest(fileUri(path), width, height));
    }

    public static DraweeController bindUri(MImageView target, Uri uri)
    {
        return bind(target, ImageRequestBuilder.newBuilderWithSource(uri).build());
    }

    public static DraweeController bindResizedUri(MImageView target, Uri uri, int width, int height)
    {
        return bind(target, buildResizedRequest(uri, width, height));
    }

    /**
     * No old controller is given, so each call builds a fresh one for the caller to attach.
     */
    public static DraweeController bindResourceController(int resourceId)
    {
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(resourceId)).build())
                .setAutoPlayAnimations(true)
                .build();
    }

    /**
     * The full picture at url (or at a local path), with a small decode of it shown while the full
     * one loads.
     */
    public static DraweeController bindThumbnail(String url, ZoomableDrawView target)
    {
        // A leading slash marks an absolute local path; anything else, such as an http or content
        // uri, is parsed as it is.
        Uri uri = url.startsWith("/") ? fileUri(url) : Uri.parse(url);
        // The low-res request decodes at about 200x200 and shows until the full request finishes,
        // so a large picture appears quickly.
        return Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(buildResizedRequest(uri, THUMBNAIL_SIZE, THUMBNAIL_SIZE))
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
                .setOldController(target != null ? target.getController() : null)
                .setAutoPlayAnimations(true)
                .build();
    }

    private static DraweeController bind(MImageView target, ImageRequest request)
    {
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(target != null ? target.getController() : null)
                .setAutoPlayAnimations(true)
                .build();
    }

    private static ImageRequest buildResizedRequest(Uri uri, int width, int height)
    {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // A zero or negative size, e.g. from a view not measured yet, falls back to a full-size
        // decode rather than an invalid ResizeOptions.
        if (width > 0 && height > 0)
        {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    private static Uri fileUri(String path)
    {
        // Already a file uri, so it is parsed as it is instead of being wrapped a second time.
        if (path.startsWith("file://"))
        {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
