/*
 * Serves a registered download over RAP's service-handler mechanism. It looks the handler up by
 * the request's "id" parameter in one static manager that every session shares. It answers 404
 * when no handler is found, and otherwise streams the handler's bytes as an attachment named by
 * the "filename" parameter.
 */
package com.zenriza.analytics.rap.download;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.eclipse.rap.rwt.service.ServiceHandler;

/**
 * Serves the download of a button, looked up by its id in the one manager that all sessions share.
 */
public class DownloadServiceHandler implements ServiceHandler {

	/**
	 * Static, so each instance and each session registers into and reads from this same manager.
	 */
	private static final DownloadManager downloadManager = new DownloadManager();

	public static DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		DownloadHandler handler = downloadManager.get(request.getParameter("id"));
		// An absent or unknown id ends here; the test expects this 404 once the session has ended.
		if (handler == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition",
				"attachment; filename=\"" + request.getParameter("filename") + "\"");
		handler.writeOutput(response.getOutputStream());
	}
}
