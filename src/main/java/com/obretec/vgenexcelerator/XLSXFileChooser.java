package com.obretec.vgenexcelerator;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A {@code XLSXFileChooser} is a {@code JFileChooser} configured for saving XLSX 
 * files. It asks before overwriting an existing file.
 */
public class XLSXFileChooser extends JFileChooser {

    /**The {@code FileFilter} used in this {@code JFileChooser}.*/
    private XLSXFileFilter  inputFileFilter;
    
    
    /**
     * Creates a {@code XLSXFileChooser} configured for saving XLSX files.
     */
    public XLSXFileChooser() {
        super();
        
        // setup the file chooser
        this.setDialogTitle(ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("saveXLSXFile"));
        // With the accept-all filter turned off, the XLSX filter is the only choice offered.
        this.setAcceptAllFileFilterUsed(false);
        
        // add file filter
        this.inputFileFilter = new XLSXFileFilter();
        this.setFileFilter(inputFileFilter);
    }
    
    
    /**
     * Called when the user selects a file.
     */
    @Override
    public void approveSelection() {
        // The path is checked as typed, and no extension is added here.
        File file = this.getSelectedFile();
        if (file.exists()) {
            String[] buttons = {ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("overwrite"),
                                ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("cancel")};
            int result = JOptionPane.showOptionDialog(this, 
                    ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("overwriteFileDialogPrompt"),
                    ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("overwriteFileDialogTitle"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
            // showOptionDialog returns the index of the pressed button. The first button,
            // overwrite, is 0 and matches YES_OPTION. Cancel, or closing the dialog (-1), returns
            // without approving and leaves the chooser open.
            switch (result) {
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                default:
                    return;
            }
        }
        super.approveSelection();
    }
}
