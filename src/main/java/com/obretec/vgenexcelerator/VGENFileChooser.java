package com.obretec.vgenexcelerator;

import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * This class simply filters input files so that only VGEN reports can be
 * opened. It only accepts folders and files that are valid VGEN report files,
 * as determined by {@code VGENFileFilter.accept(File f)}.
 */
public class VGENFileChooser extends JFileChooser {
    
    /**
     * The filter that determines whether or not a file is a valid VGEN report
     * file. If it isn't, {@code accept(File f)} won't accept it.
     */
    private VGENFileFilter inputFileFilter;
    /**
     * Constructor that sets the dialog title and only filters valid VGEN
     * report files.
     * @see VGENFileFilter
     */
    public VGENFileChooser() {
        setDialogTitle(ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("chooseVGENReportFile"));
        // Removes the "All Files" choice so the user cannot switch the VGEN filter off.
        setAcceptAllFileFilterUsed(false);
        
        // VGEN Report filter
        inputFileFilter = new VGENFileFilter();
        // With the all-files option removed, this is the only filter offered.
        setFileFilter(inputFileFilter);
    }
}
