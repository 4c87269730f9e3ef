/*
 * Drives the Swing window end to end. Start and Stop are clicked through the event thread, and
 * dialogs are found among the showing windows. Pages come from a local HttpServer, and the written
 * sitemap.xml is read back. Each case builds on the state left by the one before: case 1 opens the
 * window, and case 4 stops the crawl that case 3 left running. The crawl helper chains startCrawl,
 * which answers the folder chooser, with polling through waitFor until the file parses.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

// GUI, URLStorage and Restarter hold static state for the whole JVM, so the cases run in order.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SitemapCreatorTest
{
	/**
	 * Must run first, since every later case reuses the GUI.frame opened here.
	 */
	@Test
	@Order(1)
	void mainOpensTheWindow() throws Exception
	{
		// main only schedules the window on the event thread, so the checks below poll until it
		// shows.
		Main.main(new String[0]);
		waitFor(() -> GUI.frame.isShowing());
		assertEquals("XML Sitemap Creator by www.Shopmart.example", GUI.frame.getTitle());
		assertTrue(Arrays.stream(GUI.frame.getContentPane().getComponents())
				.anyMatch(c -> c instanceof JLabel && ((JLabel) c).getIcon() != null), "banner");
		assertTrue(urlBox().isShowing());
		assertTrue(GUI.btnStart.isShowing());
		assertFalse(GUI.btnStop.isVisible());
		assertTrue(GUI.textComponent.getText().contains("Instructions are simple"));
	}

	@Test
	@Order(2)
	void urlWithoutHttpOrEmptyGetsTheFormatHint() throws Exception
	{
		for (String url : new String[] { "www.shopmart.example", "" })
		{
			SwingUtilities.invokeAndWait(() -> urlBox().setText(url));
			// invokeLater rather than invokeAndWait, because the click opens a modal dialog that
			// would block until dismissed.
			SwingUtilities.invokeLater(GUI.btnStart::doClick);
			JOptionPane hint = waitFor(() -> find(JOptionPane.class));
			assertEquals("Please enter URL in the following format: http://www.yoursite.com", hint.getMessage());
			// A bad URL must stop at the hint without ever reaching the folder chooser.
			assertNull(find(JFileChooser.class));
			// Disposing the dialog's window ends the modal wait, so the queued click can return.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(hint).dispose());
			assertTrue(URLStorage.anchors.isEmpty());
			assertTrue(GUI.btnStart.isVisible());
		}
	}

	@Test
	@Order(3)
	void crawlListsEachSameSiteLinkOnceAndWritesTheSitemap() throws Exception
	{
		// The home page mixes a root-relative path, a relative one, a full same-site URL, an
		// escaped query and another host. "/a" links back to the start page.
		String site = serve(Map.of(
				"/", "<a href='/a'>a</a> <a href='b'>b</a> <a href='SITE/c'>c</a> <a href='/q?x=1&amp;y=2'>q</a>"
						+ " <a href='http://other.example/x'>other</a>",
				"/a", "<a href='/'>home</a>"), null);
		// Discovery order, with each link once. The other host is absent, "&amp;" becomes "&", and
		// "/" comes last because it is first found on "/a".
		List<String> links = List.of(site + "/a", site + "/b", site + "/c", site + "/q?x=1&y=2", site + "/");

		assertEquals(links, crawl(site + "/"));
		assertEquals(links, new ArrayList<>(URLStorage.anchors));
		assertEquals(site, Main.originalURL);
		assertEquals("127", Main.urlName);
		// The crawl hands each listed link to the event thread; this waits for those appends.
		SwingUtilities.invokeAndWait(() -> {});
		List<String> listed = new ArrayList<>(Arrays.asList(GUI.textComponent.getText().split("\n")));
		// Keeps only the link lines and drops the instruction text.
		listed.removeIf(line -> !line.startsWith("http"));
		assertEquals(links, listed);
		assertTrue(GUI.btnStop.isShowing());
	}

	@Test
	@Order(4)
	void stopResetsAndStopsTheRunningCrawl() throws Exception
	{
		// Stops the crawl that case 3 left running.
		stop();
		assertTrue(GUI.btnStart.isVisible());
		assertFalse(GUI.btnStop.isVisible());
		assertTrue(URLStorage.anchors.isEmpty());
		// The index into anchors must be back at 0 for the next crawl.
		assertEquals(0, Restarter.counter);
		// A new crawl after Stop holds the new site's links alone.
		String site = serve(Map.of("/", "<a href='/d'>d</a>"), null);
		assertEquals(List.of(site + "/d"), crawl(site + "/"));
		stop();

		// Stop during a fetch: the crawl stores nothing once the page comes and writes no sitemap.
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Every request blocks until release counts down, so Stop can land while the crawl waits
		// on the fetch.
		String slowSite = serve(Map.of("/", "<a href='/more'>more</a>"), () ->
		{
			requested.countDown();
			release.await();
			return null;
		});
		File folder = Files.createTempDirectory("sitemap").toFile();
		startCrawl(slowSite + "/", folder);
		// Once the request has reached the server, the crawl is inside the fetch.
		assertTrue(requested.await(30, TimeUnit.SECONDS));
		stop();
		release.countDown();
		// A fixed pause gives the released crawl time to store links or write a file, so the two
		// negative checks below mean something.
		Thread.sleep(1000);
		assertTrue(URLStorage.anchors.isEmpty(), "the stopped crawl went on");
		assertFalse(new File(folder, "sitemap.xml").exists(), "the stopped crawl wrote a sitemap");

		// A host with two dots is named by its middle part; a proxy setting points it at this machine.
		String proxy = serve(Map.of("/shop", "<a href='http://www.shopmart.example/p'>p</a>"), null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", proxy.substring(proxy.lastIndexOf(':') + 1));
		assertEquals(List.of("http://www.shopmart.example/p"), crawl("http://www.shopmart.example/shop/"));
		assertEquals("shopmart", Main.urlName);
	}

	// Serves the pages on 127.0.0.1, with SITE in them replaced by the site's address; returns that address.
	static String serve(Map<String, String> pages, Callable<Void> beforeAnswer) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back on the next line.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange ->
		{
			try
			{
				// The hook runs on the server's thread before each answer, and its checked
				// exceptions are rethrown unchecked.
				if (beforeAnswer != null)
					beforeAnswer.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			// Unknown paths still get status 200, with an empty page.
			byte[] body = pages.getOrDefault(exchange.getRequestURI().getPath(), "").replace("SITE", site)
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return site;
	}

	// Starts a crawl from the window, answers the folder chooser and returns the <loc> values of sitemap.xml.
	static List<String> crawl(String url) throws Exception
	{
		File folder = Files.createTempDirectory("sitemap").toFile();
		startCrawl(url, folder);
		// Until the file exists and parses, locs throws, and waitFor treats that as not ready yet.
		return waitFor(() -> locs(new File(folder, "sitemap.xml")));
	}

	static void startCrawl(String url, File folder) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> urlBox().setText(url));
		SwingUtilities.invokeLater(GUI.btnStart::doClick);
		JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(folder);
			// Approving closes the chooser with the temporary folder as the choice.
			chooser.approveSelection();
		});
	}

	static void stop() throws Exception
	{
		// invokeAndWait makes sure Stop's handler has finished before the caller asserts.
		SwingUtilities.invokeAndWait(GUI.btnStop::doClick);
	}

	static List<String> locs(File sitemap) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the namespace lookup below would match no loc elements.
		factory.setNamespaceAware(true);
		NodeList nodes = factory.newDocumentBuilder().parse(sitemap)
				.getElementsByTagNameNS("http://www.sitemaps.org/schemas/sitemap/0.9", "loc");
		List<String> locs = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			locs.add(nodes.item(i).getTextContent());
		return locs;
	}

	static JTextField urlBox()
	{
		// The first text field in the frame is the URL box.
		return find(GUI.frame.getContentPane(), JTextField.class);
	}

	static <T> T find(Class<T> type)
	{
		for (Window window : Window.getWindows())
		{
			// Only showing windows are searched, so disposed dialogs from earlier cases are
			// skipped.
			T found = window.isShowing() ? find(window, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static <T> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			// Depth-first search that returns the first match in component order.
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	// Polls until the probe gives a value other than null or false, for at most 30 seconds.
	static <T> T waitFor(Callable<T> probe) throws Exception
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline)
		{
			try
			{
				T value = probe.call();
				// The Boolean.FALSE check lets boolean probes keep polling while false. Any other
				// non-null value, true included, is returned.
				if (value != null && !Boolean.FALSE.equals(value))
					return value;
			}
			catch (Exception notYet)
			{
			}
			Thread.sleep(100);
		}
		// Fails the calling case after 30 seconds without a value.
		throw new AssertionError("timed out");
	}
}
