/*
 * Stamps either a text label or an image onto every page of a PDF and writes the result to a new
 * file. Both methods follow the same sequence: attach a stamper to the caller's open reader,
 * optionally encrypt the output with the given password, set a fill opacity, then draw on each
 * page. Each page's drawing happens either above or beneath the existing content and is wrapped in
 * saveState/restoreState. Each method closes the stamper and then the reader, and returns true on
 * success or false on any exception.
 */
package com.sollemex.www.sollemex.PDF_OPRATIONS;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

public class PdfWatermarker {

    /**
     * This one stamper field is shared by both methods and is replaced on every call.
     */
    PdfStamper stamper;

    /**
     * mode 1 draws over the page and any other value draws under it. isNoCrypto == 1 writes an
     * unencrypted file. watermarkType picks top, centered or bottom placement, and orientation is
     * used only for the centered placement. The reader is closed on success.
     */
    public boolean addTextWatermark(PdfReader readerPdf, String outputFilePath, String stampText, int watermarkType, int orientation, int mode, String pass, int isNoCrypto, int watermarkFontSize, int watermarkOpacity, String watermarkColor) {
        try
        {

            // The page count is read before the stamper is attached and is used as the inclusive
            // upper bound of the 1-based page loop.
            int totalPageNo = readerPdf.getNumberOfPages();

            if (isNoCrypto == 1) {
                stamper = new PdfStamper(readerPdf, new FileOutputStream(outputFilePath));
            } else
            {
                // This static flag affects every PdfReader in the process. It lets a reader opened
                // with only a user password be stamped and then re-encrypted with pass.
                PdfReader.unethicalreading = true;
                stamper = new PdfStamper(readerPdf, new FileOutputStream(outputFilePath));
                stamper.setEncryption(pass.getBytes(), null, 2068, 10);
            }

            // With rotation disabled, drawing coordinates use the page's unrotated space, matching
            // the box returned by getPageSize.
            stamper.setRotateContents(false);

            Font fontForText = new Font(Font.FontFamily.HELVETICA, watermarkFontSize);
            // Color names are matched without regard to case. A name not in this list leaves the
            // font color unset, so the font's default is used.
            if (watermarkColor.equalsIgnoreCase("BLACK"))
                fontForText.setColor(BaseColor.BLACK);
            else if (watermarkColor.equalsIgnoreCase("BLUE"))
                fontForText.setColor(BaseColor.BLUE);
            else if (watermarkColor.equalsIgnoreCase("CYAN"))
                fontForText.setColor(BaseColor.CYAN);
            else if (watermarkColor.equalsIgnoreCase("DKGRAY"))
                fontForText.setColor(BaseColor.DARK_GRAY);
            else if (watermarkColor.equalsIgnoreCase("GRAY"))
                fontForText.setColor(BaseColor.GRAY);
            else if (watermarkColor.equalsIgnoreCase("GREEN"))
                fontForText.setColor(BaseColor.GREEN);
            else if (watermarkColor.equalsIgnoreCase("LTGRAY"))
                fontForText.setColor(BaseColor.LIGHT_GRAY);
            else if (watermarkColor.equalsIgnoreCase("MAGENTA"))
                fontForText.setColor(BaseColor.MAGENTA);
            else if (watermarkColor.equalsIgnoreCase("RED"))
                fontForText.setColor(BaseColor.RED);
            else if (watermarkColor.equalsIgnoreCase("WHITE"))
                fontForText.setColor(BaseColor.WHITE);
            else if (watermarkColor.equalsIgnoreCase("YELLOW"))
                fontForText.setColor(BaseColor.YELLOW);
            else if (watermarkColor.equalsIgnoreCase("PINK"))
                fontForText.setColor(BaseColor.PINK);

            Phrase stamperText = new Phrase(stampText, fontForText);

            PdfGState graphicsReference = new PdfGState();
            // The 0–10 scale maps to a 0.0–1.0 fill opacity, so 7 gives 0.7. Values above 10 are
            // not clamped here.
            graphicsReference.setFillOpacity(watermarkOpacity / (float) 10);

            for (int i = 1; i <= totalPageNo; i++) {

                Rectangle currentPageSize = readerPdf.getPageSize(i);

                // The center uses the box's edges, so it stays correct when a page's box does not
                // start at 0,0.
                float xCenter = (currentPageSize.getLeft() + currentPageSize.getRight()) / 2;
                float yCenter = (currentPageSize.getTop() + currentPageSize.getBottom()) / 2;

                PdfContentByte pdfPage;

                if (mode == 1)
                    pdfPage = stamper.getOverContent(i);
                else
                    pdfPage = stamper.getUnderContent(i);

                pdfPage.saveState();
                pdfPage.setGState(graphicsReference);

                // Top and bottom placements anchor at half the page width minus 100, at a height
                // of either 60 below the top or 50 from the bottom. On a 595×842 page the top
                // anchor is at 197.5, 782.
                if (watermarkType == 1)
                    ColumnText.showTextAligned(pdfPage, Element.ALIGN_TOP, stamperText, currentPageSize.getWidth() / 2 - 100, currentPageSize.getHeight() - 60, 0);
                else if (watermarkType == 2)
                {
                    // ALIGN_CENTER centers the text on the page center. Orientation 1 tilts it -45
                    // degrees, 2 keeps it level, and any other value tilts it 45 degrees.
                    if (orientation == 1)
                        ColumnText.showTextAligned(pdfPage, Element.ALIGN_CENTER, stamperText, xCenter, yCenter, -45);
                    else if (orientation == 2)
                        ColumnText.showTextAligned(pdfPage, Element.ALIGN_CENTER, stamperText, xCenter, yCenter, 0);
                    else
                        ColumnText.showTextAligned(pdfPage, Element.ALIGN_CENTER, stamperText, xCenter, yCenter, 45);
                }
                else
                    ColumnText.showTextAligned(pdfPage, Element.ALIGN_BOTTOM, stamperText, currentPageSize.getWidth() / 2 - 100, 50, 0);
                // Restoring the state keeps the opacity setting from carrying over into later
                // drawing on this page's content.
                pdfPage.restoreState();
            }

            // The stamper is closed first because that completes the output file, and only then is
            // the source reader closed.
            stamper.close();
            readerPdf.close();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * watermarkSize 0 stretches the image over the whole page, and any other value uses customSize
     * in the form width X height. The other flags work as in addTextWatermark. On failure the
     * output file is deleted and the reader is closed.
     */
    public boolean addImageWatermark(PdfReader readerPdf, String outputFilePath, int mode, String pass, int isNoCrypto, int watermarkOpacity, String watermarkImagePath, int watermarkSize, String customSize) {
        FileOutputStream outputStream = null;
        try
        {
            int totalPageNo = readerPdf.getNumberOfPages();

            // The stream is held in a local variable so the catch block can close it.
            outputStream = new FileOutputStream(outputFilePath);
            if (isNoCrypto == 1) {
                stamper = new PdfStamper(readerPdf, outputStream);
            } else {
                PdfReader.unethicalreading = true;
                stamper = new PdfStamper(readerPdf, outputStream);
                stamper.setEncryption(pass.getBytes(), null, 2068, 10);
            }

            stamper.setRotateContents(false);


            Image image = Image.getInstance(watermarkImagePath);
            PdfGState graphicsReference = new PdfGState();
            graphicsReference.setFillOpacity((float) watermarkOpacity / 10);

            float width = 0, height = 0;
            for (int i = 1; i <= totalPageNo; i++) {

                Rectangle currentPageSize = readerPdf.getPageSize(i);

                float xCenter = (currentPageSize.getLeft() + currentPageSize.getRight()) / 2;
                float yCenter = (currentPageSize.getTop() + currentPageSize.getBottom()) / 2;

                if (watermarkSize == 0) {
                    width = currentPageSize.getWidth();
                    height = currentPageSize.getHeight();
                } else {
                    // The split uses only an uppercase X. For example, "300 X 200" gives 300 and
                    // 200 after trimming. Text without an X, or with a part that is not a whole
                    // number, throws, so the method returns false.
                    String[] splitSize = customSize.split("X");
                    width = Integer.parseInt(splitSize[0].trim());
                    height = Integer.parseInt(splitSize[1].trim());
                    // Each dimension is limited to the page's size. On a 595×842 page, a request
                    // of 800 X 200 becomes 595 by 200.
                    if (width > currentPageSize.getWidth())
                        width = currentPageSize.getWidth();
                    if (height > currentPageSize.getHeight())
                        height = currentPageSize.getHeight();
                }
                // This offset centers the image on the page. For 300×200 on a 595×842 page at
                // origin 0,0, the corner is at 147.5, 321.
                float x = xCenter - (width / 2), y = yCenter - (height / 2);
                PdfContentByte pdfPage;

                if (mode == 1) {
                    pdfPage = stamper.getOverContent(i);
                } else {
                    pdfPage = stamper.getUnderContent(i);
                }

                pdfPage.saveState();
                pdfPage.setGState(graphicsReference);
                // The transform scales the image to exactly width by height, so its aspect ratio
                // is not preserved.
                pdfPage.addImage(image, width, 0, 0, height, x, y);
                pdfPage.restoreState();
            }
            stamper.close();
            readerPdf.close();
            return true;
        } catch (Exception e) {
            // Releases the source and the output, and removes the unfinished file.
            IOUtils.closeQuietly(outputStream);
            readerPdf.close();
            // Any partial output at the path is removed after the stream is closed.
            new File(outputFilePath).delete();
            return false;
        }
    }

}
