/*
 * Runs a RAP application on embedded Jetty that shows one Download button per file path it is
 * given. start stores the paths in a static field and names this class as the application
 * configuration. configure then installs DownloadServiceHandler under the "download" id and Page
 * at /example. Every Page reads that static array when a session builds its UI, so start must set
 * it before the server starts. main serves on port 8080, while the test calls start with port 0.
 */
package com.zenriza.analytics.rap.download;

import com.zenriza.analytics.rap.download.widget.Download;

import jakarta.servlet.ServletOutputStream;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.rap.rwt.application.AbstractEntryPoint;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/** Example RAP application: one Download button per file named on the command line. */
public class DownloadExample implements ApplicationConfiguration {

	/**
	 * Shared by all sessions; written only by start, before the server accepts requests.
	 */
	static String[] files;

	public void configure(Application application) {
		// The id "download" routes service-handler requests to this handler.
		application.addServiceHandler("download", new DownloadServiceHandler());
		application.addEntryPoint("/example", Page.class, null);
	}

	public static class Page extends AbstractEntryPoint {
		protected void createContents(Composite parent) {
			parent.setLayout(new RowLayout());
			for (String file : files) {
				Path path = Path.of(file);
				// Used both as the button's name argument and as the download's file name.
				String name = path.getFileName().toString();
				// The handler keeps the Path, so the file is read again on each download rather
				// than when the page is built.
				new Download(parent, name, SWT.PUSH).setDownloadHandler(new DownloadHandler() {
					public String getFileName() {
						return name;
					}

					public void writeOutput(ServletOutputStream outputStream) throws java.io.IOException {
						Files.copy(path, outputStream);
					}
				});
			}
		}
	}

	static Server start(int port, String... files) throws Exception {
		DownloadExample.files = files;
		// Binds to localhost only; port 0 lets the OS pick a free port, which callers read back
		// from the server's URI.
		Server server = new Server(new java.net.InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Each start gets a fresh temporary directory as the context's base resource.
		context.setBaseResourceAsPath(Files.createTempDirectory("rap"));
		// RWTServletContextListener reads this parameter to create DownloadExample and call
		// configure.
		context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, DownloadExample.class.getName());
		context.addEventListener(new RWTServletContextListener());
		// Mapped to the same path as the entry point registered in configure.
		context.addServlet(RWTServlet.class, "/example");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// join blocks until the server stops.
		start(8080, args).join();
	}
}
