/*
 * Stand-in for the casting SDK's (wimo UPnP) control point (the SDK can't be had here). It speaks
 * plain UPnP: scanDevice sends an SSDP M-SEARCH for media renderers, reads each answering device's
 * description (friendlyName, UDN, services' control URLs) and reports new devices; sendAction posts
 * each action as a SOAP request to the device's control URL and reports the device's answer with
 * the answering device's "UDN" added. The SSDP address is the setting "wimo.upnp.ssdp" (a system
 * property, host:port), by default the SSDP multicast group; pointed at 127.0.0.1 it finds the
 * renderer stand-in on this machine (stubs.upnp.MediaRendererStandIn).
 */
package wimo.tx.upnp.impl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.datamodel.UpnpDevice;

public class ControlPoint {
    public static final String SSDP_SETTING = "wimo.upnp.ssdp";
    static final String SSDP_DEFAULT = "239.255.255.250:1900";
    static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final int SEARCH_WAIT_MS = 1500;

    private final Map<String, UpnpDevice> devices = new ConcurrentHashMap<String, UpnpDevice>();
    private ExecutorService executor;
    private TransformAction.onNewDeviceListener newDeviceListener;
    private TransformAction.onDelDeviceListener delDeviceListener;
    private TransformAction.onResponseActionListener responseActionListener;
    private TransformAction.onUpnpEventExListener upnpEventExListener;

    public ControlPoint(Context context) {
    }

    public synchronized boolean register() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return true;
    }

    public synchronized void unRegedit() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        devices.clear();
    }

    public void setNewDeviceListener(TransformAction.onNewDeviceListener l) {
        newDeviceListener = l;
    }

    public void setDelDeviceListener(TransformAction.onDelDeviceListener l) {
        delDeviceListener = l;
    }

    public void setResponseActionListener(TransformAction.onResponseActionListener l) {
        responseActionListener = l;
    }

    public void setUpnpEventExListener(TransformAction.onUpnpEventExListener l) {
        upnpEventExListener = l;
    }

    public void scanDevice() {
        run(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });
    }

    public void sendAction(final UpnpActionRequest request) {
        List<UpnpActionRequest> list = new ArrayList<UpnpActionRequest>();
        list.add(request);
        sendAction(list);
    }

    public void sendAction(final List<UpnpActionRequest> requests) {
        run(new Runnable() {
            @Override
            public void run() {
                for (UpnpActionRequest r : requests) {
                    UpnpActionResponse resp = invoke(r);
                    TransformAction.onResponseActionListener l = responseActionListener;
                    if (resp != null && l != null) {
                        l.onEvent(resp);
                    }
                }
            }
        });
    }

    private synchronized void run(Runnable r) {
        if (executor != null) {
            executor.execute(r);
        }
    }

    private void search() {
        String setting = System.getProperty(SSDP_SETTING, SSDP_DEFAULT);
        int colon = setting.lastIndexOf(':');
        DatagramSocket socket = null;
        try {
            InetAddress host = InetAddress.getByName(setting.substring(0, colon));
            int port = Integer.parseInt(setting.substring(colon + 1));
            socket = new DatagramSocket();
            socket.setSoTimeout(SEARCH_WAIT_MS);
            byte[] msg = ("M-SEARCH * HTTP/1.1\r\nHOST: " + setting + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                    + SEARCH_TARGET + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(msg, msg.length, host, port));
            byte[] buf = new byte[2048];
            long end = System.currentTimeMillis() + SEARCH_WAIT_MS;
            while (System.currentTimeMillis() < end) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String answer = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                String location = header(answer, "LOCATION");
                if (location != null) {
                    addDevice(location);
                }
            }
        } catch (IOException e) {
            // no network: no devices
        } catch (RuntimeException e) {
            // a bad setting: no devices
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void addDevice(String location) {
        String xml;
        try {
            xml = http(location, null, null);
        } catch (IOException e) {
            return;
        }
        String udn = tag(xml, "UDN");
        if (udn == null || devices.containsKey(udn)) {
            return;
        }
        UpnpDevice device = new UpnpDevice();
        device.setProperty("UDN", udn);
        device.setProperty("friendlyName", tag(xml, "friendlyName"));
        device.setProperty("location", location);
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String type = tag(m.group(1), "serviceType");
            String control = tag(m.group(1), "controlURL");
            if (type != null && control != null) {
                try {
                    device.addService(type, new URL(new URL(location), control).toString());
                } catch (IOException e) {
                    // a bad URL leaves the service out
                }
            }
        }
        devices.put(udn, device);
        TransformAction.onNewDeviceListener l = newDeviceListener;
        if (l != null) {
            l.onEvent(device);
        }
    }

    private UpnpActionResponse invoke(UpnpActionRequest r) {
        UpnpDevice device = r.getUDN() == null ? null : devices.get(r.getUDN());
        String control = device == null ? null : device.getControlUrl(r.getServiceType());
        if (control == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(r.getActionName()).append(" xmlns:u=\"").append(r.getServiceType()).append("\">");
        for (Map.Entry<String, String> e : r.getActionArgumentList().entrySet()) {
            body.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        body.append("</u:").append(r.getActionName()).append("></s:Body></s:Envelope>");
        String answer;
        try {
            answer = http(control, body.toString(), "\"" + r.getServiceType() + "#" + r.getActionName() + "\"");
        } catch (IOException e) {
            TransformAction.onDelDeviceListener l = delDeviceListener;
            devices.remove(r.getUDN());
            if (l != null) {
                l.onEvent(r.getUDN());
            }
            return null;
        }
        Map<String, String> args = new HashMap<String, String>();
        Matcher m = Pattern.compile("<u:" + r.getActionName() + "Response[^>]*>(.*?)</u:" + r.getActionName()
                + "Response>", Pattern.DOTALL).matcher(answer);
        if (m.find()) {
            Matcher a = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
            while (a.find()) {
                args.put(a.group(1), unescape(a.group(2)));
            }
        }
        args.put("UDN", r.getUDN());
        return new UpnpActionResponse(r.getActionName(), args);
    }

    private static String http(String url, String soapBody, String soapAction) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        if (soapBody != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", soapAction);
            OutputStream os = c.getOutputStream();
            os.write(soapBody.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                return line.substring(i + 1).trim();
            }
        }
        return null;
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
