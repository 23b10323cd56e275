/*
 * Loads bundled resources through the class loader, turns their bytes into images, strings and
 * field tables, reshapes images, and keeps a small settings and progress record in the record
 * store. A resource path passes through normalizePath, its size comes from getResourceSize, and
 * readResource fetches the bytes. Image bytes are tried as plain data, then under xorBytes, then
 * under xorRolling. Text bytes go through readText, which maps single bytes to characters or hands
 * UTF-16 data to decodeUnicode. Settings live in the shared byte array buffer: loadState fills it
 * from the store and spreads its bytes over static fields here, in AppCanvas and in GameOptions,
 * while saveState gathers them back and writes the array only when saveNeeded is set. The instance
 * methods, and the static loaders that call them through instance, need create() to have run
 * first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static; the one object made by create() only exists so the instance methods can
 * reach resources through getClass().getResourceAsStream.
 */
public final class ResourceManager {
    /**
     * Persisted in byte 6 of the settings record, and read back from it only while
     * AppCanvas.progressLocked is false.
     */
    static boolean soundOn = true;
    static int spareCounter;
    /**
     * Settings record held in memory; packState writes indices up to 15, so AppCanvas.saveDataSize
     * must be at least 16 or packing throws ArrayIndexOutOfBoundsException.
     */
    static byte[] buffer;
    static int bufferSize = AppCanvas.saveDataSize;
    /**
     * Name of the record store that loadState and saveState read and write.
     */
    private static String storeName;
    static int shift;
    /**
     * True until the first loadState, so the record store is read only once and later loadState
     * calls just reparse the bytes already in buffer.
     */
    static boolean reloadPending;
    /**
     * Cached result of checkAlphaSupport: 0 means not tested yet, 1 means the device blends alpha,
     * -1 means it does not.
     */
    static int alphaSupport;
    /**
     * saveState writes to the store only while this is true and then clears it, so a caller must
     * set it again before each save it wants kept.
     */
    static boolean saveNeeded;
    /**
     * Characters packed four to an int for intsToString; normalizePath appends the resulting text
     * to any path that has no dot.
     */
    static int extensionCodes[];
    static int stateId;
    static int saveVersion;
    static long timestamp;
    /**
     * Starting key for xorBytes; the key then steps up by one for each byte.
     */
    static int xorKey;
    /**
     * Class name packed four characters to an int; readResource passes its intsToString text to
     * Class.forName to choose between two ways of reading.
     */
    static int classNameCodes[];
    static boolean autoRepeat;
    static int stateMode;
    static int saveSlot;
    static boolean flag;
    public static ResourceManager instance;
    static {
        storeName = AppCanvas.saveStoreName;
        stateId = 1;
        flag = false;
        autoRepeat = true;
        soundOn = true;
        saveSlot = 1;
        stateMode = 0;
        saveVersion = 0;
        // Static initializers run in source order, so bufferSize has already been set from
        // AppCanvas.saveDataSize when this array is allocated.
        buffer = new byte[bufferSize];
        saveNeeded = false;
        reloadPending = true;
        classNameCodes = (new int[] {
            1668246830, 1852795753, 1630432617, 1680766313, 776369516, 1816355182, 1986097920
        });
        xorKey = 100;
        extensionCodes = (new int[] {
            779120231
        });
        alphaSupport = 0;
        shift = 24;
    }

    /**
     * Puts back the defaults that loadRecord packs into a brand new record; soundOn and the other
     * fields packState reads are left as they are.
     */
    private static final void resetState()
    {
        stateId = 1;
        autoRepeat = true;
        saveSlot = 1;
        AppCanvas.settingLevel = AppCanvas.maxSettingLevel;
        AppCanvas.optionByte = 1;
        saveVersion = 0;
        stateMode = 0;
        AppCanvas.toggleEnabled = false;
    }

    // mode 1 turns the region by 180 degrees, mode 2 mirrors it horizontally
    static final Image rotateImage(Image image, int x, int y, int width, int height, int mode, boolean detectTransparency)
    {
        // A mutable image is read straight from its own top-left corner, so x and y only take
        // effect for immutable images, which are first drawn at (-x, -y) onto a black canvas the
        // size of the region.
        Image source = image;
        if (!image.isMutable())
        {
            source = Image.createImage(width, height);
            Graphics gr = source.getGraphics();
            gr.setColor(0x0);
            gr.fillRect(0, 0, width, height);
            gr.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
        }
        int pixels[] = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        // Only the immutable path draws over black, so transparency can only be worked out there;
        // the flag also sets whether createRGBImage keeps alpha.
        boolean transparent = detectTransparency && !image.isMutable();

        if (transparent)
        {
            // a pixel that stays dark on black and light on white is transparent
            Image whiteImage = Image.createImage(width, height);
            Graphics gr = whiteImage.getGraphics();
            gr.setColor(0xffffff);
            gr.fillRect(0, 0, width, height);
            gr.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
            int whitePixels[] = new int[width * height];
            whiteImage.getRGB(whitePixels, 0, width, 0, 0, width, height);

            for (int p = 0; p < pixels.length; p++)
            {
                // The whole 24-bit value is compared, so red dominates the test; an opaque black
                // pixel reads 0 on black but 0 on white, which is below 0xdfdfdf, so it stays
                // opaque.
                if ((pixels[p] & 0xffffff) > 0x202020 || (whitePixels[p] & 0xffffff) < 0xdfdfdf)
                {
                    // The colour seen over black is kept and made fully opaque.
                    pixels[p] |= 0xff000000;
                } else
                {
                    pixels[p] = 0;
                }
            }
        }
        if (mode == 1)
        {
            // Turning by 180 degrees swaps pixel index n with index (size - 1 - n), walking from
            // both ends toward the middle.
            int bottom = height - 1;
            rows:
            for (int top = 0; top < height; top++, bottom--)
            {
                int right = width - 1;
                for (int left = 0; left < width; left++, right--)
                {
                    // The break stops the walk once the two indices meet, so each pair is swapped
                    // only once; for a 2x2 region, 0 swaps with 3 and 1 with 2, then index 1
                    // against 2 ends both loops.
                    if (bottom * width + right <= top * width + left)
                    {
                        break rows;
                    }
                    int swap = pixels[bottom * width + right];
                    pixels[bottom * width + right] = pixels[top * width + left];
                    pixels[top * width + left] = swap;
                }
            }

            return Image.createRGBImage(pixels, width, height, transparent);
        }
        if (mode == 2)
        {
            // Each row is mirrored in place by swapping its two ends until they meet; in an odd
            // width the middle pixel stays put.
            for (int row = 0; row < height; row++)
            {
                int left = 0;
                for (int right = width - 1; left < width && right > left; right--, left++)
                {
                    int swap = pixels[row * width + right];
                    pixels[row * width + right] = pixels[row * width + left];
                    pixels[row * width + left] = swap;
                }
            }

            return Image.createRGBImage(pixels, width, height, transparent);
        }
        // Any other mode returns the region unchanged, with only the transparency step applied.
        return Image.createRGBImage(pixels, width, height, transparent);
    }

