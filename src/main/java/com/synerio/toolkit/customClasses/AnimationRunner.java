package com.synerio.toolkit.customClasses;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationRunner {
    public interface OnCountReadyListener {
        void onCountReady(int count);
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * showFrame reads index 0, so the resource must yield at least one item.
     */
    public static void animateFrames(int animResId, ImageView view, OnCountReadyListener readyListener, OnFinishedListener finishedListener) {
        loadFrames(animResId, view.getContext(), frames -> {
            if (null != readyListener)
                readyListener.onCountReady(frames.size());

            playFrames(frames, view, finishedListener);
        });
    }

    private static void playFrames(List<Frame> frames, ImageView view, OnFinishedListener listener) {
        showFrame(frames, view, listener, 0);
    }

    /**
     * Two events must both happen before frame idx+1 is shown: its delay has expired and its
     * bitmap has been decoded. Whichever happens second shows the frame, and the isReady flag
     * records that the first has happened.
     */
    private static void showFrame(List<Frame> frames, ImageView view, OnFinishedListener listener, int idx) {
        Frame curFrame = frames.get(idx);

        // Decode first frame before showing it
        if (idx == 0) {
            byte[] data = curFrame.imageBytes;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            curFrame.drawable = new BitmapDrawable(view.getContext().getResources(), bmp);
        } else {
            // Free memory from previous bitmap
            Frame prev = frames.get(idx - 1);
            ((BitmapDrawable) prev.drawable).getBitmap().recycle();
            // The previous bitmap was recycled above, so the flag is reset and frames can only be
            // played forward from index 0.
            prev.drawable = null;
            prev.isReady = false;
        }

        // Show the current frame on the screen
        view.setImageDrawable(curFrame.drawable);

        // After the timeout expires, switch to the next frame and possibly show it
        new Handler().postDelayed(() -> {
            // Don't continue if interrupted
            if (view.getDrawable() != curFrame.drawable)
                return;

            // Continue to the next frame
            if (idx + 1 < frames.size()) {
                Frame nextFrame = frames.get(idx + 1);
                if (nextFrame.isReady) {
                    // Frame already decoded? Play away!
                    showFrame(frames, view, listener, idx + 1);
                } else {
                    // Media not yet decoded, will be displayed once decoding finishes
                    nextFrame.isReady = true;
                }
            } else if (null != listener) {
                // End of sequence reached
                listener.onFinished();
            }
        }, curFrame.duration);

        // Decode the next frame while showing the current one
        if (idx + 1 < frames.size()) {
            Runnable task = (() -> {
                final Frame nextFrame = frames.get(idx + 1);
                byte[] data = nextFrame.imageBytes;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                nextFrame.drawable = new BitmapDrawable(view.getContext().getResources(), bmp);

                // Back on the main thread, where the delay handler reads and sets the same flag
                new Handler(view.getContext().getMainLooper()).post(() -> {
                    if (nextFrame.isReady) {
                        // Frame already played? Show it now!
                        showFrame(frames, view, listener, idx + 1);
                    } else {
                        // Media not yet played, will be played when the delay expires
                        nextFrame.isReady = true;
                    }
                });
            });
            new Thread(task).start();
        }
    }

    interface OnFramesLoadedListener {
        void onLoaded(List<Frame> frames);
    }

    private static void parseFrameXml(final int r, Context context, OnFramesLoadedListener listener) {
        Thread thread = new Thread(new Runnable() {
            // Resolves an attribute that references an integer resource. Otherwise it reads the
            // literal value, falling back to defVal.
            private int readResourceInt(XmlResourceParser parser, int attrIndex, int defVal) {
                int idValue = parser.getAttributeResourceValue(attrIndex, -1);
                if (-1 != idValue)
                    return context.getResources().getInteger(idValue);
                return parser.getAttributeIntValue(attrIndex, defVal);
            }

            @Override
            public void run() {
                ArrayList<Frame> frames = new ArrayList<>();
                XmlResourceParser parser = context.getResources().getXml(r);
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_DOCUMENT) {
                        } else if (eventType == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            if (name.equals("item")) {
                                // Parse values of individual frames
                                byte[] imgBytes = null;
                                // A frame without a duration attribute lasts 1000 ms.
                                int dur = 1000;

                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attr = parser.getAttributeName(i);
                                    if (attr.equals("drawable")) {
                                        // Resolve resource name to resource Id
                                        int id = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                                        // Read image resource as byte array
                                        InputStream stream = context.getResources().openRawResource(id);
                                        imgBytes = new byte[stream.available()];
                                        stream.read(imgBytes);
                                        stream.close();
                                    } else if (parser.getAttributeName(i).equals("duration")) {
                                        // Read duration attribute
                                        dur = readResourceInt(parser, i, 1000);
                                    }
                                }

                                // Store parsed frame
                                Frame f = new Frame();
                                f.imageBytes = imgBytes;
                                f.duration = dur;
                                frames.add(f);
                            }
                        }
                        eventType = parser.next();
                    }
                } catch (IOException | XmlPullParserException e) {
                    // Frames parsed before an error are still delivered to the listener below.
                    e.printStackTrace();
                }
                parser.close();

                // Post calback back to the main thread
                new Handler(context.getMainLooper()).post(() -> {
                    // The listener always runs on the main looper, which is also where showFrame's
                    // Handlers are created.
                    if (null != listener)
                        listener.onLoaded(frames);
                });
            }
        });

        thread.start();
    }

    private static void loadFrames(int animResId, Context context, OnFramesLoadedListener listener) {
        parseFrameXml(animResId, context, listener);
    }

    private static class Frame {
        byte[] imageBytes;
        Drawable drawable;
        int duration;

        /**
         * Set by whichever finishes first: the display timer or the decoder.
         */
        boolean isReady = false;
    }
}
