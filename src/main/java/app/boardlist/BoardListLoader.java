/*
 * Downloads a board menu, parses it into category names with title and URL lists, saves it through
 * MenuStore, and afterwards passes boards whose URL changed to the store's database update.
 * startDownload comes first: it rotates up to three earlier copies of the menu file, then moves
 * the current file to .bak under the store lock before starting the download. readBody decodes the
 * stream into three index-aligned lists and hands them to saveMenu. onFinished then puts the .bak
 * copy back on a negative status and, unless stopped, compares the two lists returned by loadMenu.
 * The variant field picks the menu_talk.txt files with TalkMenuEntry items, or the menu.txt files
 * with MenuEntry items.
 */
package app.boardlist;

import android.os.Handler;

import androidx.appcompat.widget.ProxyConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.BbsUtils;
import app.download.DownloadTask;
import app.download.Pair;
import app.menu.MenuEntry;
import app.menu.MenuStore;
import app.menu.TalkMenuEntry;
import ms.salt.en2ch2.boardlist.En2ch;

public final class BoardListLoader extends DownloadTask {
	/**
	 * Nonzero selects the menu_talk.txt files and TalkMenuEntry items. Zero selects menu.txt and
	 * MenuEntry, and in HTML parsing also keeps only links whose address contains one of the
	 * listed host suffixes.
	 */
	public final int variant;

	/**
	 * Chooses the parser in readBody: true reads bold category headers followed by link lines,
	 * false reads tab-separated lines.
	 */
	public boolean htmlFormat;
	/**
	 * Category names; entry i lines up with the title list at boardTitles[i] and the URL list at
	 * boardUrls[i], and all three go to saveMenu together.
	 */
	public CopyOnWriteArrayList boardNames;
	public CopyOnWriteArrayList boardTitles;
	public CopyOnWriteArrayList boardUrls;
	/**
	 * Cast to MenuStore wherever it is used, and also the lock held while the menu file and its
	 * .bak copy are renamed.
	 */
	public Object store;
	public En2ch app;
	public Handler handler;
	/**
	 * Grows by 50 per category and is capped at 9999; readBody never resets it, so it continues
	 * from whatever value it already held.
	 */
	public int progress;

	public BoardListLoader(String url, ProxyConfig owner, int variant) {
		super(url, owner);
		this.variant = variant;
	}

	/**
	 * The status argument is not used: both branches start the download with 2. The current file
	 * is moved to .bak under the store lock, so it is absent until a new one is written or
	 * onFinished renames the .bak back.
	 */
	@Override
	public final void startDownload(int status)
	{
		if (this.variant != 0)
		{
			MenuStore store = ((MenuStore)this.store);
			// keep up to three previous copies of the menu
			BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu_talk.txt.pr2", "/data/data/ms.salt.en2ch2/menu_talk.txt.pr3");
			// Runs after pr2 has been copied to pr3, so pr2 can take pr1 without losing a copy;
			// the current file then fills pr1.
			BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu_talk.txt.pr1", "/data/data/ms.salt.en2ch2/menu_talk.txt.pr2");
			BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu_talk.txt", "/data/data/ms.salt.en2ch2/menu_talk.txt.pr1");
			synchronized (store)
			{
				File file = new File("/data/data/ms.salt.en2ch2/menu_talk.txt");
				File backup = new File("/data/data/ms.salt.en2ch2/menu_talk.txt.bak");
				// An old .bak is removed first so the rename below has a free target name.
				if ((backup.exists()) && (backup.isFile()))
				{
					backup.delete();
				}
				file.renameTo(backup);
			}
			super.startDownload(2);
		}
		else
		{
			rotateBackups(status);
		}
	}

	/**
	 * Same rotation and move to .bak as the nonzero branch of startDownload, applied to the
	 * menu.txt files.
	 */
	private void rotateBackups(int status)
	{
		MenuStore store = ((MenuStore)this.store);
		// keep up to three previous copies of the menu
		BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu.txt.pr2", "/data/data/ms.salt.en2ch2/menu.txt.pr3");
		BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu.txt.pr1", "/data/data/ms.salt.en2ch2/menu.txt.pr2");
		BbsUtils.copyFile("/data/data/ms.salt.en2ch2/menu.txt", "/data/data/ms.salt.en2ch2/menu.txt.pr1");
		synchronized (store)
		{
			File file = new File("/data/data/ms.salt.en2ch2/menu.txt");
			File backup = new File("/data/data/ms.salt.en2ch2/menu.txt.bak");
			if ((backup.exists()) && (backup.isFile()))
			{
				backup.delete();
			}
			file.renameTo(backup);
		}
		super.startDownload(2);
	}

