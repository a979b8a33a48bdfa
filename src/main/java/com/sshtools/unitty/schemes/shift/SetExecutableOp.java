/*
 * Queue operation that changes the executable permission of one file object when run, and keeps a
 * source label that says which way the flag is being set.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Sets or clears the executable flag on dir for the owner only; the second argument to
 * setExecutable is true.
 */
class SetExecutableOp extends AbstractSetBinaryOp {

    SetExecutableOp(FileObject dir, FileTransferTransport transport, Op parent, boolean value) {
        super(dir, transport, parent, value);
    }

    @Override
    protected void onRun() throws FileSystemException {
        // A FileSystemException from the permission change is not caught here and leaves onRun to
        // its caller.
        dir.setExecutable(value, true); 
    }
    

    @Override
    protected void onSetValue(boolean value) {
        // The label is rebuilt from the parameter, so true gives "Set executable on " followed by
        // the file's URI; the 16, 24 and 48 pixel icons are all the same edit icon.
        if(value) {
            source = new SimpleTransferSource("Set executable on " + dir.getName().getURI(), IconStore.getInstance().icon(CarbonIcons.EDIT, 16),
                    IconStore.getInstance().icon(CarbonIcons.EDIT, 24), IconStore.getInstance().icon(CarbonIcons.EDIT, 48));
        }
        else {
            source = new SimpleTransferSource("Set not executable on " + dir.getName().getURI(), IconStore.getInstance().icon(CarbonIcons.EDIT, 16),
                    IconStore.getInstance().icon(CarbonIcons.EDIT, 24), IconStore.getInstance().icon(CarbonIcons.EDIT, 48));
        }
    }

    
}
