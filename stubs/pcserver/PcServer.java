/*
 * Stand-in for the PC side of the app, the program that shows the presentations on the PC. That
 * program is not part of this project, so this plain stand-in answers the app's wire protocol:
 * each subfolder NAME/ of the deck folder is the PC file C:\Slides\NAME.pptx, made of 1.png,
 * 2.png, ... with optional N.txt (the slide's note) and N.steps (its animation steps). The first
 * deck by name is open at the start. Every command it receives is printed, one line each.
 *
 * Alone:      java stubs/pcserver/PcServer.java <bind address> <port> <version a.b.c.d> <deck folder>
 * From tests: new PcServer(version, folder).listen(serverSocket), or serve(in, out) on a stream pair.
 */
package pcserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PcServer {

    static final char FRAME = 0x2710;
    static final String FOLDER = "C:\\Slides\\";

    /** The printed lines, for tests to read. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final String version;
    private final File decks;
    private volatile String openDeck;

    public PcServer(String version, File decks) {
        this.version = version;
        this.decks = decks;
        String[] names = decks.list();
        if (names != null && names.length > 0) {
            Arrays.sort(names);
            openDeck = names[0];
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: PcServer <bind address> <port> <version a.b.c.d> <deck folder>");
            System.exit(2);
        }
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(args[0], Integer.parseInt(args[1])));
        System.out.println("listening on " + server.getLocalSocketAddress() + ", version " + args[2]);
        new PcServer(args[2], new File(args[3])).listen(server);
    }

    /** Serves each connection on a thread of its own until the server socket is closed. */
    public void listen(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            serve(socket.getInputStream(), socket.getOutputStream());
                        } catch (IOException e) {
                            // the phone went away
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                // already closed
                            }
                        }
                    }
                }).start();
            } catch (IOException e) {
                // closed while waiting
            }
        }
    }

    /** Reads the phone's commands and answers them until the stream ends. */
    public void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        while (true) {
            byte[] head = new byte[8];
            try {
                in.readFully(head);
            } catch (EOFException e) {
                return;
            }
            ByteBuffer h = le(head);
            char frame = h.getChar();
            char action = h.getChar();
            byte[] data = new byte[h.getInt()];
            in.readFully(data);
            if (frame != FRAME) {
                print("UNKNOWN FRAME " + Integer.toHexString(frame));
                continue;
            }
            ByteBuffer d = le(data);
            switch (action) {
                case 0x2718:
                    print("HELLO");
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write(head(10008));
                    reply.write(fixed(version, 32));
                    if (openDeck != null) {
                        reply.write(pptInfo(openDeck));
                    }
                    out.write(reply.toByteArray());
                    break;
                case 0x2713:
                    print("SEND_SLIDES " + d.getInt() + " " + d.getInt());
                    if (openDeck != null) {
                        reply = new ByteArrayOutputStream();
                        reply.write(pptInfo(openDeck));
                        reply.write(slides(openDeck));
                        out.write(reply.toByteArray());
                    }
                    break;
                case 0x271b:
                    String path = new String(data, StandardCharsets.UTF_8).trim();
                    print("OPEN " + path);
                    String name = path.startsWith(FOLDER) && path.endsWith(".pptx")
                            ? path.substring(FOLDER.length(), path.length() - 5) : "";
                    if (!name.isEmpty() && new File(decks, name).isDirectory()) {
                        openDeck = name;
                        reply = new ByteArrayOutputStream();
                        reply.write(head(10013));
                        reply.write(pptInfo(name));
                        out.write(reply.toByteArray());
                    } else {
                        out.write(head(10012));
                    }
                    break;
                case 0x2714: print("SHOW"); break;
                case 0x2715: print("GOTO " + d.getInt()); break;
                case 0x2716: print("PREVIOUS"); break;
                case 0x2717: print("NEXT"); break;
                case 0x2719: print("BYE"); break;
                case 0x271a: print("EXIT_SHOW"); break;
                case 0x271e: print("BLOCK"); break;
                case 0x271f: print("UNBLOCK"); break;
                case 0x2720: print("MOTION_DOWN " + d.getInt() + floats(d)); break;
                case 0x2721: print("MOTION_MOVE " + d.getInt() + floats(d)); break;
                case 0x2722: print("MOTION_UP " + d.getInt() + floats(d)); break;
                default: print("UNKNOWN " + Integer.toHexString(action));
            }
            out.flush();
        }
    }

    private void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    private static String floats(ByteBuffer d) {
        StringBuilder text = new StringBuilder();
        while (d.remaining() >= 4) {
            text.append(' ').append(d.getFloat());
        }
        return text.toString();
    }

    /** 10001: the file's path, its slide count and its update time. */
    private byte[] pptInfo(String deck) throws IOException {
        File folder = new File(decks, deck);
        ByteBuffer b = le(new byte[4 + 256 + 2 + 30]);
        b.put(head(10001)).put(fixed(FOLDER + deck + ".pptx", 256));
        b.putShort((short) slideCount(folder));
        long time = 0;
        for (File f : folder.listFiles()) {
            time = Math.max(time, f.lastModified());
        }
        b.put(fixed(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), 30));
        return b.array();
    }

    /** 10003: the file's name, then the cache file that the phone stores and reads slide by slide. */
    private byte[] slides(String deck) throws IOException {
        byte[] cache = cache(deck);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(head(10003));
        b.write(fixed(deck + ".pptx", 256));
        b.write(le(new byte[4]).putInt(cache.length).array());
        b.write(cache);
        return b.toByteArray();
    }

    /** The cache file of a deck: the slide count, then per slide its steps, picture and note. */
    public byte[] cache(String deck) throws IOException {
        File folder = new File(decks, deck);
        int count = slideCount(folder);
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        cache.write(le(new byte[4]).putInt(count).array());
        for (int i = 1; i <= count; i++) {
            File steps = new File(folder, i + ".steps");
            File note = new File(folder, i + ".txt");
            byte[] picture = Files.readAllBytes(new File(folder, i + ".png").toPath());
            byte[] text = note.exists() ? Files.readAllBytes(note.toPath()) : new byte[0];
            int n = steps.exists() ? Integer.parseInt(new String(Files.readAllBytes(steps.toPath())).trim()) : 0;
            cache.write(le(new byte[8]).putInt(n).putInt(picture.length).array());
            cache.write(picture);
            cache.write(le(new byte[4]).putInt(text.length).array());
            cache.write(text);
        }
        return cache.toByteArray();
    }

    private static int slideCount(File folder) {
        int count = 0;
        while (new File(folder, (count + 1) + ".png").exists()) {
            count++;
        }
        return count;
    }

    private static byte[] head(int code) {
        return le(new byte[4]).putChar(FRAME).putChar((char) code).array();
    }

    private static byte[] fixed(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