    // tries the plain data first, then the two obfuscated forms
    static final Image decodeImage(byte data[])
    {
        Image image = null;
        try
        {
            // Plain image data is decoded by the first attempt; any failure falls through to the
            // next form.
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e) { }
        try
        {
            // xorBytes changes data in place, so this attempt leaves the array altered whether or
            // not decoding works.
            image = Image.createImage(xorBytes(data, xorKey), 0, data.length);
        }
        catch (Exception exception)
        {
            // XOR with the same key sequence undoes itself, so this call gives back the original
            // bytes before data[2] is read as the rolling key base.
            xorBytes(data, xorKey);
            // This last form skips a three-byte header; if it fails too, the exception reaches the
            // caller.
            image = Image.createImage(xorRolling(data, data[2] - 3), 3, data.length - 3);
        }
        return image;
    }

    /**
     * Reads the whole resource, with its size measured first, and then decodes it in the same
     * three steps as decodeImage; instance must exist.
     */
    static final Image loadImageFromResource(String name)
    {
        Image image = null;
        byte data[] = instance.readResource(name, -1);
        try
        {
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e) { }
        try
        {
            image = Image.createImage(xorBytes(data, xorKey), 0, data.length);
        }
        catch (Exception exception)
        {
            xorBytes(data, xorKey);
            image = Image.createImage(xorRolling(data, data[2] - 3), 3, data.length - 3);
        }
        return image;
    }

    /**
     * Works like rotateImage but returns the raw ARGB array for further processing, and its
     * transparency test looks only at the blue channel.
     */
    static final int[] extractPixels(Image image, int x, int y, int width, int height, int mode,
                                    boolean detectTransparency)
    {
        Image source = image;
        if (!image.isMutable())
        {
            source = Image.createImage(width, height);
            Graphics graphics = source.getGraphics();
            graphics.setColor(0x0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
        }
        int pixels[] = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        if (detectTransparency && !image.isMutable())
        {
            // a pixel that stays dark on black and light on white is transparent
            Image whiteImage = Image.createImage(width, height);
            Graphics graphics = whiteImage.getGraphics();
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
            int whitePixels[] = new int[width * height];
            whiteImage.getRGB(whitePixels, 0, width, 0, 0, width, height);

            for (int p = 0; p < pixels.length; p++)
            {
                // Blue above 32 over black, or below 223 over white, marks the pixel opaque;
                // otherwise it becomes fully transparent 0.
                if ((pixels[p] & 0xff) > 32 || (whitePixels[p] & 0xff) < 223)
                {
                    pixels[p] |= 0xff000000;
                } else
                {
                    pixels[p] = 0;
                }
            }
        }
        if (mode == 1)
        {
            int bottom = height - 1;
            for (int top = 0; top < height; top++, bottom--)
            {
                int right = width - 1;
                for (int left = 0; left < width; left++, right--)
                {
                    // Returns as soon as the mirrored indices meet, which ends both loops at once.
                    if (bottom * width + right <= top * width + left)
                    {
                        return pixels;
                    }
                    int swap = pixels[bottom * width + right];
                    pixels[bottom * width + right] = pixels[top * width + left];
                    pixels[top * width + left] = swap;
                }
            }

            return pixels;
        }
        if (mode == 2)
        {
            for (int row = 0; row < height; row++)
            {
                int left = 0;
                for (int right = width - 1; left < width && right > left; right--, left++)
                {
                    int swap = pixels[row * width + right];
                    pixels[row * width + right] = pixels[row * width + left];
                    pixels[row * width + left] = swap;
                }
            }
            return pixels;
        }
        return pixels;
    }

    /**
     * Takes only the xorBytes form, with no plain or rolling fallback; a decode failure is thrown
     * to the caller.
     */
    static final Image loadEncodedImage(String s) {
        byte data[] = instance.readResource(s, -1);
        return Image.createImage(xorBytes(data, xorKey), 0, data.length);
    }

    /**
     * Fills the caller's array in place from record 1 when the store holds exactly one record;
     * with no record, several records or any read error, the array is returned untouched, and it
     * is saved as the new record when saveIfMissing is true.
     */
    static final byte[] loadRecordOrDefault(String name, byte data[], boolean saveIfMissing)
    {
        boolean found = false;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            if (recordstore.getNumRecords() == 1)
            {
                // getRecord fails if the stored record is longer than data, and that failure is
                // treated as not found.
                recordstore.getRecord(1, data, 0);
                found = true;
            }
            recordstore.closeRecordStore();
        }
        catch (Exception e) { }
        if (!found && saveIfMissing)
        {
            saveRecord(name, data);
        }
        return data;
    }

    /**
     * Like loadRecordOrDefault, but a missing record is replaced by defaults: resetState runs
     * first and packState copies the fields into data before it is saved.
     */
    static final byte[] loadRecord(String name, byte data[]) {
        boolean found = false;
        try {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            if (recordstore.getNumRecords() == 1) {
                recordstore.getRecord(1, data, 0);
                found = true;
            }
            recordstore.closeRecordStore ();
        } catch (Exception e) {}
        if (!found) {
            resetState ();
            data = packState (data);
            saveRecord (name, data);
        }
        return data;
    }

    /**
     * Keeps the store at a single record: an existing record is dropped by deleting and reopening
     * the store, so the new one gets record ID 1 again, which is where the loaders read.
     */
    static final void saveRecord(String name, byte[] data) {
        try {
            RecordStore recordstore = RecordStore.openRecordStore (name, true);

            if (recordstore.getNumRecords () == 1) {
                recordstore.closeRecordStore ();
                if (RecordStore.listRecordStores () != null) {
                    RecordStore.deleteRecordStore (name);
                }
                recordstore = RecordStore.openRecordStore (name, true);
            }

            recordstore.addRecord (data, 0, data.length);
            recordstore.closeRecordStore ();
        } catch (Exception e) { }
    }
    