	/**
	 * Returns at once for every variant, so errors reported here change nothing; a failed download
	 * is handled in onFinished through a negative status.
	 */
	@Override
	public final void onError(int status) {
		if (this.variant != 0) return;
	}

	/**
	 * A negative status renames the .bak copy made in startDownload back into place. Unless
	 * stopped, it then matches boards in the lists from loadMenu(0) and loadMenu(1) by heading
	 * plus title, and passes those whose URL differs to updateDatabase. The status is finally
	 * forwarded to the listener's onError.
	 */
	@Override
	public final void onFinished(int status) {
		if (this.variant != 0) {
			if (status < 0)
			{
				// download failed: restore the previous menu from the backup
				MenuStore store = ((MenuStore)this.store);
				synchronized (store)
				{
					File file = new File("/data/data/ms.salt.en2ch2/menu_talk.txt");
					File backup = new File("/data/data/ms.salt.en2ch2/menu_talk.txt.bak");
					// The current file is deleted first so the .bak can be renamed onto its name.
					if ((file.exists()) && (file.isFile()))
					{
						file.delete();
					}
					backup.renameTo(file);
				}
			}

			if (!this.stopped) {
				MenuStore store = ((MenuStore)this.store);

				// Holds the title of the most recent heading; entries before any heading get an
				// empty prefix.
				String prefix = "";

				List oldMenu = store.loadMenu(0);
				List newMenu = store.loadMenu(1);

				if (oldMenu != null && newMenu != null)
				{
					HashMap oldUrls = new HashMap();
					HashMap newUrls = new HashMap();

					Iterator iterator = oldMenu.iterator();

					while (iterator.hasNext())
					{
						TalkMenuEntry entry = ((TalkMenuEntry)iterator.next());

						if (entry.heading)
						{
							prefix = entry.title;
						}
						else
						{
							// Key example: heading "News" followed by entry "World" gives key
							// "NewsWorld". A repeated key keeps the URL of the later entry.
							oldUrls.put(prefix + entry.title, entry.url);
						}
					}

					// Reset so entries in the second list before its first heading do not inherit
					// the last heading of the first list.
					prefix = "";
					iterator = newMenu.iterator();

					while (iterator.hasNext())
					{
						TalkMenuEntry entry = ((TalkMenuEntry)iterator.next());

						if (entry.heading)
						{
							prefix = entry.title;
						}
						else
						{
							newUrls.put(prefix + entry.title, entry.url);
						}
					}

					// collect boards whose URL has changed
					CopyOnWriteArrayList moved = new CopyOnWriteArrayList();

					iterator = oldUrls.keySet().iterator();

					while (iterator.hasNext())
					{
						String key = ((String)iterator.next());
						String newUrl = ((String)newUrls.get(key));
						// Keys found in only one list are skipped. Only keys present in both with
						// unequal URLs are recorded, as a Pair of the second list's URL and then
						// the first list's URL.
						if ((newUrl != null))
						{
							String oldUrl = ((String)oldUrls.get(key));
							if (!newUrl.equals(oldUrl))
							{
								moved.add(new Pair(newUrl, oldUrl));
							}
						}
					}

					// Called even when no URL changed and moved is empty.
					store.updateDatabase(this.app, this.handler, moved);
				}
			}

			if ((this.listener != null))
			{
				// The final status, negative on failure, reaches the listener through its onError
				// callback.
				this.listener.onError(status);
			}

		} else {

			// Same restore and comparison as above, for the menu.txt files and MenuEntry items.
			if (status < 0)
			{
				// download failed: restore the previous menu from the backup
				MenuStore store = ((MenuStore)this.store);

				synchronized (store)
				{
					File file = new File("/data/data/ms.salt.en2ch2/menu.txt");
					File backup = new File("/data/data/ms.salt.en2ch2/menu.txt.bak");
					if ((file.exists()) && (file.isFile()))
					{
						file.delete();
					}
					backup.renameTo(file);
				}
			}

			if (!this.stopped) {
				MenuStore store = ((MenuStore)this.store);

				String prefix = "";

				List oldMenu = store.loadMenu(0);
				List newMenu = store.loadMenu(1);

				if (oldMenu != null && newMenu != null)
				{
					HashMap oldUrls = new HashMap();
					HashMap newUrls = new HashMap();

					Iterator iterator = oldMenu.iterator();

					while (iterator.hasNext())
					{
						MenuEntry entry = ((MenuEntry)iterator.next());

						if (entry.heading)
						{
							prefix = entry.title;
						}
						else
						{
							oldUrls.put(prefix + entry.title, entry.url);
						}
					}

					prefix = "";
					iterator = newMenu.iterator();

					while (iterator.hasNext())
					{
						MenuEntry entry = ((MenuEntry)iterator.next());

						if (entry.heading)
						{
							prefix = entry.title;
						}
						else
						{
							newUrls.put(prefix + entry.title, entry.url);
						}
					}

					// collect boards whose URL has changed
					CopyOnWriteArrayList moved = new CopyOnWriteArrayList();

					iterator = oldUrls.keySet().iterator();

					while (iterator.hasNext())
					{
						String key = ((String)iterator.next());
						String newUrl = ((String)newUrls.get(key));
						if ((newUrl != null))
						{
							String oldUrl = ((String)oldUrls.get(key));
							if (!newUrl.equals(oldUrl))
							{
								moved.add(new Pair(newUrl, oldUrl));
							}
						}
					}

					store.updateDatabase(this.app, this.handler, moved);
				}
			}

			if ((this.listener != null))
			{
				this.listener.onError(status);
			}
		}
	}

