package com.obretec.vgenexcelerator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Main window. Each load or save runs on a SwingWorker, which hands the heavy step to a
 * single-thread executor and blocks on its Future. That way the progress dialog's Cancel button
 * can shut the executor down and interrupt the wait. The fields are static, so every instance
 * shares them.
 */
public class VGENExceleratorGUI extends JFrame implements CancelListener {

    /**
     * The {@code File} object representing the currently selected VGEN report
     * file.
     */
    private static File vgenReport;

    /**
     * An {@code ExecutorService} to handle running the two worker threads.
     */
    private static ExecutorService executor;

    /**
     * The {@code SwingWorker} that is currently running.
     */
    private static SwingWorker<Void, Void> worker;

    /**
     * The custom dialog box that shows the user the progress of any operation
     * that might take more than 1 second or so.
     */
    private static ProgressIndicatorDialog progressIndicator;

    /**
     * Structure: Hashmap --&gt; {worksheet tab title: arraylists} --&gt; {row0,
     * row1, ..., rowN} --&gt; {col0, col1, ..., colN} --&gt; [ Object ] or null
     * --&gt; [ Strings, Integers, Dates ].
     */
    private static volatile LinkedHashMap<String, List<Object[]>> data;

    /**
     * A {@code Future} for the result of the current task being executed in
     * the {@code executor}.
     */
    private static Future<Object> result;

    // Swing Component Objects
    /**
     * A button that brings up a dialog about the VGEN Excelerator program.
     */
    private JButton aboutButton;

    /**
     * A label that shows the program's developer.
     */
    private JLabel developerBylineLabel;

    /**
     * A button that brings up a dialog with instructions for using the VGEN
     * Excelerator program.
     */
    private JButton instructionsButton;

    /**
     * Brings up a {@code JFileChooser} that allows the user to choose a VGEN.
     * If a file is chosen and it is valid, the select file is loaded and
     * processed.
     */
    private JButton loadReportButton;

    /**
     * This label displays the program title.
     */
    private JLabel reportProcessorTitleLabel;

    /**
     * Lets the user save the report to a XLSX file.
     */
    private JButton saveXLSXButton;

    /**
     * A container to hold the program title and developer credit labels.
     */
    private JPanel titlePanel;

    /**
     * Creates new form {@code VGENExceleratorGUI}.
     */
    public VGENExceleratorGUI() {
        // The layout is built first, so this frame exists when it becomes the progress dialog's
        // owner.
        initComponents();
        // One modal progress dialog is shared by load and save. This window listens for its Cancel
        // button.
        progressIndicator = new ProgressIndicatorDialog(this, true);
        progressIndicator.addCancelListener(this);
        // cancelled() replaces this executor, so always read the field at the point of use rather
        // than keeping a reference to it.
        executor = Executors.newSingleThreadExecutor();
        // Starts empty. The save button stays disabled until a load puts a worksheet here.
        data = new LinkedHashMap<>();
    }

    // Swing Methods
    /**
     * This method shows a dialog to display the given error message. It is
     * modal and blocks.
     *
     * @param title The title of the dialog window.
     * @param message The message to display.
     */
    private void displayErrorMessage(String title, String message) {
        // With a null parent, the dialog is not placed over or owned by this window.
        JOptionPane.showMessageDialog(null,
                message,
                title,
                JOptionPane.ERROR_MESSAGE);
    }

