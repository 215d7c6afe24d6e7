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

  public static short canvasWidth = 208, canvasHeight = 208, centerX = 104, centerY = 104;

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

  public static void setScreenSize(int width, int height) {
    canvasWidth = (short)width;
    canvasHeight = (short)height;
    centerX = (short)(width >>> 1);
    centerY = (short)(height >>> 1);
  }

  public void onShow() {}

  public final int getFps() {
    if (this.renderInterval <= 0) { return 0; }
    return 1000 / this.renderInterval; }
  public final int getUps() {
    if (this.elapsedTime <= 0) { return 0; }
    return 1000 / this.elapsedTime; }

  public final boolean isPressed(int keys) { if (!this.inTick) throw new IllegalStateException(describeError("keyPressed", "call outside the tick method")); return (hasFlag(this.keyState, keys) && !hasFlag(this.lastKeyState, keys));
  }

  public final boolean isHeld(int keys) { if (!this.inTick) throw new IllegalStateException(describeError("keyRepeated", "call outside the tick method")); return (hasFlag(this.keyState, keys) && hasFlag(this.lastKeyState, keys));
  }

  public View(String name) {

    this.pendingState = -128;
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
    this.lineHeight = setFontAndGetHeight(this.systemFontId, 1);
    this.tempFontHeight = 0;
    this.adaptiveBuffering = true;
    this.frameDelay = 0;
    this.dirtyFlags = 0;
    this.fontType = 1;
    this.activeFontId = null;
    this.originX = 0;
    this.originY = 0;
    this.clipX = 0;
    this.clipY = 0;
    this.clipRight = 0;
    this.clipBottom = 0;
    this.clipWidth = canvasWidth;
    this.clipHeight = canvasHeight;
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

  public void attach(Display2 host) { this.host = host;
    this.inTick = false;
    if (this.adaptiveBuffering) { this.dirtyFlags =
        host.isDoubleBuffered() ? (this.dirtyFlags & 0xFFFFFFFD) : (this.dirtyFlags | 0x2);
    }
  }

  public final void updateFrame(int frame, int elapsed, int keys, int lastKeys) {
    this.keyState = keys;
    this.lastKeyState = lastKeys;
    this.elapsedTime = elapsed;
    this.inTick = true;
    tick();
    for (byte b = 0; b < this.sequenceProgress.length; b++)
      this.sequenceProgress[b] = advanceSequence(this.debugSequences[b], this.sequenceProgress[b]);
    this.inTick = false;
    if (this.pendingState != -128)
      this.dirtyFlags |= 0x1;
  }

  public final void paint(Graphics g) {
    this.gfx = g;
    render(g);
    String str = "";
    int i;
    for (byte b1 = 0; b1 < this.debugShown.length; b1++) {
      if (this.debugShown[b1]) {
        if (str.length() > 0)
          str = new StringBuffer().append(str).append("\n").toString();
        switch (b1) {
          case 0:
            str = new StringBuffer().append(str).append("URL: ").toString();
            break;

          case 1:
            str = new StringBuffer().append(str).append("FPS: ").append(getFps()).append(" / UPS: ").append(getUps()).toString();
            break;
          case 2:
            str = new StringBuffer().append(str).append("Mem F/T(U): ").append(Runtime.getRuntime().freeMemory()).append(" / ").append(Runtime.getRuntime().totalMemory()).append(" (").append(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()).append(")").toString();
            break;
          case 3:
            System.gc();
            this.debugShown[b1] = false;
            break;
          case 6:
            str = new StringBuffer().append(str).append("Phone informations:").append("\n").append("platform: ").append(System.getProperty("microedition.platform")).append("\n").append("midp: ").append(System.getProperty("microedition.profiles")).append("\n").append("cldc: ").append(System.getProperty("microedition.configuration")).append("\n").append("encoding: ").append(System.getProperty("microedition.encoding")).append("\n").append("locale: ").append(System.getProperty("microedition.locale")).toString();
            break;
        }
      }
    }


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



    if (str.length() > 0) {
      Integer integer = this.fontId;
      this.fontId = this.systemFontId;

      translate(0, 0);
      clipRect(0, 0, canvasWidth, canvasHeight);
      setFont(this.fontId, 1);
      Vector vector1 = this.lines;
      Vector vector2 = this.lineMetrics;
      wrapText(str, 0, 0, 20, 30);
      swapLineBuffers();
      i = this.lineHeight * this.lines.size();
      if (i > canvasHeight) i = canvasHeight;
      clipRect(0, 0, canvasWidth, i);
      g.setColor(16777215);
      g.fillRect(0, 0, canvasWidth, i);
      drawText(str, 0, 0, 20, 30);
      this.tempLines = this.lines;
      this.tempLineMetrics = this.lineMetrics;
      this.lines = vector1;
      this.lineMetrics = vector2;
      this.fontId = integer;
    }
    this.pendingState = -128;
    this.gfx = null;
  }

  public final int setUpdatesPerSecond(int updates) {
    if (this.host == null) throw new IllegalStateException(describeError("setUpdatesPerSecond", "this method can't be called in the constructor"));
    int i = this.host.updatesPerSecond;
    this.host.setUpdatesPerSecond(updates);
    return i;
  }

  public abstract void tick();

  public abstract void render(Graphics g);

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

  public final String describeError(String method, String message) { return new StringBuffer().append("View ").append(this.name).append("@").append(this).append(": ").append(method).append(": ").append(message).toString(); }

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

  public static Hashtable fontCache = new Hashtable();

  public final void loadFont(Integer id, String name) {
    Object[] arrayOfObject;
    if ((arrayOfObject = (Object[])fontCache.get(id)) == null) {
      try {
        arrayOfObject = new Object[5];
        InputStream inputStream = fontCache.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".bmf").toString());
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        Boolean bool = new Boolean(dataInputStream.readBoolean());
        String str = dataInputStream.readUTF();
        byte[] arrayOfByte1 = new byte[str.length()];
        short[] arrayOfShort = new short[str.length()];
        short s = 0;
        for (int b = 0; b < arrayOfByte1.length; b++) {
          arrayOfByte1[b] = dataInputStream.readByte();
          arrayOfShort[b] = s;
          s = (short)(s + arrayOfByte1[b]);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        while ((i = inputStream.read()) != -1)
          byteArrayOutputStream.write((byte)i);
        byte[] arrayOfByte2 = byteArrayOutputStream.toByteArray();
        try {
          byteArrayOutputStream.close();
          dataInputStream.close();
        } catch (IOException iOException) {}
        Image image = null;
        if (this.fontType == 1) {
          try {
            image = Image.createImage(arrayOfByte2, 0, arrayOfByte2.length);
          } catch (Exception exception) {
            System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 866 + "): " + "error creating image for bmf: " + name);
          }
          arrayOfObject[3] = image;
        } else {
          arrayOfObject[3] = arrayOfByte2;
        }
        arrayOfObject[0] = bool;
        arrayOfObject[1] = str;
        arrayOfObject[2] = arrayOfByte1;
        arrayOfObject[4] = arrayOfShort;
        fontCache.put(id, arrayOfObject);
      } catch (IOException iOException) {
        System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 880 + "): " + "can't load bmf: " + name);
      }
    }
  }

  private Image createFontImage(Object[] font) { Image image = null;
    if (this.fontType == 1) {
      image = (Image)font[3];
    } else {
      byte[] arrayOfByte = (byte[])font[3];
      try {  image = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
      } catch (Exception exception) {
        System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 897 + "): " + "getBMFFontImage: " + "error while trying to convert the font byte data to an Image");
      }
    }
    return image;
  }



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
      System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 1973 + "): " + "Exception while trying load script from RMS: " + exception);
    }
    return -90;
  }

  public static final void log(String message) { System.out.println(message); }

  public static Integer packFontId(int size, int style, int color) { return new Integer(size << 24 | style << 29 | color); }

  public final void setFont(Integer id, int flags) {
    if (this.activeFontId == id && flags == this.fontFlags)
      return;
    this.useSystemFont = true;
    if ((getGlobalFlags() & 0x1) == 1)
      flags |= 0x1;
    if ((flags & 0x1) != 1) {
      Object[] arrayOfObject;
      if ((arrayOfObject = (Object[])fontCache.get(id)) == null) {
        System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 980 + "): " + describeError("setFontVariables: ", new StringBuffer().append("invalid font: ").append(id).append(". Did you load it ? Will display with system calls instead.").toString()));
        flags = 1;
      } else {
        this.bmfCaseSensitive = ((Boolean)arrayOfObject[0]).booleanValue();
        this.bmfChars = (String)arrayOfObject[1];
        this.bmfWidths = (byte[])arrayOfObject[2];
        this.bmfOffsets = (short[])arrayOfObject[4];
        this.bmfImage = createFontImage(arrayOfObject);
        if (this.bmfImage != null) this.useSystemFont = false;
      }
    }
    if (this.useSystemFont) {
      int i = id.intValue();
      this.font = Font.getFont(0, (i & 0xE0000000) >> 29, (i & 0x1F000000) >> 24);
      if (this.gfx != null) {
        this.gfx.setFont(this.font);
        this.gfx.setColor(i);
      }
    }
    this.baseline = (byte)getFontHeight();
    this.activeFontId = id;
    this.fontFlags = flags;
  }

  public final int setFontAndGetHeight(Integer id, int flags) { setFont(id, flags);
    return getFontHeight();
  }

  public final int getFontHeight() { return this.useSystemFont ? this.font.getHeight() : this.bmfImage.getHeight(); }

  public final void translate(int x, int y) { this.originX = (short)x;
    this.originY = (short)y; }

  public final void clipRect(int x, int y, int width, int height) { setClipRectEx(x, y, width, height, 0); }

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

  public final void registerTag(String tag, Integer id) { this.tagMap.put(tag, id); }

  public final int drawText(String str, int x, int y, int anchor) { return drawText(str, x, y, anchor, defaultDrawFlags);
  }

  public final int drawText(String str, int x, int y, int anchor, int optionFlags) {
    if (this.gfx == null)
      throw new IllegalStateException(describeError("drawString", "calls outside the render method are not allowed"));
    int clippedLines = 0;
    if (str != null && str.length() > 0) {
      if ((optionFlags & 0x8) == 0)
        setFont(this.fontId, optionFlags);
      if (!this.useSystemFont && !this.bmfCaseSensitive)
        str = str.toUpperCase();
      Vector lines, lineMetrics;
      if ((optionFlags & 0x2) != 2) {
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
        int i = 0;
        if ((anchor & 0x10) == 0) {
          int j = (anchor & 0x20) == 32 ? (drawY - this.clipY - this.originY) : ((this.clipBottom - drawY + this.originY) << 1);
          if (nextBaseIndex <= 0) {
            for (int m = 0; m < lineMetrics.size(); m++) {
              long l1 = ((Long)lineMetrics.elementAt(m)).longValue();
              byte k = (byte)(l1 >>> 16);
              if (i + k > j) { i = j; break; }
              i += k;
            }
          } else {
            i = j;
          }
          drawY -= ((anchor & 0x2) != 0) ? ((i >>> 1) + (i & 0x1)) : i;
        }
        int k = drawX;
        if (nextBaseIndex > 0) {
          // Restore the font and offset left open by tags in the lines scrolled past
          Short short_ = null;
          Integer integer = null;
          boolean bool = false;
          for (int m = nextBaseIndex - 1; m >= 0 && !bool && (short_ == null || integer == null); m--) {
            long l1 = ((Long)lineMetrics.elementAt(m)).longValue();
            byte n = (byte)(l1 >>> 24);
            char[] arrayOfChar = ((String)lines.elementAt(m)).toCharArray();
            int i2 = arrayOfChar.length - 1;
            int i1;
            for (i1 = 0; i1 < i2 && n > 0; i1++) {
              if (arrayOfChar[i1] == '<') {
                if (arrayOfChar[i1 + 1] != '<') {
                  n--;
                  String str1 = "";
                  for (++i1; i1 < i2 && arrayOfChar[i1] != '>'; i1++)
                    str1 = new StringBuffer().append(str1).append(arrayOfChar[i1]).toString();
                  Object object;
                  if ((object = this.tagMap.get(str1)) == null)
                    continue;
                  if (object instanceof Integer && integer == null) {
                    integer = (Integer)object;
                    continue;
                  }
                  if (object instanceof Short && short_ == null) {
                    short_ = (Short)object;
                  }
                  continue;
                }
                i1++;
              }
            }
            if (n <= 0)
              for (; i1 < i2 && !bool; i1++) {
                if (arrayOfChar[i1] == '<' && arrayOfChar[i1 + 1] == '/') {
                  integer = null;
                  short_ = null;
                  bool = true;
                }
              }
          }
          if (integer != null)
            setFont(integer, optionFlags);
          if (short_ != null) {
            dx = (byte)(short_.shortValue() & 0xFF);
            dy = (byte)(short_.shortValue() >>> 8);
          }
        }
        for (int n = nextBaseIndex; n < linesCount; n++) {
          int i2 = k;
          // Packed metrics: width (bits 0-15), height (16-23), tag count (24-31), system font baseline (32+)
          long l1 = ((Long)lineMetrics.elementAt(n)).longValue();
          byte i6 = (byte)(l1 >>> 24);
          byte i4 = (byte)(l1 >>> 16);
          int i5 = (int)(l1 & 0xFFFFL);
          byte i3 = (byte)(l1 >>> 32);
          if (drawY + i4 > clipBottom)
            clippedLines = linesCount - n + 1;
          if (drawY >= clipBottom)
            break;
          byte i1 = this.useSystemFont ? i3 : i4;
          int i7 = drawY + i1;
          if ((anchor & 0x4) == 0)
            i2 = ((anchor & 0x1) != 0) ? (i2 - (i5 >>> 1)) : (i2 - i5);
          String str2 = (String)lines.elementAt(n);
          int i8 = str2.length();
          boolean bool1 = false;
          if (this.useSystemFont && i6 == 0 && ((dy != 0 || dx != 0 || this.fontId != this.activeFontId)))
            for (int b = 0; b < i8 - 1 && !bool1; b++) {
              char c1;
              if ((c1 = str2.charAt(b)) == '<' && str2.charAt(b + 1) == '/') {
                bool1 = true;
              }
            }
          String str3 = "";
          int segmentX = i2;
          for (int b5 = 0; b5 < i8; b5++) {
            char c;
            if ((c = str2.charAt(b5)) == '<') {
              String str4 = "";
              boolean bool2 = true;
              for (++b5; b5 < i8 && (c = str2.charAt(b5)) != '>'; b5++) {
                if (c == '<') {
                  bool2 = false; //Invalid token
                  break;
                }
                str4 = new StringBuffer().append(str4).append(c).toString();
              }
              if (bool2) {
                if (str4.length() < 1) continue;
                if (this.useSystemFont) { this.gfx.drawString(str3, segmentX + dx, i7 + dy, 68);
                  str3 = ""; segmentX = i2;
                }
                if (str4.charAt(0) == '/') {
                  setFont(this.fontId, optionFlags);
                  dx = dy = 0;
                  continue;
                }
                Object object;
                if ((object = this.tagMap.get(str4)) == null) continue;
                if (object instanceof Integer) {
                  setFont((Integer)object, optionFlags);
                  continue;
                }
                if (object instanceof Short) {
                  dx = (byte)(((Short)object).shortValue() & 0xFF);
                  dy = (byte)(((Short)object).shortValue() >>> 8);
                  continue;
                }
                continue;
              }
            }
            if (this.useSystemFont) {
              str3 = new StringBuffer().append(str3).append(c).toString();
              i2 += this.font.charWidth(c);
              continue;
            }
            int index;
            if ((index = this.bmfChars.indexOf(c)) >= 0) {
              this.gfx.clipRect(i2 + dx + 1, i7 + dy - i1, this.bmfWidths[index], i1);
              this.gfx.drawImage(this.bmfImage, i2 + dx - this.bmfOffsets[index] + 1, i7 + dy, 36);
              i2 += this.bmfWidths[index];
              this.gfx.setClip(clipX, clipY, clipWidth, clipHeight);
            }
          }
          if (this.useSystemFont)
            this.gfx.drawString(str3, segmentX + dx, i7 + dy, 68);
          drawY = i7 + (i4 - i1);
        }
      }
    } else {
      System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 1237 + "): " + "drawString: skipping drawing, received a null string");
    }
    this.gfx.setClip(0, 0, canvasWidth, canvasHeight);
    return clippedLines;
  }

  public final void swapLineBuffers() {
    Vector vector1 = this.tempLines;
    Vector vector2 = this.tempLineMetrics;
    this.tempLines = this.lines;
    this.tempLineMetrics = this.lineMetrics;
    this.lines = vector1;
    this.lineMetrics = vector2;
  }

  public final int wrapText(String str, int x, int y, int anchor, int drawFlags) {
    int overflowLines = 0;
    int maxWidth, currentLine, linesCount;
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
      linesCount = y - this.clipY;
    } else {
      linesCount = this.clipBottom - y;
      if ((anchor & 0x2) == 2) linesCount <<= 1;
    }
    if (maxWidth > 0 && linesCount > 0 && str != null) {
      int k = 4;
      if (this.useSystemFont) {
        k = this.font.charWidth(' ');
      } else if ((currentLine = this.bmfChars.indexOf(' ')) >= 0) {
        k = this.bmfWidths[currentLine];
      }
      int j = str.length();
      int m = 0, n = 0, lastBaseline = 0;
      if (!this.useSystemFont && !this.bmfCaseSensitive)
        str = str.toUpperCase();
      char[] arrayOfChar = str.toCharArray();
      while (n < j) {
        this.lineBuffer.delete(0, this.lineBuffer.length());
        currentLine = 0;
        byte b = this.baseline;
        byte b1 = this.useSystemFont ? (byte)this.font.getBaselinePosition() : this.baseline;
        byte b2 = 0;
        boolean bool = true;
        while ((currentLine <= maxWidth) && (m < j)) {
          int i2 = 0, i3 = m;
          boolean bool1 = false, bool2 = false;
          while (i3 < j) {
            if ((c = arrayOfChar[i3]) == '\n') {
              bool1 = true;
              break;
            }
            if (c == '<') {
              String str1 = "";
              boolean bool3 = true;
              for (++i3; i3 < j && (c = arrayOfChar[i3]) != '>'; i3++) {
                if (c == '<') {
                  bool3 = false;
                  b2++;
                  break;
                }
                str1 = new StringBuffer().append(str1).append(c).toString();
              }
              if (bool3) {
                if (str1.length() < 1) {
                  System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 1667 + "): " + new StringBuffer().append("invalid tag syntax found at position ").append(i3).append(" in string ").append(str).toString());
                } else {
                  if (str1.charAt(0) == '/') {
                    setFont(this.fontId, drawFlags);
                  } else {
                    Object object;
                    if ((object = this.tagMap.get(str1)) == null) {
                      System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 1679 + "): " + new StringBuffer().append("invalid tag supplied: ").append(str1).append(" at position ").append(i3).append(" in string ").append(str).toString());
                    } else {
                      if (object instanceof Integer) {
                        Integer integer = (Integer)object;
                        int i;
                        if ((this.activeFontId.intValue() & 0xFF000000) != (i = integer.intValue() & 0xFF000000))
                          setFont(integer, drawFlags);
                      }
                      b2++;
                    }
                  }
                  if (this.baseline > b) {
                    b = this.baseline;
                    if (this.useSystemFont) b1 = (byte)this.font.getBaselinePosition();
                  }
                }
                i3++;
                continue;
              }
            }
            int i4 = 0;
            if (this.useSystemFont) {
              i4 = this.font.charWidth(c);
            } else {
              int index;
              if ((index = this.bmfChars.indexOf(c)) < 0) {
                System.out.println(new StringBuffer().append("** ").append("C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplesoft\\microedition\\game\\View.java").toString() + "(" + 1715 + "): " + describeError("splitStringIntoLinesByFont", new StringBuffer().append("can't find the character ").append(c).append(" in the bmf").toString()));
              } else {
                i4 = this.bmfWidths[index];
              }
            }
            if (i2 + i4 > maxWidth) { bool2 = true; break; }
            i3++;
            i2 += i4;
            if (currentLine + i2 > maxWidth || c == ' ')
              break;
          }
          if (currentLine + i2 > maxWidth && !bool && !bool1) if (currentLine + i2 > maxWidth) break;
          this.lineBuffer.append(str.substring(m, i3));
          currentLine += i2;
          if ((n += i3 - m + (bool1 ? 1 : 0)) >= j) break;
          if (currentLine >= maxWidth || bool1 || bool)
            m = i3 + (bool1 ? 1 : 0);
          if (currentLine >= maxWidth || bool1 || bool2) break;
          m = i3;
          bool = false;
        }
        byte b3 = (byte)(b + this.extraLeading);
        String str2 = this.lineBuffer.toString().trim();
        int i = currentLine - (this.lineBuffer.length() - str2.length()) * k;
        // Packed metrics: width (bits 0-15), height (16-23), tag count (24-31), system font baseline (32+)
        this.tempLineMetrics.addElement(new Long(i + (b3 << 16) + (b2 << 24) + (
              this.useSystemFont ? ((long)b1 << 32) : 0L)));
        this.tempLines.addElement(str2);
        if ((lastBaseline += b3) >= linesCount) {
          if ((drawFlags & 0x10) != 0) return overflowLines;
          if (lastBaseline != linesCount) overflowLines++;
        }
      }
      return overflowLines;
    }
    return overflowLines;
  }

  public final void drawImageAt(Image image, int x, int y, byte anchor) {
    if (this.gfx == null) { throw new IllegalStateException(describeError("clear", "calls outside the render method are not allowed")); }
    this.gfx.drawImage(image, x + this.originX, y + this.originY, anchor); }

  public final void fillBackground(int color) {
    if (this.gfx == null)
      throw new IllegalStateException(describeError("clear", "calls outside the render method are not allowed"));
    this.gfx.setColor(color);
    this.gfx.fillRect(this.clipX + this.originX, this.clipY + this.originY, this.clipWidth, this.clipHeight);
  }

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
    loadImageBundle(all, new StringBuffer().append("/").append(name).append(".").append(type).toString(), total, size);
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

  public final void queueMusic(String path, int loopCount, int offset) {
    lastMusic = path;
    lastLoopCount = loopCount;
    this.pendingMusic = path;
    this.pendingMusicOffset = offset;
    this.pendingLoopCount = loopCount;
  }

  public final void requestMusicStop() { this.musicStopRequested = true; }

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
          musicPlayer = Manager.createPlayer(midiSources.getClass().getResourceAsStream(new StringBuffer().append("/snd/").append(name).append(".mid").toString()), "audio/midi");
        } catch (Exception exception) {
          System.out.println(new StringBuffer().append("load sound: ").append(exception).toString());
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
  public int dirtyFlags;
  public int frameDelay;
  public boolean adaptiveBuffering;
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
  public byte pendingState;
  private boolean inTick;
  private int fontFlags;
  public  Vector lines, lineMetrics, tempLines, tempLineMetrics;
  private StringBuffer lineBuffer;
  public Hashtable images;
  public static int defaultDrawFlags = 0;

}
