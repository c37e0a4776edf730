/*
 * Holds whether a proxy is used and its host name and port, set once in the constructor and only
 * read afterward.
 */
package ms.salt.en2ch2;

public class ProxySetting {
	private String mstrProxy = "";
	private final int mnProxyPort;
	private final boolean mbProxy;

	public ProxySetting(final boolean bProxy, final String strProxy, final int nProxyPort) {
		mbProxy = bProxy;
		mstrProxy = strProxy;
		mnProxyPort = nProxyPort;
	}

	public boolean isProxyEnabled() { return mbProxy; }
	public String getProxyName() { return mstrProxy; }
	public int getProxyPort() { return mnProxyPort; }
}
