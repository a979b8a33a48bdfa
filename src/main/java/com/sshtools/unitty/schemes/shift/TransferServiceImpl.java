/*
 * Queues file transfer operations and runs them one at a time on a single-thread executor,
 * notifying listeners as each op is added, initialised, started, progresses, completes or is
 * removed. addOp puts an op in the visible queue and submits it wrapped in OpWrapper, which moves
 * its status from initialising to running to complete unless the op cancels or fails itself.
 * Static helpers turn an op's status and byte counts into progress text, colours, percentages and
 * time estimates for the UI. canReplace asks the user about overwrites and can remember the answer
 * per root op and thread.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.Option;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

public class TransferServiceImpl implements TransferService {

    /**
     * Used for a null op: zero progress, empty text and no colours.
     */
    final static Progress DEFAULT_PROGRESS = new Progress(0, 0, "", null, null);
    final static Log log = LogFactory.getLog(TransferServiceImpl.class);

    /**
     * Waiting, initialising, complete and any status not listed show a full bar with a fixed
     * label; only running and error carry the real byte counts.
     */
    public static Progress createProgressForOp(Op op) {
        Progress progress = null;
        if (op == null) {
            progress = DEFAULT_PROGRESS;
        } else {
            var p = op.getProgress();
            var length = op.getLength();
            switch (op.getStatus()) {
                case waiting:
                    progress = new Progress(100, 100, "Waiting", Color.black, Color.lightGray);
                    break;
                case initialising:
                    progress = new Progress(100, 100, "Initialising", Color.white, Color.magenta.darker());
                    break;
                case running:
                    // For example, 512 of 2048 bytes gives 25%, and an op with 0 of 0 bytes shows
                    // 100%.
                    int percent = (p == 0 && length == 0) ? 100 : (int) (((double) p / (double) length) * 100.0);
                    progress = new Progress(p, length, percent + "%", Color.white, Color.blue.darker());
                    break;
                case error:
                    var error = op.getError();
                    progress = new Progress(p, length, error == null ? "General Error" : error.getMessage(), Color.white,
                            Color.red);
                    break;
                case complete:
                    progress = new Progress(100, 100, "Complete", Color.white, Color.green.darker());
                    break;
                default:
                    progress = new Progress(100, 100, "Cancelled", Color.white, Color.orange.darker());
                    break;
            }
        }
        return progress;
    }

    public static String createRemainingTimeForOp(Op op) {
        return createTimeForOp(op, true, true);
    }

    /**
     * Only a running op gets a time string; other statuses give an empty string, and a null op
     * gives "Idle".
     */
    public static String createTimeForOp(Op op, boolean showRemaining, boolean showTotal) {
        String progress = null;
        if (op == null) {
            progress = "Idle";
        } else {
            switch (op.getStatus()) {
                case running:
                    float percent = (op.getProgress() == 0L && op.getLength() == 0L) ? 100f
                            : (float) (op.getProgress() / (double) op.getLength()) * 100f;
                    var started = op.getTimeStarted();
                    var now = System.currentTimeMillis();
                    var taken = now - started;
                    // The total is estimated by scaling elapsed time by 100/percent, with percent
                    // floored at 1 to avoid dividing by zero. For example, 30000 ms taken at 25%
                    // gives a total of 120000 and 90000 to go, shown as "01:30 / 02:00".
                    long total = (int) (taken * (100.0 / Math.max(percent, 1.0)));
                    var togo = total - taken;
                    if(showRemaining) {
                        if(showTotal)
                            progress = formatMsAsTime(togo) + " / " + formatMsAsTime(total);
                        else
                            progress = formatMsAsTime(togo);
                    }
                    else {
                        if(showTotal)
                            progress = formatMsAsTime(total);
                        else
                            progress = "Active";
                    }
                    break;
                default:
                    progress = "";
                    break;
            }
        }
        return progress;
    }

    public static String formatMsAsTime(long ms) {
        // Minutes are not folded into hours: 3725000 ms formats as "62:05".
        var minutes = ms / 60000;
        var seconds = (ms % 60000) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Returns the one instance created when the class loads.
     */
    public static TransferService getInstance() {
        return impl;
    }

    /**
     * Gives a single op's percentage: 0 before it runs, the byte fraction while running, and 100
     * for null or any finished status.
     */
    public static int getProgressForOp(Op op) {
        if (op == null) {
            return 100;
        } else {
            switch (op.getStatus()) {
                case waiting:
                case initialising:
                    return 0;
                case running:
                    var p = op.getProgress();
                    var length = op.getLength();
                    return (p == 0 && length == 0) ? 100 : (int) (((double) p / (double) length) * 100.0);
                default:
                    return 100;
            }
        }
    }

    private static TransferService impl = new TransferServiceImpl();
    /**
     * With one core and one maximum thread and an unbounded queue, ops run strictly one at a time,
     * in submission order.
     */
    private ThreadPoolExecutor executor;
    private List<TransferListener> listeners = new ArrayList<>();

    /**
     * Top-level ops shown to the user, in the order they were added; finished ones stay until
     * clear() runs.
     */
    private List<Op> queue = new ArrayList<>();

    /**
     * Keyed by root op; each ThreadLocal holds the "apply to all" answer from canReplace for the
     * thread running that root.
     */
    private static Map<Op, ThreadLocal<Boolean>> opState = Collections
            .synchronizedMap(new HashMap<Op, ThreadLocal<Boolean>>());

    TransferServiceImpl() {
        this.executor = new ThreadPoolExecutor(1, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void addListener(TransferListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void addOp(Op op) {

        /* A run of this op still waiting in the executor is dropped, so it runs once */
        executor.getQueue().removeIf(r -> r instanceof OpWrapper && ((OpWrapper) r).op == op);
        /* If this op is already in the queue then reset it */
        if (queue.contains(op)) {
            // A queued op is reset and moved to the end: listeners see it removed, then added
            // again below.
            op.reset();
            /* Store as end of queue */
            queue.remove(op);
            fireOpRemoved(op);
        } else if (op.getParent() != null) {
            /* A child op (retried) runs again where it stands in its group */
            op.reset();
            // A child op is not put in the top-level queue and fires no added event; it is only
            // reset and resubmitted.
            executor.execute(new OpWrapper(op));
            return;
        }

        queue.add(op);

        fireOpAdded(op);

        // For top-level runs, the opState entry keyed by this op is removed when the run ends,
        // whether it finished or threw.
        executor.execute(new OpWrapper(op) {
            @Override
            public void run() {
                try {
                    super.run();
                } finally {
                    opState.remove(op);
                }
            }
        });
    }

    @Override
    public void cancelAll() {
        this.cancelAll(null);
    }

    @Override
    public void cancelAll(FileTransferTransport transport) {
        if(transport == null) {
            executor.purge();
        }
        else {
            for(var op : queue) {
                if(transport != null && !op.getTransport().equals(transport))
                    continue;
                executor.remove(op);
            }
        }
        // Cancelled operations are skipped by OpWrapper when the worker reaches them. Finished
        // ones keep their status.
        for (var op : queue) {
            // Only ops held in the top-level queue are visited here; ops already complete, errored
            // or cancelled are left as they are.
            if((transport == null || op.getTransport().equals(transport))
                    && !List.of(Op.Status.complete, Op.Status.error, Op.Status.cancelled).contains(op.getStatus()))
                op.cancel();
        }
    }

    @Override
    public FileObject canReplace(UniTTYSessionManager manager, FileTransferTransport transport, Op op,
            FileObject sourceFile, FileObject targetFile) throws FileSystemException {
        ThreadLocal<Boolean> rememberedAnswer;
        // Lookup and creation happen under the map lock so that threads working on the same root
        // share one ThreadLocal, while each thread still keeps its own answer.
        synchronized (opState) {
            rememberedAnswer = opState.get(op.getRoot());
            if (rememberedAnswer == null) {
                rememberedAnswer = new ThreadLocal<>();
                opState.put(op.getRoot(), rememberedAnswer);
            }
            var answer = rememberedAnswer.get();
            // A remembered true returns the target without prompting; a remembered false skips the
            // file.
            if (answer != null) {
                if (Boolean.TRUE.equals(answer))
                    return targetFile;
                else
                    return null;
            }
        }

        var replace = new Option("Replace", "Replace the existing file",
                'r');
        var skip = new Option("Skip", "Do not copy this file",
                's');
        var cancel = new Option("Cancel", "Cancel the entiry copy",
                'c');

        var panel = UniTTYPanel.get(manager);

        var msg = new JPanel(new MigLayout("", "[][][]", "[][][grow, fill]"));
        msg.add(new JLabel("A file with the same name already exists in"), "span 2, wrap");

        /* The containing dir */
        FileObject dir = targetFile.getParent();
        var dirLabel = new JLabel(dir.getName().getBaseName());
        dirLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        dirLabel.setIcon(IconStore.getInstance().icon(CarbonIcons.FOLDER, 16));
        // Clicking the folder name opens it with the desktop only when the target is on a local
        // file system; a failure to open is ignored.
        dirLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(dir.getFileSystem() instanceof LocalFileSystem) {
                    var file = new File(dir.getName().getPath());
                    if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                        try {
                            Desktop.getDesktop().open(file);
                        } catch (IOException ioe) {
                        }
                    }
                }
            }
        });
        msg.add(dirLabel, "span 2, wrap");

        // The source file's icon is looked up with the transport, the target's without it.
        var icon = new JLabel(ShiFTPlugin.getIconForFile(sourceFile, 48, transport));
        msg.add(icon);
        var originalPanel = new JPanel(new MigLayout());
        originalPanel.add(new JLabel("<html><b>Original file</b></html>"), "wrap");
        originalPanel.add(new JLabel("<html>Name: <b>" + sourceFile.getName().getBaseName() + "</b></html>"), "wrap");
        originalPanel.add(new JLabel("Size: " + FileSizeTableCellRenderer.formatFileSize(sourceFile.getContent().getSize())), "wrap");
        originalPanel.add(new JLabel(
                "Last modified: " + LastModifiedTableCellRenderer.formatFileDate(sourceFile.getContent().getLastModifiedTime())),
                "wrap");
        msg.add(originalPanel, "growx, wrap");

        var icon2 = new JLabel(ShiFTPlugin.getIconForFile(targetFile, 48));
        msg.add(icon2);
        var replacementPanel = new JPanel(new MigLayout());
        replacementPanel.add(new JLabel("<html><b>Replace with</b></html>"), "wrap");
        replacementPanel.add(new JLabel("Size: " + FileSizeTableCellRenderer.formatFileSize(targetFile.getContent().getSize())), "wrap");
        replacementPanel.add(new JLabel("Last modified: "
                + LastModifiedTableCellRenderer.formatFileDate(targetFile.getContent().getLastModifiedTime())),
                "wrap");
        msg.add(replacementPanel, "growx, wrap");

        JCheckBox applyToAll = null;
        // The "apply to all" box is offered unless the op is a CopyToDir of at most one file.
        if(!(op instanceof CopyToDir) || ((CopyToDir)op).getFiles() > 1) {
            applyToAll = new JCheckBox("Apply this action to all files");
            msg.add(applyToAll, "span 2");
        }

        var opt = OptionDialog.prompt(panel, JOptionPane.WARNING_MESSAGE, "File Exists", msg,
                new Option[] { replace, skip, cancel }, replace);
        // Replace is remembered only when the box is ticked.
        if (opt == replace) {
            if (applyToAll != null && applyToAll.isSelected())
                rememberedAnswer.set(true);
            return targetFile;
        } else if (opt == skip) {
            // Skip is remembered when the box is ticked, or when no box was shown.
            if (applyToAll == null || applyToAll.isSelected())
                rememberedAnswer.set(false);
            return null;
        } else {
            // Any result other than replace or skip aborts the copy.
            throw new TransferService.CancelException();
        }
    }

    @Override
    public void clear() {
        var it = queue.iterator();
        while(it.hasNext()) {
            var op = it.next();
            // Only finished ops (cancelled, error, complete) are removed, each with a removed
            // event; waiting and active ops stay.
            if(op.getStatus().equals(Op.Status.cancelled) || op.getStatus().equals(Op.Status.error) || op.getStatus().equals(Op.Status.complete)) {
                it.remove();
                fireOpRemoved(op);
            }
        }
    }

    @Override
    public int getOverallProgress() {
        var progress = 0;
        synchronized (queue) {
            var tot = 0;
            for(var op : queue) {
                // Only initialising and running ops count. For example, one initialising op (0)
                // and one running at 50% give progress 50 over tot 2, so 50 / 200 × 100 = 25.
                if(op.getStatus().equals(Op.Status.initialising) || op.getStatus().equals(Op.Status.running)) {
                    tot++;
                    progress += getProgressForOp(op);
                }
            }
            // With nothing active, progress reads as 100.
            if(tot == 0)
                return 100;
            else
                return (int)((double)progress / (100.0 * (double)tot) * 100.0);
        }
    }

    @Override
    public Collection<Op> getQueue() {
        // Returns the live list itself, so callers see later changes.
        return queue;
    }

    @Override
    public synchronized int getTransfersOfStatus(FileTransferTransport transport, Op.Status... statuses) {
        var no = 0;
        for (var op : queue) {
            no = getTransfersOfStatus(no, op, transport, statuses);
        }
        return no;

    }

    @Override
    public void opProgressed(final Op op) {
        fireOpProgressed(op);
    }

    @Override
    public void removeListener(TransferListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void runOp(final Op op) {
        (new OpWrapper(op)).run();
    }

    /**
     * Each fire method calls listeners from the last registered to the first.
     */
    protected void fireOpAdded(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opAdded(op);
        }
    }

    protected void fireOpComplete(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opComplete(op);
        }
    }

    protected void fireOpInitialising(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opInitialising(op);
        }
    }

    protected void fireOpProgressed(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opProgressed(op);
        }
    }

    protected void fireOpRemoved(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opRemoved(op);
        }
    }

    protected void fireOpStarted(final Op op) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).opStarted(op);
        }
    }

    /**
     * A parent with children is counted only through its leaves; the running count is passed down
     * and returned through the recursion.
     */
    private synchronized int getTransfersOfStatus(int no, Op op, FileTransferTransport transport, Op.Status... statuses) {
        var children = op.getChildren();
        if (children == null || children.size() == 0) {
            boolean found = false;
            if(transport == null || op.getTransport().equals(transport)) {
                for (var status : statuses) {
                    if (op.getStatus().equals(status)) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    no++;
            }
        } else {
            for (var cop : children) {
                no = getTransfersOfStatus(no, cop, transport, statuses);
            }
        }
        return no;
    }

    /**
     * Drives one op through its lifecycle on whichever thread calls run().
     */
    class OpWrapper implements Runnable {

        private Op op;

        OpWrapper(Op op) {
            this.op = op;
        }

        @Override
        public void run() {
            try {
                TransferServiceImpl.log.info("Starting operation " + op.toString());
                // An op cancelled before the worker reaches it skips init and run, but still fires
                // the complete event.
                if (!op.getStatus().equals(Op.Status.cancelled)) {
                    op.setStatus(Op.Status.initialising);
                    TransferServiceImpl.log.info("Set status to initialising, firing event for " + op);
                    fireOpInitialising(op);
                    TransferServiceImpl.log
                            .info("Actually initialising, status is now " + op.getStatus());

                    // The child list is copied before init so that children created by init can be
                    // found and announced with added events.
                    var children = op.getChildren() == null ? null : new ArrayList<Op>(op.getChildren());
                    op.init();
                    var newChildren = op.getChildren() == null ? null : new ArrayList<Op>(op.getChildren());
                    if((children == null && newChildren != null) || (children != null && !children.equals(newChildren))) {
                        for(var o : newChildren) {
                            if(children == null || !children.contains(o))
                                fireOpAdded(o);
                        }
                    }

                    TransferServiceImpl.log
                            .info("Initialised, status is now " + op.getStatus() + " for " + op);
                    // init may set the op to cancelled or error, in which case run() is not
                    // called.
                    if (!op.getStatus().equals(Op.Status.cancelled) && !op.getStatus().equals(Op.Status.error)) {
                        TransferServiceImpl.log.info("Not cancelled, so marking as running for " + op);
                        op.setStatus(Op.Status.running);
                        TransferServiceImpl.log.info("Firing started event for " + op);
                        fireOpStarted(op);
                        TransferServiceImpl.log.info("Fired event, actually running " + op);
                        op.run();
                        TransferServiceImpl.log.info("Completed " + op);
                        // run() may leave the status as cancelled or error; only an op still
                        // running is marked complete.
                        if (op.getStatus().equals(Op.Status.running)) {
                            TransferServiceImpl.log.info("Was last running, so marking as complete for " + op);
                            op.setStatus(Op.Status.complete);
                        } else {
                            TransferServiceImpl.log
                                    .info("Cancelled or errored for " + op + ", " + op.getStatus());
                        }
                    }

                }
            } finally {
                TransferServiceImpl.log.info("Fired completed event for " + op);
                // Fires in every case, including a skipped op and an exception thrown from init or
                // run, which then propagates.
                fireOpComplete(op);
            }
        }
    }
}
