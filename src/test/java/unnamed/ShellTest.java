package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

// the game shell's parts, in a running MIDlet whose classes this test shares
public class ShellTest {
    static final int RED = 0xffff0000, BLUE = 0xff0000ff, WHITE = 0xffffffff;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.startServer().status = "-1";
        Phone.launch(true);
        Phone.await(null);
        // the engine starts its music after it shows the game screen
        Phone.waitFor("the game's music", AudioPlayer::isPlaying);
    }

    static void resource(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File("target/test-classes", name));
        out.write(data);
        out.close();
    }

    static byte[] png(int left, int right) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(2, 1,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, left);
        image.setRGB(1, 0, right);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int[] pixels(Image image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return argb;
    }

    static Image redBlue() {
        return Image.createRGBImage(new int[] {RED, BLUE}, 2, 1, false);
    }

    @Test
    public void imagesDecodeInThePlainAndBothObfuscatedForms() throws Exception {
        byte[] plain = png(RED, BLUE);
        assertArrayEquals(new int[] {RED, BLUE}, pixels(ResourceManager.decodeImage(plain.clone())));

        byte[] xored = ResourceManager.xorBytes(plain.clone(), ResourceManager.xorKey);
        assertArrayEquals(new int[] {RED, BLUE}, pixels(ResourceManager.decodeImage(xored)));

        // three header bytes, the third one the rolling key plus 3
        byte[] rolled = new byte[plain.length + 3];
        rolled[2] = 23;
        for (int i = 0; i < plain.length; i++) {
            rolled[i + 3] = (byte) (plain[i] ^ (byte) (20 + i + 3));
        }
        assertArrayEquals(new int[] {RED, BLUE}, pixels(ResourceManager.decodeImage(rolled)));

        resource("shell.png", ResourceManager.xorBytes(plain.clone(), ResourceManager.xorKey));
        assertArrayEquals(new int[] {RED, BLUE}, pixels(ResourceManager.loadImageFromResource("/shell.png")));
    }

    @Test
    public void rotateAndBuildImages() {
        Image square = Image.createRGBImage(new int[] {RED, BLUE, WHITE, BLUE}, 2, 2, false);
        assertArrayEquals(new int[] {BLUE, WHITE, BLUE, RED}, pixels(ResourceManager.rotateImage(square, 0, 0, 2, 2, 1, false)));
        assertArrayEquals(new int[] {BLUE, RED, BLUE, WHITE}, pixels(ResourceManager.rotateImage(square, 0, 0, 2, 2, 2, false)));

        Image built = ResourceManager.buildImageDefault(redBlue(), 0, 0, 2, 1, 4, 2, 2, false, false);
        assertEquals(4, built.getWidth());
        int[] argb = pixels(built);
        assertEquals(8, argb.length);
        assertArrayEquals(new int[] {BLUE, RED, BLUE, RED}, new int[] {argb[0], argb[3], argb[4], argb[7]});
    }

    @Test
    public void readTextInEachEncoding() throws Exception {
        ResourceManager rm = ResourceManager.instance;
        // windows-1251: 0xcf 0xf0 0xe8 is "При"; a byte below 10 reads as a space, a zero ends the text
        resource("t1251.txt", new byte[] {(byte) 0xcf, (byte) 0xf0, (byte) 0xe8, 9, 'a', 0, 'z'});
        assertEquals("\u041f\u0440\u0438 a", rm.readText("/t1251.txt", '#'));

        byte[] utf16 = "\u00ffu\u0416".getBytes("UTF-16LE");
        byte[] withBom = new byte[utf16.length + 2];
        withBom[0] = -1;
        withBom[1] = -2;
        System.arraycopy(utf16, 0, withBom, 2, utf16.length);
        resource("t16.txt", withBom);
        assertEquals("\u00ffu\u0416", rm.readText("/t16.txt", ' '));

        // the obfuscated forms: "_&" and a text, or the byte order mark and UTF-16
        resource("tx.txt", ResourceManager.xorBytes("_&ab cd".getBytes("ISO-8859-1"), ResourceManager.xorKey));
        assertEquals("ab cd", rm.readText("/tx.txt", ' '));
        resource("tx16.txt", ResourceManager.xorBytes(withBom.clone(), ResourceManager.xorKey));
        assertEquals("\u00ffu\u0416", rm.readText("/tx16.txt", ' '));

        assertNull(rm.readText("/missing.txt", ' '));
    }

    @Test
    public void splitFieldsAndParseEquals() throws Exception {
        resource("fields.txt", "a=1=x\nlong=2\n".getBytes("ISO-8859-1"));
        String[][] fields = ResourceManager.instance.parseEquals("/fields.txt");
        assertArrayEquals(new String[] {"a", "1", "x"}, fields[0]);
        assertArrayEquals(new String[] {"long", "2"}, fields[1]);

        resource("semi.txt", "x;y\n".getBytes("ISO-8859-1"));
        assertArrayEquals(new String[] {"x", "y"}, ResourceManager.instance.splitFields("/semi.txt", ';')[0]);
    }

    @Test
    public void wrapTextFitsTheWidth() {
        TextRenderer tr = new TextRenderer(Font.getDefaultFont());
        int width = tr.stringWidth("word word");
        String[] lines = ResourceManager.instance.wrapTextDefault("word word word\nnext", tr, width, true);
        assertArrayEquals(new String[] {"word word", "word", "next"}, lines);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(tr.stringWidth(lines[i]) <= width);
        }
        // a word longer than the line is cut
        String[] cut = ResourceManager.instance.wrapTextDefault("abcdefgh", tr, tr.stringWidth("abc"), true);
        assertTrue(cut.length > 1);
        assertEquals("abcdefgh", String.join("", cut));
    }

    @Test
    public void normalizePathAddsSlashAndExtension() {
        assertEquals("/z1.png", ResourceManager.normalizePath("z1"));
        assertEquals("/a.txt", ResourceManager.normalizePath("a.txt"));
        assertEquals("/.png", ResourceManager.normalizePath(""));
    }

    @Test
    public void messageLogKeepsTheNewestLinesInOrder() {
        MessageLog.setCapacity(3);
        for (String s : new String[] {"a", "b", "c", "d", "e"}) {
            MessageLog.addLine(s);
        }
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = MessageLog.lines[MessageLog.order[i]];
        }
        assertArrayEquals(new String[] {"c", "d", "e"}, shown);

        Image target = Image.createImage(240, 100);
        Graphics g = target.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, 240, 100);
        TextRenderer tr = new TextRenderer(Font.getDefaultFont());
        MessageLog.visible = false;
        MessageLog.paint(g, tr);
        assertEquals(WHITE, pixels(target)[0]);
        MessageLog.visible = true;
        MessageLog.paint(g, tr);
        int[] after = pixels(target);
        assertTrue(after[0] != WHITE);
        int below = (tr.getLineHeight() * 3 + 5) * 240;
        assertEquals(WHITE, after[below]);
    }

    @Test
    public void tileImageFallsBackToTheMirror() {
        assertArrayEquals(new int[] {BLUE, RED}, pixels(GameCanvas.loadTileImage(redBlue(), 99)));
    }

    // records the clip in force at each drawRGB
    static class ClipRecorder extends Graphics {
        int x, y, w, h;
        StringBuffer drawn = new StringBuffer();

        public void setClip(int cx, int cy, int cw, int ch) {
            x = cx;
            y = cy;
            w = cw;
            h = ch;
        }

        public int getClipX() {
            return x;
        }

        public int getClipY() {
            return y;
        }

        public int getClipWidth() {
            return w;
        }

        public int getClipHeight() {
            return h;
        }

        public void translate(int dx, int dy) {
        }

        public int getTranslateX() {
            return 0;
        }

        public int getTranslateY() {
            return 0;
        }

        public void drawRGB(int[] rgb, int offset, int scan, int dx, int dy, int dw, int dh, boolean alpha) {
            drawn.append(Integer.toHexString(rgb[0])).append(" at ").append(dy).append(" clip ").append(x).append(',')
                    .append(y).append(',').append(w).append(',').append(h).append(';');
        }
    }

    @Test
    public void translucentFillStaysInTheClip() {
        ClipRecorder g = new ClipRecorder();
        g.setClip(5, 2, 20, 30);
        GameCanvas.fillTranslucentRect(g, 10, 0, 240, 8, 0x102030, 128);
        assertEquals("80102030 at 2 clip 10,2,15,6;80102030 at 6 clip 10,2,15,6;", g.drawn.toString());
        assertArrayEquals(new int[] {5, 2, 20, 30}, new int[] {g.x, g.y, g.w, g.h});
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void audioFallbacksLoopsStopAndRelease() throws Exception {
        // threaded mode: the worker that init() starts plays nothing it was not asked to,
        // so the game's music goes on
        AudioPlayer.playTrack(0);
        AudioPlayer.threaded = true;
        AudioPlayer.init();
        Thread.sleep(300);
        assertEquals(Player.STARTED, AudioPlayer.players[GameEngine.musicTrack].getState());
        AudioPlayer.release();
        AudioPlayer.threaded = false;

        resource("1.mp3", "ID3 no frames".getBytes("ISO-8859-1"));
        resource("2.mid", java.nio.file.Files.readAllBytes(new File("src/main/resources/mm0.mid").toPath()));
        AudioPlayer.init();
        for (int i = 1; i <= 3; i++) {
            AudioPlayer.closePlayer(i);
            AudioPlayer.preparePlayer(i);
        }
        // the .mp3 is tried first, the .mid last (MicroEmulator plays no .wav or .amr); none, no player
        assertEquals("audio/mpeg", AudioPlayer.players[1].getContentType());
        assertNotNull(field(AudioPlayer.players[2], "sequence"));
        assertNull(AudioPlayer.players[3]);

        AudioPlayer.playSound(2);
        assertEquals(1, field(AudioPlayer.players[2], "iLoopCount"));
        assertTrue(AudioPlayer.isPlaying());
        AudioPlayer.playTrack(0);
        Player music = AudioPlayer.players[GameEngine.musicTrack];
        assertEquals(100, field(music, "iLoopCount"));
        assertEquals(Player.STARTED, music.getState());
        assertEquals(Player.PREFETCHED, AudioPlayer.players[2].getState());

        AudioPlayer.stopAll();
        assertFalse(AudioPlayer.isPlaying());
        AudioPlayer.release();
        assertNull(AudioPlayer.players);
        assertEquals(-1, AudioPlayer.currentIndex);
    }

    // a loader of a later run opens its socket with the reconnect flag down (processState
    // lowers it), and reads the answer whose body comes with its head
    @Test(timeout = 20000)
    public void socketRequestOfALaterRunReadsItsAnswer() throws Exception {
        Phone.set("unnamed.SplashLoader", "reconnectNeeded", false);
        byte[] answer = new SplashLoader().socketRequest("/ia/GetOffering?oi=2", "");
        assertEquals(Phone.server.offerings.get("2"), new String(answer, "UTF-8"));
    }
}
