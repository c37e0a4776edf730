/*
 * Turns the HTML-like body of a post into a styled Android CharSequence and rewrites plain text
 * into link tags. fromHtml maps br and hr to line breaks, wraps URLs through parse2chURI and then
 * parseSssp, and walks the result tag by tag. Font runs with a color attribute get a colored span;
 * a-href runs get a URLSpan plus color and, when they end in an image extension, go into the
 * caller's lists; any other tag is dropped. Text between tags is entity-decoded only after the
 * tags are found, so an escaped &lt; never opens one. parseAnchors and parseID separately turn
 * &gt;N references and ID: tokens into links whose href starts with ../, and remove2chAnchorLink
 * strips those back to their text.
 */
package ms.salt.en2ch2;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import androidx.fragment.app.k_2;

import java.util.List;

import app.entity.EntityDecoder;

public class HtmlParser {

    /**
     * Image links found along the way are appended to the two lists; none are collected when
     * i_listLinks is null.
     */
    public static CharSequence fromHtml(final String i_strSource, final List<String> i_listLinks, final List<String> i_listHttpLinks) {
        String strTemp = i_strSource;
        strTemp = strTemp.replace("<br>", "\n").replace("<BR>", "\n");
        strTemp = strTemp.replace("<hr>", "\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
        final String strHtml = parseSssp(parse2chURI(strTemp));
        final int	nLength	= strHtml.length();

        int i = 0;
        int indexStartTag = 0;
        int indexEndTag = 0;
        String strTag = "";
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        // Each pass appends the text up to the next '<' and then handles one tag. i always points
        // just past what has been consumed.
        for (indexEndTag = strHtml.indexOf('<', i); indexEndTag >= 0; indexEndTag = strHtml.indexOf('<', i)) {
            builder.append(EntityDecoder.instance.decode(strHtml.substring(i, indexEndTag)));
			boolean fCheckedKnownTag = false;

            /** スパン開始インデックス */
            final int indexStartSpan = builder.length();

            indexStartTag = indexEndTag + 1;
            // Makes sure the four characters after '<' exist before they are compared,
            // case-sensitively, with "font" and "a hr".
            if (indexEndTag + 4 < nLength) {
                strTag = strHtml.substring(indexStartTag, indexStartTag + 4);
                if (strTag.equals("font")) {
					final int indexEnd = strHtml.indexOf('>', indexStartTag + 4);
                    if(indexEnd >= 0){
                        // color= must sit inside the opening tag, before its '>'. A font tag
                        // without it is dropped as an unknown tag, and so is its closing tag when
                        // the scan reaches it.
                        final int indexStart = strHtml.indexOf("color=", indexStartTag);
                        if (indexStart >= indexStartTag && indexStart < indexEnd) {
                            // Everything up to the next </font> becomes plain text under one span,
                            // so nested tags appear literally. The color value itself is never
                            // read: every such run gets 0xff6060ff.
                            indexEndTag = strHtml.indexOf("</font>", indexEnd);
                            if (indexEndTag >= 0) {
                                strTag = EntityDecoder.instance.decode(strHtml.substring(indexEnd + 1, indexEndTag));
                                final int	nLengthTag	= strTag.length();
                                builder.append(strTag);
                                builder.setSpan(new ForegroundColorSpan(0xff6060ff), indexStartSpan, nLengthTag + indexStartSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                i = indexEndTag + 7;
                                fCheckedKnownTag = true;
                            }
                        }
                    }
                } else if (strTag.equals("a hr")) {
                    // <a href=" の直後からURLが始まる
					final int indexStart = indexStartTag + 8;
                    final int indexEndDQ = strHtml.indexOf('\"', indexStart);
                    if ((indexStart >= 0) && (indexEndDQ >= 0)) {

                        final String strURL = EntityDecoder.instance.decode(strHtml.substring(indexStart, indexEndDQ));

                        final int indexEnd = strHtml.indexOf('>', indexStartTag + 4);
                        // The closing quote must come before the tag's '>'; otherwise the tag is
                        // dropped as unknown.
                        if ((indexEnd >= 0) && (indexEndDQ < indexEnd)) {
                            indexEndTag = strHtml.indexOf("</a>", indexEnd);
                            if (indexEndTag >= 0) {

                                strTag = EntityDecoder.instance.decode(strHtml.substring(indexEnd + 1, indexEndTag));
                                String strTempURL = strURL;
                                // Relative hrefs such as ../12 from parseAnchors or ../IAb/9+ from
                                // parseID take this branch.
                                if (strURL.substring(0, 2).equals("..")) {
                                    strTempURL = k_2.j("en2ch://", strURL);
                                }
                                // When i_listLinks is non-null, i_listHttpLinks is also written
                                // for URLs starting with 's', so it must be non-null too.
                                if (i_listLinks != null) {
                                    strTemp = strTempURL.substring(strTempURL.length() - 4);
                                    if (strTempURL.charAt(0) == 's') {
                                        final String strHttpURL = 'h' + strTempURL.substring(1);
                                        if (strTemp.equalsIgnoreCase(".jpg")) {
                                            i_listHttpLinks.add(strHttpURL);
                                        } else if (strTemp.equalsIgnoreCase(".png")) {
                                            i_listHttpLinks.add(strHttpURL);
                                        } else if (strTemp.equalsIgnoreCase(".gif")) {
                                            i_listHttpLinks.add(strHttpURL);
                                        } else if (strTemp.equalsIgnoreCase(".bmp")) {
                                            i_listHttpLinks.add(strHttpURL);
                                        } else if (strTempURL.substring(strTempURL.length() - 5).equalsIgnoreCase(".jpeg")) {
                                            i_listHttpLinks.add(strHttpURL);
                                        }
                                    } else {
                                        strTemp = strTempURL.substring(strTempURL.length() - 4);
                                        if (strTemp.equalsIgnoreCase(".jpg")) {
                                            i_listLinks.add(strTempURL);
                                        } else if (strTemp.equalsIgnoreCase(".png")) {
                                            i_listLinks.add(strTempURL);
                                        } else if (strTemp.equalsIgnoreCase(".gif")) {
                                            i_listLinks.add(strTempURL);
                                        } else if (strTemp.equalsIgnoreCase(".bmp")) {
                                            i_listLinks.add(strTempURL);
                                        } else if (strTempURL.substring(strTempURL.length() - 5).equalsIgnoreCase(".jpeg")) {
                                            i_listLinks.add(strTempURL);
                                        }
                                    }
                                }
                                final int nLengthTag = strTag.length();
								final int	nLengthSpan	= nLengthTag + indexStartSpan;
								strTempURL = strTempURL.replace("sttp://", "http://");
								builder.append(strTag);

                                // リンク
                                builder.setSpan(new URLSpan(strTempURL), indexStartSpan, nLengthSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new ForegroundColorSpan(0xff5050ff), indexStartSpan, nLengthSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                i = indexEndTag + 4;
                                fCheckedKnownTag = true;
                            }
                        }
                    }
                }
            }
			// An unknown tag, from '<' to the next '>', is left out of the output entirely.
			if (!fCheckedKnownTag) {
                // 未知のタグは読み飛ばす
                indexEndTag = strHtml.indexOf('>', indexStartTag);
                if (indexEndTag >= 0) {
                    i = indexEndTag + 1;
                    fCheckedKnownTag = true;
                }
            }

            // A '<' with no later '>' is dropped and scanning resumes just after it. Leaving i
            // unchanged would find the same '<' again and loop forever.
            if (!fCheckedKnownTag) {
                i = indexStartTag;
            }
        }
        // Decodes and appends the text after the last tag, or the whole string if it had no tags.
        builder.append(EntityDecoder.instance.decode(strHtml.substring(i)));
        return builder.subSequence(0, builder.length());
    }

    /**
     * URLに含んで良い文字かチェックする。
     */
	private static boolean isAcceptedCharacterForURI(final char i_char) {
		// Accepts letters and digits of any script, so characters written directly after a URL
		// with no space, including non-Latin ones, are taken into it.
		if (Character.isLetterOrDigit(i_char)) {
            return true;
        }
		// The allowed punctuation leaves out space, '<', '>' and '"', so a scanned URL always ends
		// before a tag or quote.
		final boolean ret = (":;.,!#$%&'*+-/=?^_`{|}~()[]@".indexOf(i_char) >= 0);
		return ret;
    }

	private static String parse2chURI(final String i_str) {
		int indexStart = 0;
		int indexEnd = 0;
		int indexS = 0;
		final int length = i_str.length();
		boolean fSuccess = true;
		// Searching for "ttp" rather than "http" also finds URLs written without their leading h.
		indexStart = i_str.indexOf("ttp");
		final StringBuilder builder = new StringBuilder();

        while (indexStart >= 0) {
            boolean fStartWithH = false;
            boolean fValid = false;

            // An h before "ttp" is part of the URL. If a '"' comes just before that h, the URL
            // already sits inside an href and is copied through unchanged.
            if (indexStart >= 1 && i_str.charAt(indexStart - 1) == 'h') {
                // "\"http" は既にタグ内のURLなので対象外
                if (indexStart < 2 || i_str.charAt(indexStart - 2) != '\"') {
                    fValid = true;
                }
                fStartWithH = true;
            } else {
                fValid = true;
            }

            if (indexStart + 3 + 3 < length && i_str.charAt(indexStart + 3) == ':' && i_str.charAt(indexStart + 4) == '/'
				&& i_str.charAt(indexStart + 5) == '/') {	//	"ttp"のあとに"://"が続くパターン
                fSuccess = true;

            } else if (indexStart + 3 + 3 < length && i_str.charAt(indexStart + 3) == 's' && i_str.charAt(indexStart + 4) == ':'
                    && i_str.charAt(indexStart + 5) == '/' && i_str.charAt(indexStart + 6) == '/') {	//	"ttp"のあとに"s://"が続くパターン
                fSuccess = true;

            } else {	//	"ttp"のあとにそれ以外が続くパターン
                fSuccess = false;

            }

            if (fValid && fSuccess) {
                // With an h, the copy stops before it, and indexStart-- below puts the h back into
                // the URL text. Without one, the h is added to the href only, so the visible text
                // keeps the user's spelling.
                if (fStartWithH) {
                    builder.append(i_str.substring(indexS, indexStart - 1));
                    builder.append("<a href=\"");
                } else {
                    builder.append(i_str.substring(indexS, indexStart));
                    builder.append("<a href=\"h");
                }
                indexEnd = indexStart + 6;
                while (indexEnd < length && isAcceptedCharacterForURI(i_str.charAt(indexEnd))) {
                    indexEnd++;
                }
                if (fStartWithH) {
                    indexStart--;
                }
                final String tmp = i_str.substring(indexStart, indexEnd);
				builder.append(tmp);
                builder.append("\">");
				builder.append(tmp);
                builder.append("</a>");
				indexS	= indexEnd;

                indexStart = i_str.indexOf("ttp", indexEnd);
            } else {
                indexEnd = indexStart + 3;
				builder.append(i_str.substring(indexS, indexEnd));
				indexS	= indexEnd;

                indexStart = i_str.indexOf("ttp", indexEnd);
            }
        }

        // Add the remaining string to the final one.
		builder.append(i_str.substring(indexS));
        return builder.toString();
    }

    private static String parseSssp(final String i_str) {
        int indexStart = 0;
        int indexEnd = 0;
        final String ANCHOR_STR = "sssp://";
        final int length = i_str.length();

        indexStart = i_str.indexOf(ANCHOR_STR);
		final StringBuilder builder = new StringBuilder();
        while (indexStart >= 0) {
            builder.append(i_str.substring(indexEnd, indexStart));
            builder.append("<a href=\"sttp://");
            indexEnd = indexStart + ANCHOR_STR.length();
            while (indexEnd < length && isAcceptedCharacterForURI(i_str.charAt(indexEnd))) {
                indexEnd++;
            }
            final String tmp = i_str.substring(indexStart, indexEnd);
			builder.append(tmp.substring(ANCHOR_STR.length()));
            builder.append("\">");
            builder.append(tmp);
            builder.append("</a>");

            indexStart = i_str.indexOf("sssp://", indexEnd);
        }

        // Add the remaining string to the final one.
		builder.append(i_str.substring(indexEnd));
        return builder.toString();
    }

	/**
	 * Expects escaped input. "&gt;&gt;3" becomes `<a href="../3">&gt;&gt;3</a>`. A run like "1-3,5
	 * 7" is taken whole, and trailing spaces are left outside the link.
	 */
	public static String parseAnchors(final String i_str) {
        final String ANCHOR_STR = "&gt;";	// >
        int indexStart = i_str.indexOf(ANCHOR_STR);
        // Position just after the first "&gt;"; 4 is that entity's length and is reused below.
        int indexNumber = indexStart + ANCHOR_STR.length();
        final int length = i_str.length();
		final StringBuilder builder = new StringBuilder();
        int indexCopied = 0;

        // Runs only while a character follows the found "&gt;", which keeps charAt(indexNumber)
        // below in range.
        while (indexStart >= 0 && indexStart + 4 < length) {
            if (indexNumber + 4 < length && i_str.charAt(indexNumber) == '&' && i_str.charAt(indexNumber + 1) == 'g'
                    && i_str.charAt(indexNumber + 2) == 't' && i_str.charAt(indexNumber + 3) == ';') {
                // 2つ目のアンカーも &gt;&gt; に対応するため
                indexNumber += 4;
            }
            char char1 = i_str.charAt(indexNumber);
            boolean fSuccess = false;
            boolean fFinish = false;

            int indexEnd = indexNumber;
            // Reads the first digit run. fFinish records that the string ended inside it, so no
            // separators are read afterwards.
            while (Character.isDigit(char1)) {
                fSuccess = true;
                indexEnd++;
                if (indexEnd == length) {
                    fFinish = true;
                    break;
                }
                char1 = i_str.charAt(indexEnd);
            }

            if (fSuccess) {
                // "-" "," " " で区切られた数値の並びを読み進める
                while (!fFinish && (char1 == '-' || char1 == ',' || char1 == ' ')) {
                    indexEnd++;
                    if (indexEnd == length) {
                        break;
                    }
                    char1 = i_str.charAt(indexEnd);
                    while (Character.isDigit(char1)) {
                        indexEnd++;
                        if (indexEnd == length) {
                            fFinish = true;
                            break;
                        }
                        char1 = i_str.charAt(indexEnd);
                    }
                }
            }

            if (indexEnd != indexNumber) {
                // 末尾の空白文字をアンカーに含めないようにする。
                while (i_str.charAt(indexEnd - 1) == ' ') {
                    indexEnd--;
                }
                builder.append(i_str.substring(indexCopied, indexStart));
                // The href holds only the numbers, while the text keeps the &gt; prefix: "&gt;5
                // ok" becomes <a href="../5">&gt;5</a> ok.
                builder.append("<a href=\"../");
                builder.append(i_str.substring(indexNumber, indexEnd));
                builder.append("\">");
                builder.append(i_str.substring(indexStart, indexEnd));
                builder.append("</a>");

                indexStart = i_str.indexOf(ANCHOR_STR, indexEnd);
                // When no further "&gt;" exists, indexStart is -1 and the loop ends, so the value
                // 3 here is never used.
                indexNumber = indexStart + 4;
                indexCopied = indexEnd;
            } else {
                // Copies through the unmatched "&gt;" so the next search starts beyond it.
                builder.append(i_str.substring(indexCopied, indexNumber));
                indexStart = i_str.indexOf(ANCHOR_STR, indexNumber);
                indexCopied = indexNumber;
                indexNumber = indexStart + 4;
            }
        }

        // Add the remaining string to the final one.
        builder.append(i_str.substring(indexCopied));
        return builder.toString();
    }

    /**
     * "ID:" に続く最大9文字のIDをリンクにする。
     */
    public static String parseID(final String str) {
		int indexCopied = 0;
        final String ANCHOR_STR = "ID:";
        int indexStart = str.indexOf(ANCHOR_STR);
        final StringBuilder builder = new StringBuilder();
        final int length = str.length();

        while (indexStart >= 0) {
            final int indexAfterAnchor = indexStart + ANCHOR_STR.length();
            int indexHead = indexAfterAnchor;
            // '\0' fills in when "ID:" ends the string, failing both loops below.
            char char1 = indexHead < length ? str.charAt(indexHead) : '\0';
            // Spaces after "ID:" are skipped for the href but kept in the link text.
            while (char1 == 0x20) {	// 空白
                indexHead++;
                if (indexHead >= length) {
                    break;
                }
                char1 = str.charAt(indexHead);
            }

            // IDに使える文字の数を数える
            int nLengthID = 0;
            // Counts the character under test before loading the next one, so nLengthID ends at 9
            // at most and a tenth valid character stays outside the link. For example, "ID: Ab/9+
            // x" counts 5 and becomes <a href="../IAb/9+">ID: Ab/9+</a> x.
            while ((char1 >= '0' && char1 <= '9' || char1 >= 'a' && char1 <= 'z' || char1 >= 'A' && char1 <= 'Z'
                    || char1 == '/' || char1 == '+') && ++nLengthID != 9) {
                if (indexHead + nLengthID >= length) {
                    break;
                }
                char1 = str.charAt(indexHead + nLengthID);
            }

            if (nLengthID > 0 && nLengthID <= 9) {
                if (indexStart >= indexCopied + 1) {
                    builder.append(str.substring(indexCopied, indexStart));
                }
                builder.append("<a href=\"../I");
                indexCopied = indexHead + nLengthID;
				builder.append(str.substring(indexHead, indexCopied));
                builder.append("\">");
				builder.append(str.substring(indexStart, indexCopied));
                builder.append("</a>");

                indexStart = str.indexOf(ANCHOR_STR, indexCopied);
            } else {
                // With no ID character, copying resumes right after "ID:", so any skipped spaces
                // are kept as text.
                builder.append(str.substring(indexCopied, indexAfterAnchor));
                indexStart = str.indexOf(ANCHOR_STR, indexAfterAnchor);
                indexCopied = indexAfterAnchor;
            }
        }

        // Add the remaining string to the final one.
        builder.append(str.substring(indexCopied));
        return builder.toString();
    }

    /**
     * "<a href=\"../" で始まるアンカーのタグを取り除き、リンク文字列だけを残す。
     */
    public static String remove2chAnchorLink(final String str) {
		final StringBuilder builder = new StringBuilder();
		final String ANCHOR_START_STR = "<a href=\"../";
		final String ANCHOR_END_STR = "</a>";
		int indexStart = str.indexOf(ANCHOR_START_STR);
		int indexEnd = 0;
        int indexEndTag = 0;
        int indexCopied = 0;
        while (indexStart >= 0) {
			// Unwraps links made by parseAnchors and parseID: <a href="../5">&gt;5</a> comes back
			// as &gt;5.
			indexEnd = str.indexOf('>', indexStart + ANCHOR_START_STR.length());
            if (indexEnd >= 0) {
                indexEndTag = str.indexOf(ANCHOR_END_STR, indexEnd + 1);
                if (indexEndTag >= 0) {
                    builder.append(str.substring(indexCopied, indexStart));
                    builder.append(str.substring(indexEnd + 1, indexEndTag));
                    indexEnd = indexEndTag + ANCHOR_END_STR.length();
                } else {
                    // With no closing </a>, the opening tag is kept: copying stops before its '>',
                    // and the next round starts there.
                    builder.append(str.substring(indexCopied, indexEnd));
                }
                indexCopied = indexEnd;
            } else {
                // With no '>' at all, the prefix is copied as is and skipped, so the search keeps
                // moving forward.
                builder.append(str.substring(indexCopied, indexCopied + ANCHOR_START_STR.length()));
                indexCopied += ANCHOR_START_STR.length();
            }
            indexStart = str.indexOf(ANCHOR_START_STR, indexCopied);

        }
        builder.append(str.substring(indexCopied));

        return builder.toString();
    }

    /**
     * "<a href=\"/test/read.cgi" で始まるアンカーのタグを取り除き、リンク文字列だけを残す。
     */
	public static String remove2chscAnchorLink(final String i_str) {
		final StringBuilder builder = new StringBuilder();

		// Same steps as remove2chAnchorLink, but only tags whose href begins with /test/read.cgi
		// are unwrapped; the ../ links from parseAnchors and parseID are left alone.
		final String ANCHOR_START_STR = "<a href=\"/test/read.cgi";
		final String ANCHOR_END_STR = "</a>";
		int indexStart = i_str.indexOf(ANCHOR_START_STR);
        int indexEnd = 0;
        int indexEndTag = 0;
        int indexCopied = 0;
        while (indexStart >= 0) {
			indexEnd = i_str.indexOf('>', indexStart + ANCHOR_START_STR.length());
            if (indexEnd >= 0) {
                indexEndTag = i_str.indexOf(ANCHOR_END_STR, indexEnd + 1);
                if (indexEndTag >= 0) {
                    builder.append(i_str.substring(indexCopied, indexStart));
                    builder.append(i_str.substring(indexEnd + 1, indexEndTag));
                    indexEnd = indexEndTag + ANCHOR_END_STR.length();
                } else {
                    builder.append(i_str.substring(indexCopied, indexEnd));
                }
                indexCopied = indexEnd;
            } else {
                builder.append(i_str.substring(indexCopied, indexCopied + ANCHOR_START_STR.length()));
                indexCopied += ANCHOR_START_STR.length();
            }
            indexStart = i_str.indexOf(ANCHOR_START_STR, indexCopied);

        }
        builder.append(i_str.substring(indexCopied));

        return builder.toString();
    }

}
