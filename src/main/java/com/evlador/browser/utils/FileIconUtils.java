/*
 * Chooses a drawable resource id for a file's icon from the extension of its name. getFileIcon
 * gets a lower-cased suffix from getSuffix and tests it against fixed extension sets for APK,
 * image, PDF, spreadsheet, Word, text, audio and video. No extension appears in two sets, so the
 * order of the tests does not change the result. Any other suffix, or no suffix at all, keeps
 * file_icon_unknow.
 */
package com.evlador.browser.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.gionee.download.utils.LogUtils;
import com.evlador.browser.R;

import java.io.File;

public class FileIconUtils {
	private static final String TAG = "FileIconUtils";
	
	/**
	 * For example, "/sdcard/Download/Report.Final.PDF" yields ".pdf" and file_icon_pdf, while
	 * "/sdcard/notes" has no suffix and keeps the default icon. The suffix is logged on every
	 * call.
	 */
	public static int getFileIcon(String filePath) {
		int fileIconId = R.drawable.file_icon_unknow;
		String suffix = getSuffix(filePath);
		LogUtils.logi(TAG, "suffix == " + suffix);
		if (!TextUtils.isEmpty(suffix)) {
			if (isApk(suffix)) {
				fileIconId = R.drawable.file_icon_apk;
			} else if (isImage(suffix)) {
				fileIconId = R.drawable.file_icon_image;
			} else if (isPdf(suffix)) {
				fileIconId = R.drawable.file_icon_pdf;
			} else if (isXls(suffix)) {
				fileIconId = R.drawable.file_icon_xls;
			} else if (isWord(suffix)) {
				fileIconId = R.drawable.file_icon_word;
			} else if (isText(suffix)) {
				fileIconId = R.drawable.file_icon_text;
			} else if (isVoice(suffix)) {
				fileIconId = R.drawable.file_icon_voice;
			} else if (isVideo(suffix)) {
				fileIconId = R.drawable.file_icon_video;
			}
		}
		return fileIconId;
	}
	
	/**
	 * Lower-cases with the default locale, which is the lint warning this annotation silences. The
	 * returned suffix keeps its leading dot. filePath must not be null, because trim is called on
	 * it.
	 */
	@SuppressLint("DefaultLocale")
	private static String getSuffix(String filePath) {
		String suffix = "";
		if (TextUtils.isEmpty(filePath.trim())) {
			return suffix;
		}
		// Only the last path segment is examined, so a dot in a folder name, as in "/a.b/readme",
		// yields no suffix.
		File file = new File(filePath);
		String fileName = file.getName();
		if (!fileName.contains(".")) { // filter for names without ".".
			return suffix;
		}
	    // Takes the text from the last dot onward. So "archive.tar.gz" gives ".gz", a name ending
	    // in "." gives ".", and ".nomedia" gives ".nomedia"; none of these are in any set.
	    suffix = fileName.substring(fileName.lastIndexOf(".")).trim().toLowerCase();
		return suffix;
	} 
	
	private static boolean isPdf(String suffix) {
		if (suffix.equals(".pdf")) {
			return true;
		}
		return false;
	}
	
	private static boolean isXls(String suffix) {
		if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
			return true;
		}
		return false;
	}
	
	private static boolean isWord(String suffix) {
		if (suffix.equals(".doc") || suffix.equals(".docx") ) {
			return true;
		}
		return false;
	}
	
	private static boolean isText(String suffix) {
		if (suffix.equals(".txt")) {
			return true;
		}
		return false;
	}
	
	private static boolean isApk(String suffix) {
		if (suffix.equals(".apk")) {
			return true;
		}
		return false;
	}
	
	private static boolean isVoice(String suffix) {
		if (suffix.equals(".m4a") || suffix.equals(".mp3") || suffix.equals(".mid") ||
			suffix.equals(".xmf") || suffix.equals(".ogg") || suffix.equals(".wav")) {
			return true;
		}
		return false;
	}
	
	private static boolean isImage(String suffix) {
		if (suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".bmp") ||
			suffix.equals(".gif") || suffix.equals(".png") || suffix.equals(".tif") ||
			suffix.equals(".tiff") || suffix.equals(".dif")) {
			return true;
		}
		return false;
	}
	
	private static boolean isVideo(String suffix) {
		// Each check compares exactly against the dotted, lower-cased suffix. A name like
		// "clip.MP4" matches only because getSuffix has already lower-cased it.
		if (suffix.equals(".3gp") || suffix.equals(".3gpp") || suffix.equals(".3g2") ||
			suffix.equals(".vob") || suffix.equals(".wmv") || suffix.equals(".qt") ||
			suffix.equals(".asx") || suffix.equals(".wm") || suffix.equals(".wvx") ||
			suffix.equals(".wmx") || suffix.equals(".movie") || suffix.equals(".mov") ||
			suffix.equals(".mng") || suffix.equals(".mxu") || suffix.equals(".fli") ||
			suffix.equals(".mp4") || suffix.equals(".lsx") || suffix.equals(".lsf") ||
			suffix.equals(".dl") || suffix.equals(".rm") || suffix.equals(".dv") ||
			suffix.equals(".mkv") || suffix.equals(".avi") || suffix.equals(".rmvb") ||
			suffix.equals(".flv") || suffix.equals(".mpe") || suffix.equals(".mpeg") ||
			suffix.equals(".mpg")) {
			return true;
		}
		return false;
	}
	

}
