/*
 * Lays out a PIN keypad applet on a GridBagLayout panel. Row 0 holds a countdown label across
 * three columns, row 1 a PIN label and a password field spanning two columns, and rows 2 to 4 the
 * digits 1 to 9, three per row. Row 5 holds zero and a two-column delete key, and row 6 a
 * full-width sign button. The constructor separately fills the keypad fields through
 * telephoneKeypad. Every button in init registers the applet as its action listener.
 */
package Sign;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Deneme extends JApplet implements ActionListener {

    JPanel detailPanel;
    JPanel _pnlKeyPad;

    JButton _btnZero;
    JButton _btnOne;
    JButton _btnTwo;
    JButton _btnThree;
    JButton _btnFour;
    JButton _btnFive;
    JButton _btnSix;
    JButton _btnSeven;
    JButton _btnEight;
    JButton _btnNine;
    JButton _btnSil;

    /**
     * Number Entry TextField
     */
    JPasswordField _tfNumber;

    BorderLayout borderLayout;
    JPanel _pnlNumberEntry;
    FlowLayout flowLayout1;

    /**
     * Runs when the applet object is created, before the browser calls init.
     */
    public Deneme() {
        telephoneKeypad();
    }

    /**
     * Creates the keypad buttons and the entry field into the fields and gives each button its
     * label; it sets no layout and adds no listeners.
     */
    public void telephoneKeypad() {

        _pnlKeyPad = new JPanel();

        _btnZero = new JButton();
        _btnOne = new JButton();
        _btnTwo = new JButton();
        _btnThree = new JButton();
        _btnFour = new JButton();
        _btnFive = new JButton();
        _btnSix = new JButton();
        _btnSeven = new JButton();
        _btnEight = new JButton();
        _btnNine = new JButton();
        _btnSil = new JButton();

        // Eight columns sets the field's preferred width, not a limit on how many characters can
        // be typed.
        _tfNumber = new JPasswordField(8);
        borderLayout = new BorderLayout();
        _pnlNumberEntry = new JPanel();
        flowLayout1 = new FlowLayout();

        _btnOne.setLabel("1");
        _btnTwo.setLabel("2");
        _btnThree.setLabel("3");
        _btnFour.setLabel("4");
        _btnFive.setLabel("5");
        _btnSix.setLabel("6");
        _btnSeven.setLabel("7");
        _btnEight.setLabel("8");
        _btnNine.setLabel("9");
        _btnZero.setLabel("0");
        _btnSil.setLabel("<Sil");

       

    }

    @Override
    public void init() {

        // The applet area is 140 by 170 pixels, matching the panel size set below.
        setSize(new Dimension(140, 170));

        // Layout       
        GridBagConstraints gbc = new GridBagConstraints();

        //Sol Panel
        detailPanel = new JPanel();
        // The content pane's layout sizes this panel when it is laid out, so this value can be
        // replaced at that point.
        detailPanel.setSize(140, 170);
        detailPanel.setLayout(new GridBagLayout());
        JPanel pnl = new JPanel();

        JLabel lblCountDown = new JLabel("Kalan Süre: 90");
        pnl.setBackground(new java.awt.Color(201, 227, 245));

        // One constraints object is reused for every cell; the layout copies it at each add, so
        // whatever values are set before an add apply to that component.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        // A width of 3 lets the countdown row span all three keypad columns.
        gbc.gridwidth = 3;
        gbc.gridy = 0;

        pnl.add(lblCountDown);
        detailPanel.add(pnl, gbc);

        JLabel lblPin = new JLabel(" Pin:");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 1;
        detailPanel.add(lblPin, gbc);

        // Starts with four masked characters already in the field.
        JPasswordField txtPin = new JPasswordField("text");
        txtPin.setHorizontalAlignment(JTextField.CENTER);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.gridy = 1;
        detailPanel.add(txtPin, gbc);

        JButton button1 = new JButton("1");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 2;
        button1.addActionListener(this);
        detailPanel.add(button1, gbc);

        JButton button2 = new JButton("2");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridy = 2;
        // These weights are never reset, so every component added after button2 (keys 3 to 0,
        // delete and the sign button) carries weightx 0.01 and weighty 0.2, while button1 and the
        // labels keep 0; extra space is shared only among those later cells.
        gbc.weightx = 0.01;
        gbc.weighty = 0.2;
        button2.addActionListener(this);
        detailPanel.add(button2, gbc);

        JButton button3 = new JButton("3");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.gridy = 2;
        button3.addActionListener(this);
        detailPanel.add(button3, gbc);

        JButton button4 = new JButton("4");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 3;
        button4.addActionListener(this);
        detailPanel.add(button4, gbc);

        JButton button5 = new JButton("5");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridy = 3;
        button5.addActionListener(this);
        detailPanel.add(button5, gbc);

        JButton button6 = new JButton("6");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.gridy = 3;
        button6.addActionListener(this);
        detailPanel.add(button6, gbc);

        JButton button7 = new JButton("7");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 4;
        button7.addActionListener(this);
        detailPanel.add(button7, gbc);

        JButton button8 = new JButton("8");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridy = 4;
        detailPanel.add(button8, gbc);
        button8.addActionListener(this);

        JButton button9 = new JButton("9");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.gridy = 4;
        detailPanel.add(button9, gbc);
        button9.addActionListener(this);

        JButton button0 = new JButton("0");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy = 5;
        button0.addActionListener(this);
        detailPanel.add(button0, gbc);

        JButton buttonDelete = new JButton("<Sil");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Spans columns 1 and 2 beside the zero key, so row 5 fills all three columns.
        gbc.gridwidth = 2;
        gbc.gridx = 1;
        gbc.gridy = 5;
        buttonDelete.addActionListener(this);
        detailPanel.add(buttonDelete, gbc);

        add(detailPanel);

        JButton _buttonSign = new JButton("İmzala");
        _buttonSign.addActionListener(this);
        // Fill HORIZONTAL and width 3 below stretch this button across the whole bottom row.
        _buttonSign.setBackground(new java.awt.Color(127, 186, 0));
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 6;
        detailPanel.add(_buttonSign, gbc);

        // The panel is already a child of the content pane, and a component has one parent, so
        // this re-adds the same panel rather than a second copy.
        add(detailPanel);

    }

    @Override
    public void actionPerformed(ActionEvent evt) {

    }

}
