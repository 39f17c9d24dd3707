// Stand-in server for the remote services the app calls (Identity Toolkit, Secure Token, Firestore
// REST, Places, the app API). It is NOT a real Google/Firebase service: a small local HTTP server for tests and
// local runs.
// This file: draws the kudos card JPEG from the four fields the app sends.
package localserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class KudosCard {

    static final int WIDTH = 600;
    static final int HEIGHT = 400;

    private KudosCard() {
    }

    /** A 600x400 JPEG with a heading, the "to" and "from" names, the wrapped text and the date. */
    static byte[] draw(String locale, String to, String text, String from, String date) throws IOException {
        boolean spanish = locale.toLowerCase(Locale.ROOT).startsWith("es");
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The background colour depends on who the card is for, so cards differ visibly.
            float hue = (to.hashCode() & 0xff) / 255f;
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.35f, 1f), WIDTH, HEIGHT, Color.getHSBColor(hue, 0.6f, 0.85f)));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(Color.WHITE);
            g.fillRoundRect(30, 30, WIDTH - 60, HEIGHT - 60, 30, 30);

            g.setColor(new Color(0x33, 0x33, 0x66));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
            g.drawString(spanish ? "\u00a1Felicidades!" : "Kudos!", 60, 95);

            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            g.drawString((spanish ? "Para: " : "To: ") + to, 60, 140);

            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SERIF, Font.ITALIC, 22));
            int y = 180;
            for (String line : wrap(text, g.getFontMetrics(), WIDTH - 120)) {
                if (y > 290) {
                    break;
                }
                g.drawString(line, 60, y);
                y += 28;
            }

            g.setColor(new Color(0x33, 0x33, 0x66));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
            g.drawString((spanish ? "De: " : "From: ") + from, 60, 330);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(date, WIDTH - 60 - fm.stringWidth(date), 330);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("No JPEG writer available");
        }
        return out.toByteArray();
    }

    private static List<String> wrap(String text, FontMetrics fm, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && fm.stringWidth(candidate) > width) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }
}