    /**
     * XORs in place with a byte key that starts at k and goes up by one per byte, wrapping from
     * 127 to -128 through the byte cast; with k = 5 the bytes are XORed with 5, 6, 7 and so on.
     */
    private static final byte[] xorRolling (byte[] data, int k) {
        int i = data.length;
        byte key = (byte)k;
        for (k = 0; k < i; k++) {
            data[k]    ^= key;
            key++;
        }
        return data;
    }

    /**
     * XORs in place with k, k+1, and so on, going back to 0 after 255; starting at 100, byte 155
     * is XORed with 255 and byte 156 with 0. Running it twice with the same start gives back the
     * input.
     */
    public static final byte[] xorBytes(byte bytes[], int k) {
        int i = bytes.length;

        for (int j = 0; j < i; j++) {
            bytes[j] ^= k;
            if (++k > 255)
                k = 0;
        }
        return bytes;
    }

    /**
     * Integer division truncated toward zero; resamplePixels does all its coordinate mapping
     * through this, and a zero b throws ArithmeticException.
     */
    static final int divide(int a, int b) {
        return a / b;
    }

    // adds a leading slash and the default extension when none is given
    static final String normalizePath(String path)
    {
        // For example "data" becomes "/data" followed by the extensionCodes text, and an empty
        // path becomes "/" followed by that text.
        char dot = '.';
        char slash = '/';
        try
        {
            if (path.length() > 0)
            {
                if (path.charAt(0) != slash)
                {
                    path = new String(new StringBuffer().append(slash).append(path).toString());
                }
            } else
            {
                path = new String(new StringBuffer().append(slash).append(path).toString());
            }

            boolean noExtension = true;
            // A dot anywhere counts, including one in a directory name, and then no extension is
            // added.
            for (int j = 0; j < path.length(); j++)
            {
                if (path.charAt(j) == dot)
                {
                    noExtension = false;
                }
            }

            if (noExtension)
            {
                path = (new StringBuffer()).append(path).append(intsToString(extensionCodes)).toString();
            }

        }
        catch (Exception exception) { }
        return path;
    }
    /**
     * Reading the store is gated by reloadPending, but the parse always runs, so calling this
     * again re-applies the in-memory bytes to the fields.
     */
    static final void loadState() {
        if (reloadPending)
            buffer = loadRecord (storeName, buffer);
        reloadPending = false;
        buffer        = parseState (buffer);
    }

    /**
     * The fields are always packed into buffer, so memory stays current even when nothing is
     * written to the store.
     */
    static final void saveState() {
        buffer = packState (buffer);
        if (saveNeeded)
            saveRecord (storeName, buffer);
        saveNeeded = false;
    }

    /**
     * Gets the size by reading one byte at a time until end of stream; a missing resource or an
     * I/O error gives -1 and an empty one gives 0.
     */
    protected final int getResourceSize(String s)
    {
        InputStream inputstream = null;
        int j = 0;
        String path = null;
        // Starting at -1 makes up for the count bump after the final -1 read: three bytes give 0,
        // 1, 2, then 3 on end of stream.
        int i = -1;
        try
        {
            path = normalizePath(s);
            inputstream = getClass().getResourceAsStream(path);
            if (inputstream == null)
            {
                return -1;
            }
            while (j != -1)
            {
                j = inputstream.read();
                i++;
            }
            inputstream.close();
            inputstream = null;
        }
        catch (Exception e)
        {
            i = -1;
        }
        return i;
    }

    // every int holds up to four characters, high byte first; a zero byte ends the text
    public static final String intsToString(int codes[])
    {
        String s = new String();
        for (int i = 0; i < codes.length; i++)
        {
            long l = codes[i];
            if (l < 0L)
            {
                // Adding 2^32 turns a negative int into its unsigned value, so the top byte can be
                // masked and shifted without sign trouble.
                l += 0x100000000L;
            }
            // The top byte of each int is added without a zero check; only the lower three bytes
            // can end the text.
            s = new StringBuffer().append(s).append((char)(int)((l & 0xff000000L) >> 24)).toString();
            byte part = (byte)(int)((l & 0xff0000L) >> 16);
            if (part == 0)
            {
                break;
            }
            s = new StringBuffer().append(s).append((char)part).toString();
            part = (byte)(int)((l & 0xff00L) >> 8);
            if (part == 0)
            {
                break;
            }
            s = new StringBuffer().append(s).append((char)part).toString();
            part = (byte)(int)(l & 255L);
            if (part == 0)
            {
                break;
            }
            s = new StringBuffer().append(s).append((char)part).toString();
        }

        return s;
    }

    /**
     * Reads a text resource, splits it into lines with wrapText without measuring (which breaks
     * only at line ends), then cuts each line at every separator character.
     */
    public final String[][] splitFields(String s, int separator)
    {
        String lines[] = wrapText(readTextLine(s), null, 0, false, false);
        String fields[][] = new String[lines.length][];
        int maxFields = 256;
        for (int line = 0; line < fields.length; line++)
        {
            if (lines[line] == null)
            {
                continue;
            }
            String temp = lines[line];
            int dataLength = temp.length();
            // A line holds at most as many fields as characters and never more than 256;
            // separators past that cap are ignored, so the last kept field ends at the cap-th
            // separator.
            if (dataLength > maxFields)
            {
                dataLength = maxFields;
            }
            String tempData[] = new String[dataLength];
            int count = 0;
            int start = 0;
            // Running one past the end treats the line end as a final separator, so "a=b" gives
            // ["a", "b"], "a=" gives ["a", ""] and an empty line gives no fields.
            for (int pos = 0; pos <= temp.length(); pos++)
            {
                int ch = separator;
                if (pos < temp.length())
                {
                    ch = temp.charAt(pos);
                }
                if (ch == separator && count < dataLength)
                {
                    tempData[count] = temp.substring(start, pos);
                    start = pos + 1;
                    count++;
                }
            }

            fields[line] = new String[count];
            System.arraycopy(tempData, 0, fields[line], 0, count);
        }

        return fields;
    }

    /**
     * 61 is '=', so each line comes back split into its key and value parts.
     */
    public final String[][] parseEquals(String s)
    {
        return splitFields(s, 61);
    }

