package com.obretec.vgenexcelerator;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog that shows the name and progress of the current operation, with a button to cancel
 * it. Progress updates may come from any thread, once per line or row; only the newest is kept,
 * and at most one hand-over to the event thread is waiting at a time, so the event thread is not
 * flooded.
 */
public class ProgressIndicatorDialog extends JDialog implements ProgressListener {

    /**The newest update that the event thread has not shown yet, or null.*/
    private final AtomicReference<ProgressUpdateEvent>  pendingEvent = new AtomicReference<>();

    /**The listeners told when the Cancel button is pushed.*/
    private final ArrayList<CancelListener>             cancelListeners = new ArrayList<>();

    /**Shows the name of the current operation.*/
    private JLabel          operationLabel;

    /**Shows the progress of the current operation, from 0 to 100.*/
    private JProgressBar    progressBar;

    /**Cancels the current operation.*/
    private JButton         cancelButton;

    /**
     * Creates a new {@code ProgressIndicatorDialog}.
     *
     * @param owner the window that owns the dialog
     * @param modal whether the dialog blocks input to other windows while shown
     */
    public ProgressIndicatorDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initComponents();
    }

    /**
     * Adds a listener told when the user cancels.
     *
     * @param listener  a cancel listener
     */
    public void addCancelListener(CancelListener listener) {
        cancelListeners.add(listener);
    }

    /**
     * Shows or hides the dialog on the event thread, in the order the calls were made, whichever
     * thread calls it.
     *
     * @param visible   whether to show the dialog
     */
    @Override
    public void setVisible(final boolean visible) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        } else {
            SwingUtilities.invokeLater(() -> super.setVisible(visible));
        }
    }

    /**
     * Keeps the newest update and, unless a hand-over is already waiting, asks the event thread
     * to show it.
     *
     * @param event the current progress
     */
    @Override
    public void progressUpdated(ProgressUpdateEvent event) {
        if (pendingEvent.getAndSet(event) == null) {
            SwingUtilities.invokeLater(() -> {
                ProgressUpdateEvent latest = pendingEvent.getAndSet(null);
                operationLabel.setText(latest.getOperationName());
                progressBar.setValue(latest.getProgress());
            });
        }
    }

    /**
     * Tells every cancel listener, then hides the dialog.
     *
     * @param evt   the event that triggered the action
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        CancelEvent event = new CancelEvent(this);
        for (CancelListener listener : cancelListeners) {
            listener.cancelled(event);
        }
        setVisible(false);
    }

    /**
     * Builds the dialog's layout.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle"); // NOI18N
        operationLabel = new JLabel(" ");
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        cancelButton = new JButton(bundle.getString("cancel")); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        setTitle(bundle.getString("vgenExcelerator")); // NOI18N
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(operationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addComponent(cancelButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(operationLabel)
            .addComponent(progressBar)
            .addComponent(cancelButton)
        );

        pack();
        setLocationRelativeTo(getOwner());
    }
}
