/*
 * Casting device stand-in (stubs/): a UPnP media renderer on this machine, in place of the TV or box
 * the app casts to. It answers SSDP M-SEARCH on a UDP port of 127.0.0.1, serves its description and
 * takes AVTransport and RenderingControl SOAP actions over HTTP on 127.0.0.1. It plays nothing: it
 * keeps what it was given (the URI to play, the transport state, the volume) and answers as a
 * renderer would, the position moving one second per GetPositionInfo while playing.
 *
 * Run: java stubs.upnp.MediaRendererStandIn [ssdp port]   (then set wimo.upnp.ssdp=127.0.0.1:port)
 */
package stubs.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ContentServer;

public class MediaRendererStandIn {
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String name;
    private final String udn;
    private HttpServer http;
    private DatagramSocket ssdp;
    private Thread ssdpThread;

    private volatile String currentUri;
    private volatile String transportState = "NO_MEDIA_PRESENT";
    private volatile int volume = 20;
    private volatile int position;
    private final int duration = 38;

    public MediaRendererStandIn(String name, String udn) {
        this.name = name;
        this.udn = udn;
    }

    /** Starts the renderer; returns the SSDP port (0 picks a free one). */
    public int start(int ssdpPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(lo, ssdpPort));
        ssdpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        }, "ssdp-standin");
        ssdpThread.setDaemon(true);
        ssdpThread.start();
        return ssdp.getLocalPort();
    }

    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public String getTransportState() {
        return transportState;
    }

    public int getVolume() {
        return volume;
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                if (!msg.startsWith("M-SEARCH")) {
                    continue;
                }
                String location = "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                        + "\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nUSN: " + udn
                        + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/description.xml")) {
            reply(ex, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                    + "<friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN><serviceList>"
                    + "<service><serviceType>" + AVT + "</serviceType><controlURL>/AVTransport/control</controlURL></service>"
                    + "<service><serviceType>" + RC + "</serviceType><controlURL>/RenderingControl/control</controlURL></service>"
                    + "</serviceList></device></root>");
            return;
        }
        String action = ex.getRequestHeaders().getFirst("SOAPACTION");
        if (action == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        action = action.replace("\"", "");
        String service = action.substring(0, action.indexOf('#'));
        action = action.substring(action.indexOf('#') + 1);
        Map<String, String> in = arguments(ContentServer.readBody(ex.getRequestBody()));
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (action.equals("SetAVTransportURI")) {
            currentUri = in.get("CurrentURI");
            transportState = "STOPPED";
            position = 0;
        } else if (action.equals("Play")) {
            transportState = currentUri == null ? "NO_MEDIA_PRESENT" : "PLAYING";
        } else if (action.equals("Pause")) {
            transportState = "PAUSED_PLAYBACK";
        } else if (action.equals("Stop")) {
            transportState = "STOPPED";
            position = 0;
        } else if (action.equals("Seek")) {
            position = seconds(in.get("Target"));
        } else if (action.equals("GetMediaInfo")) {
            out.put("MediaDuration", time(duration));
            out.put("CurrentURI", currentUri == null ? "" : currentUri);
        } else if (action.equals("GetPositionInfo")) {
            if ("PLAYING".equals(transportState) && position < duration) {
                position++;
            }
            out.put("TrackDuration", time(duration));
            out.put("RelTime", time(position));
        } else if (action.equals("SetVolume")) {
            volume = Integer.parseInt(in.get("DesiredVolume"));
        } else if (action.equals("GetVolume")) {
            out.put("CurrentVolume", String.valueOf(volume));
        } else {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:")
                .append(action).append("Response xmlns:u=\"").append(service).append("\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            b.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(e.getKey()).append('>');
        }
        reply(ex, b.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString());
    }

    private static Map<String, String> arguments(String soap) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        Matcher body = Pattern.compile("<u:\\w+[^>]*>(.*)</u:\\w+>", Pattern.DOTALL).matcher(soap);
        if (body.find()) {
            Matcher a = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(body.group(1));
            while (a.find()) {
                args.put(a.group(1), a.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
        }
        return args;
    }

    static String time(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static int seconds(String t) {
        String[] p = t.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (int) Double.parseDouble(p[2]);
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        MediaRendererStandIn r = new MediaRendererStandIn("Stand-in TV", "uuid:standin-renderer-1");
        int port = r.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("renderer stand-in: set wimo.upnp.ssdp=127.0.0.1:" + port);
    }
}
