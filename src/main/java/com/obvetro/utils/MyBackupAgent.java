package com.obvetro.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import java.io.File;

/**
 * Backs up the SQLite database file, not regular app files.
 */
public class MyBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String FILES_BACKUP_KEY = "dbs";

    // Allocate a helper and install it
    @Override
    public void onCreate() {
        FileBackupHelper dbs = new FileBackupHelper(this, "cuteplanet");
        addHelper(FILES_BACKUP_KEY, dbs);
    }
    
    // Points the file backup helper at the database directory
    @Override
    public File getFilesDir() {
    	
        // FileBackupHelper resolves names against getFilesDir, so "cuteplanet" becomes the
        // database file.
        return getDatabasePath("cuteplanet").getParentFile();
    }
    
}
