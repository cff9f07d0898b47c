package cn.zendarel.miguhui;

import com.android.json.stream.JsonObjectReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.ContentServer;

/** The content stand-in server of stubs/ for the browse tests: started on a free port, asked over HTTP. */
public final class BrowseStandIn {
    private final ContentServer server;
    public final String pps;

    public BrowseStandIn() throws IOException {
        server = new ContentServer(new File("stubs/data"));
        server.start(0);
        pps = server.ppsBaseAddress();
    }

    public void stop() {
        server.stop();
    }

    /** The reply to pps?query, as the app's JSON reader. */
    public JsonObjectReader ask(String query) throws IOException {
        InputStream in = new URL(pps + "?" + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new JsonObjectReader(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8.name());
    }
}
