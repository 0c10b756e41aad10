/*
 * Fills one list row view from a FileInfo. It sets the name, child count, modification time and
 * size texts, hides the last three for mount points, and for directories picks an icon. For the
 * internal, external and OTG mount points it also shows a localized storage name in place of the
 * file name.
 */
package com.evlador.browser.downloadtrace;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evlador.browser.R;

public class FileListItem {

    private static final String TAG = "FileManager_FileListItem";

    public static void setupFileListItemInfo(Context context, View view, FileInfo fileInfo,
            StorageState storageState) {
        Log.d(TAG, "setupFileListItemInfo, fileInfo: " + fileInfo.toString());
        Util.setText(view, R.id.file_name, fileInfo.fileName);
        // Count text: a directory with no children shows the empty-folder string; a directory with
        // 3 shows 3 followed by the count suffix; a file shows an empty string in both cases.
        Util.setText(view, R.id.file_count, fileInfo.Count == 0 ? (fileInfo.IsDir ? context
                .getString(R.string.no_file_directory) : "")
                : (fileInfo.IsDir ? fileInfo.Count + context
                        .getString(R.string.file_directory_count) : ""));
        Util.setText(view, R.id.modified_time, Util.formatDateString(context, fileInfo.ModifiedDate));
        // Files show a formatted size; directories show an empty string.
        Util.setText(view, R.id.file_size, fileInfo.IsDir ? "" : Util
                .convertStorage(fileInfo.fileSize));

        ImageView lFileImage = (ImageView)view.findViewById(R.id.file_image);
        ImageView lFileImageFrame = (ImageView)view.findViewById(R.id.file_image_frame);
        lFileImage.setTag(fileInfo.filePath);
        String sInSDMountPt = Util.getInternalSDCardMountPoint();
        String sExSDMountPt = Util.getExternalSDCardMountPoint();
        String sOTGMountPt = Util.getOTGStorageMountPoint();

        // A row is a mount point if its path equals one of the non-null Util mount paths exactly
        // or Util.isMountPoint accepts it. Visibility is set in both branches, so a view that
        // showed a mount point before gets its fields back.
        if ((sInSDMountPt != null && sInSDMountPt.equals(fileInfo.filePath))
                || (sExSDMountPt != null && sExSDMountPt.equals(fileInfo.filePath))
                || (sOTGMountPt != null && sOTGMountPt.equals(fileInfo.filePath))
                || Util.isMountPoint(fileInfo.filePath)) {
            view.findViewById(R.id.file_count).setVisibility(View.GONE);
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.file_count).setVisibility(View.VISIBLE);
            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
        }
        // Only directories get an icon and a hidden frame here; for a file neither image view is
        // changed.
        if (fileInfo.IsDir) {
            lFileImageFrame.setVisibility(View.GONE);
            if (sInSDMountPt != null && sInSDMountPt.equals(fileInfo.filePath)) {
                Util.setText(view, R.id.file_name, context.getResources().getString(
                        R.string.storage_internall));
                lFileImage.setImageResource(R.drawable.folder_light);
            } else if (sExSDMountPt != null && sExSDMountPt.equals(fileInfo.filePath)) {
                Util.setText(view, R.id.file_name, context
                        .getString(R.string.storage_external));
                lFileImage.setImageResource(R.drawable.folder_light);
            } else if (sOTGMountPt != null && sOTGMountPt.equals(fileInfo.filePath)) {
                Util.setText(view, R.id.file_name, context.getResources().getString(
                        R.string.storage_otg));
                lFileImage.setImageResource(R.drawable.otg_storage_light);
            } else if (Util.isMountPoint(fileInfo.filePath)) {
                lFileImage.setImageResource(R.drawable.sd_card_light);
            } else {
                lFileImage.setImageResource(R.drawable.folder_light);
            }
        } 
    }
}
