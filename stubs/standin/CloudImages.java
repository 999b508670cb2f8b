// Part of the stand-in for the app's cloud service (see CloudStandIn): the pictures it serves for
// its own catalogue (camera-model icons and help pages, carousel banners), drawn when it starts.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class CloudImages {

    private CloudImages() {
    }

    /** A PNG of the size, in a colour picked from seed, with a lighter band across it. */
    static byte[] png(int width, int height, int seed) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color base = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.8f);
        g.setColor(base);
        g.fillRect(0, 0, width, height);
        g.setColor(base.brighter());
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
