// Stands in for the app's backend file hosts: the Aliyun OSS bucket store and image service.
// The OSS sdk, given an IP endpoint (Servers.RESOURCE_HOST = this server), uses path style:
// PUT /{bucket}/{key} stores an object, PUT with x-oss-copy-source copies one. GET /{path} serves a stored
// file; the image service's suffixes work on it: "@info" gives {width, height, size}, any other "@..."
// (thumbnail styles such as @100h_100w) serves the image as stored.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

class Oss {

    static void serve(Store store, HttpExchange x, String path, byte[] body) throws IOException {
        String method = x.getRequestMethod();
        // No Authorization header is checked, so any PUT is stored, unlike OSS, which rejects a
        // signed request whose signature does not verify.
        if ("PUT".equals(method)) {
            String copySource = x.getRequestHeaders().getFirst("x-oss-copy-source");
            x.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            if (copySource != null) {
                byte[] src = store.file(URLDecoder.decode(copySource, "UTF-8").replaceFirst("^/", ""));
                if (src == null) {
                    BackendServer.send(x, 404, "application/xml", error("NoSuchKey", "The specified key does not exist."));
                    return;
                }
                // The copy is stored with no content type, so a later GET guesses one from the new
                // key's extension; OSS by default copies the source object's metadata,
                // Content-Type included.
                store.putFile(path, src, null);
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                BackendServer.send(x, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
                        + iso.format(new Date()) + "</LastModified><ETag>\"" + etag(src) + "\"</ETag></CopyObjectResult>").getBytes(StandardCharsets.UTF_8));
            } else {
                store.putFile(path, body, x.getRequestHeaders().getFirst("Content-Type"));
                x.getResponseHeaders().set("ETag", "\"" + etag(body) + "\"");
                BackendServer.send(x, 200, null, new byte[0]);
            }
            return;
        }
        String style = null;
        int at = path.lastIndexOf('@');
        if (at > path.lastIndexOf('/')) {
            style = path.substring(at + 1);
            path = path.substring(0, at);
        }
        byte[] bytes = store.file(path);
        if (bytes == null) {
            BackendServer.send(x, 404, "application/xml", error("NoSuchKey", "The specified key does not exist."));
        } else if ("info".equals(style)) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            BackendServer.send(x, 200, "application/json", BackendServer.obj("width", image == null ? 0 : image.getWidth(),
                    "height", image == null ? 0 : image.getHeight(), "size", bytes.length).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            String type = store.fileTypes.get(path);
            BackendServer.send(x, 200, type != null ? type : guessType(path), bytes);
        }
    }

    private static String guessType(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".html") ? "text/html;charset=utf-8"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    /** OSS ETag: the upper-case hex MD5 of the content. */
    static String etag(byte[] bytes) {
        return String.format("%032X", new BigInteger(1, md5(bytes)));
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
