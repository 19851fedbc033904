/*
 * Builds the ImagePipelineConfig used to set up Fresco and exposes the memory-trim registry that
 * goes with it.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Fresco pipeline set-up. Encoded images are kept in Java byte buffers and native code is off
 * (the app ships no native libraries).
 */
public class FrescoConfigHolder
{
    public static ImagePipelineConfig obtainPipelineConfig(Context context)
    {
        // Prefers the application context so the pipeline, which lives for the whole process,
        // holds no activity; the fallback covers a context whose getApplicationContext returns
        // null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // ARGB_8888 keeps full colour at 4 bytes per pixel; downsampling lets resize options
        // shrink the decode of large pictures.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(appContext)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }

    /**
     * @return the registry of Fresco's memory pools (Fresco's default, which trims nothing itself)
     */
    public static MemoryTrimmableRegistry getMemoryTrimmables()
    {
        return NoOpMemoryTrimmableRegistry.getInstance();
    }
}
