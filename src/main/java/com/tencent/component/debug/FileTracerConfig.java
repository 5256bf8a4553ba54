package com.tencent.component.debug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a {@link FileTracer} writes: one file a day in the log folder, named by its date.
 */
public class FileTracerConfig
{
    private static final String LOG_FILE_EXT = ".log";

    private final File rootDir;

    private final String name;

    /**
     * @param rootDir the log folder
     * @param name    put before the date in each file's name
     */
    public FileTracerConfig(File rootDir, String name)
    {
        this.rootDir = rootDir;
        this.name = name == null ? "" : name;
    }

    /**
     * The file that traces written at the given time go to.
     */
    public File getWorkFile(long timestamp)
    {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
        return new File(rootDir, name + day + LOG_FILE_EXT);
    }
}
