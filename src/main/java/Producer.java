/*
 * Builds a sitemap from the crawled links and writes it as sitemap.xml into URLStorage.filePath.
 * produceXML starts an empty DOM document and adds a urlset root. For each link containing "http",
 * it appends a url element holding a loc, in the set's iteration order. An indenting Transformer
 * then serializes the tree to the file.
 */
import java.io.File;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Producer
{
	static final String SITEMAP_NAMESPACE = "http://www.sitemaps.org/schemas/sitemap/0.9";

	//Write sitemap.xml with the crawled links into the chosen directory
	public void produceXML(Set<String> links) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Every element gets the sitemap namespace so that a namespace-aware reader finds loc
		// under that namespace URI.
		Element urlset = doc.createElementNS(SITEMAP_NAMESPACE, "urlset");
		doc.appendChild(urlset);
		for (String link : links)
		{
			// Only the links the window lists, those that contain "http".
			if (link.contains("http"))
			{
				// Links without "http" are skipped, so an empty or all-skipped set still writes a
				// file with an empty urlset.
				Element url = doc.createElementNS(SITEMAP_NAMESPACE, "url");
				Element loc = doc.createElementNS(SITEMAP_NAMESPACE, "loc");
				loc.setTextContent(link);
				url.appendChild(loc);
				urlset.appendChild(url);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(new File(URLStorage.filePath, "sitemap.xml")));
		System.out.println("sitemap.xml saved in " + URLStorage.filePath);
	}
}
