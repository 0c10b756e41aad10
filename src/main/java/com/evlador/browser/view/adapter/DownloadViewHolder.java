/*
 * Binds one download row to a DownloadInfo and turns the row's action button into pause and start
 * controls. setDownloadInfo stores the info and icon, then sets which views are visible and fills
 * them. A status of 8 selects the completed layout, which shows the size and finish time. Any
 * other status shows progress, speed or state text and the action button. notifyCheckBoxIsShow
 * reads the same stored info, so it must be called after setDownloadInfo. A click reads the status
 * again at click time and asks DownloadMgr to pause or start the task, first showing a
 * confirmation dialog when on the mobile network.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.DownloadUtils;
import com.evlador.browser.utils.NetWorkUtils;

import java.text.SimpleDateFormat;

/**
 * 下载Holder
 */
public class DownloadViewHolder {
	/**
	 * Context taken from the row's view. It is used for the network check and the mobile-data
	 * dialog, while strings and toasts go through the application instead.
	 */
	private Context mContext;
	private ImageView mIconImg;
	private TextView mTitleText;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private TextView mSpeedStateText;
	private ImageView mOptBtn;
	private TextView mCompleteTime;
	private TextView mTotalSizeText;
	/**
	 * Info from the last setDownloadInfo call. The click listener reads it at click time, so a
	 * recycled holder acts on whichever row it was last bound to.
	 */
	private DownloadInfo mInfo;
	private int mFileIconId;
	
	/**
	 * Compared with the result of getNetWorkState; when they are equal, starting a task goes
	 * through the confirmation dialog.
	 */
	private static final int MOBILENET = 2;
	
	public DownloadViewHolder(View convertView) {
		mContext = convertView.getContext();
		findViews(convertView);
	}
	