    /**
     * A negative size asks for the resource to be measured; a missing or empty resource gives
     * null.
     */
    protected final byte[] readResource(String s, int i)
    {
        byte tempData[] = null;
        if (i < 0)
        {
            i = getResourceSize(s);
        }
        String path = normalizePath(s);
        if (i <= 0)
        {
            return null;
        }
        try
        {
            // When the named class loads, readResourceBytes reads in a loop until the buffer is
            // full; when it does not, the exception falls through to the single read below.
            Class.forName(intsToString(classNameCodes));
            return readResourceBytes(path, i);
        }
        catch (Exception e) { }

        // If the stream holds fewer bytes than i, the rest of the array stays zero.
        tempData = new byte[i];
        try
        {
            InputStream inputstream = null;
            inputstream = getClass().getResourceAsStream(path);
            inputstream.read(tempData);
            inputstream.close();
            inputstream = null;
        }
        catch (Exception e) { }
        return tempData;
    }

    /**
     * Reads the resource, then rolling-XORs its first l bytes with a key that starts at i and goes
     * up by one per byte; a negative l still reads the whole resource but decodes none of it.
     */
    protected final byte[] readEncodedResource(String s, int l, int i )
    {
        byte tempData[] = readResource(s, l);
        byte b = (byte)i;
        for (int j = 0; j < l; j++)
        {
            tempData[j] ^= b;
            b++;
        }

        return tempData;
    }

    /**
     * Loops until the array is full or the stream ends; a missing resource gives an array of i
     * zero bytes instead of null.
     */
    private final byte[] readResourceBytes(String s, int i)
    {
        InputStream inputstream = null;
        byte data[] = new byte[i];
        try
        {
            if ((inputstream = getClass().getResourceAsStream(s)) != null)
            {
                DataInputStream datainputstream = new DataInputStream(inputstream);
                int j = 0;
                int k = 0;
                do
                {
                    j = datainputstream.read(data, k, data.length - k);
                    k += j;
                } while (j != -1 && k < data.length);
                datainputstream.close();
                datainputstream = null;
                inputstream = null;
            }
        }
        catch (Exception e) { }
        return data;
    }

    public final String readText(String s, char c)
    {
        // Measuring here and passing the size on spares readResource a second pass, and the same
        // value later bounds the character loop.
        int max = getResourceSize(s);
        String text = new String();
        byte data[] = readResource(s, max);

        if (data != null && data.length > 0) {
            // these two signatures mark an obfuscated file
            if (data.length > 1 && data[0] == 59 && data[1] == 67) {
                // After decoding, both signature checks lead to the same plain byte data.
                data = xorBytes(data, xorKey);
            } else if (data.length > 1 && data[0] == -101 && data[1] == -101) {
                data = xorBytes(data, xorKey);
            }

            int i = 0;
            if (data.length >= 1 && data[0] == 95) {
                i = 2;
            } // a leading '_' marks a two-byte header that is skipped

            // A byte order mark of FF FE sends the bytes to decodeUnicode, which ignores the
            // header skip worked out above.
            if (data.length >= 2 && data[0] == -1 && data[1] == -2) {
                return decodeUnicode(data);
            }

            int winLen = data.length - i ;
            int k = i;
            int l = winLen + k;

            // Text ends at the first zero byte; for "_xAB" then a zero byte then "C", the two-byte
            // header is skipped and the result is "AB".
            for (int j1 = k; j1 < l; j1++) {
                if (data[j1] == 0) {
                    winLen = j1 - k;
                    max = j1;
                    break;
                }
            }

            char stringBuilder[] = new char[winLen];

            // Each byte becomes the character with its unsigned value, so non-ASCII bytes start
            // out as Latin-1.
            for (int l1 = 0; l1 < winLen; l1++) {
                int value = data[l1 + k];
                if (value < 0)
                    value += 256;
                stringBuilder[l1] = (char)value;
            }

            for (int i2 = i; i2 < max; i2++) {
                int j2 = data[i2];
                if (j2 < 0)
                    j2 += 256;
                if (j2 == 0)
                    break;
                // Passing a space as c leaves text unchanged; another character turns each of its
                // occurrences into a space.
                if (j2 == c)
                    stringBuilder[i2 - k] = ' ';
                // Only bytes 0 to 9 become spaces, so line feed 10 and carriage return 13 survive
                // for wrapText to break on.
                if (j2 < 10)
                    stringBuilder[i2 - k] = ' ';
                // Windows-1251 Cyrillic letters to Unicode
                if (j2 >= 192 && j2 <= 255)
                    stringBuilder[i2 - k] = (char)(j2 + 848);
            }
            try {
                text = new String(stringBuilder);
            } catch (Exception e) {}
            return text;
        } else {
            return null;
        }
    }

    /**
     * A space as the replaced character means only control bytes and the letter mapping change the
     * text.
     */
    public final String readTextLine(String s){
        return readText(s, ' ');
    }
    /**
     * Returns a mutable copy drawn over black, so transparent pixels become black; if allocation
     * runs out of memory the original image is returned instead.
     */
    static final Image copyImage(Image copy_this_image) {
        if (copy_this_image == null)
            return null;
        try {
            Image image = Image.createImage(copy_this_image.getWidth(), copy_this_image.getHeight());
            Graphics g_ = image.getGraphics();
            g_.setClip(0, 0, copy_this_image.getWidth(), copy_this_image.getHeight());
            g_.setColor(0);
            g_.fillRect(0, 0, copy_this_image.getWidth(), copy_this_image.getHeight());
            g_.drawImage(copy_this_image, 0, 0, Graphics.TOP | Graphics.LEFT);
            copy_this_image = null;
            return image;
        } catch (OutOfMemoryError outofmemoryerror) {
            return copy_this_image;
        }
    }

    /**
     * Byte layout shared with packState: 0 state id, 2 auto-repeat, 4 slot, 5 setting level, 6
     * sound, 8 version, 9 mode, 10 and 14 toggles, 11 option byte, 13 GameOptions.storedValue.
     */
    private static final byte[] parseState(byte data[])
    {
        // While AppCanvas.progressLocked is set, the progress bytes and the sound flag in the
        // record are not applied, so the current values stay.
        if (!AppCanvas.progressLocked)
        {
            stateId = data[0];
            saveSlot = data[4];
            saveVersion = data[8];
            stateMode = data[9];
            AppCanvas.optionByte = data[11];
        }
        autoRepeat = data[2] > 0;
        AppCanvas.settingLevel = data[5];
        // Bytes are signed, so a stored value above 127 reads as negative; the clamp brings -3 up
        // to 0 and anything above maxSettingLevel down to it.
        if (AppCanvas.settingLevel < 0)
        {
            AppCanvas.settingLevel = 0;
        }
        if (AppCanvas.settingLevel > AppCanvas.maxSettingLevel)
        {
            AppCanvas.settingLevel = AppCanvas.maxSettingLevel;
        }
        if (!AppCanvas.progressLocked)
        {
            soundOn = data[6] > 0;
        }
        AppCanvas.toggleEnabled = data[10] > 0;
        GameOptions.storedValue = data[13];
        AppCanvas.altToggleEnabled = data[14] > 0;
        return data;
    }

