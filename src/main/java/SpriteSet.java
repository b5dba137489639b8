import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet
{
	/**
	 * Source of imageCount, screen size, colour-variant switches and the PNG buffer size used
	 * below.
	 */
	GameScreen host;
	public SpriteSet(GameScreen screen)
	{
		this.clipX = 0;
		this.clipY = 0;
		this.shakeX = 0;
		this.shakeY = 0;
		this.useCanvasClip = true;
		// One converter is reused for every palette entry tinted by tintPalette.
		this.colorConverter = new ColorConverter();
		host = screen;
	}
	
	// элементы записываемые загрузчиком
	String[] imagePaths;      // пути к картинкам
    /**
     * Indexed [table][row]; a type-4 part draws consecutive rows of one table as lines of text.
     */
    String[][] stringTables;  // таблица строк
    /**
     * Tree links: firstChild[set] + anim is an animation node, firstChild[animNode] + frame is a
     * frame node, and firstChild[frameNode]..lastChild[frameNode] (inclusive) are indices into
     * parts.
     */
    short[] firstChild;      // начало фрейма
    short[] lastChild;        // конец фрейма
    /**
     * Indexed by frame node minus firstFrameNode; a value d keeps the frame on screen for d
     * advance calls.
     */
    byte[] frameDurations;    // длительность фрейма
    byte[] extraBytes;        // дополнительные данные
    /**
     * Part records: word 0 holds the type in its low 10 bits and an optional back-reference
     * position in its top 6 bits, or 1024 for a record that only points at parts[word 1].
     */
    short[][] parts;  

    // переменные для картинок
    Image[] images;           // загруженые картинки
    /**
     * Frame node of set 0, animation 0, taken as the lowest frame node so frameDurations can start
     * at index 0.
     */
    int firstFrameNode; // первый индекс кадра для таблицы длительностей
    
    // загрузчик
    public final boolean loadResource(String path)
    {
        // Becomes true only when every block was read without an exception; any failure leaves the
        // tables filled so far and returns false.
        boolean bool = false;
        InputStream is = null;
        
        try
        {
            is = getClass().getResourceAsStream(path);
            DataInputStream dis = null;
            try
            {
                dis = new DataInputStream(is);

                // Layout is a short block count, then per block a byte ID and its payload; an ID
                // outside 1..6 has no payload read, so its bytes would be taken as the next block
                // ID.
                for (int blockCount = dis.readShort(); blockCount > 0; blockCount--)
                {
                    byte blockID = dis.readByte();
                    
                    if (blockID == 1) // loadImagePaths
                    {
                        int imageCount = dis.readShort();
                        imagePaths = new String[imageCount];
                        // Room past the loaded images for the recoloured copies: with 3 variants
                        // of the 6 images 45..50, slot imageCount + (index − 45) + 6·(variant − 1)
                        // runs up to imageCount + 17.
                        images = new Image[imageCount + 18 + 8];
                        host.imageCount = imageCount;

                        for (int i = 0; i < imageCount; i++)
                        {
                            imagePaths[i] = "";
                            int strLen = dis.readShort();
                            
                            while (strLen > 0)
                            {
                                // Each byte becomes one char, so paths are single-byte text rather
                                // than the modified UTF-8 used for string tables.
                                imagePaths[i] = imagePaths[i] + (char)dis.readByte();
                                strLen--;
                            }

                            // Paths are stored as full resource paths, ready for Image.createImage
                            // and getResourceAsStream.
                            imagePaths[i] = "/png/" + imagePaths[i];
                        }
                    }

                    if (blockID == 2) // таблица строк
                    {
                        int tableCount = dis.readShort();
                        stringTables = new String[tableCount][];

                        for (int i = 0; i < tableCount; i++)
                        {
                            int rowCount = dis.readShort();
                            stringTables[i] = new String[rowCount];
                            
                            for (int j = 0; j < rowCount; j++)
                            {
                                stringTables[i][j] = dis.readUTF();
                            }
                        }
                    }

                    if (blockID == 3) // заголовки фреймов
                    {
                        // таблица начал
                        int startsCount = dis.readShort();
                        firstChild = new short[startsCount];
                        
                        for (int i = 0; i < startsCount; i++)
                        {
                            firstChild[i] = dis.readShort();
                        }
                        
                        // таблица концов
                        int endsCount = dis.readShort();
                        lastChild = new short[endsCount];
                        
                        for (int i = 0; i < endsCount; i++)
                        {
                            lastChild[i] = dis.readShort();
                        }

                        // Requires block 3 to come before any frame is advanced and firstChild[0]
                        // to be a valid index into firstChild.
                        firstFrameNode = firstChild[firstChild[0]];
                    }

                    if (blockID == 4) // длительности фреймов
                    {
                        frameDurations = new byte[dis.readShort()];
                        dis.readFully(frameDurations);
                    }

                    if (blockID == 5) // дополнительные данные
                    {
                        extraBytes = new byte[dis.readShort()];
                        dis.readFully(extraBytes);
                    }

                    if (blockID == 6) // данные фреймов
                    {
                        int seqCount = dis.readShort();
                        parts = new short[seqCount][];
                        
                        for (int i = 0; i < seqCount; i++)
                        {
                            int len = dis.readShort();
                            
                            // A zero-length entry stays null; drawFrame returns early on a null
                            // part.
                            if (len > 0)
                            {
                                parts[i] = new short[len];
                                for (int j = 0; j < len; j++)
                                {
                                    parts[i][j] = dis.readShort();
                                }
                            }
                        }
                    }
                }

                bool = true;
            }
            catch (Exception ex) { }
            finally
            {
                try { is.close(); } catch (Exception e) { }
            }
        }
        finally { }

        return bool;
    }
    
 // [ МОНИТОРИНГ ] =============================================================
    public static boolean paused = false;
    
 // [ СПРАЙТЫ ] ================================================================
    
    // фиксированная область картинки вместо переданной
    boolean useFixedRegion = false;
    int[] fixedRegion = new int[4];

    private boolean loadImage(int index)  // загрузка изображений
    {
        // Images are cached until unloadImage or unloadAll clears the slot.
        if (images[index] != null) return true;   // если картинка есть — выходим

        try
        {
            // Indices 45..50 are decoded from raw PNG bytes so their palette-swapped copies can be
            // made at the same time.
            if (index >= 45 && index <= 50
                && host.colorVariantsEnabled && host.buildColorVariants)
            {
                loadPngImage(index);   // грузим
            }
            else
            {
                images[index] = Image.createImage(imagePaths[index]);
            }
        }
        catch (Exception ex) { }

        // Any exception during loading is swallowed, so a null slot is the only failure signal to
        // the caller.
        if (images[index] != null) return true;
        return false;
    }

    public final void unloadImage(int index)
    {
        images[index] = null;
    }

    public final void unloadAll()
    {
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
    }

    // создание спрайта
    public final short[] createSprite(int x, int y, int set, int anim, int flags,
            int min, int max, int repeat)
    {
        // Sprite layout: [0],[1] position, [2] set, [3] animation, [4] start frame (relative), [5]
        // animation node, [6] last drawn frame node, [7] current frame node, [8]/[9] first/last
        // allowed frame node, [10] ticks on the current frame, [11] flags whose sign is the
        // direction, [12] age in ticks, [13] cycle counter or −1 when stopped, [14] repeat limit.
        short[] sprite = new short[15];
        sprite[0] = (short)x;
        sprite[1] = (short)y;
        sprite[2] = (short)set;
        // −1 marks that no frame has been drawn yet; drawSprite overwrites it with the frame it
        // draws.
        sprite[6] = -1;

        if (!initSprite(sprite, anim, flags, min, max, repeat)) return null;
        return sprite;
    }

    // создание спрайта (с дополнительными ячейками)
    public final short[] createSpriteSized(int x, int y, int set, int anim, int flags,
            int min, int max, int repeat, int extraLen)
    {
        // Cells from index 15 on are left to the caller; initSprite touches only 3..14.
        short[] sprite = new short[15 + extraLen];
        sprite[0] = (short)x;
        sprite[1] = (short)y;
        sprite[2] = (short)set;
        sprite[6] = -1;

        if (!initSprite(sprite, anim, flags, min, max, repeat)) return null;
        return sprite;
    }

    // инициализация спрайта 
    private boolean initSprite(short[] sprite, int anim, int flags, int min, int max, int repeat)
    {
        short idx = sprite[2];

        sprite[3] = (short)anim;
        // Animation node inside the set; e.g. firstChild[set] = 10, anim = 2 gives node 12.
        sprite[5] = (short)(firstChild[idx] + anim);

        // Если флаги заданы (не 65535) — сохраняем
        if (flags != 65535) sprite[11] = (short)flags;

        sprite[10] = 0;
        sprite[12] = 0;
        sprite[14] = (short)repeat;

        // Если min < 0 — считаем от frame_seg_start до frame_seg_end
        if (min < 0) min = 0;
        // Default max is the last relative frame; e.g. firstChild[node] = 40, lastChild[node] = 43
        // gives max 3.
        if (max < 0) max = lastChild[sprite[5]] - firstChild[sprite[5]];

        // Выбор начального кадра
        if (sprite[11] >= 0) sprite[4] = (short)min;
        else sprite[4] = (short)max;

        // Границы кадров анимации
        sprite[8] = (short)(min + firstChild[sprite[5]]);
        // With the example above and min = 0, the allowed range becomes frame nodes 40..43.
        sprite[9] = (short)(max + firstChild[sprite[5]]);

        // Current frame node; a start of 0 gives node 40.
        sprite[7] = (short)(firstChild[sprite[5]] + sprite[4]);

        sprite[13] = 0;
        return true;
    }
    
 // [ ОТРИСОВКА ] ==============================================================
    
    // рисуем кадр изображения
    private void drawImageFrame(Graphics g, int x, int y, int frameIdx, int offsetX,
            int offsetY, int width, int height)
    {
        if (!loadImage(frameIdx)) return;   // если нет — пробуем загрузить
        if (g == null) return;              // нет Graphics — выходим

        // With useFixedRegion set, indices 45..50 skip this branch and draw their base image with
        // the fixed region instead.
        if (frameIdx >= 45 && frameIdx <= 50 && host.colorVariantsEnabled && !useFixedRegion)
        {
            // clipRect only narrows the current clip, so the caller's clip (set in drawFrame when
            // useCanvasClip is on) bounds the result.
            g.clipRect(x, y, width, height);  // area для отрисовки

            if (host.colorVariant == 0) // обычный вариант
            {  
                g.drawImage(images[frameIdx], x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            }

            else if (host.colorVariant == 1) // цветовой вариант 1
            {
                // Variant slots follow the loaded images; e.g. imageCount = 60, frameIdx = 47
                // gives slot 62 for variant 1, 68 for variant 2 and 74 for variant 3. A
                // colorVariant outside 0..3 draws nothing.
                g.drawImage(images[host.imageCount + (frameIdx - 45)], x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            }
            
            else if (host.colorVariant == 2) // цветовой вариант 2
            {   
                g.drawImage(images[host.imageCount + (frameIdx - 45) + 6], x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            }
            else if (host.colorVariant == 3) // цветовой вариант 3
            {
                g.drawImage(images[host.imageCount + (frameIdx - 45) + 12], x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }

        else // отрисовка остальных картинок
        {
            // The fixed region replaces the source offset and size that came from the part record.
            if (useFixedRegion)
            {
                offsetX = fixedRegion[0];
                offsetY = fixedRegion[1];
                width = fixedRegion[2];
                height = fixedRegion[3];
            }
            g.clipRect(x, y, width, height);   // area для отрисовки
            g.drawImage(images[frameIdx], x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    int clipX = 0; // левый край области обрезки
    int clipY = 0; // верхний край области обрезки
    int shakeX = 0; // смещение отрисовки по X
    int shakeY = 0; // смещение отрисовки по Y
    boolean useCanvasClip = true; // сбрасывать clip на область экрана перед кадром
    
    // Отрисовка тайлов спрайта
    /*
     * g - graphics куда рисовать
     * offsetX, offsetY - позиция первого тайла
     * imageIndex - индекс спрайта
     * frameX, frameY - смещение внутри кадра
     * clipWidth, clipHeight - размеры области вырезки
     * tilesX, tilesY - количество тайлов
     */
    private void drawTiledImage(Graphics g, int offsetX, int offsetY, 
            int imageIndex, int frameX, int frameY, int clipWidth, 
            int clipHeight, int tilesX, int tilesY)
    {
        if (!loadImage(imageIndex)) return;
        if (g == null) return;

        // Рисуем прямоугольник/ячейку спрайта
        int startCoord = offsetX;
        for (int i = 0; i < tilesY; i++)
        {
            offsetX = startCoord;
            for (int j = 0; j < tilesX; j++)
            {
                // The clip is reset for every tile because clipRect only narrows it, and the
                // previous tile's narrowing would otherwise hide the next tile.
                g.setClip(this.clipX, this.clipY, host.screenWidth, host.screenHeight);
                g.clipRect(offsetX, offsetY, clipWidth, clipHeight);
                // Every tile draws the same source region; e.g. tilesX = 3 with clipWidth 16
                // places copies at offsetX, +16 and +32.
                g.drawImage(images[imageIndex],
                        offsetX - frameX, // X изображения
                            offsetY - frameY,  // Y изображения
                        Graphics.TOP | Graphics.LEFT);
                offsetX += clipWidth;
            }
            offsetY += clipHeight; // следующая строка тайлов
        }
    }

 // [ ТЕКСТ ] ==================================================================

    public static void drawOutlinedString(Graphics g, String string, int x, int y, int strIndex, int strOffset,
    		int innerColor, int outerColor, int anchor)
    {
        if (g == null) { return ; }
    
        // направления смещения
        int[][] align = {{1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}};
        
        int dX, dY, sX, sY, count;
        // The low 3 bits pick one of eight directions; e.g. strIndex 0x01 gives step (0, 1),
        // straight down.
        int baseX = sX = align[strIndex & 0x07][0]; // шаг смещения по X
        sY = align[strIndex & 0x07][1];             // шаг смещения по Y
        
        // двойной шаг
        if ((strIndex & 0x08) != 0)
        {
            // Bit 3 doubles each step, so layers sit twice as far apart.
            sX = sX << 1;
            sY = sY << 1;
        }

        dX = strOffset * sX;  // начальное смещение по X
        dY = strOffset * sY;  // начальное смещение по Y
        // strOffset is both the layer count and the multiplier of the outermost offset; zero or
        // negative draws only the plain text.
        count = strOffset;

        // цикл отрисовки
        for (g.setColor(outerColor); count > 0; --count)
        {
            // The high nibble picks the style: 0x00 drop shadow, 0x10 shadow widened by one extra
            // copy shifted baseX, 0x20 four-sided outline; any other value draws no outer copies.
            switch (strIndex & 0xF0)
            {
            // утолщённая тень
            case 0x10:
                // Example: strIndex 0x01, strOffset 2 draws the shadow at dy = 2, then dy = 1,
                // then the text on top.
                g.drawString(string, x + dX, y + dY, anchor);
                g.drawString(string, x + dX + baseX, y + dY, anchor);
                break;

            // контур
            case 0x20:
                // The outline uses dX only horizontally and dY only vertically; direction (1, 1)
                // with strOffset 1 draws at (x−1, y), (x, y−1), (x+1, y) and (x, y+1).
                g.drawString(string, x - dX, y, anchor);
                g.drawString(string, x, y - dY, anchor);
                g.drawString(string, x + dX, y, anchor);
                g.drawString(string, x, y + dY, anchor);
                break;

            // тень
            case 0x00:
                g.drawString(string, x + dX, y + dY, anchor);
                break;
            }

            // приближаемся к тексту
            dX -= sX;
            dY -= sY;
        }
        // Drawn last so the text covers all outer layers.
        g.setColor(innerColor); // основной цвет текста
        g.drawString(string, x, y, anchor);
    }

    // рисует строки
    private void drawStringLines(Graphics g, String[] strings, int x, int y, int startStringIndex,
            int stringCount, int stringIndex, int strOffset, int innerColor, int outerColor, int anchor)
    {
        if (g == null) { return; }
        if (strings == null) { return; }

        // A positive count becomes an exclusive end index; e.g. start 2, count 3 draws rows 2..4.
        // Zero or less draws from start to the end of the table.
        if (stringCount > 0)
            stringCount += startStringIndex;
        else
            stringCount = strings.length;

        // Also stops at the table length, so a count past the end is cut short.
        for (int i = startStringIndex; i < stringCount && i < strings.length; i++)
        {
            drawOutlinedString(g, strings[i], x, y, stringIndex, strOffset,
            		innerColor, outerColor, anchor);
            // Lines are spaced by the current font height, which drawOutlinedString does not
            // change.
            y += g.getFont().getHeight();
        }
    }

 // [ ЭФФЕКТЫ ] ===============================================================
    private static void fillSolidRect(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    private static void fillGradientRect(Graphics g, int x, int y, int width, int height,
            int fromR, int fromG, int fromB, int toR, int toG, int toB, int step)
    {
        g.clipRect(x, y, width, height);
        // Exclusive right edge; strips of width step are filled up to it, the last one trimmed by
        // the clip.
        int count = x + width;

        while (x < count)
        {
            g.setColor(fromR, fromG, fromB);
            g.fillRect(x, y, step, height);

            // The to values are signed per-strip increments, not end colours; e.g. fromR 32 with
            // toR 5 gives 32, 37, 42 across strips.
            fromR = (fromR + toR);
            fromG = (fromG + toG);
            fromB = (fromB + toB);
            x += step;
        }
    }

    private static void drawDiagonalHatch(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setColor(color);
        g.clipRect(x, y, width, height);
        // Lines slope down-right by height over height pixels; starting at x − height makes the
        // leftmost lines enter the rectangle at its lower-left corner, and every second column
        // gets a line.
        int count = x + width + height;

        for (int i = x - height; i < count; i += 2)
        {
            g.drawLine(i, y, i + height, y + height);
        }
    }

    private static void drawHorizontalLines(Graphics g, int x, int y, int width, int height, int color, int step)
    {
        g.clipRect(x, y, width, height);
        int count = y + height;
        // width is reused as the right end coordinate.
        width += x;

        g.setColor(color);
        // A step of zero or less never ends this loop, so part records must hold a positive step.
        for (; y < count; y += step)
        {
            g.drawLine(x, y, width, y);
        }
    }

    private static void drawGradientHorizontalLines(Graphics g, int x, int y, int width, int height,
            int fromR, int fromG, int fromB, int toR, int toG, int toB, int step)
    {
        g.clipRect(x, y, width, height);

        int count = y + height;
        width += x;
        for (; y < count; y += step)
        {
            g.setColor(fromR, fromG, fromB);
            g.drawLine(x, y, width, y);

            // Each line gets the current colour, then the signed increments move it for the next
            // line.
            fromR = (fromR + toR);
            fromG = (fromG + toG);
            fromB = (fromB + toB);
        }
    }

    private static void drawVerticalLines(Graphics g, int x, int y, int width, int height, int color, int step)
    {
        g.clipRect(x, y, width, height);
        int count = y + height;
        width += x;

        g.setColor(color);
        // As with horizontal lines, step must be positive for the loop to end.
        for (; x < width; x += step)
        {
            g.drawLine(x, y, x, count);
        }
    }

    private static void drawGradientVerticalLines(Graphics g, int x, int y, int width, int height,
            int fromR, int fromG, int fromB, int toR, int toG, int toB, int step)
    {
        g.clipRect(x, y, width, height);

        int count = y + height;
        width += x;
        for (; x < width; x += step)
        {
            g.setColor(fromR, fromG, fromB);
            g.drawLine(x, y, x, count);

            fromR = (fromR + toR);
            fromG = (fromG + toG);
            fromB = (fromB + toB);
        }
    }

 // [ АНИМАЦИЯ ] ===============================================================
    
    // возвращает нужное значение
    public final short resolveValue(short[] sprite, int index)
    {
        // A 1024 record delegates every field to the record it points at.
        if (sprite[0] == 1024) // если ссылающийся кадр
        {
            return resolveValue(parts[sprite[1]], index);
        }

        if (index == 0)
        {
            // Field 0 is the type, with the back-reference bits removed.
            return (short)(sprite[0] & 0x3FF); 
        }

        // Top 6 bits give a position i: fields at index i and above come from parts[sprite[i]],
        // with the same index. E.g. header (5 << 10) | 1 is type 1 with fields 5 and on taken from
        // the record named in field 5.
        int i = (sprite[0] & 0xFC00) >> 10;
        if (i != 0 && index >= i)
        {
            return resolveValue(parts[sprite[i]], index);
        }

        return sprite[index];
    }

    // отрисовка фрейма
    private void drawFrame(Graphics g, short[] sprite, int x, int y, short[] frame)
    {
        // Shake is applied before the null check and to every part, so one shake offset moves the
        // whole frame.
        x += shakeX; 
        y += shakeY;

        if (frame == null) return;

        if (frame[0] == 1024) // ссылающийся кадр
        {
            // Position already includes shake when passed on to the referenced record.
            drawFrame(g, sprite, x, y, parts[frame[1]]);
            return;
        }
        
        // собственно clip
        if (g != null && useCanvasClip)
            g.setClip(clipX, clipY, host.screenWidth, host.screenHeight);

        // Если это изображение
        if (frame[0] == 1)
        {
            int frameIndex = frame[1];
            // Fields: [1] image, [2]/[3] placement offset, [4]/[5] source position in the image,
            // [6]/[7] source width and height.
            drawImageFrame(g, x + frame[2], y + frame[3], frameIndex, 
                    frame[4], frame[5], frame[6], frame[7]);
            return;
        }

        // массив тайлов:
        // [1] индекс картинки, [2] смещение X, [3] смещение Y,
        // [4] X в кадре, [5] Y в кадре, [6] ширина, [7] высота,
        // [8] тайлов по горизонтали, [9] тайлов по вертикали
        else if (frame[0] == 2)
        {
            int imageIndex = frame[1]; // индекс спрайта
            
            drawTiledImage(g, x + frame[2], y + frame[3], imageIndex,
                    frame[4], frame[5], frame[6], frame[7], frame[8], frame[9]); // отрисовка
            return;
        }

        else if (frame[0] == 4) // строки
        {
            int tableIndex = frame[1]; 
            int offX = frame[2];  // x
            int offY = frame[3];  // y
            int start = frame[4];
            int count = frame[5];
            int style = frame[6];
            int shadowOffset = frame[7];
            int innerHigh = frame[8];  // цвет внутренний (старшая часть)
            int outerHigh = frame[9];  // цвет внешний (старшая часть)
            int lowBytes = frame[10]; // младшие байты обоих цветов

            // A 24-bit colour is split into a 16-bit high part and one low byte packed with the
            // other colour's; e.g. innerHigh 0x4080 with low byte 0x20 gives 0x408020, and the
            // outer colour takes its low byte from bits 8..15.
            int innerColor = (innerHigh << 8) + (lowBytes & 255);
            int outerColor = (outerHigh << 8) + ((lowBytes & 65280) >> 8);

            // Out-of-range tables draw nothing; the row range is checked in drawStringLines.
            if (stringTables != null && tableIndex < stringTables.length)
            {
                drawStringLines(g, stringTables[tableIndex], x + offX, y + offY, start, count, style, shadowOffset, innerColor, outerColor, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }

        if (frame[0] == 16) // не используется
        {
            return;
        }

        if (frame[0] == 17) // не используется
        {
            return;
        }

        if (frame[0] == 18) // не используется
        {
            return;
        }

        if (frame[0] == 19) // не используется
        {
            return;
        }

        // Fill records: [1]/[2] offset, [3]/[4] size; colour as (high 16 bits << 8) + low byte in
        // [5]/[6]. Types not listed draw nothing.
        if (g != null) // примитивы
        {
            switch (frame[0])
            {
            // Простые цвета
            case 6:
                fillSolidRect(g, x + frame[1], y + frame[2], frame[3], frame[4], (frame[5] << 8) + frame[6]);
                return;

            // градиент
            case 8:
                // Gradient records keep the start component in the low byte of [5]..[7] and a
                // signed per-step increment in the high byte; e.g. [5] = 0xFB20 starts red at 32
                // and subtracts 5 per strip. [8] is the strip width.
                fillGradientRect(g, x + frame[1], y + frame[2], frame[3], frame[4], 
                		frame[5] & 255, frame[6] & 255, frame[7] & 255,
                		(byte)(frame[5] >> 8 & 255), (byte)(frame[6] >> 8 & 255),
                		(byte)(frame[7] >> 8 & 255), frame[8]);
                return;

            case 9: // диагональные линии
                drawDiagonalHatch(g, x + frame[1], y + frame[2], frame[3], frame[4], (frame[5] << 8) + frame[6]);
                return;

            case 10: // горизонтальные линии
                drawHorizontalLines(g, x + frame[1], y + frame[2], frame[3], frame[4], (frame[5] << 8) + frame[6], frame[7]);
                return;

            case 11: // горизонтальные градиентные линии
                drawGradientHorizontalLines(g, x + frame[1], y + frame[2], frame[3], frame[4], 
                		frame[5] & 255, frame[6] & 255, frame[7] & 255,
                		(byte)(frame[5] >> 8 & 255), (byte)(frame[6] >> 8 & 255),
                		(byte)(frame[7] >> 8 & 255), frame[8]);
                return;

            case 12: // вертикальные линии
                drawVerticalLines(g, x + frame[1], y + frame[2], frame[3], frame[4], (frame[5] << 8) + frame[6], frame[7]);
                return;

            case 13: // вертикальные градиентные линии
                drawGradientVerticalLines(g, x + frame[1], y + frame[2], frame[3], frame[4], 
                		frame[5] & 255, frame[6] & 255, frame[7] & 255,
                		(byte)(frame[5] >> 8 & 255), (byte)(frame[6] >> 8 & 255),
                		(byte)(frame[7] >> 8 & 255), frame[8]);
                return;
            }
            return;
        }
    }

    // отрисовка всех фреймов кадра frameIndex
    private void drawSequence(Graphics g, short[] sprite, int x, int y, int frameIndex)
    {
        // Inclusive range of part indices for this frame node, drawn in order so later parts cover
        // earlier ones.
        for (int i = firstChild[frameIndex]; i <= lastChild[frameIndex]; i++)
        {
            drawFrame(g, sprite, x, y, parts[i]);
        }
    }

    // отрисовка спрайта
    public final void drawSprite(Graphics g, short[] sprite)
    {
        // Sprite position is the absolute drawing origin here; drawSpriteAt adds an offset
        // instead.
        drawSequence(g, sprite, sprite[0], sprite[1], sprite[7]);

        // Records the drawn frame before advancing, so [6] still names what is on screen after [7]
        // moves.
        sprite[6] = sprite[7];
        advanceSprite(sprite);
    }

    // отрисовка спрайта в данной позиции с оффсетом
    public final void drawSpriteAt(Graphics g, short[] sprite, int x, int y)
    {
        drawSequence(g, sprite, sprite[0] + x, sprite[1] + y, sprite[7]);

        sprite[6] = sprite[7];
        advanceSprite(sprite);
    }

    // переход к следующему кадру анимации
    private boolean advanceSprite(short[] spriteData)
    {
    	// While paused, neither age nor frame counters move, so all sprites freeze.
    	if (paused) return false;
    	
        // Age saturates at 32767 instead of wrapping into negative shorts.
        if (spriteData[12] < 32767) spriteData[12]++;

        if (spriteData[13] < 0) return false; // animation finished

        spriteData[10]++;
        // With duration 3 the counter reaches 1 and 2 and keeps the frame, and on 3 it resets and
        // steps, so the frame lasts three calls.
        if (frameDurations[spriteData[7] - firstFrameNode] > spriteData[10]) // actual frame is not updated yet
        {
            return true;
        }

        spriteData[10] = 0;

        // Positive flags step forward; bit 0 stops at the end, bit 1 wraps, neither bounces back.
        if (spriteData[11] > 0)
        {
            spriteData[7]++;

            if (!(spriteData[7] > spriteData[9])) // end of frame
            {
                return true;
            }

            if ((spriteData[11] & 1) != 0) // if animate once flag set
            {
                spriteData[7] = spriteData[9];
                spriteData[13] = -1;
                return false;
            }
            if ((spriteData[11] & 2) != 0) // if loop flag set
            {
                spriteData[7] = spriteData[8];
                // A wrap adds 2 and a bounce adds 1, so [13] >> 1 counts full cycles for both;
                // isSpriteFinished relies on this.
                if (spriteData[13] < 32767) spriteData[13] += 2;
                return true;
            }
            else // reverse direction
            {
                // Negating the flags reverses the direction while the same bits are tested, on the
                // negated value, at the other end.
                spriteData[11] = (short)(-spriteData[11]);
                // Steps back one so the end frame is not shown twice; with a one-frame range it
                // stays on that frame.
                spriteData[7] = (short)(spriteData[9] - 1);

                if (spriteData[7] < spriteData[8])
                {
                    spriteData[7] = spriteData[8];
                }
                if (spriteData[13] < 32767) spriteData[13]++;

                return true;
            }
        }
        else
        {
            // Flags of 0 mean no movement, so the sprite is marked finished at the first step.
            if (spriteData[11] >= 0) // direction 0: animation stopped
            {
                spriteData[13] = -1;
                return false;
            }

            spriteData[7]--;

            if (!(spriteData[7] < spriteData[8])) // beginning of frame
            {
                return true;
            }

            if ((spriteData[11] & 1) != 0) // if animate once flag set
            {
                spriteData[7] = spriteData[8];
                spriteData[13] = -1;
                return false;
            }
            if ((spriteData[11] & 2) != 0) // if loop flag set
            {
                spriteData[7] = spriteData[9];
                if (spriteData[13] < 32767) spriteData[13] += 2;
                return true;
            }
            else // reverse direction
            {
                spriteData[11] = (short)(-spriteData[11]);
                // Mirrors the forward bounce: move one past the start, clamped to the end for a
                // one-frame range.
                spriteData[7] = (short)(spriteData[8] + 1);
                if (spriteData[7] > spriteData[9])
                {
                    spriteData[7] = spriteData[9];
                }

                if (spriteData[13] < 32767) spriteData[13]++;
                return true;
            }
        }
    }
    
    public final void drawSubSequence(Graphics g, short[] spr, int x, int y, int set, int anim, int frame)
    {
        // Frame is relative to the animation; draws its parts without touching any sprite state.
        drawSequence(g, spr, x, y, firstChild[firstChild[set] + anim] + frame);
    }

    public final void drawNestedFrame(Graphics g, short[] spr, int x, int y, int set, int anim, int frame, int part)
    {
        // Walks the tree three levels down, then picks one part of that frame by its offset.
        int i = firstChild[firstChild[firstChild[set] + anim] + frame] + part;
        drawFrame(g, spr, x, y, parts[i]);
    }

    // количество фреймов в секвенции
    public final int lastFrameIndex(int set, int anim)
    {
        int i = firstChild[set] + anim;
        // Last relative frame index, one less than the frame count; e.g. nodes 40..43 give 3.
        return lastChild[i] - firstChild[i];
    }

    // относительный номер фрейма
    public final int relativeFrame(short[] spr, int fr)
    {
        // E.g. animation starting at node 40 and fr = 42 gives 2.
        return fr - firstChild[spr[5]];
    }

    // возвращает фрейм в заданной позиции
    public final short[] getFrame(int sub, int act, int fr, int idx)
    {
        int i = firstChild[firstChild[firstChild[sub] + act] + fr] + idx;
        short[] frame = parts[i];

        // Follows one level of reference so callers get the record holding the fields.
        if (frame[0] == 1024) // ссылка на кадр
        {
            frame = parts[frame[1]];
        }

        return frame;
    }
    
    public static boolean isSpriteFinished(short[] spr) // проверка завершения спрайта
    {
        // Stopped sprites count as finished, as do play-once sprites once [13] is −1.
        if (spr[11] == 0) return true;
        else if ((spr[11] & 1) != 0)
        {
            if (spr[13] < 0) return true;
            else return false;
        }
        else if (spr[14] > 0)
        {
            // Looping or bouncing sprites with a repeat limit finish after that many full cycles;
            // e.g. repeat 2 on a loop finishes after the second wrap, when [13] is 4. A limit of 0
            // never finishes.
            if (spr[13] >> 1 >= spr[14]) return true;
            else return false;
        }
        else return false;
    }

 // [ ИЗМЕНЕНИЕ ЦВЕТА ИЗОБРАЖЕНИЙ ] ============================================
    private void loadPngImage(int index)
    {
        try
        {
            // The CRC table is rebuilt before any palette rewrite because recolorPng needs it for
            // the new checksum.
            buildCrcTable();
            readImageBytes(index);
            images[index] = null;
            images[index] = Image.createImage(pngBytes, 0, pngBytes.length);
            
            // создание цветовых вариантов
            try
            {
                // Only 45..50 have variant slots reserved in images.
                if (index < 45 || index > 50) return; // вне диапазона вариантов
                loadImageVariants(index, false);
                return;
            }
            catch (Exception exception) { return; }  
        }
        catch (Exception exception) { return; }
    }
    
    // ищет чанк PLTE, меняет палитру и пересчитывает CRC
    private byte[] recolorPng(byte b[], int startRed, int startGreen, int startBlue, 
    		int targetRed, int targetGreen, int targetBlue, boolean replace, int mode)
    {
        int dataLength = 0;
        // Chunk-type codes compared as the strings Integer.toHexString returns for each byte.
        String[] idatCode = {"49", "44", "41", "54"};
        String[] plteCode = {"50", "4c", "54", "45"};
        int chunkI = 0;

        // проверка на PNG
        if (b[1] == 80 && b[2] == 78 && b[3] == 71 && b[4] == 13 && b[5] == 10
                && b[6] == 26 && b[7] == 10)
        {
            int i;
            for (i = 0; i < b.length; i++)
            {
                // chunkI counts consecutive matching bytes of the code; a mismatch resets it to 0.
                if (Integer.toHexString(b[i]).equals(plteCode[chunkI]))
                {
                    // проверка на 4 кода чанка
                    if (++chunkI >= 4)
                    {
                        // длина чанка из 4 байт перед его кодом
                        for (int k = 4; k > 0; k--)
                        {
                            // Length is the big-endian 4-byte field just before the type code:
                            // b[i−7] weighs 2^24 down to b[i−4] weighing 1. E.g. bytes 0,0,0,9
                            // give dataLength 9, three palette entries.
                            if (b[(i - k) - 3] != 0)
                            {
                                switch (k)
                                {
                                case 1:
                                    dataLength = dataLength
                                            + ((b[(i - k) - 3] < 0) ? (b[(i - k) - 3] + 256) : b[(i - k) - 3]) * 1;
                                    break;

                                case 2:
                                    dataLength = dataLength
                                            + ((b[(i - k) - 3] < 0) ? (b[(i - k) - 3] + 256) : b[(i - k) - 3]) * 256;
                                    break;

                                case 3:
                                    dataLength = dataLength
                                            + ((b[(i - k) - 3] < 0) ? (b[(i - k) - 3] + 256) : b[(i - k) - 3]) * 65536;
                                    break;

                                case 4:
                                    dataLength = dataLength
                                            + ((b[(i - k) - 3] < 0) ? (b[(i - k) - 3] + 256) : b[(i - k) - 3]) * 16777216;
                                    break;
                                }
                            }
                        }

                        if (replace)
                        {
                            // Rewrites only the first entry equal to the start colour; no match
                            // returns null, so no variant is made.
                            if (!replaceColor(b, dataLength, i + 1, startRed, startGreen, startBlue,
                                    targetRed, targetGreen, targetBlue))
                            {
                                return null;
                            }
                            break;
                        }
                        // Palette data starts right after the last code byte.
                        this.tintPalette(b, dataLength, i + 1, mode);
                        break;
                    }
                }
                else if (Integer.toHexString(b[i]).equals(idatCode[chunkI]))
                {
                    // Reaching IDAT first means no palette was found before the image data, so the
                    // scan stops.
                    if (++chunkI >= 4) {
                        break;
                    }
                }
                else if (chunkI != 0)
                {
                    chunkI = 0;
                }
            }

            int crcOffset = 4;
            // The CRC covers the 4 type bytes plus the data; with dataLength 9 the type sits at
            // i−3..i, the data at i+1..i+9, and the CRC is stored big-endian at i+10..i+13.
            int crcValue = crc32(b, i - 3, dataLength + crcOffset);
            
            b[i + dataLength + crcOffset] = (byte)(crcValue >>> 0); // младший байт
            b[i + dataLength + 3] = (byte)(crcValue >>> 8);
            b[i + dataLength + 2] = (byte)(crcValue >>> 16);
            b[i + dataLength + 1] = (byte)(crcValue >>> 24);
            
            return b;
        }

        return null;
    }

    private static byte toByte(int value) // перевод в байт
    {
        // Maps a colour component to the stored byte; e.g. 200 becomes (byte) −56.
        if (value <= -1) return (byte)(value + 256);
        else return (byte)value;
    }
    
    private boolean replaceColor(byte pngData[], int length, int offset, int sR, int sG, int sB, int tR, int tG, int tB)
    { // замена цвета в палитре
        int start = offset;

        // Walks palette entries 3 bytes at a time from the chunk data start.
        while (offset-start <= length)
        {
            if (pngData[offset] == toByte(sR)
                    && pngData[offset + 1] == toByte(sG)
                    && pngData[offset + 2] == toByte(sB))
            {
                pngData[offset] = toByte(tR);
                pngData[offset + 1] = toByte(tG);
                pngData[offset + 2] = toByte(tB);
                return true;
            }
            offset += 3;
        }
        return false;
    }

    private boolean tintPalette(byte pngData[], int length, int offset, int mode)
    { // изменение цвета палитры
        int start = offset;

        while (offset-start <= length)
        {
            // Bytes are read as unsigned 0..255 before colour conversion.
            int red = (pngData[offset] < 0) ? pngData[offset] + 256 : pngData[offset];
            int green = (pngData[offset + 1] < 0) ? pngData[offset + 1] + 256 : pngData[offset + 1];
            int blue = (pngData[offset + 2] < 0) ? pngData[offset + 2] + 256 : pngData[offset + 2];

            // Loads the entry into colorConverter, whose brightness, saturation and hue are then
            // adjusted and turned back into red, green and blue by toRgb.
            colorConverter.fromRgb(red, green, blue); // новый цвет

            // Mode 1 lightens toward grey, mode 3 lightens with full saturation, mode 2 lightens
            // and fixes the hue at 80; other modes only clamp.
            if (mode == 1)  // ярче, без насыщенности
            {
                colorConverter.brightness = colorConverter.brightness + 60;
                colorConverter.saturation = 0;
            }
            
            else if (mode == 3)  // ярче, полная насыщенность
            {
                colorConverter.brightness = colorConverter.brightness + 40;
                colorConverter.saturation = 100;
            }
            
            else if (mode == 2)  // ярче, другой тон
            {
                colorConverter.brightness += 60;
                colorConverter.hue = 80;
            }

            // Clamps to 0..100 so the increments above cannot push values out of range.
            if (colorConverter.brightness < 0)
                colorConverter.brightness = 0;
            else if (colorConverter.brightness > 100)
            {
                colorConverter.brightness = 100;
            }

            if (colorConverter.saturation < 0)
                colorConverter.saturation = 0;
            else if (colorConverter.saturation > 100)
            {
                colorConverter.saturation = 100;
            }

            colorConverter.toRgb(); // преобразовываем цвет в RGB
            
            pngData[offset] = (byte)colorConverter.red;
            pngData[offset + 1] = (byte)colorConverter.green;
            pngData[offset + 2] = (byte)colorConverter.blue;
            offset += 3;
        }
        return false;
    }

    private static int crc32(byte[] buf, int start, int len)
    { // CRC32 код
        int crc32 = -1;
        int ciByte = 0;
        
        for (ciByte = 0; ciByte < len; ciByte++)
        {
            // Table-driven CRC-32 with initial value −1 and final inversion; masking with 255
            // drops the sign extension of the byte.
            crc32 = crcTable[(crc32 ^ buf[start + ciByte]) & 255] ^ crc32 >>> 8;
        }

        return ~crc32;
    }
    
    /**
     * Shared by all instances; readImageBytes replaces it and recolorPng rewrites it in place, so
     * loads must not interleave.
     */
    static byte[] pngBytes;      // PNG данные (байты)
    ColorConverter colorConverter;
    
    private void loadImageVariants(int imgNumber, boolean replace) // загрузчик вариантов картинки
    {
        for (int i = 0; i < 4; i++)
        {
            if (i == 0) // основная картинка (простая загрузка)
            {
                buildCrcTable();
                readImageBytes(imgNumber);

                images[imgNumber] = null;
                images[imgNumber] = Image.createImage(pngBytes, 0, pngBytes.length);
            }

            else // 3 цветовых варианта
            {
                // заново считываем байты картинки
                readImageBytes(imgNumber);
                
                // ищем чанк PLTE и перекрашиваем палитру в режиме i
                pngBytes = recolorPng(pngBytes, 0, 0, 0, 0, 0, 0, replace, i);
                
                if (pngBytes != null)
                {
                    try
                    {
                        // E.g. imgNumber 47, i = 2 writes slot imageCount + 2 + 6.
                        images[host.imageCount + (imgNumber - 45) + (i - 1) * 6] = null; // освобождаем старую
                        images[host.imageCount + (imgNumber - 45) + (i - 1) * 6] = Image.createImage(pngBytes, 0, pngBytes.length);
                    }
                    catch (Throwable t1) { }
                }
            }
        }
    }

    /**
     * Filled by buildCrcTable; crc32 reads it without checking, so buildCrcTable must run first.
     */
    static int[] crcTable 
            = new int[256];  // размер 256 для быстрого поиска
    private static void buildCrcTable()   // генерация CRC32 таблицы
    { 
        int n = 0;

        for (n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                // Standard reflected CRC-32 polynomial: shift right and XOR when the dropped bit
                // is 1.
                if ((c & 1) == 1)
                    c = 0xEDB88320 ^ (c >>> 1);
                else 
                    c = c >>> 1;
                crcTable[n] = c;
            }
        }
    }

    private void readImageBytes(int imageId) // читает байты из файла картинки
    {
        InputStream is = null;
        
        try
        {
            is = getClass().getResourceAsStream(imagePaths[imageId]);
            
            if (is != null)
            {
                DataInputStream dis = new DataInputStream(is);
                // The whole buffer must be filled: a resource shorter than pngBufferSize makes
                // readFully throw EOFException, which is swallowed, leaving the rest of the array
                // zero. A missing resource leaves pngBytes as it was.
                pngBytes = new byte[host.pngBufferSize];
                dis.readFully(pngBytes);  // данные изображения в массиве pngBytes
            }
        }
        catch (Exception exception) { }
        finally
        {
            if (is != null)
                try { is.close(); } catch (Exception e) { }
        }
    }
}
