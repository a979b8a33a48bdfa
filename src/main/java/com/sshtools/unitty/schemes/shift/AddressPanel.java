/*
 * Shows a file browser's current location as a row of folder buttons, from the file system root
 * down to the current directory, then any deeper folders from the back history. Arrow buttons
 * scroll the row, and a text field for typing a path can replace it. setDirectory and setHome
 * rebuild the buttons from getPaths, and AddressPanelLayout picks which run of buttons fits,
 * starting at its first index. Pressing a folder button or confirming the text field puts the file
 * into the text field and re-fires an action event to this panel's listeners, which read the
 * choice back with getDirectory.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.ui.swing.ActionButton;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;
import com.sshtools.unitty.api.UniTTYSchemeHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

import com.sshtools.ui.swing.ArrowIcon;

public class AddressPanel extends JPanel {

    /**
     * Path entry shown instead of the button row in text mode; it also holds the chosen file that
     * getDirectory returns.
     */
    private FileNameTextField addressField;

    private FileObject cwd;

    /**
     * Supplies backHistory, whose entries below the listed folders are kept as extra buttons to
     * the right of the current directory.
     */
    private History history;

    private FileObject home;

    /**
     * Icon size in pixels, 16 or 24, read in rebuildBar before the folder actions that use it are
     * created.
     */
    private int iconSize;

    /**
     * Shared with toolBarPanel; its first index is the scroll position of the button row.
     */
    private AddressPanelLayout layout;

    private ActionButton leftButton;

    private ActionButton rightButton;

    /**
     * Topmost ancestor found by findRoot; LeftAction compares home against it.
     */
    private FileObject root;

    private JPanel toolBarPanel;

    public AddressPanel(History history) {
        super(new BorderLayout(0, 0));
        setOpaque(false);
        this.history = history;
        addressField = new FileNameTextField();
        // Confirming typed text is passed on as this panel's own action event.
        addressField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireActionPerformed(e);
            }
        });
        toolBarPanel = new JPanel(layout = new AddressPanelLayout());
        toolBarPanel.setOpaque(false);
        // Arrow visibility depends on the bar's width, so it is rechecked on every resize.
        toolBarPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                setButtonVisibility();
            }
        });

        add(toolBarPanel, BorderLayout.CENTER);
        // The arrows sit outside toolBarPanel, so the layout's available width covers only the
        // folder buttons.
        add(leftButton = new ActionButton(new LeftAction(), false), BorderLayout.WEST);
        add(rightButton = new ActionButton(new RightAction(), false), BorderLayout.EAST);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public FileObject getDirectory() {
        return addressField.getSelectedFile();
    }

    public FileObject getHome() {
        return home;
    }

    /**
     * In text mode the width is a fixed 160. Otherwise each ActionButton in the bar adds its
     * preferred width plus one gap, only the last other child counts, and one gap is taken off:
     * two 30 wide ActionButtons, gap 2 and a last 80 wide child give 32 + 32 + 80 - 2 = 142.
     */
    public Dimension getMinimumSize() {
        if (isTextEntryVisible())
            return new Dimension(160, super.getMinimumSize().height);
        else {
            int w = 0;
            int gap = layout.getGap();
            int h = 0;
            Component last = null;
            for (int i = 0; i < toolBarPanel.getComponentCount(); i++) {
                Component c = toolBarPanel.getComponent(i);
                if (c instanceof ActionButton) {
                    w += c.getPreferredSize().width + gap;
                    h = Math.max(c.getMinimumSize().height, h);
                } else
                    last = c;
            }
            if (last != null) {
                w += last.getPreferredSize().width;
                h = Math.max(last.getMinimumSize().height, h);
            }
            if (w > 0)
                w -= gap;
            return new Dimension(w, h);
        }
    }

    /**
     * The constructor and toggleEntry always add the showing view first, so child 0 tells which
     * mode is active.
     */
    public boolean isTextEntryVisible() {
        return getComponent(0).equals(addressField);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * Precondition: cwd is not null, as its file system and name are read at once.
     */
    public void setDirectory(FileObject cwd) {
        this.cwd = cwd;
        findRoot();
        addressField.setFileSystem(cwd.getFileSystem());
        addressField.setFile(cwd);
        @SuppressWarnings("unchecked")
        UniTTYSchemeHandler<ProfileTransport<?>> schemeHandler = (UniTTYSchemeHandler<ProfileTransport<?>>) ConnectionManager
                .getInstance().getSchemeHandler(cwd.getName().getScheme());
        // When the scheme handler reports a scheme root, the URI host becomes the first segment:
        // host srv with path /a/b shows as /srv/a/b. A blank host or an unparsable URI falls back
        // to the bare path.
        if (schemeHandler != null && schemeHandler.isHasSchemeRoot()) {
            try {
                URI uri = new URI(cwd.getName().getURI());
                if (StringUtils.isNotBlank(uri.getHost())) {
                    addressField.setText("/" + uri.getHost() + cwd.getName().getPath());
                } else {
                    addressField.setText(cwd.getName().getPath());
                }
            } catch (URISyntaxException e) {
                addressField.setText(cwd.getName().getPath());
            }
        } else
            addressField.setText(cwd.getName().getPath());
        addressField.setCaretPosition(addressField.getDocument().getLength());
        // idx is where cwd sits in the bar, the first entry that is not an ancestor of cwd.
        int idx = getFirst(getPaths(), cwd);
        maybeSetFirst();
        rebuildBar();
        // Scrolls only as far as needed: back to idx if it lies before the first shown button,
        // else one step right per button past the last visible one, so idx 6 with last visible 4
        // takes two steps.
        if (idx <= layout.getFirst()) {
            layout.setFirst(idx);
        } else {
            int lastVis = layout.getLastVisibleIndex(toolBarPanel);
            for (int i = 0; i < Math.max(0, idx - lastVis); i++)
                layout.right();
        }
    }

    public void setEditable(boolean editable) {
        addressField.setEditable(editable);
    }

    public void setHome(FileObject home) {
        // The scroll start is taken from home only while the layout still has no first index.
        this.home = home;
        maybeSetFirst();
        rebuildBar();
    }

    public void setTextEntryVisible(boolean textEntryVisible) {
        if (isTextEntryVisible() != textEntryVisible)
            toggleEntry();
    }

    public void setTransport(FileTransferTransport transport) {
        addressField.setTransport(transport);
    }

    /**
     * Invalidating before removal and validating after the adds lays the panel out once for its
     * new children.
     */
    public void toggleEntry() {
        boolean onAddress = isTextEntryVisible();
        invalidate();
        removeAll();
        if (onAddress) {
            add(toolBarPanel, BorderLayout.CENTER);
            add(leftButton, BorderLayout.WEST);
            add(rightButton, BorderLayout.EAST);
        } else
            add(addressField, BorderLayout.CENTER);
        validate();
        repaint();
    }

    protected int getFirst(List<FileObject> path) {
        return getFirst(path, home);
    }

    /**
     * Returns the index of the first entry of path that is not an ancestor of file, or -1 when
     * none qualifies or path is empty. For [/, /a, /a/b] and file /a, / is an ancestor and /a is
     * not, giving 1.
     */
    protected int getFirst(List<FileObject> path, FileObject file) {
        int first = -1;
        for (int i = 0; first == -1 && i < path.size(); i++) {
            FileObject f = path.get(i);
            if (!file.getName().isAncestor(f.getName()))
                first = i;
        }
        return first;
    }

    /**
     * Lists cwd and its parents from root down, then, for each back-history entry below the last
     * folder listed so far and not yet listed, that entry with its unlisted parents. A failed
     * parent lookup leaves only the part reached; a null cwd gives an empty list.
     */
    protected List<FileObject> getPaths() {
        List<FileObject> path = new ArrayList<FileObject>();
        FileObject f = cwd;

        try {

            // Reverse paths from cwd
            while (f != null) {
                // Inserting at the front while climbing puts the root first and cwd last.
                path.add(0, f);
                f = f.getParent();
            }

        } catch (FileSystemException fse) {
            fse.printStackTrace();
        }

        // Look for a history path
        for (FileObject h : history.backHistory()) {

            // If this history path is a match to the directory path
            if (path.size() > 0 && path.get(path.size() - 1).getName().isDescendent(h.getName()) && !path.contains(h)) {
                // Work backwards until we are at or above the cwd
                int at = path.size();
                f = h;
                while (f != null) {
                    // Each parent is inserted at the same index, which keeps the added run ordered
                    // top-down. With cwd /a and history /a/b/c, this appends /a/b and then /a/b/c.
                    // The walk stops at the first parent already listed, or at a failed lookup.
                    path.add(at, f);
                    try {
                        f = f.getParent();
                        if (path.contains(f))
                            f = null;
                    } catch (FileSystemException e) {
                        f = null;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Climbs parents from cwd and keeps the last non-null one. If cwd has no parent the field
     * keeps its old value; a failed lookup keeps the highest parent reached.
     */
    private void findRoot() {
        FileObject root = cwd;
        try {
            while (root != null) {
                root = root.getParent();
                if (root == null)
                    return;
                this.root = root;
            }
        } catch (FileSystemException e1) {
        }
    }

    /**
     * Re-sends with the incoming source and id but an empty command, calling listeners from the
     * last registered to the first.
     */
    private void fireActionPerformed(final ActionEvent evt) {
        final Object[] l = listenerList.getListeners(ActionListener.class);
        ActionEvent e = new ActionEvent(evt.getSource(), evt.getID(), "");
        for (int i = l.length - 1; i >= 0; i--)
            ((ActionListener) l[i]).actionPerformed(e);
    }

    /**
     * Acts only when home is known and no start index is set, then starts the row at the first
     * entry that is not an ancestor of home, scrolling folders above home out of view.
     */
    private void maybeSetFirst() {
        if (home != null && layout.getFirst() == -1) {
            layout.setFirst(getFirst(getPaths()));
        }
    }

    private void rebuildBar() {
        // Set before the buttons, because each FolderAction reads iconSize when built.
        iconSize = PreferencesStore.getBoolean("apps.toolBar.smallIcons", false) ? 16 : 24;
        toolBarPanel.invalidate();
        toolBarPanel.removeAll();
        List<FileObject> path = getPaths();
        ButtonGroup pathGroup = new ButtonGroup();
        int idx = 0;
        for (FileObject fob : path) {
            JButton button = new JButton(new FolderAction(fob));
            pathGroup.add(button);
            if (fob.equals(cwd))
                pathGroup.setSelected(button.getModel(), true);
            // The index string is the constraint AddressPanelLayout compares with its first index.
            toolBarPanel.add(button, String.valueOf(idx++));
        }
        setButtonVisibility();
        toolBarPanel.validate();
        toolBarPanel.repaint();
    }

    /**
     * Left arrow shows once the row is scrolled past index 0; right arrow while the buttons from
     * first on are wider than the bar.
     */
    private void setButtonVisibility() {
        leftButton.setVisible(layout.getFirst() > 0);
        rightButton.setVisible(layout.willOverflow(toolBarPanel));
    }

    /**
     * Button label is the base name; the icon marks home, a name with no parent, or else is an
     * empty icon 1 wide and iconSize high.
     */
    class FolderAction extends AppAction {
        private FileObject fob;

        public FolderAction(FileObject fob) {
            super(fob.getName().getBaseName());
            this.fob = fob;
            putValue("HideToolbarText", true);
            if (fob.equals(home))
                putValue(SMALL_ICON, IconStore.getInstance().icon(CarbonIcons.HOME, iconSize));
            else if (fob.getName().getParent() == null)
                putValue(SMALL_ICON, IconStore.getInstance().icon(CarbonIcons.OBJECT_STORAGE, iconSize));
            else
                putValue(SMALL_ICON, new EmptyIcon(1, iconSize));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The file goes into the text field first, so listeners calling getDirectory see it.
            addressField.setFile(fob);
            fireActionPerformed(evt);
        }
    }

    class LeftAction extends AppAction {
        /**
         * Set by the press that jumps to index 0 and never cleared, so later presses step one at a
         * time.
         */
        private boolean firstClick;

        public LeftAction() {
            super("Left");
            putValue("HideToolbarText", false);
            putValue(SMALL_ICON, new ArrowIcon(SwingConstants.WEST));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            toolBarPanel.invalidate();
            // With home set and not the root, the first press jumps to index 0, showing the whole
            // path; otherwise it moves one button left, stopping at 0.
            if (home == null || home.equals(root) || firstClick) {
                layout.left();
            } else {
                firstClick = true;
                layout.setFirst(0);
            }
            setButtonVisibility();
            toolBarPanel.validate();
            toolBarPanel.repaint();
        }
    }

    class RightAction extends AppAction {
        public RightAction() {
            super("Right");
            putValue("HideToolbarText", false);
            putValue(SMALL_ICON, new ArrowIcon(SwingConstants.EAST));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            toolBarPanel.invalidate();
            // right() stops at the highest registered component index.
            layout.right();
            setButtonVisibility();
            toolBarPanel.validate();
            toolBarPanel.repaint();
        }
    }
}
