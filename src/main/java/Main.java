import javax.swing.SwingUtilities;

public class Main
{
	// Set by GUI's Start handler: the typed URL without a trailing "/", and the site's name in it
	static String originalURL = "";
	static String urlName = "";

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new GUI());
	}
}
