package com.zenriza.analytics.rap.download;

import jakarta.servlet.ServletOutputStream;

import java.io.IOException;

/**
 * Implementations supply the file name placed in the download URL and write the bytes that the
 * download service sends for it.
 */
public interface DownloadHandler {
	/**
	 * Return the filename which is used for the download.
	 * 
	 * @return A string with the file name
	 */
	public String getFileName();

	/**
	 * Writes the content of the download to the given stream.
	 */
	public void writeOutput(ServletOutputStream outputStream) throws IOException;
}