    /**
     * Cuts a region, flips it by mode, scales it to the target size and, when the device cannot
     * blend alpha, reduces partial alpha to what it can show.
     */
    static final Image buildImage(Image image, int x, int y, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode,
        boolean useAlpha, boolean smooth, int backgroundColor)
    {
        // Mutable images have no transparency to carry, so alpha handling is turned off for them.
        if (image.isMutable())
        {
            useAlpha = false;
        }
        boolean alphaBlending = false;
        if (useAlpha)
        {
            try
            {
                alphaBlending = checkAlphaSupport();
            }
            catch (Exception exception) { }
        }
        // useAlpha also makes extractPixels run its black-and-white transparency test.
        int pixels[] = extractPixels(image, x, y, srcWidth, srcHeight, mode, useAlpha);
        
        if (dstWidth != srcWidth || dstHeight != srcHeight)
        {
            // keepAlpha is true here so the scaled pixels keep their averaged alpha for the step
            // below.
            pixels = resamplePixels(pixels, srcWidth, srcHeight, dstWidth, dstHeight, smooth, useAlpha, true);
        }
        // without alpha blending, half-transparent pixels are made opaque or mixed with the background
        if (useAlpha && !alphaBlending && smooth)
        {
            for (int p = 0; p < pixels.length; p++)
            {
                int alpha = pixels[p] >> 24 & 0xff;
                if (alpha <= 0 || alpha >= 255)
                {
                    continue;
                }
                // A negative background, which buildImageDefault passes as -1, means no blending:
                // alpha up to 64 becomes transparent and anything above becomes opaque.
                if (backgroundColor < 0)
                {
                    if (alpha <= 64)
                    {
                        pixels[p] = 0;
                    } else
                    {
                        pixels[p] |= 0xff000000;
                    }
                    continue;
                }
                int inverse = 256 - alpha;
                int weight = alpha;
                // Each channel mixes background and pixel by alpha out of 256: alpha 128 with
                // background red 0 and pixel red 200 gives (128*0 + 128*200) >> 8 = 100.
                long red = ((long)inverse * (long)(backgroundColor >> 16 & 0xff) + (long)weight * (long)(pixels[p] >> 16 & 0xff)) >> 8;
                long green = ((long)inverse * (long)(backgroundColor >> 8 & 0xff) + (long)weight * (long)(pixels[p] >> 8 & 0xff)) >> 8;
                long blue = ((long)inverse * (long)(backgroundColor & 0xff) + (long)weight * (long)(pixels[p] & 0xff)) >> 8;
                // Alpha below 8 is dropped entirely even when a background colour is given.
                if (alpha < 8)
                {
                    pixels[p] = 0;
                } else
                {
                    pixels[p] = 0xff000000 | (int)red << 16 | (int)green << 8 | (int)blue;
                }
            }

            return Image.createRGBImage(pixels, dstWidth, dstHeight, useAlpha);
        } else
        {
            return Image.createRGBImage(pixels, dstWidth, dstHeight, useAlpha);
        }
    }

    /**
     * Passes -1 as the background, which picks the threshold rule in buildImage.
     */
    static final Image buildImageDefault(Image image, int x, int y, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode,
        boolean useAlpha, boolean smooth)
    {
        return buildImage(image, x, y, srcWidth, srcHeight, dstWidth, dstHeight, mode, useAlpha, smooth, -1);
    }