	/**
	 * Decodes the stream as Shift_JIS and fills the three parallel lists from either the HTML
	 * layout or the tab layout, then saves them. A stop ends parsing early, but the lists gathered
	 * so far are still saved. An IOException sets result to -3 and skips the save.
	 */
	@Override
	public final void readBody(InputStream stream)
	{
		if (this.variant != 0) {

			BufferedReader reader;

			try {
				reader = new BufferedReader(new InputStreamReader(stream, "Shift_JIS"), 65536);
			} catch (UnsupportedEncodingException e) {
				reader = null;
			}
			try {

				final int toolarge = 9999;
				final int preload = 50;
				// HTML layout: a line containing <B> or <b> starts a category, and the lines up to
				// the next such line are its links.
				if (this.htmlFormat) {
					String line;
					boolean hasCategory;
					// skip to the first category header
					do {
						line = reader.readLine();

						if (line == null) {
							hasCategory = false;
							break;
						}

						if ((line.indexOf("<B>") >= 0) || (line.indexOf("<b>") >= 0)) {
							hasCategory = true;
							break;
						}
					} while (true);

					int count = 0;

					while (hasCategory) {
						int start = line.indexOf("<B>");
						int lowerStart = line.indexOf("<b>");
						// Keeps the larger of the two indexes, so a line with only one form picks
						// it even though the other index is -1. Example: "<b>News</b>" gives start
						// -1 and lowerStart 0, so start becomes 0 and the name is substring(3, 7)
						// = "News".
						if (start <= lowerStart) {
							start = lowerStart;
						}
						int end = line.indexOf("</B", start);
						if (end < 0) {
							end = line.indexOf("</b", start);
						}

						String category = line.substring((start + 3), end);
						// Reaching the BBSPINK category ends parsing: neither it nor any later
						// category is added.
						if (category.equals("BBSPINK")) {
							String next;
							do {
								next = reader.readLine();
							} while (next != null && next.indexOf("<B>") < 0);
							break;
						}

						this.boardNames.add(category);
						List titles = new CopyOnWriteArrayList();
						this.boardTitles.add(titles);
						List urls = new CopyOnWriteArrayList();
						this.boardUrls.add(urls);

						this.progress = this.progress + preload;

						// Example: starting from 0, the 200th category would reach 10000, so
						// progress stays at 9999 from then on.
						if (this.progress > toolarge) {
							this.progress = toolarge;
						}

						count = count + 1;
						// count resets after passing 5, so the listener hears progress on every
						// sixth category.
						if (count > 5) {
							if (this.listener != null) {
								this.listener.onFinished(this.progress);
							}
							count = 0;
						}

						String next;
						do {
							next = reader.readLine();
							if (next == null) {
								hasCategory = false;
								break;
							}

							if ((next.indexOf("<B>") >= 0) || (next.indexOf("<b>") >= 0)) {
								hasCategory = true;
								break;
							}

							String[] parts;
							// A link line is split on "/>", else on " TARGET=_blank>", else on ">"
							// when it contains a quote followed by >. Lines matching none of these
							// are ignored.
							if (next.indexOf("/>") >= 0) {
								parts = next.split("/>");
							} else if (next.indexOf(" TARGET=_blank>") >= 0) {
								parts = next.split(" TARGET=_blank>");
							} else {
								parts = null;
							}
							if (parts == null) {
								if (next.indexOf("\">") >= 0) {
									parts = next.split(">");
								}
							}
							if (parts != null) {
								if (parts.length >= 2) {
									String host = parts[0].substring((parts[0].indexOf("//") + 2));
									if (host.charAt((host.length() - 1)) == '"') {
										host = host.substring(0, (host.length() - 1));
									}
									if (host.charAt((host.length() - 1)) == '/') {
										host = host.substring(0, (host.length() - 1));
									}
									int titleEnd = parts[1].lastIndexOf("</");
									// A link whose text has no "</" keeps this fixed fallback
									// title.
									String title = "En2ch";
									if (titleEnd >= 0) {
										title = parts[1].substring(0, titleEnd);
									}

									titles.add(title);
									urls.add(host);
								}
							}
						} while (true);

						// Checked once per category, so a stop takes effect at the next category
						// header.
						if (this.stopped) {
							break;
						}
						// The header line that ended the inner loop becomes the next category to
						// parse.
						line = next;
					}

				} else {

					// Tab layout: two tokens start a category with the first as its name, and
					// three tokens give host, board and title. Other token counts are ignored, and
					// because StringTokenizer skips empty fields, a doubled tab adds no token.
					List titles = null;
					List urls = null;
					int count = 0;

					do {
						String line = reader.readLine();
						if (line == null) {
							break;
						}
						StringTokenizer tokenizer = new StringTokenizer(line, "\t");
						switch (tokenizer.countTokens()) {
							case 2: {
								this.boardNames.add(tokenizer.nextToken());

								this.boardTitles.add(titles = new CopyOnWriteArrayList());

								this.boardUrls.add(urls = new CopyOnWriteArrayList());

								this.progress = this.progress + preload;

								if (this.progress > toolarge) {
									this.progress = toolarge;
								}

								count = count + 1;
								if (count > 5) {
									if (this.listener != null) {
										this.listener.onFinished(this.progress);
									}
									count = 0;
								}

								break;
							}
							case 3: {
								String url = tokenizer.nextToken();
								String board = tokenizer.nextToken();
								url = (url + "/" + board);
								// Example: "x.5ch.net", "news", "News" gives x.5ch.net/news, which
								// matches ".5ch.net" and is stored with title "News". A URL
								// matching none of the suffixes is dropped.
								int hostIndex = url.indexOf(".2ch.net");

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".5ch.net");

									if (hostIndex < 0) {
										hostIndex = url.indexOf(".5ch.io");
									}
								}

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".open2ch.net");
								}

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".bbspink.com");
								}

								if (hostIndex >= 0) {
									// Board lines before the first category have no lists to join
									// and are dropped.
									if ((titles == null) || (urls == null)) {
										break;
									}
									titles.add(tokenizer.nextToken());
									urls.add(url);
								}

								break;
							}
						}

						// Checked after every line, so a stop ends parsing at once and the save
						// below still runs.
						if (this.stopped == true) {
							break;
						}
					} while (true);
				}

				MenuStore store = ((MenuStore)this.store);
				// The owner is assigned before saveMenu so it is in place when the save runs.
				store.owner = this;
				// Runs whether parsing reached the end of the stream or stopped early.
				store.saveMenu(this.boardNames, this.boardTitles, this.boardUrls);
			} catch (IOException e) {
				// Marks the failure and returns without saving; the lists keep whatever was parsed
				// before the error.
				this.result = -3;
				return;
			}

		} else {

			// Same parsing as the nonzero branch, except that HTML links are kept only when their
			// address contains a listed host suffix.
			BufferedReader reader;

			try {
				reader = new BufferedReader(new InputStreamReader(stream, "Shift_JIS"), 65536);
			} catch (UnsupportedEncodingException e) {
				reader = null;
			}
			try {

				final int toolarge = 9999;
				final int preload = 50;
				if (this.htmlFormat) {
					String line;
					boolean hasCategory;
					// skip to the first category header
					do {
						line = reader.readLine();

						if (line == null) {
							hasCategory = false;
							break;
						}

						if ((line.indexOf("<B>") >= 0) || (line.indexOf("<b>") >= 0)) {
							hasCategory = true;
							break;
						}
					} while (true);

					int count = 0;

					while (hasCategory) {
						int start = line.indexOf("<B>");
						int lowerStart = line.indexOf("<b>");
						if (start <= lowerStart) {
							start = lowerStart;
						}
						int end = line.indexOf("</B", start);
						if (end < 0) {
							end = line.indexOf("</b", start);
						}

						String category = line.substring((start + 3), end);
						if (category.equals("BBSPINK")) {
							String next;
							do {
								next = reader.readLine();
							} while (next != null && next.indexOf("<B>") < 0);
							break;
						}

						this.boardNames.add(category);
						List titles = new CopyOnWriteArrayList();
						this.boardTitles.add(titles);
						List urls = new CopyOnWriteArrayList();
						this.boardUrls.add(urls);

						this.progress = this.progress + preload;

						if (this.progress > toolarge) {
							this.progress = toolarge;
						}

						count = count + 1;
						if (count > 5) {
							if (this.listener != null) {
								this.listener.onFinished(this.progress);
							}
							count = 0;
						}

						String next;
						do {
							next = reader.readLine();
							if (next == null) {
								hasCategory = false;
								break;
							}

							if ((next.indexOf("<B>") >= 0) || (next.indexOf("<b>") >= 0)) {
								hasCategory = true;
								break;
							}

							String[] parts;
							if (next.indexOf("/>") >= 0) {
								parts = next.split("/>");
							} else if (next.indexOf(" TARGET=_blank>") >= 0) {
								parts = next.split(" TARGET=_blank>");
							} else {
								parts = null;
							}
							if (parts == null) {
								if (next.indexOf("\">") >= 0) {
									parts = next.split(">");
								}
							}
							if (parts != null) {
								if (parts.length >= 2) {
									String host = parts[0].substring((parts[0].indexOf("//") + 2));
									if (host.charAt((host.length() - 1)) == '"') {
										host = host.substring(0, (host.length() - 1));
									}
									if (host.charAt((host.length() - 1)) == '/') {
										host = host.substring(0, (host.length() - 1));
									}
									int titleEnd = parts[1].lastIndexOf("</");
									String title = "En2ch";
									if (titleEnd >= 0) {
										title = parts[1].substring(0, titleEnd);
									}
									// HTML links pass the same suffix check as the tab layout.
									// Unmatched links are dropped, but their category is still
									// added, possibly with empty lists.
									int hostIndex = host.indexOf(".2ch.net");

									if (hostIndex < 0) {
										hostIndex = host.indexOf(".5ch.net");
										if (hostIndex < 0) {
											hostIndex = host.indexOf(".5ch.io");
										}
									}

									if (hostIndex < 0) {
										hostIndex = host.indexOf(".open2ch.net");
									}
									if (hostIndex < 0) {
										hostIndex = host.indexOf(".bbspink.com");
									}

									if (hostIndex >= 0) {
										titles.add(title);
										urls.add(host);
									}
								}
							}
						} while (true);

						if (this.stopped) {
							break;
						}
						line = next;
					}

				} else {

					List titles = null;
					List urls = null;
					int count = 0;

					do {
						String line = reader.readLine();
						if (line == null) {
							break;
						}
						StringTokenizer tokenizer = new StringTokenizer(line, "\t");
						switch (tokenizer.countTokens()) {
							case 2: {
								this.boardNames.add(tokenizer.nextToken());

								this.boardTitles.add(titles = new CopyOnWriteArrayList());

								this.boardUrls.add(urls = new CopyOnWriteArrayList());

								this.progress = this.progress + preload;

								if (this.progress > toolarge) {
									this.progress = toolarge;
								}

								count = count + 1;
								if (count > 5) {
									if (this.listener != null) {
										this.listener.onFinished(this.progress);
									}
									count = 0;
								}

								break;
							}
							case 3: {
								String url = tokenizer.nextToken();
								String board = tokenizer.nextToken();
								url = (url + "/" + board);
								int hostIndex = url.indexOf(".2ch.net");

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".5ch.net");

									if (hostIndex < 0) {
										hostIndex = url.indexOf(".5ch.io");
									}
								}

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".open2ch.net");
								}

								if (hostIndex < 0) {
									hostIndex = url.indexOf(".bbspink.com");
								}

								if (hostIndex >= 0) {
									if ((titles == null) || (urls == null)) {
										break;
									}
									titles.add(tokenizer.nextToken());
									urls.add(url);
								}

								break;
							}
						}

						if (this.stopped == true) {
							break;
						}
					} while (true);
				}

				MenuStore store = ((MenuStore)this.store);
				store.owner = this;
				store.saveMenu(this.boardNames, this.boardTitles, this.boardUrls);
			} catch (IOException e) {
				// Same failure handling as the nonzero branch: result -3 and no save.
				this.result = -3;
				return;
			}
		}
	}
}
