// Stand-in for the geo data web server (not served here): a small HTTP server on loopback that
// serves a folder of .geo tiles (/Geo300/<tile>.geo) and .pef terrain files
// (/Geo/<N25E121>/<name>.pef), answers 404 for what the folder lacks, records the reports of
// DeviceReporter.sendReport (/android/Report.php) and refuses every trial-key request
// (/android/TrialKey.php, HTTP 403). Start: java geoserver.GeoDataServer <folder> [port]; point
// GlobalVariable.geoServer at the printed address by setting that field directly.
package geoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class GeoDataServer {
   public final File folder;
   public final HttpServer server;
   /** Query strings of the reports received. */
   public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
   public final AtomicInteger trialKeyRequests = new AtomicInteger();
   /** When set, each file reply stops after half its body until the latch opens (a slow link). */
   public volatile CountDownLatch pause;

   static {
      // without it each small reply waits on delayed ACKs (about 40 ms)
      System.setProperty("sun.net.httpserver.nodelay", "true");
   }

   public GeoDataServer(File folder, int port) throws IOException {
      this.folder = folder;
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.setExecutor(Executors.newCachedThreadPool());
      server.createContext("/", this::handle);
      server.start();
   }

   /** The address to put into GlobalVariable.geoServer. */
   public String url() {
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      try {
         if (path.equals("/android/TrialKey.php")) {
            trialKeyRequests.incrementAndGet();
            reply(exchange, 403, "Refused".getBytes("UTF-8"));
         } else if (path.equals("/android/Report.php")) {
            reports.add(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, "OK".getBytes("UTF-8"));
         } else {
            File file = new File(folder, path);
            if (path.contains("..") || !file.exists()) {
               reply(exchange, 404, "Not found".getBytes("UTF-8"));
            } else if (file.isDirectory()) {
               String[] names = file.list();
               reply(exchange, 200, String.join("\n", names).getBytes("UTF-8"));
            } else {
               sendFile(exchange, Files.readAllBytes(file.toPath()));
            }
         }
      } finally {
         exchange.close();
      }
   }

   private void sendFile(HttpExchange exchange, byte[] body) throws IOException {
      CountDownLatch latch = pause;
      if (latch == null) {
         reply(exchange, 200, body);
         return;
      }
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body, 0, body.length / 2);
      out.flush();
      try {
         latch.await();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      out.write(body, body.length / 2, body.length - body.length / 2);
      out.close();
   }

   private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
      exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
   }

   public static void main(String[] args) throws IOException {
      GeoDataServer s = new GeoDataServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
      System.out.println("geo data stand-in: " + s.url() + " serving " + s.folder.getAbsolutePath());
   }
}
