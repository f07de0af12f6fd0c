package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.annotation.ClassName;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the host's PDF renderer: Robolectric's android.graphics.pdf.PdfRenderer fails in
 * its constructor at SDK 35, so this shadow, registered for every run in robolectric.properties,
 * hands the document to Apache PDFBox for the page count, the page sizes and the drawing. Only
 * what the app calls is shadowed.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        load(input, null);
    }

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input, @ClassName("android.graphics.pdf.LoadParams") Object params) throws IOException {
        load(input, ReflectionHelpers.callInstanceMethod(params, "getPassword"));
    }

    /** As the platform does, a protected document without its password is a SecurityException. */
    private void load(ParcelFileDescriptor input, String password) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        try {
            document = password == null ? Loader.loadPDF(bytes) : Loader.loadPDF(bytes, password);
        } catch (InvalidPasswordException e) {
            throw new SecurityException("password required or incorrect password", e);
        }
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the platform, this checks neither that the index is in range nor that no other
        // page is open; the platform throws in both cases.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.document = document;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        /** Width in points of the page as shown: the crop box, turned by the page's rotation. */
        @Implementation
        protected int getWidth() {
            return (int) size()[0];
        }

        @Implementation
        protected int getHeight() {
            return (int) size()[1];
        }

        private float[] size() {
            PDPage page = document.getPage(index);
            float width = page.getCropBox().getWidth();
            float height = page.getCropBox().getHeight();
            return page.getRotation() % 180 == 0 ? new float[]{width, height} : new float[]{height, width};
        }

        /**
         * Draws the whole page over the whole bitmap, as the platform does with no clip or
         * transform: where the page paints nothing, the bitmap keeps its own pixels. PDFBox clears
         * the page's area first, so the page is drawn on a clear image that then goes over them.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) throws IOException {
            // clip, transform and renderMode are ignored here, so the page always fills the whole
            // bitmap; the platform draws only into clip and maps the page through transform when
            // they are given.
            int width = destination.getWidth();
            int height = destination.getHeight();
            BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = page.createGraphics();
            graphics.setBackground(new Color(0, 0, 0, 0));
            float[] size = size();
            new PDFRenderer(document).renderPageToGraphics(index, graphics, width / size[0], height / size[1]);
            graphics.dispose();
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            graphics = image.createGraphics();
            graphics.drawImage(page, 0, 0, null);
            graphics.dispose();
            destination.setPixels(image.getRGB(0, 0, width, height, pixels, 0, width), 0, width, 0, 0, width, height);
        }

        /**
         * Closing a page does nothing here, whereas the platform marks the page closed so that the
         * renderer can open another.
         */
        @Implementation
        protected void close() {
        }
    }
}
