/*
 * Gives subclasses two ways to read bundled assets through the application's AssetManager. One
 * loads a UTF-8 properties file; the other reads an image asset fully into bytes and decodes it
 * with the online-app bitmap decoder.
 */
package com.evlador.browser.data;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.utils.GNBitmapHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class LocalBaseProvider {
	
	private static final String UTF_8 = "UTF-8";

	protected Properties getProperties(String filename) throws IOException{
		AssetManager manager = BrowserApplication.getInstance().getAssets();
        InputStream inputStream = null;
        InputStreamReader reader = null;
        Properties properties = new Properties();
        // Any failure while opening or loading is printed and swallowed. A missing or malformed
        // file therefore returns an empty or partly filled Properties object instead of throwing,
        // despite the throws clause.
        try {
            inputStream = manager.open(filename);
            // Wrapping the stream in a UTF-8 reader lets the file hold text outside ISO-8859-1,
            // which is the encoding Properties.load assumes for a raw InputStream.
            reader = new InputStreamReader(inputStream, UTF_8);
            properties.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
	}
	
	protected Bitmap getPropertiesIcon(String iconName) throws IOException {
		Resources res = BrowserApplication.getInstance().getResources();
		AssetManager am = res.getAssets();
		// Unlike getProperties, a missing asset here throws IOException to the caller.
		InputStream is = am.open(iconName);
		byte[] b = new byte[1024];
		int i = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			// Copies the asset in 1024-byte chunks until read returns -1; the finally block closes
			// the stream even if a read fails.
			while (-1 != (i = is.read(b))) {
				outStream.write(b, 0, i);
			}
		} finally {
			is.close();
		}
		byte[] data = outStream.toByteArray();
		Bitmap icon = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(data);
		return icon;
	}
	
}
