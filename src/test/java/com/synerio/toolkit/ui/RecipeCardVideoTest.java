package com.synerio.toolkit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.R;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.PdfViewer;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RecipeCardVideoTest {

    /**
     * This is taken when the test object is built. fresh in setUp re-runs onCreate on this same
     * Application, so the reference stays valid.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    private RecipeCardActivity openCard(String url) {
        // setup drives the activity through create, start and resume, so the WebView has been
        // given the intent's URL before the test looks.
        return Robolectric.buildActivity(RecipeCardActivity.class, RecipeCardActivity.newIntent(context, url)).setup().get();
    }

    /** The links of a page the stand-in server serves, as the WebView would hand them over. */
    private static List<String> links(String page) throws Exception {
        // The page is fetched over the network here, because Robolectric's WebView only records
        // URLs. Every double-quoted href is picked out and &amp; is turned back into &. For
        // example, href="mailto:x?subject=A&amp;cc=B" gives mailto:x?subject=A&cc=B.
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            out.add(m.group(1).replace("&amp;", "&"));
        }
        return out;
    }

    private static boolean tap(RecipeCardActivity activity, String link) {
        WebView webView = activity.findViewById(R.id.webView);
        // Calls the app's own WebViewClient as the WebView would for a clicked link. True means
        // the app took the link over instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void recipeCardLoadsAndHandlesMailAndPdfLinks() throws Exception {
        String page = context.getString(R.string.recipeCard_PAXAmends);
        RecipeCardActivity activity = openCard(page);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // Home in the action bar must finish the card. A second card is opened below because this
        // one is finishing.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        activity = openCard(page);
        List<String> links = links(page);
        // get() throws NoSuchElementException if the page has no mailto link, failing the test
        // there.
        String mailto = links.stream().filter(l -> l.startsWith("mailto:")).findFirst().get();
        assertTrue(tap(activity, mailto));
        // The mail link must be turned into an ACTION_SEND intent rather than opened. Its
        // addresses, subject, cc and body are then checked one by one.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"someone@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("PAX Amends recipe card", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"team@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Here is the PAX Amends recipe card.", mail.getStringExtra(Intent.EXTRA_TEXT));

        String pdf = links.stream().filter(l -> l.endsWith(".pdf")).findFirst().get();
        assertTrue(tap(activity, pdf));
        RecipeCardActivity shown = activity;
        // The PDF is downloaded before the viewer starts, so the test waits. peek leaves the
        // intent queued for getNextStartedActivity. shown is an effectively final copy, since
        // activity was reassigned and the lambda cannot capture it.
        TestApp.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), viewer.getComponent().getClassName());
        File file = FileUtils.getCacheFile(context, viewer.getStringExtra("PDF_FILE"));
        // ISO-8859-1 maps each byte to one char, so the %PDF header check on the cached download
        // cannot be upset by decoding.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void failedDownloadAndNoConnectionAreShown() throws Exception {
        RecipeCardActivity activity = openCard(context.getString(R.string.recipeCard_PAXBreaks));
        // A file the server does not have must end in the service_failure toast.
        assertTrue(tap(activity, "http://127.0.0.1:8089/files/missing.pdf"));
        TestApp.waitFor(() -> context.getString(R.string.service_failure).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the app must show service_noConnection instead of downloading.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, "http://127.0.0.1:8089/files/recipe_card.pdf");
        TestApp.waitFor(() -> context.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed tap may have started the viewer. Nothing was taken from the queue before,
        // so null means nothing was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Stands for the system print service: keeps what the app hands it. */
    @Implements(PrintManager.class)
    public static class ShadowPrintService {
        /**
         * This is static so the test can reach it. A test using this shadow must clear it first,
         * or an earlier test's adapter would pass the check.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPrintService.class)
    public void pdfViewerShowsTheFileAndPrintsIt() throws Exception {
        File file = FileUtils.getCacheFile(context, "CLASSROOM_PDF_FILE.pdf");
        byte[] bytes = "%PDF-1.4 recipe card".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(file.toPath(), bytes);
        PdfViewer activity = Robolectric.buildActivity(PdfViewer.class, PdfViewer.createIntent(context, "CLASSROOM_PDF_FILE.pdf")).setup().get();
        assertEquals(file, ((PDFView) activity.findViewById(R.id.pdfView)).getLoadedFile());

        ShadowPrintService.adapter = null;
        shadowOf(activity).clickMenuItem(R.id.action_print);
        assertNotNull(ShadowPrintService.adapter);
        File printed = new File(context.getCacheDir(), "printed");
        boolean[] finished = {false};
        // The test acts as the print service. It gives the adapter a file to write into and asks
        // for all pages, skipping onLayout.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        ShadowPrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                finished[0] = true;
            }
        });
        // This is checked at once, so the adapter must call onWriteFinished before onWrite
        // returns. The printed bytes must then equal the source, meaning the PDF is copied
        // unchanged.
        assertTrue(finished[0]);
        assertArrayEquals(bytes, Files.readAllBytes(printed.toPath()));
    }

    @Test
    public void videoIsCuedAndClosesWhenItEnds() {
        String video = context.getString(R.string.video_Amends);
        // The log is cleared so that a LOADED line from an earlier activity cannot satisfy the
        // check.
        ShadowLog.clear();
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, PlayVideoActivity.createIntent(context, video)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("PlayVideoActivity").stream().anyMatch(l -> l.msg.equals("LOADED " + video)));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.VIDEO_LENGTH_MS));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PlayVideoActivity.class, PlayVideoActivity.createIntent(context, video)).setup().get();
        // The failure callback is called directly, with the player view as the Provider. The toast
        // must be player_error formatted with the result's name.
        activity.onInitializationFailure(activity.findViewById(R.id.youtube_view), YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals(context.getString(R.string.player_error, "DEVELOPER_KEY_INVALID"), ShadowToast.getTextOfLatestToast());
    }
}
