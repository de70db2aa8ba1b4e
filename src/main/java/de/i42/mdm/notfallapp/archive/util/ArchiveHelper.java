package de.i42.mdm.notfallapp.archive.util;

import android.content.Context;
import android.content.ContextWrapper;

import de.i42.mdm.notfallapp.archive.R;

import java.io.File;

/**
 * Die {@code ArchiveHelper}-Klasse enthält Hilfsmethoden für die TPA.
 *
 */
public class ArchiveHelper {

    /**
     * Diese Methode sucht nach dem Patientenarchiv.
     * @param context der Activity-Context
     * @return der Patientenarchiv, als File
     */
    public static File getArchivFolder(Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        // The folder lives in the app's private storage under the name given by the archiv_folder
        // resource.
        File directory = cw.getDir(context.getResources().getString(R.string.archiv_folder), Context.MODE_PRIVATE);

        if ( ! directory.exists() ) {
            // The result of mkdirs is not checked, so the returned File may not exist if creation
            // failed.
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * Mit dieser Methode werden Unterordner zu dem Patientenarchiv hinzugefügt.
     * @param folder Patientenarchiv-Ordner im System
     * @param subfolderName Name der Unterordner
     * @return der Unterordner im Patientenarchiv
     */
    public static File getArchivSubfolder(File folder, String subfolderName) {
        File subfolder = new File(folder, subfolderName);

        if ( ! subfolder.exists() ) {
            // If subfolderName contains separators, mkdirs creates every missing level.
            subfolder.mkdirs();
        }
        return subfolder;
    }
}
