// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer renders through native pdfium,
// which cannot run under Robolectric): a plain view that takes the file to show; only the members this
// app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout {
    private File loadedFile;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Not called by the app; lets a test see which file is shown. */
    public File getLoadedFile() {
        return loadedFile;
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            // Only records the file, or null if it is not a file; the real load renders the PDF
            // through pdfium.
            loadedFile = file.isFile() ? file : null;
        }
    }
}
