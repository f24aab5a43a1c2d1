package com.peldetro.misc;

import android.app.Activity;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** What the misc tests share: a picture to serve, and a screen opened from the main screen's "more" tab. */
final class Jobs {

    private Jobs() {
    }

    static byte[] png() throws IOException {
        // A 60x90 solid orange PNG is small, and any image decoder will accept it.
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 60, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Taps an entry of the "more" tab, as the user does, and returns the screen it opens. */
    static <T extends Activity> T fromMore(HnActivity main, int entry) throws ClassNotFoundException {
        main.findViewById(R.id.main_more).performClick();
        // Gives the tab switch 200 ms, because the entry is only tapped once the "more" page is
        // up.
        Host.waitFor(() -> false, 200);
        main.findViewById(entry).performClick();
        // Waits up to 5 s for the screen started by the tap.
        return Host.next(main, 5000);
    }
}
