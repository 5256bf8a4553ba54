/*
 * Decodes one video frame from a file descriptor into a pooled Bitmap. handles probes the source
 * by attaching a new retriever and reports whether that worked. decode reads TARGET_FRAME and
 * FRAME_OPTION from the request options, grabs the chosen frame, releases the retriever and closes
 * the descriptor, then wraps the frame with the bitmap pool. Both options are disk options, so
 * their values are folded into the cache key through the updaters below. Retrievers always come
 * from the factory, which the package-private constructor lets callers replace.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VideoBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    private final BitmapPool bitmapPool;
    private final MediaMetadataRetrieverFactory factory;
    /**
     * Frame time in microseconds; the default -1 lets the retriever pick the frame itself. The
     * updater hashes the key bytes and then the 8 big-endian bytes of the value, so for example
     * 1000000 and 2000000 yield different cache keys.
     */
    public static final Option<Long> TARGET_FRAME = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.TargetFrame", -1L, new Option.CacheKeyUpdater<Long>() {
        private final ByteBuffer buffer = ByteBuffer.allocate(8);

        @Override // com.bumptech.glide.load.Option.CacheKeyUpdater
        public void update(byte[] keyBytes, Long value, MessageDigest messageDigest) {
            messageDigest.update(keyBytes);
            // One 8-byte buffer serves every call on this updater, so it is locked and rewound to
            // position 0 before each putLong; without the rewind a second write would find no room
            // left and overflow.
            synchronized (this.buffer) {
                ((Buffer) this.buffer).position(0);
                messageDigest.update(this.buffer.putLong(value.longValue()).array());
            }
        }
    });
    /**
     * Optional seek flag passed along with the frame time. When the value is null, neither the key
     * bytes nor a value is hashed, so the cache key is left unchanged.
     */
    public static final Option<Integer> FRAME_OPTION = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.FrameOption", null, new Option.CacheKeyUpdater<Integer>() {
        private final ByteBuffer buffer = ByteBuffer.allocate(4);

        @Override // com.bumptech.glide.load.Option.CacheKeyUpdater
        public void update(byte[] keyBytes, Integer value, MessageDigest messageDigest) {
            if (value != null) {
                messageDigest.update(keyBytes);
                synchronized (this.buffer) {
                    ((Buffer) this.buffer).position(0);
                    messageDigest.update(this.buffer.putInt(value.intValue()).array());
                }
            }
        }
    });
    private static final MediaMetadataRetrieverFactory DEFAULT_FACTORY = new MediaMetadataRetrieverFactory();

    public VideoBitmapDecoder(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public VideoBitmapDecoder(BitmapPool bitmapPool) {
        this(bitmapPool, DEFAULT_FACTORY);
    }

    VideoBitmapDecoder(BitmapPool bitmapPool, MediaMetadataRetrieverFactory retrieverFactory) {
        this.bitmapPool = bitmapPool;
        this.factory = retrieverFactory;
    }

    /**
     * Returns true only if setDataSource accepts the descriptor, and false if it throws a
     * RuntimeException; the retriever is released in every case.
     */
    @Override // com.bumptech.glide.load.ResourceDecoder
    public boolean handles(ParcelFileDescriptor source, Options options) throws IOException {
        MediaMetadataRetriever retriever = this.factory.build();
        try {
            retriever.setDataSource(source.getFileDescriptor());
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            retriever.release();
        }
    }

    @Override // com.bumptech.glide.load.ResourceDecoder
    public Resource<Bitmap> decode(ParcelFileDescriptor resource, int outWidth, int outHeight, Options options) throws IOException {
        Bitmap result;
        long frameTimeMicros = options.get(TARGET_FRAME).longValue();
        // Among negative values only -1 is allowed; for example -5 is rejected before any
        // retriever is created.
        if (frameTimeMicros < 0 && frameTimeMicros != -1) {
            throw new IllegalArgumentException("Requested frame must be non-negative, or DEFAULT_FRAME, given: " + frameTimeMicros);
        }
        Integer frameOption = options.get(FRAME_OPTION);
        MediaMetadataRetriever mediaMetadataRetriever = this.factory.build();
        try {
            mediaMetadataRetriever.setDataSource(resource.getFileDescriptor());
            // Three cases: -1 ignores both time and flag; a time with no flag uses the
            // one-argument call; a time with a flag passes both.
            if (frameTimeMicros == -1) {
                result = mediaMetadataRetriever.getFrameAtTime();
            } else if (frameOption == null) {
                result = mediaMetadataRetriever.getFrameAtTime(frameTimeMicros);
            } else {
                result = mediaMetadataRetriever.getFrameAtTime(frameTimeMicros, frameOption.intValue());
            }
        } finally {
            mediaMetadataRetriever.release();
        }
        // The descriptor is closed here, after the retriever has been released, and the frame is
        // then handed to the pool-backed resource.
        resource.close();
        return BitmapResource.obtain(result, this.bitmapPool);
    }

    /**
     * Each build call returns a new retriever, which the caller must release when done.
     */
    static class MediaMetadataRetrieverFactory {
        public MediaMetadataRetriever build() {
            return new MediaMetadataRetriever();
        }
    }
}
