/*
 * Stands in for the MiteRen server's firmware store: the release list the app reads from
 * GET upgrade (newest first, as FirmwareViewModel takes the first) and the files it downloads from
 * the firmware URL + path (GET firmware/<path>). The files are generated here, the same for every
 * run: per version an application image (.bin, the path the list gives: FirmwareActivity hands it to
 * Nordic DFU as an application image, setBinOrHex), its legacy DFU init packet (.dat) and the two
 * packed as a DFU package (.zip with manifest.json), for a DFU stand-in to check.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Firmware {
    /** Newest first. */
    static final String[] VERSIONS = {"fw-r1.6.22", "fw-r1.6.20", "fw-r1.6.18"};

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    Firmware() {
        for (String version : VERSIONS) {
            String base = version + "/miteren_" + version;
            byte[] image = image(version);
            byte[] init = initPacket(image);
            files.put(base + ".bin", image);
            files.put(base + ".dat", init);
            files.put(base + ".zip", zip("miteren_" + version, image, init, crc16(image)));
        }
    }

    /** The release list: name and path of the application image of each version. */
    JsonArray list() {
        JsonArray list = new JsonArray();
        for (String version : VERSIONS) {
            JsonObject release = new JsonObject();
            release.addProperty("name", version);
            release.addProperty("path", version + "/miteren_" + version + ".bin");
            list.add(release);
        }
        return list;
    }

    byte[] file(String path) {
        byte[] file = files.get(path);
        if (file == null) throw new MiterenServer.Failure(404, "No firmware file " + path);
        return file;
    }

    /** A 4 KB nRF51-style application image: stack pointer and reset vector, the version text (NUL-ended), then code-like bytes. */
    static byte[] image(String version) {
        ByteBuffer image = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        image.putInt(0x20004000).putInt(0x0001B0C1);
        image.put(("MiteRen " + version).getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
        byte[] rest = new byte[image.remaining()];
        new Random(version.hashCode()).nextBytes(rest);
        image.put(rest);
        return image.array();
    }

    /** Legacy (SDK 7-11) DFU init packet: device type, revision, app version, softdevice list, image CRC-16. */
    static byte[] initPacket(byte[] image) {
        return ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xFFFF).putShort((short) 0xFFFF)
                .putInt(0xFFFFFFFF).putShort((short) 1).putShort((short) 0xFFFE).putShort((short) crc16(image)).array();
    }

    /** CRC-16-CCITT as Nordic's crc16_compute (start 0xFFFF). */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = ((crc >>> 8) & 0xFF | (crc << 8)) & 0xFFFF;
            crc ^= b & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc = (crc ^ (crc << 12)) & 0xFFFF;
            crc = (crc ^ ((crc & 0xFF) << 5)) & 0xFFFF;
        }
        return crc;
    }

    private static byte[] zip(String name, byte[] image, byte[] init, int crc) {
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"" + name + ".bin\",\"dat_file\":\"" + name
                + ".dat\",\"init_packet_data\":{\"application_version\":4294967295,\"device_revision\":65535,"
                + "\"device_type\":65535,\"firmware_crc16\":" + crc + ",\"softdevice_req\":[65534]}},\"dfu_version\":0.5}}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name + ".bin"));
            zip.write(image);
            zip.putNextEntry(new ZipEntry(name + ".dat"));
            zip.write(init);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