    // scales horizontally first, then vertically
    static final int[] resamplePixels(int pixels[], int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean smooth, boolean useAlpha, boolean keepAlpha)
    {
        // Equal sizes return the input array itself, not a copy, even when it is null.
        if (dstWidth == srcWidth && dstHeight == srcHeight)
        {
            return pixels;
        }
        if (pixels == null)
        {
            return pixels;
        }
        // The first pass changes only the width and keeps the source height; the second pass below
        // then changes only the height.
        int midWidth = dstWidth;
        int midHeight = srcHeight;
        int middle[];
        if (midWidth != srcWidth || midHeight != srcHeight)
        {
            middle = new int[midWidth * midHeight];
            for (int row = 0; row < midHeight; row++)
            {
                int prev = -1;
                int last = midWidth - 1;
                int step = 1;
                int fraction = 0;
                for (int col = 0; col < midWidth; col++)
                {
                    // Output column col covers source columns prev+1 through
                    // floor((col+1)*srcWidth/dstWidth) - 1; scaling 4 to 2 gives ranges 0..1 and
                    // 2..3.
                    int end = divide((col + 1) * srcWidth, midWidth) - 1;
                    if (end < 0)
                    {
                        end = 0;
                    }
                    // Forcing the last column to end at srcWidth-1 makes sure every source column
                    // is covered despite rounding.
                    if (col == last)
                    {
                        end = srcWidth - 1;
                    }
                    if (end >= srcWidth)
                    {
                        end = srcWidth - 1;
                    }
                    // span is the number of source columns in this range; when enlarging it is 0
                    // or 1, since several outputs share one source column.
                    int span = end - prev;
                    if (smooth)
                    {
                        long red = 0L;
                        long green = 0L;
                        long blue = 0L;
                        long alphaSum = 0L;
                        // Ranges of two or more columns are box-averaged; shorter ranges, or two
                        // columns after a fractional edge, are interpolated in the branch below.
                        if (span > 1 && (span != 2 || fraction <= 0))
                        {
                            for (int src = prev + 1; src <= end; src++)
                            {
                                int index = srcWidth * row + src;
                                int color = pixels[index];
                                if (src == prev + 1 && fraction > 0)
                                {
                                    int amount = 256;
                                    int first = pixels[index];
                                    if (src < srcWidth - 1)
                                    {
                                        src++;
                                    }
                                    index = srcWidth * row + src;
                                    color = blendColors(first, pixels[index], amount, useAlpha, keepAlpha);
                                    int weight = 1;
                                    if (useAlpha)
                                    {
                                        weight = color >> 24 & 0xff;
                                        alphaSum += (long) weight;
                                    }
                                    red += (long) ((color >> 16 & 0xff) * weight);
                                    green += (long) ((color >> 8 & 0xff) * weight);
                                    blue += (long) ((color & 0xff) * weight);
                                }
                                if (src == end)
                                {
                                    int amount = divide(256 * (col + step) * srcWidth, midWidth) & 0xff;
                                    fraction = amount;
                                    int current = pixels[index];
                                    if (src < srcWidth - 1)
                                    {
                                        src++;
                                    }
                                    color = blendColors(current, pixels[srcWidth * row + src], amount, useAlpha, keepAlpha);
                                }
                                int weight = 1;
                                // With alpha, each colour is weighted by its own alpha, so
                                // transparent pixels add nothing to the average colour.
                                if (useAlpha)
                                {
                                    weight = color >> 24 & 0xff;
                                    alphaSum += (long) weight;
                                }
                                red += (long) ((color >> 16 & 0xff) * weight);
                                green += (long) ((color >> 8 & 0xff) * weight);
                                blue += (long) ((color & 0xff) * weight);
                            }

                            // Two columns without alpha are averaged by a shift: reds of 100 and
                            // 200 sum to 300 and give 150.
                            if (span == 2 && !useAlpha)
                            {
                                if (useAlpha)
                                {
                                    alphaSum >>= 1;
                                }
                                red >>= 1;
                                green >>= 1;
                                blue >>= 1;
                            } else if (span <= 0)
                            {
                                alphaSum = 0L;
                            } else if (useAlpha)
                            {
                                // The colour sum is divided by the alpha sum to get an
                                // alpha-weighted mean, and the alpha sum divided by span gives the
                                // mean alpha.
                                if (alphaSum > 0L)
                                {
                                    red /= alphaSum;
                                    green /= alphaSum;
                                    blue /= alphaSum;
                                }
                                alphaSum /= (long) span;
                            } else
                            {
                                red /= (long) span;
                                green /= (long) span;
                                blue /= (long) span;
                            }
                            // keepAlpha stores the averaged alpha; otherwise alpha below 128
                            // becomes fully transparent and anything else fully opaque.
                            if (keepAlpha)
                            {
                                middle[row * midWidth + col] = (int)(alphaSum << 24 | red << 16 | green << 8 | blue);
                            } else if (alphaSum < 128L && useAlpha)
                            {
                                middle[row * midWidth + col] = 0;
                            } else
                            {
                                middle[row * midWidth + col] = (int)(0xff000000L | red << 16 | green << 8 | blue);
                            }
                        } else
                        {
                            // The fractional part of the range's right edge, in 256ths, sets how
                            // far to lean toward the next source column; scaling 2 to 4, column 0
                            // gets 256*1*2/4 = 128, a halfway blend of columns 0 and 1.
                            int amount = divide(256 * (col + step) * srcWidth, midWidth) & 0xff;
                            fraction = amount;
                            int src = end;
                            int current = pixels[srcWidth * row + src];
                            if (src < srcWidth - 1)
                            {
                                src++;
                            }
                            middle[row * midWidth + col] = blendColors(current, pixels[srcWidth * row + src], amount, useAlpha, keepAlpha);
                        }
                    } else
                    {
                        // Without smoothing, the last source column of the range is copied, which
                        // is nearest-neighbour sampling.
                        middle[row * midWidth + col] = pixels[row * srcWidth + end];
                    }
                    // The next range starts right after this end, so ranges never overlap.
                    prev = end;
                }
            }
        } else
        {
            middle = pixels;
        }
        // When only the width changed, the first pass is already the result.
        if (dstWidth == midWidth && dstHeight == midHeight)
        {
            return middle;
        }
        int result[] = new int[dstWidth * dstHeight];
        for (int col = 0; col < dstWidth; col++)
        {
            int prev = -1;
            int last = dstHeight - 1;
            int step = 1;
            int fraction = 0;
            for (int row = 0; row < dstHeight; row++)
            {
                // Same mapping as the width pass, applied down each column of the intermediate
                // image with midHeight as the source height.
                int end = divide((row + 1) * midHeight, dstHeight) - 1;
                if (end < 0)
                {
                    end = 0;
                }
                if (row == last)
                {
                    end = midHeight - 1;
                }
                if (end >= midHeight)
                {
                    end = midHeight - 1;
                }
                int span = end - prev;
                if (smooth)
                {
                    long red = 0L;
                    long green = 0L;
                    long blue = 0L;
                    long alphaSum = 0L;
                    if (span > 1 && (span != 2 || fraction <= 0))
                    {
                        for (int src = prev + 1; src <= end; src++)
                        {
                            int index = midWidth * src + col;
                            int color = middle[index];
                            if (src == prev + 1 && fraction > 0)
                            {
                                int amount = 256;
                                int first = middle[index];
                                if (src < midHeight - 1)
                                {
                                    src++;
                                }
                                index = midWidth * src + col;
                                color = blendColors(first, middle[index], amount, useAlpha, keepAlpha);
                                int weight = 1;
                                if (useAlpha)
                                {
                                    weight = color >> 24 & 0xff;
                                    alphaSum += (long) weight;
                                }
                                red += (long) ((color >> 16 & 0xff) * weight);
                                green += (long) ((color >> 8 & 0xff) * weight);
                                blue += (long) ((color & 0xff) * weight);
                            }
                            if (src == end)
                            {
                                int amount = divide(256 * (row + step) * midHeight, dstHeight) & 0xff;
                                fraction = amount;
                                int current = middle[index];
                                if (src < midHeight - 1)
                                {
                                    src++;
                                }
                                color = blendColors(current, middle[midWidth * src + col], amount, useAlpha, keepAlpha);
                            }
                            int weight = 1;
                            if (useAlpha)
                            {
                                weight = color >> 24 & 0xff;
                                alphaSum += (long) weight;
                            }
                            red += (long) ((color >> 16 & 0xff) * weight);
                            green += (long) ((color >> 8 & 0xff) * weight);
                            blue += (long) ((color & 0xff) * weight);
                        }

                        if (span == 2 && !useAlpha)
                        {
                            if (useAlpha)
                            {
                                alphaSum >>= 1;
                            }
                            red >>= 1;
                            green >>= 1;
                            blue >>= 1;
                        } else if (span <= 0)
                        {
                            alphaSum = 0L;
                        } else if (useAlpha)
                        {
                            if (alphaSum > 0L)
                            {
                                red /= alphaSum;
                                green /= alphaSum;
                                blue /= alphaSum;
                            }
                            alphaSum /= (long) span;
                        } else
                        {
                            red /= (long) span;
                            green /= (long) span;
                            blue /= (long) span;
                        }
                        if (keepAlpha)
                        {
                            result[row * dstWidth + col] = (int)(alphaSum << 24 | red << 16 | green << 8 | blue);
                        } else if (alphaSum < 128L && useAlpha)
                        {
                            result[row * dstWidth + col] = 0;
                        } else
                        {
                            result[row * dstWidth + col] = (int)(0xff000000L | red << 16 | green << 8 | blue);
                        }
                    } else
                    {
                        // Fractional edge of the vertical range in 256ths, used to blend a row
                        // with the one below it.
                        int amount = divide(256 * (row + step) * midHeight, dstHeight) & 0xff;
                        fraction = amount;
                        int src = end;
                        int current = middle[midWidth * src + col];
                        if (src < midHeight - 1)
                        {
                            src++;
                        }
                        result[row * dstWidth + col] = blendColors(current, middle[midWidth * src + col], amount, useAlpha, keepAlpha);
                    }
                } else
                {
                    // Without smoothing, the last intermediate row of the range is copied.
                    result[row * dstWidth + col] = middle[end * midWidth + col];
                }
                prev = end;
            }
        }
        return result;
    }

