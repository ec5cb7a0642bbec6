package com.obretec.vgenexcelerator;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * The "VGEN Excelerator Instructions" dialog: the steps a user takes to turn a VGEN report into
 * an XLSX file.
 */
public class InstructionsDialog extends JDialog {

    /**
     * Creates a new {@code InstructionsDialog}.
     *
     * @param parent    the window that owns the dialog
     * @param modal     whether the dialog blocks input to other windows while shown
     */
    public InstructionsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Builds the dialog's layout.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle"); // NOI18N
        JTextArea instructionsTextArea = new JTextArea(bundle.getString("instructions")); // NOI18N
        instructionsTextArea.setEditable(false);
        instructionsTextArea.setOpaque(false);
        JButton closeButton = new JButton(bundle.getString("close")); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("instructionsDialogTitle")); // NOI18N
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(instructionsTextArea)
            .addComponent(closeButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(instructionsTextArea)
            .addComponent(closeButton)
        );

        pack();
        setLocationRelativeTo(getOwner());
    }
}
