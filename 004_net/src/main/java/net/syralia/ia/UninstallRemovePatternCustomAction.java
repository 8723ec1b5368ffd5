/*
 * Removes a text pattern from a configuration file under the install tree at uninstall time.
 * install takes the install directory, server type, file name and pattern from installer variables
 * and logs them. uninstall reads them back in the same order, builds the path
 * installDir/serverType/bin/fileName and calls removePattern. removePattern rewrites the file only
 * when some line contained the pattern and reports failure as a negative code, which uninstall
 * turns into an alert dialog.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class UninstallRemovePatternCustomAction 
    extends CustomCodeAction implements ActionListener {
   
    private static final boolean DEBUG = false;
    private InstallerProxy _proxy = null;
    private String _installDir = null;
    private String _serverType = null;
    private String _fileToChange = null;
    private String patternToRemove = null;
    private Frame _parentFrame = null;


    public UninstallRemovePatternCustomAction () {
        
    }

    
    public void install(InstallerProxy ip)
        throws InstallException {
       
        _proxy = ip;
        _installDir = _proxy.substitute("$USER_INSTALL_DIR$");
        _serverType = _proxy.substitute("$E_SERVER_TYPE$");
        _fileToChange = _proxy.substitute("$E_FILE_TO_CHANGE$");
        patternToRemove = _proxy.substitute("$E_PATTERN$");
        /*Write the values to the log file */
        DataOutput dout = ip.getLogOutput();
        try {
            dout.writeUTF(_installDir);
            dout.writeUTF(_serverType);
            dout.writeUTF(_fileToChange);
            // These four writes must match the four reads in uninstall, in the same order.
            dout.writeUTF(patternToRemove);
            
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Returns 0 on success, including when the pattern is absent and the file is left untouched,
     * -1 when the file cannot be opened, and -2 on any other I/O error.
     */
    public int removePattern(String filePath, String pattern) {
        int result = 0;
        FileOutputStream fout = null; 
        DataOutputStream dout = null; 
        File srcFile = null;
        BufferedReader reader = null; 
        // Holds at most 2000 lines; a longer file throws ArrayIndexOutOfBoundsException, which is
        // not caught here and reaches the caller.
        final int MAX_FILE_SIZE = 2000;  
        String [] fileText = new String[MAX_FILE_SIZE];
        
        try {
            srcFile = new File(filePath);
            reader = new BufferedReader(new FileReader(srcFile));
            
            String inline=null, outline=null;
            int lineCount = 0;
            int beginIndexFound = -1;
            int endIndexFound   = -1;
            boolean patternFound = false;
            
            while ((inline = reader.readLine()) != null) {
                // Only the first occurrence on each line is cut: with pattern "-Xfoo", the line "a
                // -Xfoo -Xfoo" becomes "a  -Xfoo". An empty pattern matches at index 0 on every
                // line, so the file is rewritten with its text unchanged.
                beginIndexFound = inline.indexOf(pattern);
                if (beginIndexFound != -1) {
                    endIndexFound = beginIndexFound + pattern.length();
                    outline          = inline.substring(0,beginIndexFound);
                    outline          = outline + inline.substring(endIndexFound,inline.length());
                    fileText[lineCount] = outline;
                    patternFound = true;
                }
                else
                    fileText[lineCount] = inline;
                lineCount++;
            }
            String osName = System.getProperty("os.name");
            String eolStr = null;
            // The line ending follows the host OS, so rewriting also normalises every line ending
            // and gives the last line one.
            if ((osName.indexOf("Windows") == 0)) {
                eolStr="\r\n";
            }
            else
                eolStr="\n";
            if (patternFound) {
                // The old file is deleted before the write; its lines already sit in memory, so
                // the content survives unless the write then fails.
                srcFile.delete();
                fout = new FileOutputStream(filePath);
                dout = new DataOutputStream(new BufferedOutputStream(fout));
                   for (int i=0;i<lineCount;i++) {
                       // Lines are encoded with the platform default charset, the same one
                       // FileReader used to decode them.
                       dout.write(fileText[i].getBytes());
                       dout.write(eolStr.getBytes());
                   }
            }
            result = 0;
        }
        catch (FileNotFoundException ex) {
            result = -1;
        }
        catch (IOException ex) {
            result  = -2;
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                // Closing the DataOutputStream flushes its buffer to the file before the
                // underlying stream is closed.
                if (dout != null) {
                    dout.close();
                    dout = null;
                }
                if (fout != null) {
                    fout.close();
                    fout = null;
                }
                if (srcFile != null)
                    srcFile = null;
                if (fileText != null)
                    fileText = null;
            }
            catch (Exception f) {}
        }
        return result;
    }
    

    public void uninstall(UninstallerProxy up)
        throws InstallException {
        /*Read the values from the log file */
        DataInput din = up.getLogInput();
        int result = 0;
        String filePath = null;
       
        try {
            _installDir = din.readUTF();
            _serverType = din.readUTF();
            _fileToChange = din.readUTF();
            patternToRemove = din.readUTF();
            // Example: install dir "C:\App", server type "srv" and file "run.conf" give
            // "C:\App\srv\bin\run.conf" on Windows.
            filePath = _installDir + File.separatorChar + _serverType + File.separatorChar +"bin"+ File.separatorChar + _fileToChange;
            result = removePattern(filePath, patternToRemove);
        }
        catch (Exception ex) {
            // Any failure while reading the log, or a runtime exception from removePattern, lands
            // here; filePath may then still be null in the dialog text.
            result = -999;
        }
      
        if (result < 0) {
            ZGStandardDialog dialog = 
            new ZGStandardDialog("Alert! ", 
                                 "The Uninstaller is unable to restore the original condition of file " +
                                 filePath + " Either the file no longer exists or presently inaccessible.");
            dialog.setAlertLevel(0);
            dialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
            
            // Force the dialog to show and focus.
            dialog.setVisible(true);
            dialog.setModal(true);
            
            // Add the action listener for when the user presses OK
            dialog.addActionListener(this);
           
        }
        
    }
    
    /**
     * Empty, since the dialog's action events need no handling.
     */
    public void actionPerformed(ActionEvent e) {
       
    }
    
    public String getInstallStatusMessage() {
        return "Changing file entries....";
    }

    public String getUninstallStatusMessage() {
        return "removing file entries.....";
    }
}