    // splits text at line breaks and, when measuring, at spaces so that lines fit maxWidth
    final String[] wrapText(String s, TextRenderer font, int maxWidth, boolean measure,
        boolean trimTrailing)
    {
        // The loop runs one step past the text, treating that step as a line break so the last
        // line is always emitted.
        int length = s.length();
        String lines[] = new String[length + 1];
        int wordWidth = 0;
        int lineWidth = 0;
        int pendingLength = 0;
        int lineCount = 0;
        int lineStart = 0;
        int breakPos = 1;
        int nextStart = 0;
        for (int pos = 0; pos < length + 1; pos++)
        {
            char ch;
            if (pos >= length)
            {
                ch = '\n';
            } else
            {
                ch = s.charAt(pos);
            }
            char original = ch;
            int width;
            if (measure)
            {
                // Only measuring mode needs a font; otherwise a fixed width of 5 is used, and
                // since lines then break only at line ends, font may be null.
                width = font.charWidth(ch);
            } else
            {
                width = 5;
            }
            if (ch != '\n' && ch != '\r')
            {
                lineWidth += width;
                wordWidth += width;
            }
            switch (original)
            {
                case '\n':
                case '\r':
                    // A line break forces lineWidth past maxWidth and ends the line at the break
                    // character.
                    breakPos = pos;
                    lineWidth = maxWidth + 1;
                    wordWidth = 0;
                    if (pos < length)
                    {
                        // "\r\n" and "\n\r" count as one break
                        if (++pos < length)
                        {
                            char next = s.charAt(pos);
                            if ((next == '\n' || next == '\r') && next != original)
                            {
                                pos++;
                            }
                        }
                        // nextStart skips the break characters so the next line starts after them;
                        // pos is moved back one because the for loop moves it forward again.
                        nextStart = pos;
                        pos--;
                    } else
                    {
                        nextStart = length;
                    }
                    ch = '\n';
                    break;

                case ' ':
                    // A break after a space keeps the space at the end of the current line, where
                    // trimTrailing can remove it.
                    breakPos = pos + 1;
                    wordWidth = 0;
                    break;

                default:
                    break;
            }
            // For example "ab\ncd" without measuring: the line feed emits "ab", the next line
            // starts at 'c', and the step past the end emits "cd".
            if (lineWidth > maxWidth && measure || ch == '\n')
            {
                if (breakPos == lineStart && pendingLength > 0)
                {
                    // no space on this line, so the word itself is cut
                    breakPos = lineStart + pendingLength;
                    wordWidth = 0;
                    if (pos < length && pos + 1 > breakPos)
                    {
                        wordWidth = font.stringWidth(s.substring(breakPos, pos + 1));
                    }
                }
                if (breakPos > lineStart)
                {
                    lines[lineCount] = s.substring(lineStart, breakPos);
                } else
                {
                    lines[lineCount] = "";
                }
                // If the break came before nextStart, the new line starts after the skipped break
                // characters.
                lineStart = breakPos;
                if (lineStart < nextStart)
                {
                    lineStart = nextStart;
                }
                breakPos = lineStart;
                lineWidth = wordWidth;
                // Characters already scanned past the break belong to the new line; this count is
                // where a word is cut if the line holds no space.
                pendingLength = pos - breakPos + 1;
                if (trimTrailing && lines[lineCount] != null && lines[lineCount].length() > 0)
                {
                    while (lines[lineCount].length() > 0 && lines[lineCount].charAt(lines[lineCount].length() - 1) == ' ')
                    {
                        lines[lineCount] = lines[lineCount].substring(0, lines[lineCount].length() - 1);
                    }
                }
                lineCount++;
            } else
            {
                pendingLength++;
            }
        }
        // The result is trimmed to the lines actually found.
        String result[] = new String[lineCount];
        System.arraycopy(lines, 0, result, 0, lineCount);
        return result;
    }

    /**
     * Same as wrapText with trimTrailing set, so no line ends in spaces.
     */
    final String[] wrapTextDefault(String s, TextRenderer font, int maxWidth, boolean measure)
    {
        return wrapText(s, font, maxWidth, measure, true);
    }

    // draws a half-transparent image on black to see whether the device blends alpha
    static final boolean checkAlphaSupport()
    {
        if (alphaSupport == 0)
        {
            // The test runs only once; later calls return the cached result.
            int i = 2;
            int j = 2;
            int pixels[] = new int[i * j];
            for (int k = 0; k < pixels.length; k++)
            {
                // Half-transparent white drawn on black should give channels around 128 where
                // alpha is blended, and 0 or 255 where it is ignored.
                pixels[k] = 0x80ffffff;
            }

            Image image = Image.createRGBImage(pixels, i, j, true);
            Image target = Image.createImage(i, j);
            Graphics graphics = target.getGraphics();
            graphics.setClip(0, 0, i, j);
            graphics.setColor(0);
            graphics.fillRect(0, 0, i, j);
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            int result[] = new int[i * j];
            target.getRGB(result, 0, i, 0, 0, i, j);

            try
            {
                // Blue must land strictly between 16 and 224, and the display of the application's
                // MIDlet must report more than two alpha levels; any exception counts as no
                // support.
                if ((result[0] & 0xff) > 16 && (result[0] & 0xff) < 224 && Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2)
                {
                    alphaSupport = 1;
                } else
                {
                    alphaSupport = -1;
                }
            }
            catch (Exception e)
            {
                alphaSupport = -1;
            }
        }
        return alphaSupport > 0;
    }

