package com.sollemex.www.sollemex.PDF_OPRATIONS;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfMerger {

    /**
     * Opens every input before writing anything, so a missing input returns false without creating
     * the output file. Any exception yields false; true means the merge ran, even if some inputs
     * were skipped.
     */
    public boolean mergeFiles(ArrayList<String> inputpaths, String outputPath){
        List<InputStream> list = new ArrayList<InputStream>();

        try{
            for(int i = 0; i < inputpaths.size(); i++) {
                list.add(new FileInputStream(new File(inputpaths.get(i))));
            }
            mergeStreams(list, new FileOutputStream(new File(outputPath)));
            return true;
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (DocumentException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        catch (Exception e){
            return false;
        }
        finally {
            // The readers copy each input into memory, so the files can be let go whatever the result.
            for (InputStream input : list) {
                IOUtils.closeQuietly(input);
            }
        }
    }

    /**
     * Copies every page of each readable input, in list order, onto its own output page. Output
     * pages use the Document default size, and each page is drawn unscaled from the bottom-left
     * corner.
     */
    public void mergeStreams(List<InputStream> inputs,
                             OutputStream output) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, output);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        PdfReader reader = null;

        for (InputStream input: inputs) {
            try {
                reader = new PdfReader(input);
                // iText page numbers start at 1, so the loop runs from 1 to getNumberOfPages
                // inclusive.
                for (int page = 1; page <= reader.getNumberOfPages(); ) {
                    document.newPage();
                    PdfImportedPage importedPage = writer.getImportedPage(reader, page);
                    cb.addTemplate(importedPage, 0, 0);
                    page++;
                }
            }catch (Exception e){
                // unreadable inputs are skipped
            }

        }
        output.flush();
        document.close();
        output.close();
    }

}
