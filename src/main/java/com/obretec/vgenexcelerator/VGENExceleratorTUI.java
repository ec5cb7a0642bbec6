package com.obretec.vgenexcelerator;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A utility to easily convert RPMS VGEN reports into Excel files, with
 * absolutely no limit on the number of characters per line. Unlike the GUI
 * version, this exists as a console utility.
 */
public class VGENExceleratorTUI {

    // Fields
    /**
     * An {@code ExecutorService} to do the actual heavy lifting of reading and
     * writing.
     */
    private final ExecutorService executor;

    /**
     * Determines whether or not to overwrite the output file if it already
     * exists.
     */
    private boolean overwrite = false;

    /**
     * The VGEN Report file to process.
     */
    private final File inFile;

    /**
     * The output XLSX file. Note that it may contain confidential patient
     * information, so it needs to be stored appropriately.
     */
    private final File outFile;

    /**
     * The number of delimiters per line. A value of -1 lets the
     * {@code VGENProcessor} figure out what it should be.
     */
    private final int delimPerLine;

    /**
     * The constructor is where the action happens. All arguments are passed as
     * Strings and are parsed here, then the conversion is run with a
     * {@code TextProgressListener} printing progress to the console.
     *
     * @param args e.g. {@code [-R] infile outfile [delimPerLine] }<br>
     * By default, the program will not overwrite existing files. To turn this
     * on, give the -R flag as the first argument.<br>
     * {@code inFile} is the VGEN Report to convert.<br>
     * {@code outFile} is the name of the output file. If the name doesn't end
     * in {@code .xlsx}, that extension is appended. If {@code outFile} exists
     * and the overwrite flag isn't given, the program will refuse to run and
     * will print instructions on how to run the program in overwrite
     * mode.<br>
     * {@code delimPerLine} is an optional delimiters per line setting. If this
     * argument isn't given, a value of -1 is used, which means VGEN Excelerator
     * will attempt to guess the delimiters per line.
     */
    public VGENExceleratorTUI(String... args) {
        // Accepts two or three arguments, or three or four with -R first. args[0] is read only
        // after the length check shows at least two elements.
        if (args.length < 2 || args.length > 4
                || (args[0].equals("-R") && args.length < 3)
                || (!args[0].equals("-R") && args.length > 3)) {
            System.err.println("Usage: ReportProcessor [-R] infile outfile "
                    + "[delimPerLine]");
            // Every final field must be assigned on each path, hence these placeholders. On a
            // usage error, displayTUI never runs.
            executor = null;
            inFile = null;
            outFile = null;
            delimPerLine = 0;
            return;
        }

        // Parse
        String delimPerLineString;
        File myOutFile;
        // -R is recognized only as the first argument. Anywhere else it would be taken as a file
        // name.
        if (args[0].equals("-R")) {
            overwrite = true;
            inFile = new File(args[1]);
            myOutFile = new File(args[2]);
            if (args.length == 4) {
                delimPerLineString = args[3];
            } else {
                // -1 asks the processor to work out the delimiter count itself.
                delimPerLineString = "-1";
            }
        } else {
            inFile = new File(args[0]);
            myOutFile = new File(args[1]);
            if (args.length == 3) {
                delimPerLineString = args[2];
            } else {
                delimPerLineString = "-1";
            }
        }

        // Enforce the .xlsx extension
        String extension = XLSXFileFilter.getExtension(myOutFile);
        if (extension == null || !extension.equalsIgnoreCase("xlsx")) {
            // The path also becomes absolute: "out" turns into the working directory plus
            // "out.xlsx". A name already ending in .xlsx keeps its form as given.
            myOutFile = new File(myOutFile.getAbsolutePath() + ".xlsx");
        }

        outFile = myOutFile;

        // The compiler needs a value assigned before the try.
        int myDelimPerLine = 0;
        try {
            // Any integer passes here, negatives included. Only -1 selects the one-argument
            // processor constructor below.
            myDelimPerLine = Integer.parseInt(delimPerLineString);
        } catch (NumberFormatException e) {
            System.err.println();
            System.err.println("The number of delimiters per line argument must"
                    + " be an integer.");
            executor = null;
            this.delimPerLine = 0;
            return;
        }
        this.delimPerLine = myDelimPerLine;

        // Created only after every argument parses, so the error paths above leave it null.
        executor = Executors.newSingleThreadExecutor();

        displayTUI();
        // Lets the executor's worker thread end, so it does not keep the JVM alive.
        executor.shutdown();
    }

