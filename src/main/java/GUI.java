/*
 * Builds the crawler window when run is called and wires up its two buttons, which sit at the same
 * spot so only one shows at a time. Start checks the entered address and asks for an output
 * directory. It then stores the trimmed base address and the site name in Main's static fields and
 * launches a Consumer that begins the crawl. Stop clears the shared link set and the Restarter
 * counter, then interrupts the crawl threads by name. The text area is static, so crawl threads
 * append found links to it through the Swing event queue.
 */
import com.apple.eawt.Application;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class GUI extends JFrame implements Runnable
{
	static JFrame frame = new JFrame();
	static JTextArea textComponent = new JTextArea(34, 65);
	JScrollPane scrollPane = new JScrollPane(textComponent);
	static JButton btnStart = new JButton("Start Crawling");
	static JButton btnStop = new JButton("Stop Crawling");
	JTextField urlTextBox = new JTextField("Example: http://www.shopmart.example", 30);
	JLabel URLLabel = new JLabel("URL:");
	JFileChooser chooser;
	String choosertitle;
	BufferedImage img;
	ImageIcon icon;
	JLabel bannerLabel;

	public void run()
	{
		//Start button: choose the target directory and start crawling
		btnStart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Only an entry containing "http" is accepted; anything else shows the format
					// hint and starts nothing.
					if (urlTextBox.getText().length() > 0 && urlTextBox.getText().contains("http"))
					{
						// The chooser is modal, so the directory is picked before the crawl
						// begins. Cancelling leaves URLStorage.filePath as it was, and the crawl
						// still starts.
						fileChooserBox();
						Main.originalURL = urlTextBox.getText();
						//If entered url ends with a forward slash - remove it
						if (Main.originalURL.substring(Main.originalURL.length() - 1).equalsIgnoreCase("/"))
						{
							Main.originalURL = Main.originalURL.substring(0, Main.originalURL.length() - 1);
						}
						textComponent.setText("Crawling trough the site: " + Main.originalURL + "\n\n");
						//Dynamically find everything between www. and first period/dot. If no www. found, get everything between / and first dot.
						int firstDot = Main.originalURL.indexOf(".");
						int countDotsInUrl = Main.originalURL.length() - Main.originalURL.replace(".", "").length();
						System.out.println(countDotsInUrl);
						if (countDotsInUrl == 2)
						{
							String afterFirstDot = Main.originalURL.substring(firstDot + 1);
							Main.urlName = afterFirstDot.substring(0, afterFirstDot.indexOf("."));
						}
						else
						{
							Main.urlName = Main.originalURL.substring(Main.originalURL.indexOf("//") + 2, firstDot);
						}
						// Consumer.start runs a fresh Consumer on a new thread named THREAD_NAME,
						// which is how Stop finds it.
						new Consumer(Main.originalURL).start();
						// Hiding Start and showing Stop swaps the two buttons drawn at the same
						// bounds.
						btnStart.hide();
						btnStop.show();
					}
					else
						JOptionPane.showMessageDialog(null, "Please enter URL in the following format: http://www.yoursite.com");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		//Stop button: reset the state and stop running threads
		btnStop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnStart.show();
				btnStop.hide();
				// Clearing the set and the counter lets the next Start crawl from scratch, since
				// Restarter reads both.
				URLStorage.anchors.clear();
				Restarter.counter = 0;
				// Every crawl thread is interrupted, then the threads are listed again and a crawl
				// thread started meanwhile is interrupted too; an interrupted crawl ends on its own.
				Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
				for (Thread t : threadSet)
				{
					if (t.getName().equals(Consumer.THREAD_NAME))
					{
						t.interrupt();
					}
				}
				Set<Thread> threadSetNext = Thread.getAllStackTraces().keySet();
				for (Thread t : threadSetNext)
				{
					if (t.getName().equals(Consumer.THREAD_NAME))
					{
						t.interrupt();
					}
				}
			}
		});
		// Stop starts hidden, so only Start is visible until a crawl begins.
		btnStop.hide();
		//Frame title
		frame.setTitle("XML Sitemap Creator by www.Shopmart.example");
		try
		{
			//JLabel for banner image
			icon = new ImageIcon(getImage("images/banner.png"));
			bannerLabel = new JLabel(icon);
			// Any failure in this block is only printed. addComponentsToPane adds bannerLabel, so
			// it relies on this block having set it.
			Application.getApplication().setDockIconImage(getImage("images/icon.png"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		//Set up the content pane.
		addComponentsToPane(frame.getContentPane());
		textComponent.setText(
				"XML Sitemap Creator was built for Shopmart.example by Java Developer Alex Smith.\n" +
				"This is a free tool and is not for sale.\n\n" +
				"Instructions are simple:\n" +
				"1) Enter your website's web address into textbox: URL.\n" +
				"2) Press button: Start Crawling.\n" +
				"3) Program will ask you to select a directory on your computer where to save your sitemap.xml file. Select desired directory\n" +
				"and click button: Choose.\n" +
				"That's it. As easy as it sounds. When program will complete crawling through your site's pages, sitemap.xml will be saved in\n" +
				"the chosen directory.\n\n" +
				"Enjoy this free tool and don't forget to visit: www.Shopmart.example. Shopmart.example is an online retailer with inventory over 1,000,000\n" +
				"products. If you can't find it on Shopmart.example, it probably doesn't exist."
		);
		//Panel Size and Type
		Insets insets = frame.getInsets();
		// Adding the window insets makes the usable area 845 by 735.
		frame.setSize(845 + insets.left + insets.right, 735 + insets.top + insets.bottom);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.setVisible(true);
	}

	//Load an image from the classpath
	public static Image getImage(String pathAndFileName)
	{
		// The path is resolved by the context class loader, so images/ must be on the classpath.
		URL url = Thread.currentThread().getContextClassLoader().getResource(pathAndFileName);
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void fileChooserBox()
	{
		chooser = new JFileChooser();
		chooser.setCurrentDirectory(new java.io.File("."));
		chooser.setDialogTitle(choosertitle);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Choose Directory Where sitemap.xml File Will Be Saved");
		chooser.setAcceptAllFileFilterUsed(false);
		// Only an approved choice updates URLStorage.filePath; any other result just prints a
		// note.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			URLStorage.filePath = chooser.getSelectedFile().getPath();
		else
			System.out.println("No Selection");
	}

	public void addComponentsToPane(Container pane)
	{
		//Absolute positioning
		pane.setLayout(null);
		//Add main items
		pane.add(btnStart);
		pane.add(btnStop);
		pane.add(scrollPane);
		pane.add(urlTextBox);
		pane.add(URLLabel);
		pane.add(bannerLabel);
		//Calculate location
		Insets insets = pane.getInsets();
		Dimension size;
		//Start button
		size = btnStart.getPreferredSize();
		btnStart.setBounds(430 + insets.left, 108 + insets.top, size.width, size.height);
		//banner
		size = bannerLabel.getPreferredSize();
		bannerLabel.setBounds(5 + insets.left, 10 + insets.top, size.width, size.height);
		//Stop button
		size = btnStop.getPreferredSize();
		// Stop gets the same position as Start, so hiding one reveals the other in its place.
		btnStop.setBounds(430 + insets.left, 108 + insets.top, size.width, size.height);
		//URL text box
		size = urlTextBox.getPreferredSize();
		urlTextBox.setBounds(55 + insets.left, 108 + insets.top, size.width, size.height);
		//Large txtbox
		size = scrollPane.getPreferredSize();
		// The scroll pane is 50 wider and 10 taller than the preferred size of the 34-row,
		// 65-column text area.
		scrollPane.setBounds(5 + insets.left, 145 + insets.top, size.width + 50, size.height + 10);
		//URL label
		size = URLLabel.getPreferredSize();
		URLLabel.setBounds(25 + insets.left, 104 + insets.top, size.width + 50, size.height + 20);
	}
}
