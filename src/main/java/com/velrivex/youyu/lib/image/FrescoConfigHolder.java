package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fresco pipeline set-up. Encoded images are kept in Java byte buffers and native code is off
 * (the app ships no native libraries); the pools Fresco creates register with one registry,
 * through which all of them can be trimmed.
 */
public class FrescoConfigHolder
{
    private static final TrimmableRegistry registry = new TrimmableRegistry();

    public static ImagePipelineConfig obtainPipelineConfig(Context context)
    {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(appContext)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setDownsampleEnabled(true)
                .setMemoryTrimmableRegistry(registry)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }

    /**
     * @return the registry holding Fresco's memory pools
     */
    public static TrimmableRegistry getMemoryTrimmables()
    {
        return registry;
    }

    /**
     * Registry of the pipeline's trimmable pools.
     */
    public static class TrimmableRegistry implements MemoryTrimmableRegistry
    {
        private final List<MemoryTrimmable> trimmables = new ArrayList<>();

        @Override
        public synchronized void registerMemoryTrimmable(MemoryTrimmable trimmable)
        {
            if (trimmable != null && !trimmables.contains(trimmable))
            {
                trimmables.add(trimmable);
            }
        }

        @Override
        public synchronized void unregisterMemoryTrimmable(MemoryTrimmable trimmable)
        {
            trimmables.remove(trimmable);
        }

        /**
         * Asks every registered pool to give memory back.
         */
        public void trim(MemoryTrimType trimType)
        {
            List<MemoryTrimmable> copy;
            synchronized (this)
            {
                copy = new ArrayList<>(trimmables);
            }
            for (MemoryTrimmable trimmable : copy)
            {
                trimmable.trim(trimType);
            }
        }
    }
}
