/*
 * Tests the example end to end over HTTP, acting as the RAP client by posting JSON protocol
 * messages. It loads the page and scrapes the connection id and a button's widget id. It then
 * sends a Selection notify for that button and follows the openURL the server returns. Finally it
 * checks the downloaded body and header, ends the UI session, and expects the same URL to answer
 * 404.
 */
package com.zenriza.analytics.rap.download;

import static org.junit.Assert.assertEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class DownloadExampleTest {

	/**
	 * The cookie manager keeps the session cookie across requests, so the cid-scoped posts reach
	 * the same session.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	/**
	 * Set per test from the server, because port 0 chooses the port at start.
	 */
	private URI base;

	private HttpResponse<String> send(String path, String json) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(base.resolve(path));
		// A null body sends a plain GET.
		if (json != null) {
			request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Returns group 1 of the last match, or null when nothing matches.
	 */
	private static String find(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		String last = null;
		while (matcher.find()) {
			last = matcher.group(1);
		}
		return last;
	}

	@Test
	public void clickDownloadsTheFileUntilTheSessionEnds() throws Exception {
		Path dir = Files.createTempDirectory("files");
		Path first = Files.writeString(dir.resolve("first.txt"), "one");
		Path second = Files.writeString(dir.resolve("second report.txt"), "two");
		Server server = DownloadExample.start(0, first.toString(), second.toString());
		try {
			base = server.getURI();
			send("/example", null);
			String page = send("/example", "{\"head\":{\"requestCounter\":0},\"operations\":[]}").body();
			String cid = find("\"cid\":\"(\\w+)\"", page);
			// Truncating before the "second report.txt" text makes the last create/set match the
			// second button's widget id, not the first's.
			String button = find("\\[\"(?:create|set)\",\"(w\\d+)\"",
					page.substring(0, page.indexOf("\"text\":\"second report.txt\"")));
			String click = send("/example?cid=" + cid, "{\"head\":{\"requestCounter\":1},\"operations\":[[\"notify\",\""
					+ button + "\",\"Selection\",{}]]}").body();
			String url = find("\"openURL\",\\{\"url\":\"([^\"]+)\"", click);
			// The openURL value is resolved against base, so a relative URL works too.
			HttpResponse<String> download = send(url, null);
			assertEquals("two", download.body());
			assertEquals("attachment; filename=\"second report.txt\"",
					download.headers().firstValue("Content-Disposition").get());
			// shutdown:true ends the UI session, which should unregister its downloads.
			send("/example?cid=" + cid, "{\"head\":{\"shutdown\":true},\"operations\":[]}");
			assertEquals(404, send(url, null).statusCode());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
