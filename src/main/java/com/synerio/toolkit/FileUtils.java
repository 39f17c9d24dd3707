package com.synerio.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Utilities class to handle photos and files.
 */
public class FileUtils {

    /**
     * Copies the content behind the given {@link Uri} to the file.
     *
     * @param context  the context
     * @param aUri     the {@link Uri} to read from
     * @param aOutFile the file to write to
     */
    public static void copyUriToFile(Context context, Uri aUri, File aOutFile) {
        // Any IOException is only printed, so callers cannot tell that a copy failed. An existing
        // aOutFile is overwritten, and a partly written one may remain.
        try (InputStream pInputStream = context.getContentResolver().openInputStream(aUri);
             OutputStream pOutputStream = new FileOutputStream(aOutFile)) {

            int read;
            byte[] buffers = new byte[1024];

            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // stops exactly at the end.
            while ((read = pInputStream.read(buffers)) > 0) {
                pOutputStream.write(buffers, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy one file to another.
     */
    public static void copyFile(final File aInFile, final File aOutFile) {
        try (InputStream pInputStream = new FileInputStream(aInFile);
             OutputStream pOutputStream = new FileOutputStream(aOutFile)) {

            int read;
            byte[] buffers = new byte[1024];

            while ((read = pInputStream.read(buffers)) > 0) {
                pOutputStream.write(buffers, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a temporary JPEG file in the cache directory and returns it.
     * The name uses the current timestamp.
     *
     * @param aContext {@link Context}
     * @return {@link File} containing the path
     * @throws IOException if the file cannot be created
     */
    public static File createImageFile(final Context aContext) throws IOException {
        // Create an image file name
        String pTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String pImageFileName = "JPEG_" + pTimestamp + "_";
        File pStorageDir = aContext.getCacheDir();
        // createTempFile inserts random digits before ".jpg", giving
        // JPEG_<timestamp>_<digits>.jpg. Two calls in the same second still get distinct files.
        return File.createTempFile(pImageFileName, ".jpg", pStorageDir);
    }

    /**
     * Creates an {@link Intent} to choose an image from a picture gallery.
     *
     * @return {@link Intent}
     */
    public static Intent createImagePickerIntent() {

        Intent pPickPhoto;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pPickPhoto = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pPickPhoto.setType("*/*");
            pPickPhoto.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        } else {
            pPickPhoto = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pPickPhoto.setType("image/*");
        }
        return pPickPhoto;
    }

    /**
     * Closing the soft keyboard.
     */
    public static void hideKeyboard(final Activity aContext) {
        View view = aContext.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Validate email address.
     */
    public static boolean isValidEmail(final String aEmail) {
        // Pattern.matches must match the whole string. The character classes hold only lowercase
        // letters, so an address with capitals fails unless lowercased first. A null argument
        // throws.
        String pExpression =
                "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
        return Pattern.matches(pExpression, aEmail);
    }

    /**
     * Format duration in milliseconds to HH:MM:SS.
     *
     * @param aMilliseconds number of milliseconds as long
     * @return Time as HH:MM:SS.
     */
    public static String formatDuration(final long aMilliseconds) {

        // Fractions of a second are dropped and hours do not wrap at 24. Example: 3,725,000 ms is
        // 3725 s, shown as 01:02:05, and 90,000,000 ms gives 25:00:00.
        final int pTotalSeconds = (int) (aMilliseconds / 1000L);
        final int pHours = pTotalSeconds / 3600;
        final int pMinutes = pTotalSeconds % 3600 / 60;
        final int pSeconds = pTotalSeconds % 60;

        return String.format(Locale.US, "%02d:%02d:%02d", pHours, pMinutes, pSeconds);

    }

    public static File getCacheFile(final Context aContext, final String aFileName) {
        return new File(getCachePath(aContext, aFileName));
    }

    public static String getCachePath(final Context aContext, final String aFileName) {
        return aContext.getCacheDir() + "/" + aFileName;
    }

    /**
     * Copies the stream from aBody.byteStream() into the cache file aFileName, replacing any existing file.
     * Returns true only when the whole stream was written and flushed. Any IOException gives
     * false, including one from close() after a successful copy, and may leave a partial file.
     */
    public static boolean downloadToCache(final Context aContext, final ResponseBody aBody, final String aFileName) {
        try {

            File pFutureStudioIcon = getCacheFile(aContext, aFileName);
            InputStream pInputStream = null;
            OutputStream pOutputStream = null;

            try {
                byte[] pFileReader = new byte[4096];

                pInputStream = aBody.byteStream();
                pOutputStream = new FileOutputStream(pFutureStudioIcon);

                while(true) {
                    int pRead = pInputStream.read(pFileReader);

                    if(pRead == -1) {
                        break;
                    }

                    pOutputStream.write(pFileReader, 0, pRead);
                }

                pOutputStream.flush();

                return true;
            } catch(IOException e) {

                return false;
            } finally {
                if(pInputStream != null) {
                    pInputStream.close();
                }

                if(pOutputStream != null) {
                    pOutputStream.close();
                }
            }
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * Stored in the files dir, not the cache, as student_<aCpr>.jpg, with aCpr used verbatim.
     */
    public static File getStudentImageFile(final Context aContext, final String aCpr) {
        return new File(getStudentImagePath(aContext, aCpr));
    }

    public static String getStudentImagePath(final Context aContext, final String aCpr) {
        return aContext.getFilesDir() + "/student_" + aCpr + ".jpg";
    }

}
