import javax.swing.SwingUtilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Consumer extends Thread implements Runnable
{
	String urlAddress = "";
	String urlToStore = "";
	Document doc;
	Elements hrefs;
	// Name of every crawl thread; GUI's Stop handler finds the crawl threads by it
	static final String THREAD_NAME = "Running URL Inspector";
	private Thread threadStartConsumer = new Thread(this, THREAD_NAME);

	Consumer(String urlAddress)
	{
		this.urlAddress = urlAddress;
	}

	public void start()
	{
		// Launches a fresh Consumer for the same URL on its own thread; this instance's own thread
		// is never started.
		new Thread(new Consumer(urlAddress), THREAD_NAME).start();
	}

	public void crawl()
	{
		try
		{
			doc = Jsoup.connect(getCrawlUrl()).get();
			hrefs = doc.select("a");

			for (Element e : hrefs)
			{
				if (e.attr("href").contains(Main.urlName))
				{
					urlToStore = e.attr("href");
				}
				else if (!e.attr("href").contains("http"))
				{
					try
					{
						// Relative link joined to the base URL, e.g. "/a" and "a" both become base
						// + "/a". An empty href throws here, the exception is ignored, and
						// urlToStore keeps its previous value.
						if (e.attr("href").substring(0, 1).equalsIgnoreCase("/"))
						{
							urlToStore = Main.originalURL + e.attr("href");
						}
						else
						{
							urlToStore = Main.originalURL + "/" + e.attr("href");
						}
					}

					catch (Exception ex)
					{

					}

				}
				// add returns false for duplicates, so each URL is shown only once; a crawl that Stop
				// interrupted stores nothing more.
				if (!Thread.currentThread().isInterrupted() && URLStorage.anchors.add(urlToStore))
				{
					if (urlToStore.contains("http"))
					{
						final String link = urlToStore;
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								GUI.textComponent.append(link + "\n");
								GUI.textComponent.setCaretPosition(GUI.textComponent.getDocument().getLength());
							}
						});
					}
				}

			}

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}//Scrape, parse html return links
		doc = null;

		try
		{
			// Runs even after a failed fetch, so the crawl moves on to the next stored link, unless
			// Stop interrupted it.
			if (!Thread.currentThread().isInterrupted())
				Restarter.restart();
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private String getCrawlUrl()
	{
		return urlAddress;
	}

	@Override
	public void run()
	{
		crawl();
	}
}
