package com.zaldavik.flashcards.free;

import android.app.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Runs the download off the calling thread. The progress dialog is dismissed both when the copy
 * finishes and when any exception stops it.
 */
public class UnifontDownloadThread extends Thread {
	private ProgressDialog m_progress;
	public UnifontDownloadThread(ProgressDialog progress){
		m_progress = progress;
	}
	
	public void run(){
		InputStream input = null;
		OutputStream output = null;
		try {
			File fontDir = new File(Preferences.FONT_DIR);
			fontDir.mkdir();
			URL fontURL = new URL("http://fonts.example/downloads/unifont-5.1.20080907.ttf");
			input = new BufferedInputStream(fontURL.openStream());
			output = new FileOutputStream(Preferences.UNIFONT_LOCATION);
	
			byte data[] = new byte[1024];
			int count;
			// read returns -1 only at end of stream. Each chunk of up to 1024 bytes is written as
			// it arrives.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			
			// Close streams
			output.flush();
			output.close();
			input.close();
			m_progress.dismiss();
		} catch (Exception e) {
			// A copy that stopped partway leaves a truncated font: the streams are closed and the
			// file that was started is removed, so it is never loaded as a font.
			try {
				if (output != null) {
					output.close();
					new File(Preferences.UNIFONT_LOCATION).delete();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception closing) {
			}
			m_progress.dismiss();
		}
	}
}
