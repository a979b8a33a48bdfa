/*
 * Comparator for FileObjects driven by a SortCriteria. It can place folders before files, then
 * order by URI or by a transport-defined attribute.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.SortCriteria;

import java.util.Comparator;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

public class SortingFileComparator implements Comparator<FileObject> {
	private SortCriteria sortCriteria;
	private FileTransferTransport transport;

	public SortingFileComparator(SortCriteria sortCriteria, FileTransferTransport transport) {
		this.sortCriteria = sortCriteria;
		this.transport = transport;
	}

	/*
	 * Compare two files using the configured SortCriteria. Sort type 0 compares
	 * by URI, other types are delegated to the transport's attribute comparison.
	 */
	public int compare(FileObject first, FileObject second) {
		boolean firstDir = false;
		boolean secondDir = false;

		try {
			// If reading a type throws, that file and any not yet read count as non-folders.
			firstDir = first.getType().equals(FileType.FOLDER);
			secondDir = second.getType().equals(FileType.FOLDER);
		} catch (Exception e) {
		}

		int result = 0;

		try {

			// The folders-first decision happens before, and outside of, the direction reversal,
			// so folders lead in both directions.
			if (sortCriteria.isFoldersFirst() && !firstDir && secondDir) {
				result = 1;
			} else if (sortCriteria.isFoldersFirst() && !secondDir && firstDir) {
				result = -1;
			} else {

				switch (sortCriteria.getSortType()) {
				case 0:
					String name1 = first.getName().getURI();
					String name2 = second.getName().getURI();

					if (sortCriteria.isCaseSensitive()) {
						result = name1.compareTo(name2);
					} else {
						result = name1.compareToIgnoreCase(name2);
					}
					break;
				default:
					// Attribute indexes are shifted down by one, e.g. sort type 3 compares
					// attribute 2.
					result = transport.compareAttribute(sortCriteria.getSortType() - 1, first, second);
					break;

				}

				// Direction 2 negates the result. Any exception leaves result at its last value, 0
				// if nothing was assigned.
				if (sortCriteria.getSortDirection() == 2) {
					result = result * -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
