package br.com.daltanor.mobyslite.printers.star;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * A picture as ESC/POS raster bytes (GS v 0), one bit a dot, for the printer in escpos mode.
 */
public class StarBitmap {

    // 2x2 ordered thresholds, used when dithering
    private static final int[] DITHER = {32, 160, 224, 96};

    private final Bitmap picture;
    private final boolean dithering;

    /**
     * @param dithering false prints a dot for each pixel darker than mid-grey; true spreads grey
     *                  tones over 2x2 dots.
     * @param maxWidth  wider pictures are scaled down to this many dots, keeping their proportions.
     */
    public StarBitmap(Bitmap picture, boolean dithering, int maxWidth) {
        if (picture.getWidth() > maxWidth) {
            int height = Math.max(1, picture.getHeight() * maxWidth / picture.getWidth());
            picture = Bitmap.createScaledBitmap(picture, maxWidth, height, true);
        }
        this.picture = picture;
        this.dithering = dithering;
    }

    /**
     * GS v 0 has no compressed form and prints alike in standard and page mode, so both flags
     * leave the bytes as they are.
     */
    public byte[] getImageEscPosDataForPrinting(boolean compressionEnable, boolean pageModeEnable) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int bytesPerRow = (width + 7) / 8;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x1D);
        data.write('v');
        data.write('0');
        data.write(0);
        data.write(bytesPerRow % 256);
        data.write(bytesPerRow / 256);
        data.write(height % 256);
        data.write(height / 256);

        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isDot(picture.getPixel(x, y), x, y)) {
                        bits |= 0x80 >> bit;
                    }
                }
                data.write(bits);
            }
        }
        return data.toByteArray();
    }

    /**
     * Transparent pixels are paper.
     */
    private boolean isDot(int pixel, int x, int y) {
        if (Color.alpha(pixel) < 128) return false;
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        int threshold = dithering ? DITHER[(y % 2) * 2 + x % 2] : 128;
        return luminance < threshold;
    }
}
