import java.util.LinkedHashSet;
import java.util.Set;

public class URLStorage
{
	// Keeps insertion order: Restarter crawls anchors.toArray()[counter] while the set grows
	static Set<String> anchors = new LinkedHashSet<String>();
	// Folder where sitemap.xml is saved, set by GUI's folder chooser
	static String filePath = ".";
}
