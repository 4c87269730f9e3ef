/**
 * Each call crawls the stored link at index counter and advances it; once counter reaches the link
 * count, all links go to Producer as XML.
 */
public class Restarter
{
	static long setSize = URLStorage.anchors.size();
	static int counter = 0;
	static Consumer consumer = new Consumer("");

	public static void restart() throws Exception
	{
		if (counter < URLStorage.anchors.size())
		{
			setSize = URLStorage.anchors.size();
			System.out.println("Size of links set: " + setSize);
			consumer = null;
			consumer = new Consumer(URLStorage.anchors.toArray()[counter].toString());
			counter++;
			consumer.start();
		}
		else
		{
			new Producer().produceXML(URLStorage.anchors);
		}
	}
}
