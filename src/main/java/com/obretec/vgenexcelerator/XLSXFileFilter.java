package com.obretec.vgenexcelerator;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files so that only folders and XLSX files are shown.
 */
public class XLSXFileFilter extends FileFilter {

    /**
     * Accepts folders and files ending in .xlsx, in any case.
     *
     * @param f the file to check
     * @return  whether the file is shown
     */
    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = getExtension(f);
        return extension != null && extension.equalsIgnoreCase("xlsx");
    }

    /**
     * @return  the description of the files this filter accepts
     */
    @Override
    public String getDescription() {
        return ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("xlsxFileDescription");
    }

    /**
     * Returns the extension of a file: the text after the last dot of its name.
     *
     * @param f the file
     * @return  the extension, or null if the name has no dot
     */
    public static String getExtension(File f) {
        String name = f.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex == -1) {
            return null;
        }
        return name.substring(dotIndex + 1);
    }
}
