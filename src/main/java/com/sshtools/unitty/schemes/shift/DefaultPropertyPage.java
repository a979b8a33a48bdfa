/*
 * Swing panel showing one file's name, type, size, location, modified time and read, write and
 * execute flags. The checkboxes queue ops on the transfer service to change those flags. setFile
 * rebuilds the whole page: it removes all components, interrupts any earlier type-detection
 * thread, then buildPage adds rows through the overridable addDetails, addPermissions and addTimes
 * and fills them in. When no MIME entry is found from the file directly, a background thread
 * detects the type and posts the label text back on the Swing event thread.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.jfreedesktop.mime.MIMEEntry;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class DefaultPropertyPage extends JPanel implements PropertyPage {

	/**
	 * Sizes in KB are shown as whole numbers, sizes in MB with up to two decimals.
	 */
	private static final NumberFormat KB_FILE_SIZE_FORMAT;
	private static final NumberFormat MB_FILE_SIZE_FORMAT;

	static {
		KB_FILE_SIZE_FORMAT = new DecimalFormat();
		KB_FILE_SIZE_FORMAT.setMinimumFractionDigits(0);
		KB_FILE_SIZE_FORMAT.setMaximumFractionDigits(0);

		MB_FILE_SIZE_FORMAT = new DecimalFormat();
		MB_FILE_SIZE_FORMAT.setMinimumFractionDigits(0);
		MB_FILE_SIZE_FORMAT.setMaximumFractionDigits(2);
	}

	private JLabel name;
	private JLabel type;
	private JLabel size;
	private JLabel location;
	private JLabel modified;
	private JCheckBox canRead;
	private JCheckBox canWrite;
	private JCheckBox canExecute;
	protected FileObject file;
	protected FileTransferTransport transport;
	private TransferService transfers;
	private Thread analysisThread;

	/**
	 * Default Constructor
	 * 
	 * @param transport
	 * @param transfers
	 */
	public DefaultPropertyPage(FileTransferTransport transport, TransferService transfers) {
		// Two columns per row pair each label with its value; the checkboxes span both columns.
		super(new MigLayout("wrap 2", "[][]", "[]"));
		this.transport = transport;
		this.transfers = transfers;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return file == null ? null : ShiFTPlugin.getIconForFile(file, 48, transport);
	}

	@Override
	public String getName() {
		return "Properties";
	}

	@Override
	public void setFile(FileObject file) throws FileSystemException {
		invalidate();
		removeAll();
		// Interrupting only signals the old thread, so a detection already under way can still
		// finish and post its result.
		if (analysisThread != null) {
			analysisThread.interrupt();
		}
		this.file = file;
		// The new file must be set before building, since every value is read from it.
		buildPage();
		validate();
		repaint();
	}

	protected void addDetails() {
		add(new JLabel("Name:"));
		add(name = new JLabel());
		add(new JLabel("Type:"));
		add(type = new JLabel());
		add(new JLabel("Size:"));
		add(size = new JLabel());
		add(new JLabel("Location:"));
		add(location = new JLabel());
	}

	protected void addPermissions() {
		add(canRead = new JCheckBox("Readable"), "span 2");
		canRead.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Acts on the page's file at click time, with no parent op.
				transfers.addOp(new SetReadableOp(file, transport, null, canRead.isSelected()));
			}
		});
		add(canWrite = new JCheckBox("Writeable"), "span 2");
		canWrite.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				transfers.addOp(new SetWriteableOp(file, transport, null, canWrite.isSelected()));
			}
		});
		add(canExecute = new JCheckBox("Executable"), "span 2");
		canExecute.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				transfers.addOp(new SetExecutableOp(file, transport, null, canExecute.isSelected()));
			}
		});
	}

	protected void addTimes() throws FileSystemException {
		// The modified row is only added when the file's scheme provider reports last-modified
		// support.
		if (file != null && file.getFileSystem().getFileSystemManager()
				.getProviderCapabilities(file.getName().getScheme()).contains(Capability.GET_LAST_MODIFIED)) {
			add(new JLabel("Modified:"));
			add(modified = new JLabel());
		}
	}

	/**
	 * With a null file the rows are added but left empty.
	 */
	protected void buildPage() throws FileSystemException {
		addDetails();
		addPermissions();
		if (file != null) {
			addTimes();
			name.setText(file.getName().getBaseName());
			MIMEEntry mimeEntryForFile = ShiFTPlugin.getMIMEForFile(file);
			if (mimeEntryForFile == null) {
				// The file is captured so a later setFile doesn't change which file this detection
				// describes.
				final FileObject fFile = file;
				// And this page's label, which the next setFile replaces, so a late result lands
				// on the page it was for.
				final JLabel fType = type;
				// A placeholder is shown until detection completes, prefixed "Hidden" for hidden
				// files.
				type.setText(String.format("%sAnalysing", file.isHidden() ? "Hidden " : ""));
				analysisThread = new Thread() {
					@Override
					public void run() {
						final MIMEEntry mimeEntryForFile = ShiFTPlugin.detectMIMEForFile(fFile, transport);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								boolean hidden = false;
								try {
									// If hidden status can't be read, the file is shown as not
									// hidden.
									hidden = fFile.isHidden();
								} catch (FileSystemException e1) {
								}
								if (mimeEntryForFile == null) {
									fType.setText(String.format("%sUnknown", hidden ? "Hidden " : ""));
								} else {
									fType.setText(String.format("%s%s (%s)", hidden ? "Hidden " : "",
											mimeEntryForFile.getName(), mimeEntryForFile.getComment()));
								}
							}
						});
					}
				};
				analysisThread.start();
			} else {
				type.setText(String.format("%s%s (%s)", file.isHidden() ? "Hidden " : "", mimeEntryForFile.getName(),
						mimeEntryForFile.getComment()));
			}
			if (file.getType() == FileType.FILE) {
				// Bytes below 1024 are shown exactly, below 1 MiB in whole KB, else in MB; 2048
				// shows "2 KB" and 1572864 shows "1.5 MB".
				double bytes = file.getContent().getSize();
				if (bytes < 1024)
					size.setText(String.valueOf((int) bytes) + " bytes");
				else if (bytes < 1024 * 1024)
					size.setText(KB_FILE_SIZE_FORMAT.format(bytes / 1024) + " KB");
				else
					size.setText(MB_FILE_SIZE_FORMAT.format(bytes / 1024 / 1024) + " MB");
			} else {
				try {
					// Folders show how many entries they hold, or the listing error's message.
					size.setText(String.format("%d item(s)", file.getChildren().length));
				} catch (FileSystemException e) {
					size.setText(String.format("Size unknown (Error was %s)", e.getMessage()));
				}
			}
			// The root of a file system has no parent, so it shows itself.
			location.setText((file.getName().getParent() == null ? file.getName() : file.getName().getParent()).getFriendlyURI());
			// The null checks let a subclass leave out any of the permission boxes.
			if (canRead != null)
				canRead.setSelected(file.isReadable());
			if (canWrite != null)
				canWrite.setSelected(file.isWriteable());
			if (canExecute != null)
				canExecute.setSelected(file.isExecutable());
			if (modified != null) {
				try {
					// The date uses the default locale's date and time format.
					modified.setText(
							DateFormat.getDateTimeInstance().format(new Date(file.getContent().getLastModifiedTime())));
				} catch (FileSystemException fse) {
					modified.setText("Unknown");
				}
			}
		}
	}
}
