package com.tencent.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache in a folder whose files together stay under a size in bytes, the least recently
 * used going first (Universal Image Loader's LruDiskCache). When that cache can't be opened in
 * the folder, the folder is used without a limit.
 */
public class TotalSizeLimitedDiscCache implements DiskCache {

    private final DiskCache cache;

    public TotalSizeLimitedDiscCache(File cacheDir, int maxSize) {
        DiskCache opened;
        try {
            opened = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), maxSize);
        } catch (IOException e) {
            opened = new UnlimitedDiskCache(cacheDir);
        }
        cache = opened;
    }

    @Override
    public File getDirectory() {
        return cache.getDirectory();
    }

    @Override
    public File get(String imageUri) {
        return cache.get(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        return cache.save(imageUri, imageStream, listener);
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        return cache.save(imageUri, bitmap);
    }

    @Override
    public boolean remove(String imageUri) {
        return cache.remove(imageUri);
    }

    @Override
    public void close() {
        cache.close();
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
