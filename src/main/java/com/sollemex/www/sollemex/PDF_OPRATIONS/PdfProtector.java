package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.content.Context;
import android.content.Intent;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;

import org.apache.commons.io.IOUtils;

import java.io.FileOutputStream;

public class PdfProtector {

    /**
     * choice 1 rewrites src to dest with compression only; any other choice opens src with
     * password and encrypts dest using it as the user password. Success opens the output
     * directory, any exception the failure popup.
     */
    public static void compressPdf(String src, String dest, Context context, String password, int choice){
        PdfReader reader = null;
        FileOutputStream outputStream = null;
        try{
            PdfStamper stamper;
            if(choice == 1){
                //Allow user to edit, modify and copy operations in pdf file
                reader = new PdfReader(src);
                outputStream = new FileOutputStream(dest);
                stamper = new PdfStamper(reader, outputStream);
            }else {
                PdfReader.unethicalreading = true;
                reader = new PdfReader(src, password.getBytes());
                outputStream = new FileOutputStream(dest);
                stamper = new PdfStamper(reader, outputStream);
                stamper.setEncryption(password.getBytes(), null, 2068, 10);
            }

            // Form fields are removed and unreferenced objects dropped before writing.
            reader.removeFields();
            reader.removeUnusedObjects();

            int total = reader.getNumberOfPages() + 1;
            int i = 1;
            while (i < total) {
                reader.setPageContent(i, reader.getPageContent(i));
                i++;
            }
            // Full compression stores objects in compressed object streams.
            stamper.setFullCompression();
            stamper.close();
            Output_Directory_Activity.currentPath = AppState.downloadDirectory;
            Intent intent = new Intent(context, Output_Directory_Activity.class);
            context.startActivity(intent);

        }catch (Exception e){
            // Releases the source and the output file that the failure left open.
            IOUtils.closeQuietly(outputStream);
            if (reader != null) {
                reader.close();
            }
            Intent intent = new Intent(context, FaileTask_popup.class);
            context.startActivity(intent);
        }
    }
}
