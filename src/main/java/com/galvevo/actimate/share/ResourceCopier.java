package com.galvevo.actimate.share;

import android.content.res.Resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tools to copy resources to files.
 */
public class ResourceCopier {
	/**
	 * Read on each copy, so a change applies to later calls. It must stay above zero, since
	 * reading into an empty buffer returns 0 forever.
	 */
	public static int bufferSize = 256;

	/**
	 * Copies a raw resource to a file.
	 * @param r Resources object from a loaded activity.
	 * @param resourceId Resource identifier, for example R.raw.sample
	 * @param filename Target file
	 * @throws IOException
	 */
	public static void copyRawResourceToFile(Resources r,int resourceId,String filename) throws IOException {
		InputStream in = r.openRawResource(resourceId);
		FileOutputStream out = null;
		try {
			// Append is false, so an existing file is truncated.
			out = new FileOutputStream(filename,false);
			byte[] buffer = new byte[bufferSize];
			
			int read;
			// A read may fill only part of the buffer, so only 'read' bytes are written.
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
		} finally {
			if (out != null)
				out.close();
			in.close();
		}
	}
}
