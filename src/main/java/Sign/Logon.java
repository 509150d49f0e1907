/*
 * Applet with a single button that shows a prepared frame holding a LogonPin panel built with
 * fresh AppletParameters. FinishHim passes an identifier back to the page by calling its
 * JavaScript SucceedFunction.
 */
package Sign;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;

import netscape.javascript.JSObject;

public class Logon extends JApplet implements ActionListener {

    JButton _button;
    JFrame _frame;
    AppletParameters _params;

    @Override

    public void init() {
        _button = new JButton("E-İmza İle Giriş");

        _button.setSize(120, 30);
        add(_button);
        _button.addActionListener(this);

        setSize(120, 32);

        _frame = new JFrame("İmzala");
        // Hiding instead of disposing keeps the frame, so later clicks show the same prepared
        // panel again.
        _frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        LogonPin s = new LogonPin(this);
        // The parameters must exist before they are handed to the panel and before its init runs.
        initializeParams();
        s.AParameters = _params;
        s.init();
        _frame.getContentPane().add(s, BorderLayout.CENTER);

        _frame.pack();
        _frame.setLocationRelativeTo(null);
    }

    @Override
    public void actionPerformed(ActionEvent evt) { // Handle button click
        try {
            _frame.setVisible(true);
        } catch (Exception e) {
        }
    }

    public void FinishHim(String TcNo) {
        JSObject window = JSObject.getWindow(this);
        // Escape for the single-quoted JavaScript string literal
        String safeTcNo = String.valueOf(TcNo).replace("\\", "\\\\").replace("'", "\\'");
        window.eval("SucceedFunction('" + safeTcNo + "')");

    }
    
    private void initializeParams()
	{
		_params = new AppletParameters();
	}
}
