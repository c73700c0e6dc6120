// Stand-in for the app's backend, a server that can't be had here: a small HTTPS server on this
// machine that answers every URL in Constants with the JSON the app parses, keeping real state
// (users and their PINs, uploaded backups, a mail outbox, app info reports).
// Its address is the "scm.baseurl" setting, its certificate the "scm.keystore" PKCS12 file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static class User {
        public String id, email, pin = "";
    }

    public static class Backup {
        public String id, userId, email, fileName, created;
        public byte[] data;
    }

    public static class Mail {
        public String to, subject, body;
    }

    private static BackendServer running;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Backup> backups = new ArrayList<>();
    public final List<Mail> outbox = new ArrayList<>();
    public final List<Map<String, String>> appInfo = new ArrayList<>();
    private final String basePath;
    private int nextBackupId = 1;

    /**
     * Starts the server once per class loader, at the address of the "scm.baseurl" setting.
     */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            URI base = URI.create(System.getProperty("scm.baseurl"));
            running = new BackendServer(base.getPath());
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("scm.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", running::handle);
            server.start();
        }
        return running;
    }

    private BackendServer(String basePath) {
        this.basePath = basePath;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 200;
            byte[] reply;
            synchronized (this) {
                if (path.startsWith("public/uploads/contacts/")) {
                    Backup backup = findFile(path.substring("public/uploads/contacts/".length()));
                    status = backup == null ? 404 : 200;
                    reply = backup == null ? new byte[0] : backup.data;
                } else if (path.startsWith("api_home/do_contact_backup_upload_oc_no_email/")) {
                    reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    reply = answer(path.substring("api_home/".length()), form(new String(body, StandardCharsets.UTF_8)))
                            .toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> form) throws Exception {
        JSONObject reply = new JSONObject();
        User user = users.get(form.getOrDefault("registered_email", ""));
        boolean success;
        switch (endpoint) {
            case "register_user":
                String email = form.getOrDefault("email_id", "");
                success = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                if (success) {
                    user = users.get(email);
                    if (user == null) {
                        user = new User();
                        user.id = String.valueOf(users.size() + 1);
                        user.email = email;
                        users.put(email, user);
                    }
                    reply.put("user_details", details(user));
                }
                break;
            case "previous_backup":
                success = userById(form.get("user_id")) != null;
                JSONArray list = new JSONArray();
                for (int i = backups.size() - 1; i >= 0; i--) {
                    Backup backup = backups.get(i);
                    if (backup.userId.equals(form.get("user_id"))) {
                        list.put(new JSONObject().put("cb_id", backup.id).put("file_name", backup.fileName)
                                .put("created_date", backup.created).put("email_id", backup.email));
                    }
                }
                reply.put("file_backup", list);
                break;
            case "resend_email":
                Backup backup = findBackup(form.get("cb_id"));
                success = backup != null && backup.userId.equals(form.get("user_id"));
                if (success) {
                    mail(userById(backup.userId).email, "Your contact backup", "Attached: " + backup.fileName);
                }
                break;
            case "save_password":
                success = user != null && form.getOrDefault("password", "").matches("\\d{4}");
                if (success) {
                    user.pin = form.get("password");
                    reply.put("user_details", details(user));
                }
                break;
            case "check_password":
                success = user != null && !user.pin.equals("") && user.pin.equals(form.get("password"));
                break;
            case "send_password":
                success = user != null && !user.pin.equals("");
                if (success) {
                    mail(user.email, "Your PIN", "Your PIN is " + user.pin);
                }
                break;
            case "delete_contact_backup":
                Backup gone = findBackup(form.get("cb_id"));
                success = gone != null && backups.remove(gone);
                reply.put("message", success ? "Backup deleted successfully" : "No such backup");
                break;
            case "update_app_info":
                appInfo.add(form);
                success = true;
                break;
            default:
                success = false;
        }
        return reply.put("success", String.valueOf(success));
    }

    private JSONObject upload(String contentType, byte[] body) throws Exception {
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(contentType == null ? "" : contentType);
        Map<String, String> parts = new HashMap<>();
        if (boundary.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary.group(1).trim()))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (file.find()) {
                    parts.put("filename", file.group(1));
                }
                parts.put(name.group(1), part.substring(split + 4, part.length() - 2));
            }
        }
        User user = userById(parts.get("user_id"));
        if (user == null || parts.get("userfile") == null) {
            return new JSONObject().put("success", "false");
        }
        Backup backup = new Backup();
        backup.id = String.valueOf(nextBackupId++);
        backup.userId = user.id;
        backup.email = parts.getOrDefault("email", user.email);
        backup.fileName = parts.getOrDefault("filename", "backup" + backup.id + ".vcf");
        backup.data = parts.get("userfile").getBytes(StandardCharsets.ISO_8859_1);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        backup.created = gmt.format(new Date());
        backups.add(backup);
        return new JSONObject().put("success", "true").put("cb_id", backup.id);
    }

    private JSONArray details(User user) throws Exception {
        return new JSONArray().put(new JSONObject().put("user_id", user.id).put("u_firstname", "").put("u_lastname", "")
                .put("u_email", user.email).put("registered_email", user.email).put("facebook_id", "")
                .put("password", user.pin).put("u_birthday", ""));
    }

    private void mail(String to, String subject, String body) {
        Mail mail = new Mail();
        mail.to = to;
        mail.subject = subject;
        mail.body = body;
        outbox.add(mail);
    }

    private User userById(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private Backup findBackup(String id) {
        for (Backup backup : backups) {
            if (backup.id.equals(id)) {
                return backup;
            }
        }
        return null;
    }

    private Backup findFile(String fileName) {
        for (Backup backup : backups) {
            if (backup.fileName.equals(fileName)) {
                return backup;
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
