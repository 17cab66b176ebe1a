// Stand-in server for the app's servers: the image hosts. Page, preview, thumbnail, logo, marker,
// product, mall, sector, inbox, banner and poll images are plain solid-colour PNGs built in code
// (zlib + CRC32), at /img/<kind>/<cc>-<id>[-<page>]/<w>x<h>.png; the colour comes from the data.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Png {

    private Png() {
    }

    private static final int MAX_SIDE = 2048;

    private static final Map<String, byte[]> CACHE = new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) {
            return size() > 64;
        }
    };

    static void register(StubServer s) {
        s.route("GET", "/img/([a-z]+)/([a-z]{2})-([^/]+)/(\\d+)x(\\d+)\\.png", (req, m) -> {
            int w = Integer.parseInt(m.group(4)), h = Integer.parseInt(m.group(5));
            if (w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE) return Resp.notFound("image size " + w + "x" + h);
            Data.Country c = s.data.country(m.group(2));
            if (c == null) return Resp.notFound("country " + m.group(2));
            Integer rgb = colour(c, m.group(1), Req.decode(m.group(3)));
            if (rgb == null) return Resp.notFound("image " + m.group(1) + " " + m.group(3));
            return Resp.bytes("image/png", solid(w, h, rgb));
        });
    }

    /**
     * Colour of an image: a retailer's colour for its logo and marker, lightened per page for its
     * brochure pages, darkened for its products; a colour from the id for malls, sectors, inbox,
     * banners and brochure polls. Null when the id is not in the data.
     */
    static Integer colour(Data.Country c, String kind, String key) {
        switch (kind) {
            case "page": {
                String[] p = key.split("-");
                Data.Brochure b = c.brochure(p[0]);
                if (b == null) return null;
                int page = p.length > 1 ? parseInt(p[1], 1) : 1;
                if (page < 1 || page > b.pageCount) return null;
                return mix(rgb(c.retailer(b.retailerId).color), 0xffffff, 0.12 * (page - 1));
            }
            case "logo":
            case "marker": {
                Data.Retailer r = c.retailer(key);
                return r == null ? null : rgb(r.color);
            }
            case "product": {
                Data.Brochure b = c.brochureOfProduct.get(key);
                return b == null ? null : mix(rgb(c.retailer(b.retailerId).color), 0x000000, 0.3);
            }
            case "mall":
                if (c.mall(key) == null) return null;
                break;
            case "sector":
                if (c.sector(key) == null) return null;
                break;
            case "poll": {
                Data.Brochure b = c.brochure(key);
                if (b == null || b.poll == null) return null;
                break;
            }
            case "inbox":
            case "banner":
                break;
            default:
                return null;
        }
        int hsh = (kind + key).hashCode();
        return mix(hsh & 0xffffff, 0x808080, 0.3);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int rgb(String hex) {
        return Integer.parseInt(hex, 16);
    }

    private static int mix(int a, int b, double t) {
        t = Math.max(0, Math.min(1, t));
        int r = (int) Math.round(((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) Math.round(((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) Math.round((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** A w×h PNG (8-bit RGB, no interlace) filled with one colour. */
    static byte[] solid(int w, int h, int rgb) {
        String key = w + "x" + h + ":" + rgb;
        synchronized (CACHE) {
            byte[] hit = CACHE.get(key);
            if (hit != null) return hit;
        }
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] png = out.toByteArray();
        synchronized (CACHE) {
            CACHE.put(key, png);
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
