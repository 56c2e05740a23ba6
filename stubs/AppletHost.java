import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the browser's applet host, its part and no more: a Frame that loads an applet by
 * class name with a code base and parameters, gives it a stub and a context, adds it, then calls
 * init() and start(). showStatus shows the text on a status line; showDocument prints the URL and
 * the target frame it would be loaded into.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {
	private static final long serialVersionUID = 1L;
	private final Applet m_applet;
	private final URL m_codeBase;
	private final Map<String, String> m_params;
	private final Label m_status = new Label("");
	/** The last document shown, as "target URL". */
	public String m_csLastDocument = "";

	private AppletHost(Applet applet, URL codeBase, Map<String, String> params) {
		super(applet.getClass().getName());
		m_applet = applet;
		m_codeBase = codeBase;
		m_params = params;
		add(applet, BorderLayout.CENTER);
		add(m_status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_applet.stop();
				dispose();
			}
		});
	}

	public static AppletHost open(String csClass, URL codeBase, Map<String, String> params) throws Exception {
		Applet applet = (Applet) Class.forName(csClass).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, codeBase, params);
		applet.setStub(host);
		host.setSize(560, 720);
		host.setVisible(true);
		applet.init();
		applet.start();
		host.validate();
		return host;
	}

	public Applet getApplet() {
		return m_applet;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return m_codeBase;
	}

	public URL getCodeBase() {
		return m_codeBase;
	}

	public String getParameter(String csName) {
		return m_params.get(csName);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int nWidth, int nHeight) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String csName) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(m_applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String csTarget) {
		m_csLastDocument = csTarget + " " + url;
		System.out.println("showDocument: " + m_csLastDocument);
	}

	public void showStatus(String csStatus) {
		m_status.setText(csStatus);
		System.out.println("status: " + csStatus);
	}

	public void setStream(String csKey, InputStream stream) {
	}

	public InputStream getStream(String csKey) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
