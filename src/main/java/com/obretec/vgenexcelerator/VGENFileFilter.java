package com.obretec.vgenexcelerator;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files so that only folders and VGEN report captures, plain-text files ending in .txt
 * or .log, are shown.
 */
public class VGENFileFilter extends FileFilter {

    /**
     * Accepts folders and files ending in .txt or .log, in any case.
     *
     * @param f the file to check
     * @return  whether the file is shown
     */
    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = XLSXFileFilter.getExtension(f);
        return extension != null && (extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("log"));
    }

    /**
     * @return  the description of the files this filter accepts
     */
    @Override
    public String getDescription() {
        return ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("vgenReportFileDescription");
    }
}
