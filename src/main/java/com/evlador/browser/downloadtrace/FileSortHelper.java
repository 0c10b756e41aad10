package com.evlador.browser.downloadtrace;

import java.util.Comparator;

/**
 * Sort order of the folder list. Entries are ordered by name, ignoring case.
 */
public class FileSortHelper {

    public enum SortMethod {
        NAME
    }

    /**
     * NAME is the only method, so there is nothing to keep.
     */
    public void setSortMethog(SortMethod method) {
    }

    public Comparator<FileInfo> getComparator() {
        return mNameComparator;
    }

    private Comparator<FileInfo> mNameComparator = new Comparator<FileInfo>() {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            return lhs.fileName.compareToIgnoreCase(rhs.fileName);
        }
    };
}
