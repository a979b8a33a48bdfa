package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.UIUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.vfs2.FileObject;

/**
 * Modal dialog that shows one tab for each property page the transport supplies for a single file,
 * with a Close button along the bottom.
 */
public class PropertiesDialog extends JDialog {

    private static final long serialVersionUID = 1L;
	BorderLayout layout = new BorderLayout();
    JButton cancel = new JButton("Close");
    boolean editable;
    FileObject file;
    JPanel headerPanel = new JPanel();
    JTabbedPane tabs = new JTabbedPane();
    String locationStr;
    JPanel mainpanel = new JPanel();
    DirectoryListingTableModel model;
    JPanel navigate = new JPanel();
	private FileTransferTransport transport;
	private JComponent parent;
	private TransferService transferService;

    /**
     * Creates a new properties dialog with one tab per property page
     * provided by the transport.
     *
     * @param parent component used to position the dialog
     * @param transport transport supplying the property page factories
     * @param file file whose properties are shown
     * @param transferService transfer service
     */
    public PropertiesDialog(JComponent parent, FileTransferTransport transport, FileObject file, TransferService transferService) {
        try {
            this.parent = parent;
            this.file = file;
            this.transport = transport;
            this.transferService = transferService;
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyProperties() {
        
    }

    private void init() throws Exception {
        layout.setHgap(10);

        setModal(true);
        getContentPane().setLayout(layout);
        getContentPane().add(tabs, BorderLayout.CENTER);

        // Tabs follow the order of the factories. Each factory makes a fresh page bound to this
        // file. A page whose setFile throws shows the error in its tab instead.
        for(PropertyPageFactory pf : transport.getPropertyPageFactories()) {
            PropertyPage p = pf.createPage();
            try {
                p.setFile(file);
            } catch (Exception e) {
                tabs.addTab(p.getName(), new JLabel("Failed to load properties. " + e.getMessage()));
                continue;
            }
            Icon icon = p.getIcon();
            // With an icon, the first column is sized to the icon and the second column grows with
            // the page. Without one, the page fills a single growing column.
            JPanel pagePanel = new JPanel(new MigLayout("", icon == null ? "[fill, grow]" : "[][fill, grow]", "[al top, fill, grow]"));
            if(icon != null) {
                JLabel iconLabel = new JLabel(icon);
                iconLabel.setVerticalAlignment(SwingConstants.TOP);
                pagePanel.add(iconLabel, "ay top");
            }
            pagePanel.add(p.getComponent());
            tabs.addTab(p.getName(), pagePanel );
        }
        
        FlowLayout flow = new FlowLayout();
        flow.setAlignment(FlowLayout.RIGHT);
        navigate.setLayout(flow);
        getContentPane().add(navigate, BorderLayout.SOUTH);

        navigate.add(cancel);

        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Close only disposes the dialog; nothing entered in the pages is applied.
                    dispose();
                }
            });
        
        populate();        
        
        // The dialog is packed before positioning so that it is centred using its final size.
        pack();
        UIUtil.positionComponent(SwingConstants.CENTER, this, SwingUtilities.windowForComponent(parent));
    }

    private void populate() {
        
        
    }
}
