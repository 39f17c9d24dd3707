/*
 * Shows a PDF from the app's cache in a PDFView and offers a print menu item. The file name
 * arrives as the "PDF_FILE" extra from createIntent. Both the viewer and the print adapter resolve
 * it through FileUtils.getCacheFile. Printing hands the system print manager an adapter that
 * copies the file's bytes unchanged.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfViewer extends AppCompatActivity {

  private PDFView pdfView;
  /**
   * The name is resolved again when printing, so the cached file has to exist both when the screen
   * opens and when a print job writes.
   */
  private String pdfPath;

  public static Intent createIntent(Context context, String filePath) {
    Bundle bundle = new Bundle ();
    bundle.putString ("PDF_FILE", filePath);
    Intent intent = new Intent (context, PdfViewer.class);
    intent.putExtras (bundle);
    return intent;
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_pdf_viewer);
    Intent i = getIntent ();
    Bundle bundle = i.getExtras ();
    pdfPath = bundle.getString ("PDF_FILE");
    pdfView = (PDFView) findViewById (R.id.pdfView);
    pdfView.fromFile (FileUtils.getCacheFile (this, pdfPath)).load ();
  }

  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater ();
    inflater.inflate (R.menu.menu_print, menu);
    // Returns true without calling super, so the inflated print item is shown.
    return true;
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId ()) {
    case R.id.action_print:
      printDocument ();
      return true;
    default:
      return super.onOptionsItemSelected (item);
    }
  }

  private void printDocument() {
    PrintDocumentAdapter printAdapter = new PrintDocumentAdapter () {
      @Override
        public void onLayout(PrintAttributes oldAttributes,
            PrintAttributes newAttributes,
            CancellationSignal cancellationSignal,
            LayoutResultCallback callback,
            Bundle metadata) {

        if (cancellationSignal.isCanceled ()) {
          callback.onLayoutCancelled ();
        } else {
          // No page count is given, so it stays unknown; true reports the layout as changed.
          callback.onLayoutFinished (new PrintDocumentInfo.Builder ("PDF_FILE").setContentType (PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build (), true);
        }
      }

      @Override
        public void onWrite(PageRange[] pages,
            ParcelFileDescriptor destination,
            CancellationSignal cancellationSignal,
            WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        try {

          input = new FileInputStream (FileUtils.getCacheFile (PdfViewer.this, pdfPath));
          output = new FileOutputStream (destination.getFileDescriptor ());

          byte[] buf = new byte[1024];
          int bytesRead;

          // read returns -1 at end of file, which ends the loop; a read of zero bytes would end it
          // too.
          while ((bytesRead = input.read (buf)) > 0) {
            output.write (buf, 0, bytesRead);
          }

          // The whole file is written whatever page ranges were requested, so all pages are
          // reported as written.
          callback.onWriteFinished (new PageRange[] {PageRange.ALL_PAGES});

        } catch (Exception e) {
          // Any failure while opening or copying is passed to the print framework with the
          // exception's message.
          callback.onWriteFailed (e.getMessage ());
        } finally {
          // Both streams are closed after success or failure; an error while closing is only
          // printed.
          try {
            if (input != null) {
              input.close ();
            }
            if (output != null) {
              output.close ();
            }
          } catch (IOException e) {
            e.printStackTrace ();
          }
        }
      }
    };
    // Portrait orientation is requested with no fixed paper size.
    PrintAttributes attributes = new PrintAttributes.Builder ().setMediaSize (PrintAttributes.MediaSize.UNKNOWN_PORTRAIT).build ();
    PrintManager printManager = (PrintManager) getSystemService (Context.PRINT_SERVICE);
    printManager.print (getString (R.string.app_name) + " PDF_FILE", printAdapter, attributes);
  }
}
