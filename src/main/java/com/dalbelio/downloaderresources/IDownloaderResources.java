package com.dalbelio.downloaderresources;

import java.io.InputStream;

/**
 * Game files kept outside the APK (expansion files). GameActivity hands none in this build.
 */
public interface IDownloaderResources {
	boolean isSupport();

	String[] getListDir(String path);

	InputStream getStream(String filename);
}
