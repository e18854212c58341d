/*
 * Shows a directory listing as an AlertDialog and lets the user walk the file system inside it.
 * loadDirectory fills currentDir and the entries array, and createDialog builds and shows a dialog
 * from them. Tapping a directory reloads and replaces the dialog through refresh. Tapping a file
 * notifies the FileListeners and leaves the dialog open, so the caller closes it with dismiss.
 * When dirsOnly is set, a Select directory button notifies the DirectoryListeners with the current
 * directory.
 */
package com.midevia.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileChooserDialog {
    private final String TAG = FileChooserDialog.class.getName();

    private final Activity activity;

    private CallbackList<FileListener> fileListeners = new CallbackList<>();
    private CallbackList<DirectoryListener> directoryListeners = new CallbackList<>();

    private boolean dirsOnly;

    /**
     * Names shown in the dialog in the same order as its rows, so a row position indexes straight
     * into this array.
     */
    private String[] entries;

    private File currentDir;

    private String extensionFilter;

    private Dialog shownDialog;

    /**
     * A start directory that does not exist is replaced by external storage. The filter is set
     * before loadDirectory because loadDirectory applies it.
     */
    public FileChooserDialog(Activity activity, File startDirectory, String extensionFilter)
    {
        this.activity = activity;
        setExtensionFilter(extensionFilter);
        if (!startDirectory.exists()) {
            startDirectory = Environment.getExternalStorageDirectory();
        }
        loadDirectory(startDirectory);
    }

    private void notifyDirectorySelected(final File directory)
    {
        this.directoryListeners.dispatch(new CallbackList.Listener<DirectoryListener>() {
            @Override
            public void onItem(FileChooserDialog.DirectoryListener listener) {
                listener.onDirectorySelected(directory);
            }
        });
    }

    private void notifyFileSelected(final File file)
    {
        this.fileListeners.dispatch(new CallbackList.Listener<FileListener>() {
            @Override
            public void onItem(FileChooserDialog.FileListener listener) {
                listener.onFileSelected(file);
            }
        });
    }

    /**
     * ".." maps to the parent directory. It is only listed when a parent exists, so a listed ".."
     * never resolves to null.
     */
    private File resolveFile(String name) {
        if (name.equals("..")) {
            return currentDir.getParentFile();
        }
        return new File(currentDir, name);
    }

    private void loadDirectory(File directory)
    {
        this.currentDir = directory;

        final List<String> entries = new ArrayList<>();
        if (directory.exists())
        {
            // The root has no parent, so it gets no ".." entry.
            if (directory.getParentFile() != null) {
                entries.add("..");
            }
            String[] fileEntries = directory.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    boolean result = false;

                    File checkFile = new File(file, name);

                    if (!checkFile.canRead()) {
                        return false;
                    }
                    if (dirsOnly) {
                        result = checkFile.isDirectory();
                    }
                    else
                    {
                        // In file mode a name passes if there is no filter or if it ends with the
                        // lowercased filter. Directories always pass so the user can descend. For
                        // example, with filter ".CSV" stored as ".csv", "STOCK.CSV" and a folder
                        // "exports" are listed but "notes.txt" is not.
                        result = ((extensionFilter == null) || (name.toLowerCase().endsWith(extensionFilter))) || (checkFile.isDirectory());
                    }
                    return result;
                }
            });
            // list() returns null when the directory cannot be read; then only ".." is shown.
            if (fileEntries != null) {
                for (String fileEntry : fileEntries) {
                    entries.add(fileEntry);
                }
            }
        }
        this.entries = entries.toArray(new String[0]);
    }

    private void setExtensionFilter(String filter)
    {
        // Lowercased here so that the endsWith test on lowercased names ignores case; null means
        // no filter.
        this.extensionFilter = (filter != null ? filter.toLowerCase() : filter);
    }

    public void setFileListener(FileListener fileListener) {
        this.fileListeners.add(fileListener);
    }

    /**
     * Uses the dialog kept by the latest createDialog, so createDialog must have run first.
     */
    public void dismiss()
    {
        // Closes the dialog that is on screen.
        shownDialog.dismiss();
    }

    public Dialog createDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        dialogBuilder.setTitle(this.currentDir.getPath());
        if (this.dirsOnly)
        {
            dialogBuilder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, currentDir.getPath());
                    notifyDirectorySelected(currentDir);
                }
            });
        }
        dialogBuilder.setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileChosen = entries[which];
                File chosenFile = resolveFile(fileChosen);
                if (chosenFile.isDirectory()) {
                    // The new directory is loaded before the old dialog closes, and refresh then
                    // builds a fresh dialog whose title and rows come from it.
                    loadDirectory(chosenFile);
                    dialog.cancel();
                    dialog.dismiss();
                    refresh();
                }
                else
                {
                    notifyFileSelected(chosenFile);
                }
            }
        });
        // show both creates and displays the dialog, and the reference is kept for dismiss.
        shownDialog = dialogBuilder.show();
        return shownDialog;
    }

    public void refresh()
    {
        createDialog().show();
    }

    public static abstract interface FileListener
    {
        public abstract void onFileSelected(File file);
    }

    public static abstract interface DirectoryListener
    {
        public abstract void onDirectorySelected(File directory);
    }
}
