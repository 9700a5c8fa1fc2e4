package vn.zenrivex.voice;

import java.io.File;
import java.util.function.ToLongFunction;

/** Orders audio cache files by last use; cache hits touch their file's modified time. */
public final class FileModifiedTimeFunction implements ToLongFunction<File> {
    @Override
    public long applyAsLong(File file) {
        return file.lastModified();
    }
}