    // UTF-16LE text, optionally with a byte order mark, ending at a zero character
    public final String decodeUnicode(byte data[])
    {
        // FF FE at the start is a little-endian byte order mark and is skipped.
        int i = 0;
        if (data.length >= 2 && data[0] == -1 && data[1] == -2)
        {
            i = 2;
        }
        char chars[] = null;
        String s = null;
        int j = 0;
        int k;
        // Characters are counted in two-byte steps until a pair of zero bytes, so a single zero
        // byte inside a character does not end the text.
        for (k = i; k < data.length && (data[k] != 0 || k + 1 < data.length && data[k + 1] != 0); k += 2)
        {
            j++;
        }

        chars = new char[j];
        k = 0;
        int l = i;
        while (k < j)
        {
            int low = 0;
            int value;
            if ((value = data[l]) < 0)
            {
                value += 256;
            }
            l++;
            low = value;
            value = data[l];
            if (value < 0)
            {
                value += 256;
            }
            l++;
            // The second byte is the high byte: 0x41 0x00 gives 'A' and 0x10 0x04 gives U+0410.
            chars[k] = (char)(value * 256 + low);
            k++;
        }
        s = new String(chars);
        chars = null;
        // A leading "_&" marker is removed from the decoded text.
        if (s != null && s.length() >= 2 && s.charAt(0) == '_' && s.charAt(1) == '&')
        {
            s = s.substring(2, s.length());
        }
        return s;
    }

    /**
     * After this, instance is null and loadImageFromResource and loadEncodedImage fail until
     * create() runs again.
     */
    public static final void release()
    {
        instance = null;
    }

    /**
     * Must run before any static method that reads resources through instance.
     */
    public static final void create()
    {
        instance = new ResourceManager();
    }

    // mixes two colours, amount 0 giving the first and 256 the second
    static final int blendColors(int i, int j, int k, boolean useAlpha, boolean keepAlpha)
    {
        // Equal colours, and amounts of 0 or 256, return one of the inputs unchanged without any
        // arithmetic.
        if (i == j)
        {
            return i;
        }
        int inverse = 256 - k;
        if (inverse == 0)
        {
            return j;
        }
        if (k == 0)
        {
            return i;
        }
        long alpha = 0L;
        long alpha1 = 0L;
        long alpha2 = 0L;
        if (useAlpha)
        {
            alpha1 = i >> 24 & 0xff;
        }
        long red1 = (i >> 16 & 0xff) * inverse;
        long green1 = (i >> 8 & 0xff) * inverse;
        long blue1 = (i & 0xff) * inverse;
        if (useAlpha)
        {
            alpha2 = j >> 24 & 0xff;
        }
        long red2 = (j >> 16 & 0xff) * k;
        long green2 = (j >> 8 & 0xff) * k;
        long blue2 = (j & 0xff) * k;
        long alphaWeight = 0L;
        // The colour is weighted by alpha only when at least one input is partly transparent; two
        // opaque colours take the plain weighted mean below.
        if (useAlpha && (alpha1 < 255L || alpha2 < 255L))
        {
            alphaWeight = alpha1 * inverse + alpha2 * k;
        }
        if (useAlpha)
        {
            alpha = alpha1 * inverse + alpha2 * k >> 8;
        }
        if (alpha < 0L)
        {
            alpha = 0L;
        }
        if (alpha > 255L)
        {
            alpha = 255L;
        }
        long red;
        long green;
        long blue;
        if (alphaWeight > 0L)
        {
            // Mixing opaque red 0xFFFF0000 with transparent 0x000000FF at 128: alphaWeight is
            // 255*128 = 32640, red is 32640*255/32640 = 255, blue is 0, and alpha is 32640 >> 8 =
            // 127.
            red = (red1 * alpha1 + red2 * alpha2) / alphaWeight;
            if (red < 0L)
            {
                red = 0L;
            }
            if (red > 255L)
            {
                red = 255L;
            }
            green = (green1 * alpha1 + green2 * alpha2) / alphaWeight;
            if (green < 0L)
            {
                green = 0L;
            }
            if (green > 255L)
            {
                green = 255L;
            }
            blue = (blue1 * alpha1 + blue2 * alpha2) / alphaWeight;
            if (blue < 0L)
            {
                blue = 0L;
            }
            if (blue > 255L)
            {
                blue = 255L;
            }
        } else
        {
            // Plain mean in 256ths: channels 0 and 255 at amount 128 give (255*128) >> 8 = 127.
            red = red1 + red2 >> 8;
            if (red < 0L)
            {
                red = 0L;
            }
            if (red > 255L)
            {
                red = 255L;
            }
            green = green1 + green2 >> 8;
            if (green < 0L)
            {
                green = 0L;
            }
            if (green > 255L)
            {
                green = 255L;
            }
            blue = blue1 + blue2 >> 8;
            if (blue < 0L)
            {
                blue = 0L;
            }
            if (blue > 255L)
            {
                blue = 255L;
            }
        }
        if (keepAlpha)
        {
            return (int)(alpha << 24 | red << 16 | green << 8 | blue);
        }
        // Without keepAlpha, the red example above has alpha 127, below 128, and so becomes fully
        // transparent 0.
        if (alpha < 128L && useAlpha)
        {
            return 0;
        } else
        {
            return (int)(0xff000000L | red << 16 | green << 8 | blue);
        }
    }

    /**
     * Writes the fields back with the same byte layout that parseState reads, plus
     * AppCanvas.savedIndex at byte 15.
     */
    private static final byte[] packState(byte data[])
    {
        if (!AppCanvas.progressLocked)
        {
            data[0] = (byte) stateId;
            // The slot is derived from the unlock bits plus one, not taken from the field, and is
            // stored only when the result is positive.
            saveSlot = (AppCanvas.unlockBits | AppCanvas.extraUnlockBits) + 1;
            if (saveSlot > 0)
            {
                data[4] = (byte) saveSlot;
            }
            data[9] = (byte) stateMode;
            data[11] = AppCanvas.optionByte;
            data[15] = (byte) AppCanvas.savedIndex;
        }
        data[2] = 0;
        if (autoRepeat)
        {
            data[2] = 1;
        }
        data[5] = AppCanvas.settingLevel;
        // Byte 6 is cleared only while progress is unlocked, then set to 1 whenever sound is on.
        if (!AppCanvas.progressLocked)
        {
            data[6] = 0;
        }
        if (soundOn)
        {
            data[6] = 1;
        }
        data[10] = 0;
        if (AppCanvas.toggleEnabled)
        {
            data[10] = 1;
        }
        data[13] = (byte) GameOptions.storedValue;
        data[14] = 0;
        if (AppCanvas.altToggleEnabled)
        {
            data[14] = 1;
        }
        return data;
    }

}
