package com.sshtools.unitty.schemes.shift;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.unitty.api.UniTTYSchemeHandler;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Text entry for a folder path. Enter fires an ActionEvent. The selected file is the one last set
 * with setFile, or, once the text has changed, the folder the text names, a relative path taken
 * from the file last set. For schemes with a scheme root the text reads "/host/path".
 */
public class FileNameTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private FileObject file;
	private FileSystem fileSystem;
	private FileTransferTransport transport;
	private boolean textChanged;

	public FileNameTextField() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public void setFile(FileObject file) {
		this.file = file;
		textChanged = false;
	}

	public void setFileSystem(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	public void setTransport(FileTransferTransport transport) {
		this.transport = transport;
	}

	/**
	 * Text that cannot be resolved gives error feedback and leaves the last file.
	 */
	public FileObject getSelectedFile() {
		if (!textChanged || fileSystem == null)
			return file;
		try {
			return resolve(getText().trim());
		} catch (FileSystemException fse) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
			return file;
		}
	}

	@SuppressWarnings("unchecked")
	private FileObject resolve(String path) throws FileSystemException {
		FileObject root = fileSystem.getRoot();
		String scheme = root.getName().getScheme();
		UniTTYSchemeHandler<ProfileTransport<?>> schemeHandler = (UniTTYSchemeHandler<ProfileTransport<?>>) ConnectionManager
				.getInstance().getSchemeHandler(scheme);
		if (schemeHandler != null && schemeHandler.isHasSchemeRoot() && path.startsWith("/")) {
			int idx = path.indexOf('/', 1);
			String host = idx == -1 ? path.substring(1) : path.substring(1, idx);
			String rest = idx == -1 ? "/" : path.substring(idx);
			if (transport != null && host.equals(transport.getProfile().getURI().getHost()))
				return root.resolveFile(rest);
			return fileSystem.getFileSystemManager().resolveFile(scheme + "://" + host + rest,
					fileSystem.getFileSystemOptions());
		}
		return (file == null ? root : file).resolveFile(path);
	}
}
