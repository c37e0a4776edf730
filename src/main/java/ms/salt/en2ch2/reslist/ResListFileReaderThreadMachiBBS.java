/*
 * Adds nothing to ResListFileReaderThread; only the constructor is declared, so everything else is
 * inherited.
 */
package ms.salt.en2ch2.reslist;

public class ResListFileReaderThreadMachiBBS extends ResListFileReaderThread {
	public ResListFileReaderThreadMachiBBS(String strfullPath, ResListAdapter al, boolean bAddArrow) {
		super(strfullPath, al, bAddArrow);
	}
}
