// Stand-in for the Gionee download library's com.gionee.download.manager.IDownloadObserver: told on the main
// thread about the tasks whose status or progress changed, or that were deleted.
package com.gionee.download.manager;

import com.gionee.download.core.DownloadInfo;

import java.util.List;

public interface IDownloadObserver {
    void onStatusChange(List<DownloadInfo> changedInfos);

    void onProgressChange(List<DownloadInfo> changedInfos);

    void onDelete(List<DownloadInfo> deletedInfos);
}
