package com.obretec.vgenexcelerator;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The "About VGEN Excelerator" dialog: the program's name, version and copyright.
 */
public class AboutDialog extends JDialog {

    /**
     * Creates a new {@code AboutDialog}.
     *
     * @param parent    the window that owns the dialog
     * @param modal     whether the dialog blocks input to other windows while shown
     */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Builds the dialog's layout.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle"); // NOI18N
        JLabel titleLabel = new JLabel(bundle.getString("vgenExcelerator")); // NOI18N
        // Keeps the label's current style, adds bold, and raises the size by five points, so a
        // 12-point plain label becomes 17-point bold.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize()+5));
        // The bundle's versionLine text is used as a String.format pattern and filled with
        // VGENExcelerator.VERSION, so the pattern needs a placeholder for that value.
        JLabel versionLabel = new JLabel(String.format(bundle.getString("versionLine"), VGENExcelerator.VERSION)); // NOI18N
        JLabel copyrightLabel = new JLabel(bundle.getString("copyrightLine")); // NOI18N
        JButton closeButton = new JButton(bundle.getString("close")); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closing with the button and closing with the window's own control both dispose
                // the dialog, because the close operation below is also DISPOSE_ON_CLOSE.
                dispose();
            }
        });

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("aboutDialogTitle")); // NOI18N
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The parallel CENTER group centres each component horizontally within the width of the
        // widest one.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(titleLabel)
            .addComponent(versionLabel)
            .addComponent(copyrightLabel)
            .addComponent(closeButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(titleLabel)
            .addComponent(versionLabel)
            .addComponent(copyrightLabel)
            .addComponent(closeButton)
        );

        // pack sizes the dialog from the preferred sizes set by the layout, so it must come after
        // the groups are set.
        pack();
        // Centring on the owner uses the packed size, so this call must follow pack.
        setLocationRelativeTo(getOwner());
    }
}
