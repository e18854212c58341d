package com.midevia.barcodescanner;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FtpManager
{
    f.a.a.a.g.b_2 client = null;

    /**
     * Connects and logs in. If the connect reply code is not a positive completion, it disconnects
     * and throws.
     */
    public FtpManager(String server, String user, String password) throws Exception
    {
        client = new f.a.a.a.g.b_2();
        client.c(new f.a.a.a.b_2(new PrintWriter(System.out)));
        client.f(server);
        if (!f.a.a.a.g.f_2.a(client.H())) {
            client.h();
            throw new Exception("Exception in connecting to FTP Server");
        }
        client.s0(user, password);
        client.x0(2);
        client.i0();
    }

    boolean makeDirectory(String dir) throws IOException
    {
        client.g0(dir);
        // 550 is the FTP reply for "file unavailable". Any other reply is counted as success,
        // including when the directory already exists.
        return client.H() != 550;
    }

    boolean fileExists(String path) throws IOException
    {
        InputStream inputStream = client.w0(path);
        int returnCode = client.H();
        // Both a stream and a reply other than 550 are needed for the file to count as present.
        return (inputStream != null && returnCode != 550);
    }

    public void disconnect()
    {
        if (client.o())
        {
            try
            {
                client.t0();
                client.h();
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
        boolean success = client.v0(pathname, outputStream);
        // If the transfer throws, this close is skipped.
        outputStream.close();
        return success;
    }

    public boolean uploadFile(String pathName, String localFileName)
    {
        InputStream inputStream;
        boolean success = false;
        try
        {
            // Transfer settings are set again before each upload. Errors are logged and reported
            // as false.
            client.i0();
            client.x0(2);
            inputStream = new FileInputStream(new File(localFileName));
            success= client.y0(pathName,inputStream);
            Log.d("upload result", "#$#$" + success);
            inputStream.close();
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
