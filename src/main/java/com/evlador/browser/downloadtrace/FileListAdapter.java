/*
 * Adapts a list of FileInfo entries for the folder picker's list view. Each row's contents are
 * filled by FileListItem, using the hub's storage state at that moment.
 */
package com.evlador.browser.downloadtrace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the folder picker, each filled by FileListItem with the hub's storage state.
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {

    /**
     * The layout inflated for each new row; it is also passed to ArrayAdapter.
     */
    private int mResource;

    private FileViewInteractionHub mFileViewInteractionHub;

    public FileListAdapter(Context context, int resource, List<FileInfo> objects,
            FileViewInteractionHub hub) {
        super(context, resource, objects);
        mResource = resource;
        mFileViewInteractionHub = hub;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and refilled below, so every visible row inflates the
        // layout at most once.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        // Storage state is read from the hub on every bind, so a row redrawn after the state
        // changes shows the new state.
        FileListItem.setupFileListItemInfo(getContext(), view, getItem(position),
                mFileViewInteractionHub.getStorageState());
        return view;
    }
}
