package com.midevia.barcodescanner;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FtpManager
{
    FTPClient client = null;

    /**
     * Connects and logs in. If the connect reply code is not a positive completion, or the server
     * refuses the login, it disconnects and throws.
     */
    public FtpManager(String server, String user, String password) throws Exception
    {
        client = new FTPClient();
        client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
        client.connect(server);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new Exception("Exception in connecting to FTP Server");
        }
        if (!client.login(user, password)) {
            client.disconnect();
            throw new Exception("Exception in logging in to FTP Server");
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
    }

    boolean makeDirectory(String dir) throws IOException
    {
        client.makeDirectory(dir);
        // Servers also answer "file unavailable" when the directory already exists; then the
        // directory counts as present if it can be entered.
        if (client.getReplyCode() != FTPReply.FILE_UNAVAILABLE)
        {
            return true;
        }
        String home = client.printWorkingDirectory();
        boolean exists = client.changeWorkingDirectory(dir);
        client.changeWorkingDirectory(home);
        return exists;
    }

    boolean fileExists(String path) throws IOException
    {
        InputStream inputStream = client.retrieveFileStream(path);
        int returnCode = client.getReplyCode();
        // The transfer is closed and its reply read, so the next command gets its own reply.
        if (inputStream != null) {
            inputStream.close();
            client.completePendingCommand();
        }
        // Both a stream and a reply other than "file unavailable" are needed for the file to count
        // as present.
        return (inputStream != null && returnCode != FTPReply.FILE_UNAVAILABLE);
    }

    public void disconnect()
    {
        if (client.isConnected())
        {
            try
            {
                client.logout();
                client.disconnect();
            }
            catch (IOException f)
            {
                // errors while closing the connection are ignored
            }
        }
    }

    public boolean downloadFile(String pathname, String localFileName) throws IOException
    {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Downloads go into the "4Pos" folder at the root of external storage, and any existing
        // file with the same name is replaced.
        File folder = new File(externalStorageDirectory + "/4Pos");
        if (!folder.exists())
        {
            folder.mkdir();
        }
        File file = new File(folder, localFileName);
        if(file.exists())
        {
            file.delete();
        }
        file.createNewFile();
        OutputStream outputStream = new FileOutputStream(file);
        try {
            return client.retrieveFile(pathname, outputStream);
        } finally {
            outputStream.close();
        }
    }

    public boolean uploadFile(String pathName, String localFileName)
    {
        InputStream inputStream;
        boolean success = false;
        try
        {
            // Transfer settings are set again before each upload. Errors are logged and reported
            // as false.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            inputStream = new FileInputStream(new File(localFileName));
            try {
                success= client.storeFile(pathName,inputStream);
            } finally {
                inputStream.close();
            }
            Log.d("upload result", "#$#$" + success);
            if (success)
            {
                Log.d("upload result", "succeeded");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }
}
