package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's outside servers, which can't be reached from here. One server on
 * ports 80 (http) and 443 (https) answers every host name that stubs/hosts points at this machine.
 *
 * - Content hosts: a GET answers the file the operator put in the data folder
 *   (-Dstubs.data, default stubs/data) at {host}/{path}; where a query picks the content, the file
 *   {host}/{path}@{query} is taken first. A path ending in / takes index.html. 404 when none.
 * - The push server (push.pushserver.example/bratevia_server/jsp/...): insert_regid.jsp stores
 *   each device's registration (400 without device_id), update_popup_click_count.jsp and insert_banner_click.jsp count
 *   clicks, get_showing_banner.jsp answers the banner in {data}/push.pushserver.example/banner.json.
 * - The error log (sampleapp.example/api/error_log/error.asp) stores each report, and the upload
 *   address (localhost/aaaa.jsp) stores the files it gets.
 *
 * What it stores goes to the state folder (-Dstubs.dir, default target/stubs, subfolder state) and
 * is printed as it happens; every request is also written to state/requests.log. The https
 * certificate for the app's host names is made at the first start with keytool; the JVM trusts it
 * through -Djavax.net.ssl.trustStore={stubs.dir}/truststore.p12.
 */
public class StubServer {
    static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"mobile.golfapp.example", "golfapp.example", "mobile.golfcast.example",
            "mobile.broadcaster.example", "cast.adserver.example", "push.pushserver.example", "sampleapp.example", "localhost"};
    private static final Charset EUC_KR = Charset.forName("EUC-KR");

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: data " + dataDir() + ", state " + stateDir());
    }

    /**
     * Runs the server in a process of its own for as long as this one lives, once per process
     * (also across Robolectric's class loaders). Its own process keeps its TLS apart from the
     * security providers that Robolectric installs.
     */
    public static synchronized void spawn() throws Exception {
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dstubs.data=" + dataDir(),
                "-Dstubs.dir=" + System.getProperty("stubs.dir", "target/stubs"), StubServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300; i++) {
            if (!server.isAlive()) {
                throw new IOException("the stub server stopped: is port 80 or 443 taken?");
            }
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 443)) {
                System.setProperty("stubs.started", "true");
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the stub server did not start");
    }

    static void start() throws Exception {
        File dir = new File(System.getProperty("stubs.dir", "target/stubs"));
        makeCertificate(dir);
        Files.createDirectories(stateDir().toPath());

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    static File stateDir() {
        return new File(System.getProperty("stubs.dir", "target/stubs"), "state");
    }

    private static void makeCertificate(File dir) throws Exception {
        File server = new File(dir, "server.p12");
        File trust = new File(dir, "truststore.p12");
        if (server.exists() && trust.exists()) {
            return;
        }
        Files.createDirectories(dir.toPath());
        server.delete();
        trust.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        File cert = new File(dir, "server.cer");
        keytool("-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=golfapp.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", server.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "stubs", "-keystore", server.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stubs", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/");
            record("requests.log", exchange.getRequestMethod() + " " + host + path + (query != null ? "?" + query : "")
                    + (body.length > 0 && !multipart ? " " + new String(body, StandardCharsets.UTF_8) : ""));

            Map<String, String> params = parse(query);
            if (!multipart) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }

            if (host.equals("push.pushserver.example") && path.startsWith("/bratevia_server/jsp/")) {
                pushServer(exchange, path, params);
            } else if (host.equals("sampleapp.example") && path.equals("/api/error_log/error.asp")) {
                // the app encodes each value in EUC-KR before the form encodes it again
                String report = decodeEucKr(params.get("strError_Msg")) + "\t" + decodeEucKr(params.get("strError_Code"))
                        + "\t" + decodeEucKr(params.get("strEtc"));
                record("error_log.tsv", report);
                send(exchange, 200, "{\"success\":\"True\"}");
            } else if (host.equals("localhost") && path.equals("/aaaa.jsp") && multipart) {
                send(exchange, 200, upload(contentType, body));
            } else {
                content(exchange, host, path, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private static void content(HttpExchange exchange, String host, String path, String query) throws IOException {
        String name = path.endsWith("/") ? path + "index.html" : path;
        File file = new File(dataDir(), host + name + (query != null ? "@" + URLDecoder.decode(query, "UTF-8") : ""));
        if (!file.isFile()) {
            file = new File(dataDir(), host + name);
        }
        if (!file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        String type = Files.probeContentType(file.toPath());
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void pushServer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String ok = "{\"isSuccess\":true}";
        switch (path.substring("/bratevia_server/jsp/".length())) {
            case "push/insert_regid.jsp": {
                String device = params.get("device_id");
                if (device == null || device.isEmpty()) {
                    send(exchange, 400, "{\"isSuccess\":false,\"msg\":\"device_id is required\"}");
                    break;
                }
                Properties registrations = load("registrations.properties");
                String registration = "reg_id=" + params.getOrDefault("reg_id", "") + " os=" + params.get("os")
                        + " os_version=" + params.get("os_version") + " enable_push=" + params.get("enable_push")
                        + " push_type=" + params.get("push_type");
                registrations.setProperty(device, registration);
                store("registrations.properties", registrations);
                System.out.println("stub server: registration " + device + " " + registration);
                send(exchange, 200, ok);
                break;
            }
            case "statistics/update_popup_click_count.jsp":
                count("popup_clicks.properties", params.get("seq"));
                send(exchange, 200, ok);
                break;
            case "banner/insert_banner_click.jsp":
                count("banner_clicks.properties", params.get("banner_display_id"));
                send(exchange, 200, ok);
                break;
            case "banner/get_showing_banner.jsp": {
                File banner = new File(dataDir(), "push.pushserver.example/banner.json");
                send(exchange, 200, banner.isFile()
                        ? "{\"isSuccess\":true,\"data\":" + new String(Files.readAllBytes(banner.toPath()), StandardCharsets.UTF_8).trim() + "}"
                        : "{\"isSuccess\":false}");
                break;
            }
            default:
                send(exchange, 404, "{\"isSuccess\":false}");
        }
    }

    /**
     * Stores each file part of a multipart body in state/uploads and names them in the answer.
     */
    private static String upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        StringBuilder names = new StringBuilder();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!fileName.find()) {
                continue;
            }
            String name = new File(fileName.group(1)).getName();
            String content = part.substring(headerEnd + 4, part.length() - 2);
            File target = new File(stateDir(), "uploads/" + name);
            Files.createDirectories(target.getParentFile().toPath());
            Files.write(target.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            System.out.println("stub server: upload " + target);
            names.append(names.length() > 0 ? "," : "").append('"').append(name).append('"');
        }
        return "{\"success\":true,\"files\":[" + names + "]}";
    }

    private static synchronized void count(String file, String key) throws IOException {
        Properties counts = load(file);
        String id = key != null ? key : "";
        counts.setProperty(id, String.valueOf(Long.parseLong(counts.getProperty(id, "0")) + 1));
        store(file, counts);
        System.out.println("stub server: " + file + " " + id + "=" + counts.getProperty(id));
    }

    private static synchronized Properties load(String file) throws IOException {
        Properties properties = new Properties();
        File f = new File(stateDir(), file);
        if (f.isFile()) {
            try (FileInputStream in = new FileInputStream(f)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static synchronized void store(String file, Properties properties) throws IOException {
        Files.createDirectories(stateDir().toPath());
        try (OutputStream out = Files.newOutputStream(new File(stateDir(), file).toPath())) {
            properties.store(out, null);
        }
    }

    private static synchronized void record(String file, String line) throws IOException {
        Files.createDirectories(stateDir().toPath());
        Files.write(new File(stateDir(), file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("stub server: " + file + " " + line);
    }

    private static String decodeEucKr(String value) {
        return value == null ? "" : URLDecoder.decode(value, EUC_KR);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (exchange.getResponseHeaders().getFirst("Content-Type") == null) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
