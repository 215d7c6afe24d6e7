/*
 * Gives the host a base class for screens. The host calls attach, then each frame calls
 * updateFrame, which runs the subclass tick with the key state, and paint, which runs render,
 * draws a debug overlay and acts on queued music. For text, wrapText splits tagged text into lines
 * with packed per-line metrics, and drawText draws them with either a MIDP system font or a bitmap
 * font held in the static fontCache. Origin and clip live in View fields and reach Graphics only
 * while gfx is set during paint; the drawing helpers throw outside it. Image bundles and MIDI
 * playback share static and per-view state, and music requests wait until the next paint.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class View {

  /**
   * Shared by every View; setScreenSize keeps the centers at half the size, and the constructor
   * copies the size into the clip.
   */
  public static short canvasWidth = 208, canvasHeight = 208, centerX = 104, centerY = 104;

  /**
   * Matches by array identity, not by contents, so only arrays stored in debugSequences ever
   * toggle. The index found picks the overlay line that paint builds, and bit 0x1 of dirtyFlags is
   * raised so the change gets repainted.
   */
  public final void toggleDebug(int[] sequence) {
    for (byte b = 0; b < this.sequenceProgress.length; b++) {
      if (sequence == this.debugSequences[b]) {
        this.debugShown[b] = !this.debugShown[b];
        dirtyFlags |= 0x1;
        return;
      }
    }
  }

  public synchronized void setLayoutDirty() { dirtyFlags |= 0x10; }
  public synchronized void clearLayoutDirty() { dirtyFlags &= 0xFFFFFFEF; }

  /**
   * Centers use an unsigned shift, so 176x208 gives centerX 88 and centerY 104. Views already
   * built keep their clip size from construction.
   */
  public static void setScreenSize(int width, int height) {
    canvasWidth = (short)width;
    canvasHeight = (short)height;
    centerX = (short)(width >>> 1);
    centerY = (short)(height >>> 1);
  }

  public void onShow() {}

  /**
   * renderInterval is read as milliseconds per frame, so 40 gives 25. Zero or negative gives 0 and
   * avoids dividing by zero.
   */
  public final int getFps() {
    if (this.renderInterval <= 0) { return 0; }
    return 1000 / this.renderInterval; }
  /**
   * elapsedTime is the last tick's duration passed to updateFrame, so 50 ms gives 20 updates per
   * second.
   */
  public final int getUps() {
    if (this.elapsedTime <= 0) { return 0; }
    return 1000 / this.elapsedTime; }

  /**
   * True when any bit of keys is down this frame and no bit of keys was down last frame. With -1
   * it means "some key was newly pressed", which advanceSequence relies on. Valid only while
   * updateFrame is running tick.
   */
  public final boolean isPressed(int keys) { if (!this.inTick) throw new IllegalStateException(describeError("keyPressed", "call outside the tick method")); return (hasFlag(this.keyState, keys) && !hasFlag(this.lastKeyState, keys));
  }

  /**
   * True when some bit of keys is down now and some bit was also down on the previous frame.
   */
  public final boolean isHeld(int keys) { if (!this.inTick) throw new IllegalStateException(describeError("keyRepeated", "call outside the tick method")); return (hasFlag(this.keyState, keys) && hasFlag(this.lastKeyState, keys));
  }

  public View(String name) {

    // -128 marks "nothing pending": updateFrame raises dirty bit 0x1 while it differs, and paint
    // puts it back.
    this.pendingState = -128;
    // Field initializers have already run here, so the key arrays exist. Their order fixes the
    // overlay line indices used in paint: 0 URL, 1 FPS/UPS, 2 memory, 3 garbage collection, 6
    // phone properties, while 4 and 5 add no text.
    this.debugSequences = new int[][] { this.urlKeys,
                                      this.fpsKeys,
                                      this.memoryKeys,
                                      this.gcKeys,
                                      this.unusedKeys1,
                                      this.unusedKeys2,
                                      this.phoneInfoKeys
                                    };
    this.sequenceProgress = new int[this.debugSequences.length];
    this.debugShown = new boolean[this.debugSequences.length];
    this.systemFontId = packFontId(0, 0, 0);
    // Flag 1 forces the system font, so this measures the default line height without needing any
    // bitmap font loaded.
    this.lineHeight = setFontAndGetHeight(this.systemFontId, 1);
    this.tempFontHeight = 0;
    this.adaptiveBuffering = true;
    this.frameDelay = 0;
    this.dirtyFlags = 0;
    this.fontType = 1;
    // Cleared after the setFont call above so the next setFont never takes its early return and
    // always applies its font.
    this.activeFontId = null;
    this.originX = 0;
    this.originY = 0;
    this.clipX = 0;
    this.clipY = 0;
    this.clipRight = 0;
    this.clipBottom = 0;
    this.clipWidth = canvasWidth;
    this.clipHeight = canvasHeight;
    // Packs size 0, style 1 and color 47872 into 536918784; drawText and wrapText use this as the
    // default font, and closing tags return to it.
    this.fontId = packFontId(0, 1, 47872);
    this.tagMap = new Hashtable();
    this.scrollIndex = 0;
    this.extraLeading = 0;
    this.lines = new Vector();
    this.lineMetrics = new Vector();
    this.tempLines = new Vector();
    this.tempLineMetrics = new Vector();
    this.lineBuffer = new StringBuffer();
    this.images = new Hashtable();
    this.name = name;
    this.gfx = null;
    for (byte b = 0; b < this.sequenceProgress.length; b++) {
      this.sequenceProgress[b] = 0;
      this.debugShown[b] = false;
    }
  }

  /**
   * Must come before setUpdatesPerSecond and resetKeysState, which throw while host is null.
   */
  public void attach(Display2 host) { this.host = host;
    this.inTick = false;
    // With adaptive buffering, bit 0x2 of dirtyFlags is set only when the host is not double
    // buffered and cleared otherwise.
    if (this.adaptiveBuffering) { this.dirtyFlags =
        host.isDoubleBuffered() ? (this.dirtyFlags & 0xFFFFFFFD) : (this.dirtyFlags | 0x2);
    }
  }

  public final void updateFrame(int frame, int elapsed, int keys, int lastKeys) {
    this.keyState = keys;
    this.lastKeyState = lastKeys;
    this.elapsedTime = elapsed;
    // inTick gates isPressed, isHeld and frameTime, and it must stay true through the sequence
    // loop because advanceSequence calls isPressed.
    this.inTick = true;
    tick();
    // Each debug sequence advances once per tick against the same key snapshot that tick saw.
    for (byte b = 0; b < this.sequenceProgress.length; b++)
      this.sequenceProgress[b] = advanceSequence(this.debugSequences[b], this.sequenceProgress[b]);
    this.inTick = false;
    if (this.pendingState != -128)
      this.dirtyFlags |= 0x1;
  }

  public final void paint(Graphics g) {
    this.gfx = g;
    // The subclass draws first, so the debug overlay ends up on top of it.
    render(g);
    String text = "";
    int height;
    for (byte line = 0; line < this.debugShown.length; line++) {
      if (this.debugShown[line]) {
        // Separates the sections of each active debug line; case 3 adds no text, so it adds no
        // separator after itself.
        if (text.length() > 0)
          text += "\n";
        switch (line) {
          case 0:
            text += "URL: ";
            break;

          case 1:
            text += "FPS: " + getFps() + " / UPS: " + getUps();
            break;
          case 2:
            text += "Mem F/T(U): " + Runtime.getRuntime().freeMemory() + " / " + Runtime.getRuntime().totalMemory()
                + " (" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + ")";
            break;
          case 3:
            // Garbage collection is a one-shot action: the flag is cleared straight away, so the
            // key sequence must be entered again to repeat it.
            System.gc();
            this.debugShown[line] = false;
            break;
          case 6:
            text += "Phone informations:\nplatform: " + System.getProperty("microedition.platform")
                + "\nmidp: " + System.getProperty("microedition.profiles")
                + "\ncldc: " + System.getProperty("microedition.configuration")
                + "\nencoding: " + System.getProperty("microedition.encoding")
                + "\nlocale: " + System.getProperty("microedition.locale");
            break;
        }
      }
    }


    // Music queued with queueMusic starts here, on the paint call, not where it was requested. A
    // stop requested in the same frame is handled after it, so it stops the piece just started.
    if (!this.pendingMusic.equals(""))
    {
      playMusic(this.pendingMusic, this.pendingLoopCount);
      this.pendingMusic = "";
      this.pendingMusicOffset = -1;
      this.pendingLoopCount = 0;
    }
    if (this.musicStopRequested) {
      stopMusic();
      this.musicStopRequested = false;
    }



    if (text.length() > 0) {
      // Font, origin, clip and the wrapped lines are all swapped to the system font and full
      // canvas for the overlay; fontId and the line vectors are restored afterwards.
      Integer savedFontId = this.fontId;
      this.fontId = this.systemFontId;

      translate(0, 0);
      clipRect(0, 0, canvasWidth, canvasHeight);
      setFont(this.fontId, 1);
      Vector savedLines = this.lines;
      Vector savedMetrics = this.lineMetrics;
      // Anchor 20 is TOP|LEFT, so drawText makes no anchor shift. Flags 30 set 0x8 (keep the font
      // just set), 0x10 (stop wrapping at the first line that fills the height), 0x2 (draw already
      // wrapped lines) and 0x4 (start at scrollIndex).
      wrapText(text, 0, 0, 20, 30);
      // wrapText filled tempLines; the swap makes them the current lines, which drawText reads
      // because flag 0x2 is set.
      swapLineBuffers();
      height = this.lineHeight * this.lines.size();
      // The white background stops at the screen height even when the overlay has more lines than
      // fit.
      if (height > canvasHeight) height = canvasHeight;
      clipRect(0, 0, canvasWidth, height);
      g.setColor(16777215);
      g.fillRect(0, 0, canvasWidth, height);
      drawText(text, 0, 0, 20, 30);
      // The overlay's lines move into the temporary buffers, and the caller's wrapped lines come
      // back as current.
      this.tempLines = this.lines;
      this.tempLineMetrics = this.lineMetrics;
      this.lines = savedLines;
      this.lineMetrics = savedMetrics;
      this.fontId = savedFontId;
    }
    // Reset after each paint, so a pending state makes updateFrame raise the dirty bit only until
    // the next paint.
    this.pendingState = -128;
    this.gfx = null;
  }

  /**
   * Returns the host's previous rate so a caller can restore it; throws before attach.
   */
  public final int setUpdatesPerSecond(int updates) {
    if (this.host == null) throw new IllegalStateException(describeError("setUpdatesPerSecond", "this method can't be called in the constructor"));
    int i = this.host.updatesPerSecond;
    this.host.setUpdatesPerSecond(updates);
    return i;
  }

  public abstract void tick();

  public abstract void render(Graphics g);

  /**
   * Dirty bit 0x8 tells the host that frameDelay has changed.
   */
  public final void setFrameDelay(int delay) {
    this.frameDelay = delay;
    addDirtyFlags(8);
  }

  public final int frameTime() {
    if (!this.inTick)
      throw new IllegalStateException(describeError("getElapsedTime", "call outside the tick method"));
    return this.elapsedTime;
  }

  public final synchronized void maskDirtyFlags(int mask) { this.dirtyFlags &= mask; }

  public final synchronized void addDirtyFlags(int mask) { this.dirtyFlags |= mask; }

  public static boolean hasFlag(int value, int flag) { return ((value & flag) != 0); }

  public final void resetKeysState() {
    if (this.host == null)
      throw new IllegalStateException(describeError("resetKeysState", "cannot call in the constructor"));
    this.host.resetKeysState();
  }

  /**
   * Builds the text for every exception and log line here, tagged with the view name and identity.
   */
  public final String describeError(String method, String message) { return "View " + this.name + "@" + this + ": " + method + ": " + message; }

  public final int advanceSequence(int[] sequence, int progress) { if (progress >= sequence.length) { toggleDebug(sequence); return 0; }  if (!isPressed(-1)) return progress;
    if (!isPressed(sequence[progress])) {
      progress = 0;
    } else if (++progress >= sequence.length) {
      toggleDebug(sequence); progress = 0;
    }
    return progress; }

  public static int getGlobalFlags() { return globalFlags;
  }

  private static int globalFlags = 0;

  /**
   * Static, so a bitmap font loaded by one View is visible to all; slots are 0 case flag, 1
   * characters, 2 widths, 3 image or raw bytes, 4 offsets.
   */
  public static Hashtable fontCache = new Hashtable();

  /**
   * Does nothing if id is already cached, even when name differs. The .bmf resource holds a
   * boolean, a UTF character list, one width byte per character, and then image bytes up to the
   * end of the stream.
   */
  public final void loadFont(Integer id, String name) {
    Object[] fontData;
    if ((fontData = (Object[])fontCache.get(id)) == null) {
      try {
        fontData = new Object[5];
        InputStream inputStream = fontCache.getClass().getResourceAsStream("/" + name + ".bmf");
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        Boolean caseSensitive = new Boolean(dataInputStream.readBoolean());
        String chars = dataInputStream.readUTF();
        byte[] widths = new byte[chars.length()];
        short[] offsets = new short[chars.length()];
        short offset = 0;
        for (int b = 0; b < widths.length; b++) {
          widths[b] = dataInputStream.readByte();
          // Offsets are running sums of the widths, giving each glyph's x position in the strip
          // image; widths {3,5,4} give offsets {0,3,8}.
          offsets[b] = offset;
          offset = (short)(offset + widths[b]);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int next;
        while ((next = inputStream.read()) != -1)
          byteArrayOutputStream.write((byte)next);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        try {
          byteArrayOutputStream.close();
          dataInputStream.close();
        } catch (IOException iOException) {}
        Image image = null;
        // fontType 1 decodes the image once here; any other value keeps raw bytes, and
        // createFontImage decodes them on every setFont that picks this font.
        if (this.fontType == 1) {
          try {
            image = Image.createImage(imageBytes, 0, imageBytes.length);
          } catch (Exception exception) {
            System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(866): error creating image for bmf: " + name);
          }
          fontData[3] = image;
        } else {
          fontData[3] = imageBytes;
        }
        fontData[0] = caseSensitive;
        fontData[1] = chars;
        fontData[2] = widths;
        fontData[4] = offsets;
        // Cached only after the whole header and image have been read; an IOException leaves the
        // id uncached, so setFont falls back to the system font.
        fontCache.put(id, fontData);
      } catch (IOException iOException) {
        System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(880): can't load bmf: " + name);
      }
    }
  }

  /**
   * Returns the decoded strip image for fontData, or null when decoding fails, which makes setFont
   * use the system font.
   */
  private Image createFontImage(Object[] fontData) { Image image = null;
    if (this.fontType == 1) {
      image = (Image)fontData[3];
    } else {
      byte[] imageBytes = (byte[])fontData[3];
      try {  image = Image.createImage(imageBytes, 0, imageBytes.length);
      } catch (Exception exception) {
        System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(897): getBMFFontImage: error while trying to convert the font byte data to an Image");
      }
    }
    return image;
  }



  /**
   * Returns 0 once the store opens and closes, -92 when the store does not exist, and -90 for any
   * other exception; the record read is not returned.
   */
  public static int readRecordStore(String name, int recordId) {
    try {
      RecordStore recordStore = RecordStore.openRecordStore(name, false);
      if (recordStore.getNumRecords() >= recordId) {
        recordStore.getRecord(recordId);
      }
      recordStore.closeRecordStore();
      return 0;
    } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
      return -92;
    } catch (Exception exception) {
      System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(1973): Exception while trying load script from RMS: " + exception);
    }
    return -90;
  }

  public static final void log(String message) { System.out.println(message); }

  /**
   * Layout: color in bits 0-23, size in bits 24-28, style in bits 29-31. packFontId(0,1,0) gives
   * 0x20000000, which setFont turns into Font style 1 and size 0.
   */
  public static Integer packFontId(int size, int style, int color) { return new Integer(size << 24 | style << 29 | color); }

  public final void setFont(Integer id, int flags) {
    // Compares Integer references, not values, so an equal id in a new Integer object reloads the
    // font.
    if (this.activeFontId == id && flags == this.fontFlags)
      return;
    this.useSystemFont = true;
    // Global bit 0x1 forces system fonts on every view, whatever the caller passed.
    if ((getGlobalFlags() & 0x1) == 1)
      flags |= 0x1;
    if ((flags & 0x1) != 1) {
      Object[] fontData;
      if ((fontData = (Object[])fontCache.get(id)) == null) {
        System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(980): " + describeError("setFontVariables: ", "invalid font: " + id + ". Did you load it ? Will display with system calls instead."));
        // With no cached bitmap font, flags become 1, so fontFlags records the system-font
        // fallback.
        flags = 1;
      } else {
        this.bmfCaseSensitive = ((Boolean)fontData[0]).booleanValue();
        this.bmfChars = (String)fontData[1];
        this.bmfWidths = (byte[])fontData[2];
        this.bmfOffsets = (short[])fontData[4];
        this.bmfImage = createFontImage(fontData);
        // A bitmap font is used only when its image exists; otherwise the system font built below
        // takes over.
        if (this.bmfImage != null) this.useSystemFont = false;
      }
    }
    if (this.useSystemFont) {
      int packed = id.intValue();
      // Face 0 is the system face. Style comes from bits 29-31 and size from bits 24-28 of the id,
      // and setColor uses the low 24 bits as the RGB color.
      this.font = Font.getFont(0, (packed & 0xE0000000) >> 29, (packed & 0x1F000000) >> 24);
      if (this.gfx != null) {
        this.gfx.setFont(this.font);
        this.gfx.setColor(packed);
      }
    }
    // baseline holds the full font height, not the ascent; wrapText uses it as the starting row
    // height.
    this.baseline = (byte)getFontHeight();
    this.activeFontId = id;
    this.fontFlags = flags;
  }

  public final int setFontAndGetHeight(Integer id, int flags) { setFont(id, flags);
    return getFontHeight();
  }

  /**
   * A bitmap font's height is the height of its strip image.
   */
  public final int getFontHeight() { return this.useSystemFont ? this.font.getHeight() : this.bmfImage.getHeight(); }

  /**
   * Sets the origin that the clip, drawText, drawImageAt and fillBackground add to their
   * coordinates.
   */
  public final void translate(int x, int y) { this.originX = (short)x;
    this.originY = (short)y; }

  public final void clipRect(int x, int y, int width, int height) { setClipRectEx(x, y, width, height, 0); }

  /**
   * Clip values are stored relative to the origin; after translate(10,20), clipRect(0,0,50,30)
   * stores right 50 and bottom 30 and sets the Graphics clip to 10,20,50,30. Option bit 0x1 only
   * records the values, and that is the only way this works outside render.
   */
  public final void setClipRectEx(int x, int y, int width, int height, int options) {
    this.clipX = (short)x;
    this.clipY = (short)y;
    this.clipWidth = (short)width;
    this.clipHeight = (short)height;
    this.clipRight = (short)(this.clipX + this.clipWidth);
    this.clipBottom = (short)(this.clipY + this.clipHeight);
    if ((options & 0x1) == 0)
      if (this.gfx != null) {
        this.gfx.setClip(this.clipX + this.originX, this.clipY + this.originY, this.clipWidth, this.clipHeight);
      } else {
        throw new IllegalStateException(describeError("setContainer", "calls outside render are not allowed. Specify NO_CLIP option to call outside."));
      }
  }

  /**
   * An Integer value is a font id for <tag>. A Short packs a draw offset with dx in the low byte
   * and dy in the high byte, so 0x0302 gives dx 2 and dy 3.
   */
  public final void registerTag(String tag, Integer id) { this.tagMap.put(tag, id); }

  public final int drawText(String str, int x, int y, int anchor) { return drawText(str, x, y, anchor, defaultDrawFlags);
  }

  /**
   * Returns how many lines did not fit above the Graphics clip bottom. Flag 0x2 draws the lines
   * already in lines/lineMetrics, and without it the text is wrapped again into the temporary
   * buffers. Flag 0x4 starts at scrollIndex, flag 0x8 keeps the current font, and any other flags
   * go on to setFont and wrapText.
   */
  public final int drawText(String str, int x, int y, int anchor, int optionFlags) {
    if (this.gfx == null)
      throw new IllegalStateException(describeError("drawString", "calls outside the render method are not allowed"));
    int clippedLines = 0;
    if (str != null && str.length() > 0) {
      if ((optionFlags & 0x8) == 0)
        setFont(this.fontId, optionFlags);
      // A bitmap font without lower-case glyphs gets upper-cased text, matching what wrapText
      // measured.
      if (!this.useSystemFont && !this.bmfCaseSensitive)
        str = str.toUpperCase();
      Vector lines, lineMetrics;
      if ((optionFlags & 0x2) != 2) {
        // Bit 0x8 is added so wrapText measures with the font just set.
        wrapText(str, x, y, anchor, optionFlags | 0x8);
        lines = this.tempLines;
        lineMetrics = this.tempLineMetrics;
      } else {
        lines = this.lines;
        lineMetrics = this.lineMetrics;
      }
      int linesCount;
      if ((linesCount = lines.size()) > 0) {
        short nextBaseIndex = ((optionFlags & 0x4) == 4) ? this.scrollIndex : 0;
        byte dy = 0, dx = 0;
        int drawX = x + this.originX;
        int drawY = y + this.originY;
        if (this.useSystemFont) {
          this.gfx.setFont(this.font);
          this.gfx.setColor(this.activeFontId);
        }
        int clipX = this.gfx.getClipX();
        int clipY = this.gfx.getClipY();
        int clipWidth = this.gfx.getClipWidth();
        int clipHeight = this.gfx.getClipHeight();
        int clipBottom = clipY + clipHeight;
        int blockHeight = 0;
        // Anchors other than TOP move the block up. For BOTTOM, room runs from the clip top to y;
        // otherwise it is twice the distance from y to the clip bottom. The height is summed row
        // by row up to room, and when scrolling, room itself is used.
        if ((anchor & 0x10) == 0) {
          int room = (anchor & 0x20) == 32 ? (drawY - this.clipY - this.originY) : ((this.clipBottom - drawY + this.originY) << 1);
          if (nextBaseIndex <= 0) {
            for (int index = 0; index < lineMetrics.size(); index++) {
              long metrics = ((Long)lineMetrics.elementAt(index)).longValue();
              byte rowHeight = (byte)(metrics >>> 16);
              if (blockHeight + rowHeight > room) { blockHeight = room; break; }
              blockHeight += rowHeight;
            }
          } else {
            blockHeight = room;
          }
          // VCENTER moves up by half the height, rounded up, so 25 moves 13. Any other non-TOP
          // anchor moves up by the whole height.
          drawY -= ((anchor & 0x2) != 0) ? ((blockHeight >>> 1) + (blockHeight & 0x1)) : blockHeight;
        }
        int lineX = drawX;
        if (nextBaseIndex > 0) {
          // Restore the font and offset left open by tags in the lines scrolled past
          Short openOffset = null;
          Integer openFont = null;
          boolean closed = false;
          // Scans earlier lines backwards for the first font tag and the first offset tag still
          // open, reading only as many tags as each line's metrics count. A "</" later in that
          // line means they were closed, and the scan stops with nothing restored.
          for (int index = nextBaseIndex - 1; index >= 0 && !closed && (openOffset == null || openFont == null); index--) {
            long metrics = ((Long)lineMetrics.elementAt(index)).longValue();
            byte tagsLeft = (byte)(metrics >>> 24);
            char[] chars = ((String)lines.elementAt(index)).toCharArray();
            int last = chars.length - 1;
            int pos;
            for (pos = 0; pos < last && tagsLeft > 0; pos++) {
              if (chars[pos] == '<') {
                // "<<" is an escaped literal '<', so it is skipped and not counted as a tag.
                if (chars[pos + 1] != '<') {
                  tagsLeft--;
                  String tag = "";
                  for (++pos; pos < last && chars[pos] != '>'; pos++)
                    tag += chars[pos];
                  Object value;
                  if ((value = this.tagMap.get(tag)) == null)
                    continue;
                  if (value instanceof Integer && openFont == null) {
                    openFont = (Integer)value;
                    continue;
                  }
                  if (value instanceof Short && openOffset == null) {
                    openOffset = (Short)value;
                  }
                  continue;
                }
                pos++;
              }
            }
            if (tagsLeft <= 0)
              for (; pos < last && !closed; pos++) {
                if (chars[pos] == '<' && chars[pos + 1] == '/') {
                  openFont = null;
                  openOffset = null;
                  closed = true;
                }
              }
          }
          if (openFont != null)
            setFont(openFont, optionFlags);
          if (openOffset != null) {
            dx = (byte)(openOffset.shortValue() & 0xFF);
            dy = (byte)(openOffset.shortValue() >>> 8);
          }
        }
        for (int line = nextBaseIndex; line < linesCount; line++) {
          int charX = lineX;
          // Packed metrics: width (bits 0-15), height (16-23), tag count (24-31), system font baseline (32+)
          long metrics = ((Long)lineMetrics.elementAt(line)).longValue();
          byte tagCount = (byte)(metrics >>> 24);
          byte rowHeight = (byte)(metrics >>> 16);
          int width = (int)(metrics & 0xFFFFL);
          byte systemBaseline = (byte)(metrics >>> 32);
          if (drawY + rowHeight > clipBottom)
            clippedLines = linesCount - line + 1;
          // Lines starting at or below the clip bottom are not drawn at all.
          if (drawY >= clipBottom)
            break;
          // System text is drawn with BASELINE anchoring at the stored baseline position; bitmap
          // glyphs are drawn with BOTTOM anchoring at the full row height.
          byte baseline = this.useSystemFont ? systemBaseline : rowHeight;
          int baseY = drawY + baseline;
          // For any anchor without LEFT, the line is centered on x for HCENTER and otherwise ends
          // at x.
          if ((anchor & 0x4) == 0)
            charX = ((anchor & 0x1) != 0) ? (charX - (width >>> 1)) : (charX - width);
          String text = (String)lines.elementAt(line);
          int length = text.length();
          boolean closesTag = false;
          if (this.useSystemFont && tagCount == 0 && ((dy != 0 || dx != 0 || this.fontId != this.activeFontId)))
            for (int pos = 0; pos < length - 1 && !closesTag; pos++) {
              if (text.charAt(pos) == '<' && text.charAt(pos + 1) == '/') {
                closesTag = true;
              }
            }
          String segment = "";
          int segmentX = charX;
          for (int pos = 0; pos < length; pos++) {
            char c;
            if ((c = text.charAt(pos)) == '<') {
              String tag = "";
              boolean tagClosed = true;
              // A second '<' before '>' ends the tag attempt, and that '<' is drawn as an ordinary
              // character, so "<<" prints one '<'.
              for (++pos; pos < length && (c = text.charAt(pos)) != '>'; pos++) {
                if (c == '<') {
                  tagClosed = false; //Invalid token
                  break;
                }
                tag += c;
              }
              if (tagClosed) {
                // An empty tag "<>" is dropped without drawing anything.
                if (tag.length() < 1) continue;
                // System-font text is buffered as a run; each tag flushes the run at its own x
                // with the font and offset it was measured under.
                if (this.useSystemFont) { this.gfx.drawString(segment, segmentX + dx, baseY + dy, 68);
                  segment = ""; segmentX = charX;
                }
                // Any tag starting with '/' closes all open tags: back to fontId with zero offset.
                if (tag.charAt(0) == '/') {
                  setFont(this.fontId, optionFlags);
                  dx = dy = 0;
                  continue;
                }
                Object value;
                if ((value = this.tagMap.get(tag)) == null) continue;
                if (value instanceof Integer) {
                  setFont((Integer)value, optionFlags);
                  continue;
                }
                if (value instanceof Short) {
                  dx = (byte)(((Short)value).shortValue() & 0xFF);
                  dy = (byte)(((Short)value).shortValue() >>> 8);
                  continue;
                }
                continue;
              }
            }
            if (this.useSystemFont) {
              segment += c;
              charX += this.font.charWidth(c);
              continue;
            }
            int index;
            // Characters missing from the bitmap font are skipped without moving x.
            if ((index = this.bmfChars.indexOf(c)) >= 0) {
              // Limits drawing to this glyph's cell, then draws the whole strip shifted left by
              // the glyph's offset, so only this glyph shows. The clip is put back after each
              // glyph.
              this.gfx.clipRect(charX + dx + 1, baseY + dy - baseline, this.bmfWidths[index], baseline);
              this.gfx.drawImage(this.bmfImage, charX + dx - this.bmfOffsets[index] + 1, baseY + dy, 36);
              charX += this.bmfWidths[index];
              this.gfx.setClip(clipX, clipY, clipWidth, clipHeight);
            }
          }
          if (this.useSystemFont)
            this.gfx.drawString(segment, segmentX + dx, baseY + dy, 68);
          // Equals drawY plus rowHeight, so each row's height, including extraLeading, sets the
          // next line's top.
          drawY = baseY + (rowHeight - baseline);
        }
      }
    } else {
      System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(1237): drawString: skipping drawing, received a null string");
    }
    // Resets the Graphics clip to the full canvas, so a clip set by clipRect before this call does
    // not carry over.
    this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
    return clippedLines;
  }

  /**
   * Swapping references lets wrapText's output become the current lines without copying, so it can
   * be drawn later with flag 0x2.
   */
  public final void swapLineBuffers() {
    Vector vector1 = this.tempLines;
    Vector vector2 = this.tempLineMetrics;
    this.tempLines = this.lines;
    this.tempLineMetrics = this.lineMetrics;
    this.lines = vector1;
    this.lineMetrics = vector2;
  }

  /**
   * Fills tempLines and tempLineMetrics and returns how many lines went past the allowed height.
   * Width and height limits follow the anchor: with HCENTER at x 104 and clipRight 208 the width
   * is 208. Flag 0x10 returns at the first line that reaches the height.
   */
  public final int wrapText(String str, int x, int y, int anchor, int drawFlags) {
    int overflowLines = 0;
    int maxWidth, lineWidth, maxHeight;
    char c = ' ';
    if ((drawFlags & 0x8) == 0)
      setFont(this.fontId, drawFlags);
    this.tempLines.removeAllElements();
    this.tempLineMetrics.removeAllElements();
    if ((anchor & 0x8) == 8) {
      maxWidth = x - this.clipX;
    } else {
      maxWidth = this.clipRight - x;
      if ((anchor & 0x1) == 1)
        maxWidth <<= 1;
    }
    if ((anchor & 0x20) == 32) {
      maxHeight = y - this.clipY;
    } else {
      maxHeight = this.clipBottom - y;
      if ((anchor & 0x2) == 2) maxHeight <<= 1;
    }
    if (maxWidth > 0 && maxHeight > 0 && str != null) {
      // 4 is used only for a bitmap font that has no space glyph.
      int spaceWidth = 4;
      if (this.useSystemFont) {
        spaceWidth = this.font.charWidth(' ');
      } else {
        int index;
        if ((index = this.bmfChars.indexOf(' ')) >= 0)
          spaceWidth = this.bmfWidths[index];
      }
      int length = str.length();
      int start = 0, consumed = 0, totalHeight = 0;
      if (!this.useSystemFont && !this.bmfCaseSensitive)
        str = str.toUpperCase();
      char[] chars = str.toCharArray();
      while (consumed < length) {
        this.lineBuffer.delete(0, this.lineBuffer.length());
        lineWidth = 0;
        byte rowHeight = this.baseline;
        byte systemBaseline = this.useSystemFont ? (byte)this.font.getBaselinePosition() : this.baseline;
        byte tagCount = 0;
        boolean firstWord = true;
        // Each pass takes one word, up to and including a space, a newline or the character that
        // would overflow.
        while ((lineWidth <= maxWidth) && (start < length)) {
          int wordWidth = 0, pos = start;
          boolean newline = false, tooWide = false;
          while (pos < length) {
            if ((c = chars[pos]) == '\n') {
              newline = true;
              break;
            }
            // Tags are measured with their fonts so that widths and row height match what drawText
            // draws; "<<" still adds to tagCount.
            if (c == '<') {
              String tag = "";
              boolean tagClosed = true;
              for (++pos; pos < length && (c = chars[pos]) != '>'; pos++) {
                if (c == '<') {
                  tagClosed = false;
                  tagCount++;
                  break;
                }
                tag += c;
              }
              if (tagClosed) {
                if (tag.length() < 1) {
                  System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(1667): invalid tag syntax found at position " + pos + " in string " + str);
                } else {
                  if (tag.charAt(0) == '/') {
                    setFont(this.fontId, drawFlags);
                  } else {
                    Object value;
                    if ((value = this.tagMap.get(tag)) == null) {
                      System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(1679): invalid tag supplied: " + tag + " at position " + pos + " in string " + str);
                    } else {
                      if (value instanceof Integer) {
                        Integer tagFont = (Integer)value;
                        // Compares only size and style (top 8 bits), so a tag that changes only
                        // the color keeps the current font for measuring.
                        if ((this.activeFontId.intValue() & 0xFF000000) != (tagFont.intValue() & 0xFF000000))
                          setFont(tagFont, drawFlags);
                      }
                      tagCount++;
                    }
                  }
                  // Row height grows to the tallest font used on the line, and the system baseline
                  // follows it.
                  if (this.baseline > rowHeight) {
                    rowHeight = this.baseline;
                    if (this.useSystemFont) systemBaseline = (byte)this.font.getBaselinePosition();
                  }
                }
                pos++;
                continue;
              }
            }
            int charWidth = 0;
            if (this.useSystemFont) {
              charWidth = this.font.charWidth(c);
            } else {
              int index;
              if ((index = this.bmfChars.indexOf(c)) < 0) {
                System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java(1715): " + describeError("splitStringIntoLinesByFont", "can't find the character " + c + " in the bmf"));
              } else {
                charWidth = this.bmfWidths[index];
              }
            }
            // A single word wider than the whole line is cut at the character that would overflow,
            // and tooWide ends the line there.
            if (wordWidth + charWidth > maxWidth) { tooWide = true; break; }
            pos++;
            wordWidth += charWidth;
            if (lineWidth + wordWidth > maxWidth || c == ' ')
              break;
          }
          // A word that does not fit, and is neither the first on the line nor ended by a newline,
          // is left for the next line.
          if (lineWidth + wordWidth > maxWidth && !firstWord && !newline) if (lineWidth + wordWidth > maxWidth) break;
          this.lineBuffer.append(str.substring(start, pos));
          lineWidth += wordWidth;
          // consumed counts a newline it reached as used; reaching the length ends both loops.
          if ((consumed += pos - start + (newline ? 1 : 0)) >= length) break;
          if (lineWidth >= maxWidth || newline || firstWord)
            start = pos + (newline ? 1 : 0);
          if (lineWidth >= maxWidth || newline || tooWide) break;
          start = pos;
          firstWord = false;
        }
        byte height = (byte)(rowHeight + this.extraLeading);
        String text = this.lineBuffer.toString().trim();
        // Trimmed spaces are taken off the width at one space width each: "HELLO " at width 30
        // with space width 4 becomes "HELLO" at 26.
        int width = lineWidth - (this.lineBuffer.length() - text.length()) * spaceWidth;
        // Packed metrics: width (bits 0-15), height (16-23), tag count (24-31), system font baseline (32+)
        this.tempLineMetrics.addElement(new Long(width + (height << 16) + (tagCount << 24) + (
              this.useSystemFont ? ((long)systemBaseline << 32) : 0L)));
        this.tempLines.addElement(text);
        if ((totalHeight += height) >= maxHeight) {
          if ((drawFlags & 0x10) != 0) return overflowLines;
          // Only lines that push the total strictly past maxHeight are counted; a line that ends
          // exactly at the limit is not.
          if (totalHeight != maxHeight) overflowLines++;
        }
      }
      return overflowLines;
    }
    return overflowLines;
  }

  /**
   * x and y are relative to the origin; throws outside render.
   */
  public final void drawImageAt(Image image, int x, int y, byte anchor) {
    if (this.gfx == null) { throw new IllegalStateException(describeError("clear", "calls outside the render method are not allowed")); }
    this.gfx.drawImage(image, x + this.originX, y + this.originY, anchor); }

  /**
   * Fills the current clip rectangle, in canvas coordinates, with color.
   */
  public final void fillBackground(int color) {
    if (this.gfx == null)
      throw new IllegalStateException(describeError("clear", "calls outside the render method are not allowed"));
    this.gfx.setColor(color);
    this.gfx.fillRect(this.clipX + this.originX, this.clipY + this.originY, this.clipWidth, this.clipHeight);
  }

  /**
   * Static, so one switch silences music for every View; playMusic then does nothing.
   */
  private static boolean soundEnabled = true;

  public static Hashtable midiSources = new Hashtable();

  private static Player musicPlayer = null;
  private static String lastMusic = null;
  private static int lastLoopCount = 0;

  private String pendingMusic = "";
  private int pendingMusicOffset = -1;
  private int pendingLoopCount = 0;
  private boolean musicStopRequested = false;

  private Image[] imageBundle = null;
  private int[] imageBundleOffsets = null;

  /**
   * Reads total big-endian ints as byte offsets into the resource, then stores bufSize in
   * slot[total] so the last image ends there. slot must hold total + 1 ints.
   */
  public final void loadImageBundleOffsets(int[] slot, String path, int total, int bufSize) {
    DataInputStream dataInputStream = null;
    try {
      dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
      for (int i = 0; i < total; i++)
        slot[i] = dataInputStream.readInt();
      slot[total] = bufSize;
    } catch (Exception exception) {
      System.out.println("Error in View:loadImageBundleOffsets()");
    }
    try { dataInputStream.close(); }
    catch (Exception exception) {}
  }

  /**
   * Offsets are read only once per View and reused for later calls unless cleared, as loadSet
   * does. indexBundle must be in ascending order, because each skip is measured from the end of
   * the image read before it.
   */
  public final void loadImageBundle(int[] indexBundle, String path, int total, int bufSize) {
    if (this.imageBundleOffsets == null)
    {
      this.imageBundleOffsets = new int[total + 1]; //store the size of the offsets
      loadImageBundleOffsets(this.imageBundleOffsets, path, total, bufSize); //store the offsets
    }
    this.imageBundle = new Image[total];

    int loaded = 0, skipped = 0;
    byte[] imgBuff;
    int skip = 0;
    DataInputStream dataInputStream = null;
    try {
      dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
      int i = indexBundle.length;
      for (int j = 0; j < i; j++) {
        // Skips from the current stream position to the start of the next wanted image; offsets
        // {0,100,250} with indexes {0,2} skip 0, then 150.
        skip = this.imageBundleOffsets[indexBundle[j]] - skipped;
        dataInputStream.skipBytes(skip);
        loaded = this.imageBundleOffsets[indexBundle[j] + 1] - this.imageBundleOffsets[indexBundle[j]];
        imgBuff = new byte[loaded]; //Create image buffer byte array
        for (int k = 0; k < loaded; k++)
          imgBuff[k] = dataInputStream.readByte();
        this.imageBundle[indexBundle[j]] = Image.createImage(imgBuff, 0, loaded);
        skipped = this.imageBundleOffsets[indexBundle[j] + 1];
      }
      System.gc();
    } catch (Exception exception) {
      System.out.println("Error in View:loadSetOfImages()");
    }
    try {
      dataInputStream.close();
      System.gc();
    } catch (Exception exception1) {}
  }

  /**
   * Returns null for an index that has not been loaded or has been removed.
   */
  public final Image getImage(int index) {
    try {
      return (Image)this.images.get(new Integer(index));
    } catch (Exception exception) {
      System.out.println("Error in View:getImage(int ind)");
    }
    return null;
  }

  public static void setSoundEnabled(boolean enabled) { soundEnabled = enabled;
  }

  // Loads every image of the bundle "/name.type" into images, reading this bundle's own offsets.
  public final void loadSet(String name, String type, int total, int size) {
    int[] all = new int[total];
    for (int i = 0; i < total; i++) all[i] = i;
    this.imageBundleOffsets = null;
    loadImageBundle(all, "/" + name + "." + type, total, size);
    for (int i = 0; i < total; i++)
      if (this.imageBundle[i] != null) this.images.put(new Integer(i), this.imageBundle[i]);
    this.imageBundle = null;
  }

  public final void clearImages() { this.images.clear(); System.gc(); }

  // Drops one image of the set once its copy is taken.
  public final void removeImage(int index) { this.images.remove(new Integer(index)); }

  // Asks again for the music last asked for; playMusic keeps it silent while sound is off.
  public final void resumeSound() {
    if (lastMusic != null) queueMusic(lastMusic, lastLoopCount, -1);
  }

  /**
   * The static copy lets resumeSound repeat the last request on any View; the pending copy is
   * played by this View's next paint.
   */
  public final void queueMusic(String path, int loopCount, int offset) {
    lastMusic = path;
    lastLoopCount = loopCount;
    this.pendingMusic = path;
    this.pendingMusicOffset = offset;
    this.pendingLoopCount = loopCount;
  }

  /**
   * Handled in paint, after any pending music has been started.
   */
  public final void requestMusicStop() { this.musicStopRequested = true; }

  /**
   * Runs on the calling thread and stops any current player first. It polls up to 10 times while
   * the player is STARTED (400), loads "/snd/<name>.mid" as MIDI, realizes it and starts it only
   * if it reaches REALIZED (200) within about 50 ms. Errors are swallowed.
   */
  public static void playMusic(String name, int loopCount) {
    if (soundEnabled)
    {
      try {
        if (musicPlayer != null) {
          musicPlayer.stop();
          for (int j = 0; j < 10; j++) {
            if (musicPlayer.getState() == 400)
              Thread.sleep(2L);
          }
          musicPlayer.close();
          musicPlayer = null;
          System.gc();
        }

      } catch (Exception exception) {}

      if (musicPlayer == null) {
        try {
          musicPlayer = Manager.createPlayer(midiSources.getClass().getResourceAsStream("/snd/" + name + ".mid"), "audio/midi");
        } catch (Exception exception) {
          System.out.println("load sound: " + exception);
        }
      }
      if (musicPlayer != null) {
        try {
          musicPlayer.setLoopCount(loopCount);
        } catch (Exception exception) {}
        try {
          musicPlayer.setMediaTime(0L);
        } catch (Exception exception) {}
        try {
          musicPlayer.realize();
          for (byte b = 0; b < 10 && musicPlayer.getState() != 200; b++) { Thread.sleep(5L); }
          if (musicPlayer.getState() == 200) musicPlayer.start();
        } catch (Exception exception) {
          return;
        }
      }
    }
  }

  //stop the music;
  public static void stopMusic() {
    // Safe to call with no player; clears the static player so the next playMusic creates a new
    // one.
    try {
      if (musicPlayer != null) {
        musicPlayer.stop();
        for (byte b = 0; b < 10; b++) {
          if (musicPlayer.getState() == 400)
            Thread.sleep(2L);
        }
        musicPlayer.close();//Freeing the resource
        musicPlayer = null;
        System.gc();
      }
    } catch (Exception exception) {}

  }

  /**
   * Replaces every line buffer with a new empty one, dropping any wrapped text kept in lines.
   */
  public void resetLines() {
    this.lines = new Vector();
    this.lineMetrics = new Vector();
    this.tempLines = new Vector();
    this.tempLineMetrics = new Vector();
    this.lineBuffer = new StringBuffer();
    System.gc();
  }

  private byte extraLeading;
  public short scrollIndex;
  private Hashtable tagMap;
  public Integer fontId;
  public short clipHeight, clipWidth, clipBottom, clipRight, clipY, clipX, originY, originX;
  /**
   * Bits set in this class: 0x1 for a debug toggle or pending state, 0x2 when the host is not
   * double buffered, 0x8 on a frame delay change, 0x10 for a layout change.
   */
  public int dirtyFlags;
  public int frameDelay;
  public boolean adaptiveBuffering;
  /**
   * Each debug sequence is a list of key masks that must be freshly pressed in order;
   * advanceSequence tests each one with isPressed.
   */
  public int[] urlKeys = { 1024 << 10, 1024 << 10, 1024 << 10, 1024 << 10 };
  public int[] fpsKeys = { 512 << 10, 512 << 10, 512 << 10, 512 << 10 };
  public int[] memoryKeys = { 512, 1024 << 10, 512 << 10, 512 };
  public int[] gcKeys = { 512, 512, 512, 512 };
  public int[] unusedKeys1 = { 1024, 2048, 4096, 512 };
  public int[] unusedKeys2 = { 1024, 1024, 1024, 1024 << 10 };
  public int[] phoneInfoKeys = { 4096, 4096, 4096, 512 << 10};
  public int[][] debugSequences;
  public int[] sequenceProgress;
  public boolean[] debugShown;
  public int renderInterval;
  private int tempFontHeight;
  private int elapsedTime;
  public Graphics gfx;
  public byte fontType;
  private boolean useSystemFont;
  public String name;
  public Display2 host;
  public int keyState, lastKeyState;
  public Integer systemFontId;
  public int lineHeight;
  private Integer activeFontId;
  private Font font;
  private byte baseline;
  private Image bmfImage;
  private boolean bmfCaseSensitive;
  private String bmfChars;
  private byte[] bmfWidths;
  private short[] bmfOffsets;
  /**
   * -128 means no state is pending; see updateFrame and paint.
   */
  public byte pendingState;
  /**
   * True only while updateFrame runs tick and advances the debug sequences.
   */
  private boolean inTick;
  private int fontFlags;
  /**
   * lines/lineMetrics hold wrapped text ready for drawText with flag 0x2; temp buffers receive
   * each new wrapText result.
   */
  public  Vector lines, lineMetrics, tempLines, tempLineMetrics;
  private StringBuffer lineBuffer;
  public Hashtable images;
  /**
   * Flags used by the four-argument drawText.
   */
  public static int defaultDrawFlags = 0;

}