    /**
     * This method does the actual work. It prints messages to standard output
     * depending on what stage of the process it is currently in, which is
     * reported by the {@code VGENProcessor} and {@code XLSXFileWriter} classes.
     */
    private void displayTUI() {
        // Title Screen
        System.out.printf(
                "___    _______________________   __%n"
                + "__ |  / /_  ____/__  ____/__  | / /%n"
                + "__ | / /_  / __ __  __/  __   |/ /%n"
                + "__ |/ / / /_/ / _  /___  _  /|  /%n"
                + "_____/  \\____/  /_____/  /_/ |_/%n"
                + "__________                 ______                  _____%n"
                + "___  ____/___  _______________  /_________________ __  /______________%n"
                + "__  __/  __  |/_/  ___/  _ \\_  /_  _ \\_  ___/  __ `/  __/  __ \\_  ___/%n"
                + "_  /___  __>  < / /__ /  __/  / /  __/  /   / /_/ // /_ / /_/ /  /%n"
                + "/_____/  /_/|_| \\___/ \\___//_/  \\___//_/    \\__,_/ \\__/ \\____//_/%n"
                + "%n");
        System.out.printf("Version %s%n%n", VGENExcelerator.VERSION);
        System.out.printf("A utility to easily convert RPMS VGEN reports into Excel,%n"
                + "with absolutely no limit on the number of characters per line,%n"
                + "and without needing to maximize the SecureCRT window.%n%n");
        System.out.println("Copyright (c) 2020 Jane Doe");
        System.out.println();

        VGENProcessor processor;
        try {
            // Checked before parsing, so an existing output file is refused without reading the
            // input.
            if (outFile.exists() && !overwrite) {
                System.out.printf(
                        "The specified output file already exists."
                        + "%nTo overwrite it, run the program again with "
                        + "the -R flag:%nVGENExcelerator -R infile "
                        + "outfile delimPerLine%n");
                return;
            }

            if (delimPerLine == -1) {
                processor = new VGENProcessor(inFile);
            } else {
                processor = new VGENProcessor(inFile, delimPerLine);
            }
            processor.addProgressListener(new TextProgressListener());
            // Use the program title as the worksheet name
            LinkedHashMap<String, List<Object[]>> data;
            data = new LinkedHashMap<>();
            // Blocks until parsing is done. The program title becomes the single worksheet name.
            data.put(
                    ResourceBundle.getBundle(
                            "com/obretec/vgenexcelerator/Bundle")
                            .getString("vgenExcelerator"),
                    executor.submit(processor).get());

            // The pause keeps the final progress line on screen before the next stage overwrites
            // it.
            Thread.sleep(1000);

            if (outFile.exists() && overwrite) {
                // Carriage return, 75 spaces, carriage return blanks the progress line so a
                // shorter message leaves no leftovers.
                System.out.print("\r");
                // overwrite
                System.out.print("                                                                           ");
                System.out.print("\r");
                System.out.print(
                        "The specified output file already exists,"
                        + " overwriting...");
                System.out.print("\r");

                // The notice stays visible for three seconds. The trailing carriage return lets
                // the next progress line print over it.
                Thread.sleep(3000);
            }

            XLSXFileWriter writer;
            writer = new XLSXFileWriter(data, outFile);
            writer.addProgressListener(new TextProgressListener());
            // Blocks until the file is fully written.
            executor.submit(writer).get();
            System.out.print(" ");

            Thread.sleep(1000);
        } catch (InterruptedException | ExecutionException | IOException e) {
            // Every failure ends in this one generic line, and the cause is not printed.
            System.err.println();
            System.err.println("An error occurred while reading/writing.");
            return;
        }

        // Remove the leftover bits from the last write operation
        System.out.print("\r");
        // 75 spaces, the same width used to blank progress lines elsewhere.
        System.out.print("                                                                           ");
        System.out.print("\r");
        
        // Warn about confidentiality
        System.out.println(" ***************************************************************");
        System.out.println(" *                                                             *");
        System.out.println(" *                            WARNING                          *");
        System.out.println(" *               CONFIDENTIAL PATIENT INFORMATION              *");
        System.out.println(" *                                                             *");
        System.out.println(" ***************************************************************");
        System.out.println(" *                                                             *");
        System.out.println(" * The file generated by this program may contain confidential *");
        System.out.println(" *     patient information. This file should be stored in      *");
        System.out.println(" *               accordance with federal policy.               *");
        System.out.println(" *                                                             *");
        System.out.println(" ***************************************************************");
        System.out.println("Data written successfully.");
    }

    /**
     * This class is specifically for displaying progress to the standard
     * output. It returns the carriage, blanks the line with spaces and
     * reprints it.
     */
    private class TextProgressListener implements ProgressListener {

        /**
         * The time, in milliseconds, at which the display was last updated.
         */
        long displayLastUpdated = 0;

        /**
         * A update display delay, in milliseconds. It's currently just a
         * constant 100 milliseconds, or 0.1 second.
         */
        static final long DISPLAY_UPDATE_DELAY = 100;

        /**
         * This keeps track of the last operation name so that the print update
         * delay is bypassed if the operation name has changed.
         */
        String lastOperation = "";

        /**
         * This just prints the progress to the screen.
         *
         * @param event The {@code ProgressUpdateEvent} from which the method
         * determines the progress.
         */
        private void updateDisplay(ProgressUpdateEvent event) {
            // Time and operation are recorded before printing, so the throttle in progressUpdated
            // measures from this print.
            displayLastUpdated = System.currentTimeMillis();
            lastOperation = event.getOperationName();
            System.out.print("\r");
            // clear the current line
            System.out.print("                                                                           ");
            System.out.print("\r");
            // Display a progress bar
            String progressBar = "";
            // One slash per 5 percent, using integer division. 100% gives 20 slashes and 47% gives
            // 9.
            for (int i = 0; i < event.getProgress() / 5; i++) {
                progressBar += "/";
            }

            // The bar is left-padded to 20 columns so the closing bracket stays put, and the
            // operation name is right-aligned in 25 columns.
            System.out.printf("%25s: %3d%% [%s] (%d/%d)",
                    event.getOperationName(),
                    event.getProgress(),
                    String.format("%1$-20s", progressBar),
                    event.getAmountDone(),
                    event.getTotalAmountToDo());
        }

        /**
         * This method prints the progress, at most once per update delay
         * unless the operation starts, changes or finishes.
         *
         * @param event The {@code ProgressUpdateEvent} from which the progress
         * can be found.
         */
        @Override
        public void progressUpdated(ProgressUpdateEvent event) {
            // The first update (zero done), a change of operation and completion always print.
            // Other updates print only if more than 100 ms have passed since the last print.
            if ((event.getAmountDone() == 0)
                    || !lastOperation.equals(event.getOperationName())
                    || event.getProgress() == 100
                    || System.currentTimeMillis()
                    > (displayLastUpdated + DISPLAY_UPDATE_DELAY)) {
                updateDisplay(event);
            }

        }
    }
}
