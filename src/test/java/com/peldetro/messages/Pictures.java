package com.peldetro.messages;

import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.peldetro.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/** The host of the events' pictures and videos: serves a small PNG at every path but /missing. */
final class Pictures {
    /**
     * Started once on first use and kept for the whole run. The synchronized url guards that
     * start.
     */
    private static HttpServer http;

    static synchronized String url(String name) throws IOException {
        if (http == null) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff3366cc);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
            byte[] png = o.toByteArray();
            // Port 0 lets the system pick a free port. url reads it back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                boolean ok = !ex.getRequestURI().getPath().startsWith("/missing");
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
                if (ok) ex.getResponseBody().write(png);
                ex.close();
            });
            http.start();
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    /** Waits for the loaded picture (Cube fades it in over its placeholder). */
    static boolean shown(ImageView view) {
        return Host.waitFor(() -> view.getDrawable() instanceof TransitionDrawable, 8000);
    }
}
