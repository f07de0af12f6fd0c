package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;
import com.sollemex.www.sollemex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * pageIndex and failed are fields shared between the background work and onPostExecute.
 */
public class PdfToImageConverter {
    int pageIndex;
    int failed = 0;
    ProgressDialog progressDialog;

    /**
     * Scales w x h down, keeping the aspect ratio, so the bitmap holds at most 4096 x 3072 pixels.
     * E.g. 5000 x 5000 (25,000,000 px) has ratio 1 and becomes 3547 x 3547; sizes under the cap
     * are returned unchanged.
     */
    private int[] fitDimensions(int w, int h) {
        int[] dims = new int[2];
        int numPixels = w * h;
        int maxPixels = 4096 * 3072;
        if(numPixels > maxPixels) {
            float ratio = (float) w / h;
            w = (int) Math.sqrt(ratio * maxPixels);
            h = (int) (w / ratio);
        }
        dims[0] = w;
        dims[1] = h;
        return dims;
    }

    @SuppressLint("StaticFieldLeak")
    public void convertPdfToImages(final String outDir, final String fileName, final Context context){
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(fileName), ParcelFileDescriptor.MODE_READ_ONLY));
                    int pageCount = renderer.getPageCount();
                    for (pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                        //Make sure to close the current page before opening another one.
                        final PdfRenderer.Page page = renderer.openPage(pageIndex);

                        // Integer division: at 420 dpi the scale is 5, so a 612 pt wide page
                        // becomes 3060 px; below 72 dpi the scale is 0 and bitmap creation throws,
                        // marking the task failed.
                        int[] finalSize = fitDimensions(context.getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth(), context.getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight());

                        Bitmap bitmap = Bitmap.createBitmap(finalSize[0], finalSize[1], Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // White fill so areas the page leaves unpainted come out white rather than
                        // transparent.
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // Page files are numbered from 0, following pageIndex.
                        OutputStream outputStream = new FileOutputStream(new File(outDir,"Page_" + pageIndex + ".png"));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();

                        page.close();
                    }
                    // Reached only when every page was written; any exception goes straight to
                    // failed = 1.
                    failed = 0;
                    renderer.close();
                }catch (Exception e){
                    failed = 1;
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(R.string.preparing));
                progressDialog.show();
                // Reset on each run so a previous failure does not carry over.
                failed = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Success opens the output directory browser and failure opens the failure popup,
                // both started from the given context.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Intent intent;
                if(failed == 0){
                    Output_Directory_Activity.currentPath = AppState.downloadDirectory;
                    intent = new Intent(context, Output_Directory_Activity.class);
                }
                else {
                    intent = new Intent(context, FaileTask_popup.class);
                }
                context.startActivity(intent);
            }
        };
        task.execute();
    }

}
