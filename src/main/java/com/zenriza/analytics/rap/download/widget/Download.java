/*
 * A button that stores its download handler in the shared download manager under a random
 * per-instance id rather than in a field. Setting, reading and disposing all go through that id. A
 * click builds the URL of the service handler named "download" with the handler's file name and
 * the id, then asks the client to open it.
 */
package com.zenriza.analytics.rap.download.widget;

import com.zenriza.analytics.rap.download.DownloadHandler;
import com.zenriza.analytics.rap.download.DownloadServiceHandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class Download extends Button {

	private SelectionListener clickListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			// A handler must be set before a click, because the file name comes from the entry
			// registered under this id.
			requestDownload(getDownloadhandler().getFileName(), getId());
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};

	public Download(Composite parent, int style) {
		super(parent, style);
		// A random UUID keeps each button's entry separate in the shared map.
		this.id = UUID.randomUUID().toString();
		addSelectionListener(clickListener);
	}

	/**
	 * Creates a new Download widget with the given text.
	 * 
	 * @param parent
	 *            The parent control
	 * @param text
	 *            A text for the button
	 * @param style
	 */
	public Download(final Composite parent, final String text, final int style) {
		super(parent, style);
		this.id = UUID.randomUUID().toString();
		setText(text);
		addSelectionListener(clickListener);
	}

	/**
	 * Sets the download handler of this button.
	 * 
	 * @param handler
	 */
	public void setDownloadHandler(DownloadHandler handler) {
		DownloadServiceHandler.getDownloadManager().add(getId(), handler);
	}

	/**
	 * Returns the download handler of this button.
	 */
	public DownloadHandler getDownloadhandler() {
		return DownloadServiceHandler.getDownloadManager().get(getId());
	}
	
	private String id;

	private String getId() {
		return id;
	}

	public void dispose() {
		super.dispose();
		// Dropping the entry on dispose stops the shared map from keeping handlers of disposed
		// buttons.
		DownloadServiceHandler.getDownloadManager().remove(getId());
	}

	private void requestDownload(String fileName, String id) {
		StringBuilder url = new StringBuilder();
		url.append(RWT.getServiceManager().getServiceHandlerUrl(
				"download"));
		// UTF-8 form encoding turns, for example, "my report.csv" into my+report.csv.
		url.append('&').append("filename")
				.append('=').append(fileName == null ? null
						: URLEncoder.encode(fileName, StandardCharsets.UTF_8));
		url.append('&').append("id")
				.append('=').append(id);
		UrlLauncher launcher = RWT.getClient().getService(
				UrlLauncher.class);
		launcher.openURL(url.toString());
	}
    
 
}
