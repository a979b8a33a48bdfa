package com.sshtools.unitty.schemes.shift;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Files put on the clipboard or dragged. Within the program the selection itself travels; other
 * programs get the local files as a file list and every file as a URI list.
 */
public class VFSFileSelection extends ArrayList<FileObject> implements Transferable {

	private static final long serialVersionUID = 1L;

	public static final DataFlavor FILE_SELECTION_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + VFSFileSelection.class.getName(), "Files");
	public static final DataFlavor URI_LIST_FLAVOR = new DataFlavor("text/uri-list;class=java.util.List", "URI list");

	private static final List<DataFlavor> FLAVORS = Arrays.asList(FILE_SELECTION_FLAVOR, DataFlavor.javaFileListFlavor,
			URI_LIST_FLAVOR);

	private boolean cut;

	public VFSFileSelection(boolean cut) {
		this.cut = cut;
	}

	public VFSFileSelection(FileObject[] files) {
		super(Arrays.asList(files));
	}

	/**
	 * Whether the files were cut, so a paste moves rather than copies them.
	 */
	public boolean isCut() {
		return cut;
	}

	public static boolean supports(DataFlavor[] flavors) {
		for (DataFlavor f : flavors) {
			if (FLAVORS.contains(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The files the transferable holds in the given flavor, or null when the flavor is not one of
	 * ours.
	 */
	@SuppressWarnings("unchecked")
	public static VFSFileSelection create(FileTransferTransport transport, DataFlavor flavor, Transferable transferable)
			throws FileSystemException {
		if (!FLAVORS.contains(flavor) || !transferable.isDataFlavorSupported(flavor)) {
			return null;
		}
		try {
			Object data = transferable.getTransferData(flavor);
			VFSFileSelection sel = new VFSFileSelection(false);
			if (flavor.equals(FILE_SELECTION_FLAVOR)) {
				sel.addAll((VFSFileSelection) data);
			} else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				for (File f : (List<File>) data) {
					sel.add(transport.toFileObject(f));
				}
			} else {
				for (String uri : (List<String>) data) {
					sel.add(transport.getFileSystemManager().resolveFile(uri));
				}
			}
			return sel;
		} catch (UnsupportedFlavorException | IOException e) {
			throw new FileSystemException(e);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS.toArray(new DataFlavor[0]);
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVORS.contains(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(FILE_SELECTION_FLAVOR)) {
			return this;
		}
		List<Object> l = new ArrayList<>();
		for (FileObject f : this) {
			if (flavor.equals(URI_LIST_FLAVOR)) {
				l.add(f.getName().getURI());
			} else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				if ("file".equals(f.getName().getScheme())) {
					l.add(new File(f.getName().getPath()));
				}
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
		return l;
	}
}
