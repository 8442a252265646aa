package vng.com.gtsdk.core.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Identifies this installation by the time, in milliseconds, the SDK first ran in it. The time is
 * written to a file on the first call and read back on later ones, so it stays until the app's
 * data is cleared.
 */
public class GTInstallation {

    private static final String INSTALLATION = "GTINSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(String.valueOf(System.currentTimeMillis()).getBytes());
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
