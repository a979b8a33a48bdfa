/*
 * Shows the content attributes of one file as a two column Name and Value table, its rows sorted
 * by attribute name because they come from a TreeMap. setFile reloads the table model, which
 * replaces its rows and fires a data change so the JTable redraws.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class AttributesPropertyPage extends JPanel implements PropertyPage {
	class FilePropertyTableModel extends AbstractTableModel {

		private Map<String, Object> attributes = new TreeMap<String, Object>();
		private String[] attrNames;

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Name" : "Value";
		}

		public int getRowCount() {
			return attrNames == null ? 0 : attrNames.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return attrNames[rowIndex];
			case 1:
				return attributes.get(attrNames[rowIndex]);
			}
			return null;
		}

		/**
		 * A null file leaves the table empty; if reading the attributes fails, the only row is
		 * named Error and holds the exception message.
		 */
		public void init(FileObject file, FileTransferTransport transport) throws FileSystemException {
			attributes.clear();
			if (file != null) {
				try {
					attributes.putAll(file.getContent().getAttributes());
				} catch (FileSystemException fse) {
					attributes.put("Error", fse.getLocalizedMessage());
				}
			}
			// Row order is fixed here from the sorted keys, and getValueAt indexes this snapshot.
			attrNames = attributes.keySet().toArray(new String[0]);
			fireTableDataChanged();
		}
	}

	private FilePropertyTableModel model;
	private FileTransferTransport transport;

	public AttributesPropertyPage(FileTransferTransport transport, TransferService transfers) {
		super(new BorderLayout());
		this.transport = transport;
		add(new JScrollPane(new JTable(model = new FilePropertyTableModel())));
	}

	public JComponent getComponent() {
		return this;
	}

	public Icon getIcon() {
		return null;
	}

	public String getName() {
		return "Attributes";
	}

	public void setFile(FileObject file) throws FileSystemException {
		model.init(file, transport);
	}
}
