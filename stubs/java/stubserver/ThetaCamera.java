// Stand-in for the RICOH THETA camera (a device, not rebuilt): its Open Spherical Camera HTTP API on
// loopback, serving the JPEG photos of a given folder. Commands: POST /osc/commands/execute with
// camera.listFiles (newest first, entryCount honoured), and GET of the fileUrl each entry gives.
// Point ImageListActivity.cameraIpAddress at address().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThetaCamera {
    private final File folder;
    private final HttpServer server;

    private ThetaCamera(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/osc/commands/execute", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                execute(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                fetch(exchange);
            }
        });
        server.start();
    }

    public static ThetaCamera start(File folder) {
        try {
            return new ThetaCamera(folder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** host:port, the form ImageListActivity.cameraIpAddress takes. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void execute(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject command = new JSONObject(read(exchange.getRequestBody()));
            answer.put("name", command.optString("name"));
            if ("camera.listFiles".equals(command.optString("name"))) {
                answer.put("state", "done");
                answer.put("results", listFiles(command.optJSONObject("parameters")));
            } else {
                status = 400;
                answer.put("state", "error");
                answer.put("error", new JSONObject().put("code", "unknownCommand").put("message", "Command executed is unknown."));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject listFiles(JSONObject parameters) throws Exception {
        List<File> photos = photos();
        // The OSC camera.listFiles command takes fileType, entryCount and maxThumbSize, and
        // optionally startPosition for paging. This stub reads only entryCount and lists every
        // photo when it or the parameters are absent. It ignores the others and always starts from
        // the newest photo.
        int count = parameters == null ? photos.size() : Math.min(parameters.optInt("entryCount", photos.size()), photos.size());
        JSONArray entries = new JSONArray();
        for (File photo : photos.subList(0, count)) {
            // Each entry here has only name, fileUrl and size, while a camera's entries also carry
            // fields such as the capture date and the image dimensions.
            entries.put(new JSONObject()
                    .put("name", photo.getName())
                    .put("fileUrl", "http://" + address() + "/files/" + URLEncoder.encode(photo.getName(), "UTF-8").replace("+", "%20"))
                    .put("size", photo.length()));
        }
        return new JSONObject().put("entries", entries).put("totalEntries", photos.size());
    }

    /** The folder's JPEGs, newest first, as the camera lists them. */
    private List<File> photos() {
        File[] files = folder.listFiles();
        List<File> photos = new ArrayList<File>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                photos.add(file);
            }
        }
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return photos;
    }

    private void fetch(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File photo = new File(folder, name);
        if (!photos().contains(photo)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, photo.length());
        OutputStream out = exchange.getResponseBody();
        Files.copy(photo.toPath(), out);
        out.close();
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
