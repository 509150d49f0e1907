/*
 * Applet with a single button that starts a background task. The task loads the license and
 * downloads a signed file from a configured URL. It then validates the file against the signature
 * policy and shows the result text in a new window. The file URL is read from the applet parameter
 * in init, and a built-in local address is used when the helper rejects the parameter as null or
 * empty.
 */
package Sign;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;

public class Validator extends JApplet implements ActionListener
{
    AppletParameters _params;
    JButton _button;
    @Override
    public void init() {  
        initializeParams();
        _button = new JButton("İmza Doğrula");
        _button.setSize(80,30);
        add(_button);
        _button.addActionListener(this);
        this.setSize(90, 32);
    }
 
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The work runs on a new thread so that the download and validation do not block the event
        // thread that delivered the click.
        new Thread(this::dogrula).start();
    }
 
    public void dogrula()
    {
        try
        {            
            // The button is disabled and relabelled while the work runs, and both the success path
            // and the catch block restore its label and enable it again.
            _button.setLabel("Bekleyiniz.....");
            _button.enable(false);

            // An ESignatureUtil is constructed with null and dropped at once, before the static
            // ESignatureUtil calls below are made.
            new ESignatureUtil(null);
            LicenseUtil.setLicenseXml(ESignatureUtil.getFile("lisans.xml"));
            System.out.println("1");
            byte[] data = ESignatureUtil.DownloadDocumentfromURL(_params.Fileurl);
            System.out.println("2");
            String result = ValidationUtil.validate(data, null, ESignatureUtil.getPolicy());
            
            JFrame frame = new JFrame("İmza Doğrulama");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            JTextArea resultLabel = new JTextArea(result);
            resultLabel.setEditable(false);
            frame.getContentPane().add(resultLabel, BorderLayout.CENTER);
            
            frame.pack();
            frame.setVisible(true);
            _button.enable();
            _button.setLabel("İmza Doğrula");
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            ESignatureUtil.ShowError(e.toString());
            _button.enable();
            _button.setLabel("İmza Doğrula");
        }  
    }

    private void initializeParams() 
    {
        _params = new AppletParameters();
        
        
        // getParameter is called twice, once for the check and once for the value that is stored.
        if(ESignatureUtil.isNotNullNotEmptyString(this.getParameter("Fileurl")))
        _params.Fileurl = this.getParameter("Fileurl");
        else 
        _params.Fileurl= "http://localhost/BAFFramework/a.p7s";   
    }
}