    // Custom Methods
    /**
     * This method displays a {@code JFileChooser} that allows the user to
     * choose a VGEN report file, but it doesn't accept any other file types.
     * If the user chose a valid file, the program shows the progress dialog
     * as it loads and processes the VGEN report.
     *
     * @see VGENProcessor
     */
    private void loadAndProcessVGENReportFile() {
        // The file chooser is shown from the worker's background thread, so this method returns at
        // once and the event thread stays free.
        worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // Load and process the VGEN report file
                VGENFileChooser fileChooser = new VGENFileChooser();
                // Any result other than approve (cancel, close or error) falls through to
                // restoring the cursor.
                int returnVal = fileChooser.showOpenDialog(
                        VGENExceleratorGUI.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Make sure I have an actual file selected
                    vgenReport = fileChooser.getSelectedFile();
                    // Display the progress dialog
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // This goes through invokeLater because the dialog is modal
                                    // and setVisible(true) blocks its caller. On the event thread
                                    // it keeps events flowing while the load continues here.
                                    progressIndicator.setVisible(true);
                                }
                            }
                    );

                    VGENExceleratorGUI.this.setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Catch errors in this thread and display them to the
                    // user (parsing the VGEN file throws exceptions a lot).
                    try {
                        // Load and process the VGEN report
                        VGENProcessor processor;
                        // The processor reports progress to the dialog, which updates its bar as
                        // the task runs.
                        processor = new VGENProcessor(vgenReport);
                        processor.addProgressListener(progressIndicator);
                        // Blocks this worker until the executor finishes parsing. The sheet key is
                        // the program title, so a second load replaces the earlier rows instead of
                        // adding a tab.
                        data.put(
                                ResourceBundle
                                        .getBundle(
                                                "com/obretec/vgenexcelerator/Bundle")
                                        .getString("vgenExcelerator"),
                                executor.submit(processor).get());
                    } catch (ExecutionException | InterruptedException
                            | IOException ex) {
                        VGENExceleratorGUI.this.
                                setCursor(
                                        Cursor.getPredefinedCursor(
                                                Cursor.DEFAULT_CURSOR));
                        // If this worker was interrupted while waiting, or the task itself was
                        // interrupted (its ExecutionException then carries an InterruptedException
                        // as cause), that is treated as a user cancel, with no message.
                        if (ex instanceof InterruptedException
                                || ex.getCause() instanceof InterruptedException) {
                            // Just cancel
                            cancel(true);
                        } else {
                            // Can't parse the file or something else happened, 
                            // cancel and show an error message
                            displayErrorMessage(
                                    ResourceBundle
                                            .getBundle(
                                                    "com/obretec/vgenexcelerator/Bundle")
                                            .getString("error"),
                                    ResourceBundle
                                            .getBundle(
                                                    "com/obretec/vgenexcelerator/Bundle")
                                            .getString(
                                                    "errorReadingVGENReport"));
                            // Marking the worker cancelled makes the check below skip enabling the
                            // save button.
                            cancel(true);
                        }
                    }

                    // Hide the progress dialog
                    progressIndicator.setVisible(false);
                    VGENExceleratorGUI.this.
                            setCursor(
                                    Cursor.getPredefinedCursor(
                                            Cursor.DEFAULT_CURSOR));

                    // True after an error above, and also after the Cancel button reached
                    // cancelled(), which cancels this worker.
                    if (this.isCancelled()) {
                        return null;
                    }

                    // Update the GUI to reflect that things were successful
                    saveXLSXButton.setEnabled(true);
                    return null;
                }

                // No file chosen, restore the cursor
                VGENExceleratorGUI.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return null;
            }
        };
        // The wait cursor is set before execute so it shows while the chooser opens. Every exit
        // path of doInBackground sets it back.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        worker.execute();
    }

    /**
     * This method displays a {@code JFileChooser} that allows the user to
     * choose a location to save a XLSX file and generates an output file with
     * all of the data from the loaded VGEN report. If a path is chosen, the
     * file is generated there. If the file name doesn't end with ".xlsx", that
     * extension is appended.
     *
     * @see XLSXFileChooser
     * @see XLSXFileWriter
     */
    private void generateAndSaveXLSXFile() {
        // Same pattern as loading: the chooser and dialogs run off the event thread, and the write
        // runs on the executor.
        worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                XLSXFileChooser xlsxFileChooser = new XLSXFileChooser();
                File xlsxFile = null;
                // Get the date and time for the default file name
                String defaultFileName = "VGEN Report "
                        + LocalDateTime.now().format(DateTimeFormatter
                                .ofPattern("yyyyMMddHHmmss"))
                        + ".xlsx";
                // Pre-fills a name with a fourteen-digit stamp of year, month, day, hour, minute
                // and second. Names sort in time order, and saves one second apart get different
                // names.
                xlsxFileChooser.setSelectedFile(new File(defaultFileName));
                // Warn the user about confidentiality
                JOptionPane.showMessageDialog(
                        null,
                        ResourceBundle.getBundle(
                                "com/obretec/vgenexcelerator/Bundle")
                                .getString("saveFileConfidentialityWarning"),
                        ResourceBundle.getBundle(
                                "com/obretec/vgenexcelerator/Bundle")
                                .getString("warning"),
                        JOptionPane.WARNING_MESSAGE);
                // The confidentiality warning is modal and comes before the save dialog, so it
                // appears even if the user then cancels.
                int returnVal = xlsxFileChooser.showSaveDialog(
                        VGENExceleratorGUI.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Make sure I have an actual file selected
                    xlsxFile = xlsxFileChooser.getSelectedFile();
                    // Any extension other than xlsx (in any case), or none, causes ".xlsx" to be
                    // appended to the absolute path, not substituted. For example, "report"
                    // becomes "report.xlsx" and "Report.XLSX" is kept.
                    String extension = XLSXFileFilter.getExtension(xlsxFile);
                    if (extension == null
                            || !extension.equalsIgnoreCase("xlsx")) {
                        xlsxFile = new File(
                                xlsxFile.getAbsolutePath() + ".xlsx");
                    }
                }
                // Stays null only when the save dialog was not approved.
                if (xlsxFile == null) {
                    // No file chosen, restore the cursor
                    VGENExceleratorGUI.this.setCursor(
                            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return null;
                }

                // Writes the shared data map as loaded. This is reachable only after a successful
                // load has enabled the save button.
                XLSXFileWriter writer = new XLSXFileWriter(data, xlsxFile);
                writer.addProgressListener(progressIndicator);

                // Display the progress dialog
                SwingUtilities.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                progressIndicator.setVisible(true);
                            }
                        }
                );

                VGENExceleratorGUI.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try {
                    // Blocks until the write finishes. Cancel interrupts this wait through
                    // worker.cancel(true).
                    executor.submit(writer).get();
                    VGENExceleratorGUI.this.setCursor(
                            Cursor.getPredefinedCursor(
                                    Cursor.DEFAULT_CURSOR));
                } catch (InterruptedException ex) {
                    cancel(true);
                } catch (ExecutionException ex) {
                    // Hide the progress dialog and restore the cursor, as a failed load does
                    progressIndicator.setVisible(false);
                    VGENExceleratorGUI.this.setCursor(
                            Cursor.getPredefinedCursor(
                                    Cursor.DEFAULT_CURSOR));
                    // The task's failure message goes on its own line, since %n gives the platform
                    // line separator.
                    displayErrorMessage(
                            ResourceBundle.getBundle(
                                    "com/obretec/vgenexcelerator/Bundle")
                                    .getString("error"),
                            ResourceBundle.getBundle(
                                    "com/obretec/vgenexcelerator/Bundle")
                                    .getString("errorWritingFile")
                            + String.format("%n")
                            + ex.getMessage());
                    cancel(true);
                }

                // Check for cancellation
                if (this.isCancelled()) {
                    return null;
                }

                VGENExceleratorGUI.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Reached only after a write that neither failed nor was cancelled. The program
                // then exits, so one run saves at most one file.
                JOptionPane.showMessageDialog(
                        null,
                        ResourceBundle.getBundle(
                                "com/obretec/vgenexcelerator/Bundle")
                                .getString("xlsxFileWrittenSuccessfully"),
                        ResourceBundle.getBundle(
                                "com/obretec/vgenexcelerator/Bundle")
                                .getString(
                                        "xlsxFileWrittenSuccessfullyTitle"),
                        JOptionPane.INFORMATION_MESSAGE);
                // Exit after writing the file
                System.exit(0);
                return null;
            }
        };
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        worker.execute();
    }

    // Interface Implementation Methods
    /**
     * This method attempts to cancel the current thread whenever the "Cancel"
     * button is pushed on the {@code progressIndicator}.
     *
     * @param event Not used.
     */
    @Override
    public void cancelled(CancelEvent event) {
        // Shut down the current executor and get a new one
        executor.shutdownNow();
        // shutdownNow interrupts the running task, and a shut-down executor rejects new
        // submissions, so the next load or save needs a fresh one.
        executor = Executors.newSingleThreadExecutor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Interrupts the worker blocked on get(). A cancelled load never reaches data.put, so any
        // earlier data is kept.
        worker.cancel(true);
    }

    // Generated Code
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        titlePanel = new JPanel();
        reportProcessorTitleLabel = new JLabel();
        developerBylineLabel = new JLabel();
        aboutButton = new JButton();
        loadReportButton = new JButton();
        instructionsButton = new JButton();
        saveXLSXButton = new JButton();

        // Closing the window ends the JVM, which also stops any task still on the executor.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle"); // NOI18N
        setTitle(bundle.getString("vgenExceleratorWindowTitle")); // NOI18N
        setLocationByPlatform(true);
        // Minimum and maximum are both 310 by 158, and resizing is off, so the window size is
        // fixed.
        setMaximumSize(new Dimension(310, 158));
        setMinimumSize(new Dimension(310, 158));
        setResizable(false);

        // Bold and five points larger than the label's default font, keeping any style bits it
        // already has.
        reportProcessorTitleLabel.setFont(reportProcessorTitleLabel.getFont().deriveFont(reportProcessorTitleLabel.getFont().getStyle() | Font.BOLD, reportProcessorTitleLabel.getFont().getSize()+5));
        reportProcessorTitleLabel.setText(bundle.getString("vgenExcelerator")); // NOI18N

        developerBylineLabel.setFont(developerBylineLabel.getFont().deriveFont(developerBylineLabel.getFont().getStyle() | Font.ITALIC));
        developerBylineLabel.setText(bundle.getString("developedByline")); // NOI18N

        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
            titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(titlePanelLayout.createSequentialGroup()
                .addComponent(reportProcessorTitleLabel)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(developerBylineLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        titlePanelLayout.setVerticalGroup(
            titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(titlePanelLayout.createSequentialGroup()
                .addComponent(reportProcessorTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(developerBylineLabel))
        );

        reportProcessorTitleLabel.getAccessibleContext().setAccessibleName("");
        reportProcessorTitleLabel.getAccessibleContext().setAccessibleDescription("");

        aboutButton.setText(bundle.getString("about")); // NOI18N
        aboutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutButtonActionPerformed(evt);
            }
        });

        loadReportButton.setText(bundle.getString("loadVGENReport...")); // NOI18N
        loadReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadReportButtonActionPerformed(evt);
            }
        });

        instructionsButton.setText(bundle.getString("viewInstructions")); // NOI18N
        instructionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                instructionsButtonActionPerformed(evt);
            }
        });

        saveXLSXButton.setText(bundle.getString("saveXLSX...")); // NOI18N
        // Disabled until a load succeeds, because there is nothing to write before then.
        saveXLSXButton.setEnabled(false);
        saveXLSXButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveXLSXButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(instructionsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(aboutButton))
                    .addComponent(loadReportButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(saveXLSXButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(aboutButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(instructionsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(loadReportButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveXLSXButton)
                .addContainerGap())
        );

        pack();
        // Runs after pack so the real size is known. A null argument centers the window on the
        // screen, and this placement takes over from setLocationByPlatform above.
        setLocationRelativeTo(null);
    }// </editor-fold>                        

    /**
     * This method just displays the "About VGEN Excelerator" dialog.
     *
     * @param evt The event that triggered the action.
     *
     * @see AboutDialog
     */
    private void aboutButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_aboutButtonActionPerformed
        // Modal, so this call returns only after the dialog closes.
        AboutDialog dialog = new AboutDialog(this, true);
        dialog.setVisible(true);
    }// GEN-LAST:event_aboutButtonActionPerformed

    /**
     * This method just displays the "VGEN Excelerator Instructions" dialog.
     *
     * @param evt The event that triggered the action.
     *
     * @see InstructionsDialog
     */
    private void instructionsButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_instructionsButtonActionPerformed
        // Modal, so this call returns only after the dialog closes.
        InstructionsDialog dialog = new InstructionsDialog(this, true);
        dialog.setVisible(true);
    }// GEN-LAST:event_instructionsButtonActionPerformed

    /**
     * This method loads and processes the VGEN report.
     *
     * @param evt The event that triggered the action.
     */
    private void loadReportButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_loadReportButtonActionPerformed
        loadAndProcessVGENReportFile();
    }// GEN-LAST:event_loadReportButtonActionPerformed

    /**
     * This method saves the VGEN report to XLSX file(s).
     *
     * @param evt The event that triggered the action.
     */
    private void saveXLSXButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveXLSXButtonActionPerformed
        generateAndSaveXLSXFile();
    }// GEN-LAST:event_saveXLSXButtonActionPerformed
}