	private void findViews(View convertView) {
		mIconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		mTitleText = (TextView) convertView.findViewById(R.id.ids_group_title_text);
		mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress);
		mProgressText = (TextView) convertView.findViewById(R.id.progress_text);
		mSpeedStateText = (TextView) convertView.findViewById(R.id.speed_state_text);
		mOptBtn = (ImageView) convertView.findViewById(R.id.opt_btn);
		mCompleteTime = (TextView) convertView.findViewById(R.id.complete_time);
		mTotalSizeText = (TextView) convertView.findViewById(R.id.total_size_text);
	}
	
	/**
	 * Visibility is set before data, and both steps read mInfo, so itemInfo must not be null.
	 */
	public void setDownloadInfo(DownloadInfo itemInfo, int fileIconId) {
		mInfo = itemInfo;
		mFileIconId = fileIconId;
		initViwesVisibility();
		initViewsData();
	}
	
	/**
	 * The action button is not touched here; notifyCheckBoxIsShow decides whether it shows.
	 */
	private void initViwesVisibility() {
		if (isCompleted()) {
			mProgressBar.setVisibility(View.GONE);
			mProgressText.setVisibility(View.GONE);
			mSpeedStateText.setVisibility(View.GONE);
			mCompleteTime.setVisibility(View.VISIBLE);
			mTotalSizeText.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressText.setVisibility(View.VISIBLE);
			mSpeedStateText.setVisibility(View.VISIBLE);
			mCompleteTime.setVisibility(View.GONE);
			mTotalSizeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When check boxes show, both the action button and the finish time hide whatever the status.
	 * Otherwise completed rows show the time and unfinished rows show the button.
	 */
	public void notifyCheckBoxIsShow(boolean isCheckBoxShow) {
		if (isCheckBoxShow) {
			mOptBtn.setVisibility(View.GONE);
			mCompleteTime.setVisibility(View.GONE);
		} else if (isCompleted()){
			mOptBtn.setVisibility(View.GONE);
			mCompleteTime.setVisibility(View.VISIBLE);
		} else {
			mOptBtn.setVisibility(View.VISIBLE);
			mCompleteTime.setVisibility(View.GONE);
		}
	}

	private void initViewsData() {
		initTitleIcon();
		
		if (isCompleted()) {
			initFileSizeTextData();
			initCompleteTimeTextData();
		} else {
			initProgressParData();
			initProgressTextData();
			initOptBtnClick();
			initSpeedStateTextData();
		}
	}
	
	private void initTitleIcon() {
		mTitleText.setText(mInfo.getTitle());
		mIconImg.setImageResource(mFileIconId);
	}
	
	/**
	 * A negative total shows the unknown-size text. Zero is still formatted, unlike in the
	 * progress views, which need a total above zero.
	 */
	private void initFileSizeTextData() {
		int size = mInfo.getTotal();
		String fileSize = null;
		if (size < 0) {
			fileSize = getResources().getString(R.string.download_unknown_file_size);
		} else {
			fileSize = DownloadUtils.formatSize(size);
		}
		mTotalSizeText.setText(fileSize);
	}
	
	/**
	 * The finish time shows month and day only when isThisYear accepts the time; otherwise it
	 * shows year, month and day, separated by dots.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initCompleteTimeTextData() {
		long time = mInfo.getSucceedTime();
		
		String formatStr = getFormatString(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
		// The long is boxed to a Long, which DateFormat.format(Object) accepts as milliseconds.
		String dateFormatStr = dateFormat.format(time);
				
		mCompleteTime.setText(dateFormatStr);
	}
	
	private String getFormatString(long time) {
		String formatStr = "yyyy.MM.dd";
		if (DownloadUtils.isThisYear(time)) {
			formatStr = "MM.dd";
		}
		
		return formatStr;
	}
	
	/**
	 * Picks the button icon from the status at bind time: 1 or 2 gives the pause icon, 4 the start
	 * icon and 16 the retry icon. Any other status keeps the icon the recycled view already had.
	 * The listener is attached in every case.
	 */
	private void initOptBtnClick() {
		int status = mInfo.getStatus();
		switch (status) {
		case 1:
		case 2:
			mOptBtn.setImageResource(R.drawable.down_pause);
			break;
		case 4:
			mOptBtn.setImageResource(R.drawable.down_start);
			break;
		case 16:
			mOptBtn.setImageResource(R.drawable.down_retry);
			break;
		default:
			break;
		}
		
		mOptBtn.setOnClickListener(mClickListener);
	}
	
	/**
	 * Reads the status afresh, so a click follows the task's current state. Statuses 4 and 16 both
	 * take the start path, and any status other than 1, 2, 4 or 16 does nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int status = mInfo.getStatus();
			switch (status) {
			case 1:
			case 2:
				pausedDownload();
				break;
			case 4:
			case 16:
				prepareStartDownload();
				break;
			default:
				break;
			}
		}
		
		// Only the icon is switched here; the progress and state texts keep their old values until
		// the row is bound again.
		private void pausedDownload() {
			mOptBtn.setImageResource(R.drawable.down_start);
			//暂停下载任务
			DownloadMgr.getInstance().pauseTask(mInfo.getDownId());
		}
		
		private void prepareStartDownload() {
			if (NetWorkUtils.getInstance().getNetWorkState(mContext) == MOBILENET) {
				// 如果是移动网络，弹出提示框询问是否下载
				DialogUtils.showStartDownloadFlowTipsDialog(mContext, mStartDownload);
			} else {
				// 否则直接下载
				startDownload();
			}
		}

		// Runs from the tips dialog: it dismisses the dialog, marks this task as allowed on mobile
		// data through setAllowByMobileNet, then starts the task.
		private DialogInterface.OnClickListener mStartDownload = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DownloadMgr.getInstance().setAllowByMobileNet(mInfo, true);
				startDownload();
			}
		};
		
		private void startDownload() {
			mOptBtn.setImageResource(R.drawable.down_pause);
			//开始下载任务
			DownloadMgr.getInstance().startTask(mInfo.getDownId());
			
			showPreDownloadMsg();
		}
		
		// The task has already been started; this method only shows a toast. If storage is
		// unmounted and the network is also down, the network text wins because it is assigned
		// last. With neither problem, msg stays empty and no toast appears.
		private void showPreDownloadMsg() {
			String msg = "";

			if (storagetUnable()) {
				msg = getResources().getString(R.string.download_status_pending_device_no_found);
			}

			boolean isNetworkUnavailable = 
					!NetWorkUtils.getInstance().isAvailable(BrowserApplication.getInstance());
			if (isNetworkUnavailable) {
				msg = getResources().getString(R.string.download_status_pending_wait_net);
			}

			showToastMsg(msg);
		}
		
		private void showToastMsg(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				Toast.makeText(BrowserApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		}		
	};
	
	/**
	 * Any state other than MEDIA_MOUNTED, read-only mounts included, counts as unusable.
	 */
	private boolean storagetUnable() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	private void initProgressParData() {
		// With a total of zero or less, the bar's max is not set and its progress is cleared.
		if (isTotalValid()) {
			mProgressBar.setMax(mInfo.getTotal());
			mProgressBar.setProgress(mInfo.getProgress());
		} else {
			mProgressBar.setProgress(0);
		}
	}
	
	/**
	 * Progress and total each go through formatSize and fill the download_progress pattern. A
	 * total of zero or less uses the unknown-total text, while progress is still formatted.
	 */
	private void initProgressTextData() {
		Resources res = getResources();
		String total;
		if (isTotalValid()) {
			total = DownloadUtils.formatSize(mInfo.getTotal());
		} else {
			total = res.getString(R.string.download_unknown_total_size);
		}
		String progress = DownloadUtils.formatSize(mInfo.getProgress());
		mProgressText.setText(res.getString(R.string.download_progress, progress, total));
	}
	
	/**
	 * Status 2 shows the current speed through the download_speed pattern. For 16, reason 1005
	 * picks the storage text over the generic failure text. Unlisted statuses set an empty string,
	 * which clears any text left by a previous row.
	 */
	private void initSpeedStateTextData() {
		Resources res = getResources();
		int status = mInfo.getStatus();
		String result = "";
		switch (status) {
		case 1:
			result = res.getString(R.string.download_status_wait);
			break;
		case 2:
			String testSpeed = DownloadUtils.formatSize(mInfo.getSpeedBPerS());
			result = res.getString(R.string.download_speed, testSpeed);
			break;	
		case 4:
			result = res.getString(R.string.download_status_pause);
			break;
		case 16:
			if (mInfo.getReason() == 1005) {
				//剩余空间不足
				result = res.getString(R.string.storage_no_enough_memory);
			} else {
				result = res.getString(R.string.download_status_fail);
			}
			break;
		default:
			break;
		}
		mSpeedStateText.setText(result);
	}
	
	/**
	 * Resources come from the application, not from mContext.
	 */
	private Resources getResources() {
		Resources res = BrowserApplication.getInstance().getResources();
		return res;
	}
	
	private boolean isTotalValid() {
		return mInfo.getTotal() > 0;
	}
	
	/**
	 * Only status 8 counts as completed, and every layout branch in this holder depends on this
	 * check.
	 */
	private boolean isCompleted() {
		return mInfo.getStatus() == 8;
	}
}
