package com.lanbetro.tv.Carcam.ui.video.process.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the finished clips of a folder: non-empty files ending in ".mp4".
 */
public class MergaFilter implements FileFilter {

    public MergaFilter() {
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.length() > 0 && file.getName().toLowerCase().endsWith(".mp4");
    }
}
