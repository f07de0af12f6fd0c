/*
 * Splits one PDF into two or three output files by page ranges, reading the page count from the
 * caller's reader and opening extra readers on the same input path. The caller's reader always
 * produces part one. Each later part gets its own fresh reader, because selecting pages narrows a
 * reader to those pages. For each part the code selects that part's pages and attaches a stamper
 * that writes one output file, encrypting it with the given password when the input was opened
 * with one. On success it launches the output directory screen, and on any exception it launches
 * the failure popup instead.
 */
package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.content.Context;
import android.content.Intent;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfSplitter {

    /**
     * These stampers and readers are instance fields, so their values stay on the object between
     * calls. Every close below is guarded by a null check because a part with no pages never
     * creates its stamper.
     */
    PdfStamper stamperFirst;
    PdfStamper stamperSecond;
    PdfStamper stamperThird;
    PdfReader readerFirst;
    PdfReader readerSecond;

    /**
     * readerThird must already be open on inputPath, and it supplies part one and the page count.
     * A noOfParts of 1 makes two parts split after splitPoint, and any other value makes three
     * parts bounded by partOne and partTwo. notCrypted == 1 opens the extra readers without a
     * password, while any other value opens them with pass and encrypts the outputs. Nothing is
     * returned; the result is shown by which activity is started.
     */
    public void splitPdf(String inputPath, PdfReader readerThird, int noOfParts, File outputFileFirst, File outputFileSecond, File outputFileThird, int splitPoint, int notCrypted, String pass, int partOne, int partTwo, Context context) {

        try
        {
            // Only the value 1 takes the two-file path; 0, 2, 3 or any other value takes the
            // three-file path.
            if (noOfParts == 1) {
                if (notCrypted == 1) {
                    // Part two needs a reader of its own over the same file, since selectPages on
                    // readerThird keeps only the part-one pages.
                    readerFirst = new PdfReader(inputPath);
                    // The total is read before any selectPages call, which would shrink the page
                    // count.
                    int totalPageNo = readerThird.getNumberOfPages();

                    List<Integer> partOnePages = new ArrayList<Integer>();
                    List<Integer> partTwoPages = new ArrayList<Integer>();
                    int pageCount = 1;
                    // Pages run from 1 to the total. For example, 10 pages with splitPoint 4 give
                    // part one 1–4 and part two 5–10. A splitPoint of 0 or below leaves part one
                    // empty, and a splitPoint of 10 or more leaves part two empty.
                    while (pageCount <= totalPageNo)
                    {
                        if (pageCount <= splitPoint)
                            partOnePages.add(pageCount);
                        else
                            partTwoPages.add(pageCount);

                        pageCount++;
                    }

                    // An empty part gets no stamper, and any file already at its output path is
                    // deleted so no stale output remains.
                    if (partOnePages.size() > 0) {
                        readerThird.selectPages(partOnePages);
                        stamperFirst = new PdfStamper(readerThird, new FileOutputStream(outputFileFirst.getAbsolutePath()));
                    } else outputFileFirst.delete();

                    if (partTwoPages.size() > 0) {
                        readerFirst.selectPages(partTwoPages);
                        stamperSecond = new PdfStamper(readerFirst, new FileOutputStream(outputFileSecond.getAbsolutePath()));
                    } else
                        outputFileSecond.delete();

                    // Closing a stamper is what finishes writing its output file, so stampers are
                    // closed before the readers they read from.
                    if (stamperFirst != null)
                        stamperFirst.close();
                    if (stamperSecond != null)
                        stamperSecond.close();

                    if (readerThird != null)
                        readerThird.close();
                    if (readerFirst != null)
                        readerFirst.close();
                } else {
                    // pass is converted with the platform default charset, and the same bytes are
                    // used for opening and for encrypting.
                    readerFirst = new PdfReader(inputPath, pass.getBytes());
                    int totalPageNo = readerThird.getNumberOfPages();

                    List<Integer> partOnePages = new ArrayList<Integer>();
                    List<Integer> partTwoPages = new ArrayList<Integer>();
                    int pageCount = 1;
                    while (pageCount <= totalPageNo)
                    {
                        if (pageCount <= splitPoint)
                            partOnePages.add(pageCount);
                        else
                            partTwoPages.add(pageCount);

                        pageCount++;
                    }

                    // This is a static iText flag, so it changes every PdfReader in the process,
                    // not just these ones. It lets a reader opened with a user password be used by
                    // a stamper.
                    PdfReader.unethicalreading = true;

                    if (partOnePages.size() > 0) {
                        readerThird.selectPages(partOnePages);
                        stamperFirst = new PdfStamper(readerThird, new FileOutputStream(outputFileFirst.getAbsolutePath()));
                        // The input password becomes the output's user password, and null is
                        // passed as the owner password. The numeric permission and encryption
                        // arguments are the same for every encrypted output in this class.
                        stamperFirst.setEncryption(pass.getBytes(), null, 2068, 10);
                    } else outputFileFirst.delete();

                    if (partTwoPages.size() > 0) {
                        readerFirst.selectPages(partTwoPages);
                        stamperSecond = new PdfStamper(readerFirst, new FileOutputStream(outputFileSecond.getAbsolutePath()));
                        stamperSecond.setEncryption(pass.getBytes(), null, 2068, 10);
                    } else outputFileSecond.delete();

                    if (stamperFirst != null)
                        stamperFirst.close();
                    if (stamperSecond != null)
                        stamperSecond.close();

                    if (readerThird != null)
                        readerThird.close();
                    if (readerFirst != null)
                        readerFirst.close();
                }
                // The static path is set before the activity starts, so it is already in place
                // when that screen is created.
                Output_Directory_Activity.currentPath = AppState.downloadDirectory;
                Intent intent = new Intent(context,Output_Directory_Activity.class);
                context.startActivity(intent);
            } else {
                if (notCrypted == 1)
                {
                    // Parts two and three each need a separate reader, because each selectPages
                    // call narrows its reader to a different range.
                    readerFirst = new PdfReader(inputPath);
                    readerSecond = new PdfReader(inputPath);
                    int totalPageNo = readerThird.getNumberOfPages();

                    List<Integer> partOnePages = new ArrayList<Integer>();
                    List<Integer> partTwoPages = new ArrayList<Integer>();
                    List<Integer> partThreePages = new ArrayList<Integer>();
                    int pageCount = 1;
                    while (pageCount <= totalPageNo) {
                        // Pages below partOne go to part one, pages from partOne to partTwo
                        // inclusive go to part two, and the rest go to part three. For example, 10
                        // pages with partOne 4 and partTwo 7 give 1–3, 4–7 and 8–10. If partTwo is
                        // below partOne, every page from partOne up goes to part three and part
                        // two is empty.
                        if (pageCount < partOne)
                            partOnePages.add(pageCount);
                        else if (pageCount >= partOne && pageCount <= partTwo)
                            partTwoPages.add(pageCount);
                        else
                            partThreePages.add(pageCount);

                        pageCount++;
                    }

                    if (partOnePages.size() > 0) {
                        readerThird.selectPages(partOnePages);
                        stamperFirst = new PdfStamper(readerThird, new FileOutputStream(outputFileFirst.getAbsolutePath()));
                    } else
                        outputFileFirst.delete();

                    if (partTwoPages.size() > 0) {
                        readerFirst.selectPages(partTwoPages);
                        stamperSecond = new PdfStamper(readerFirst, new FileOutputStream(outputFileSecond.getAbsolutePath()));
                    } else
                        outputFileSecond.delete();

                    // The third part mirrors the first two: it writes from readerSecond or deletes
                    // outputFileThird when no page fell above partTwo.
                    if (partThreePages.size() > 0) {
                        readerSecond.selectPages(partThreePages);
                        stamperThird = new PdfStamper(readerSecond, new FileOutputStream(outputFileThird.getAbsolutePath()));
                    } else
                        outputFileThird.delete();

                    // The same close order applies here: all three stampers first so their files
                    // are completed, then the three readers.
                    if (stamperFirst != null) {
                        stamperFirst.close();
                    }
                    if (stamperSecond != null) {
                        stamperSecond.close();
                    }
                    if (stamperThird != null) {
                        stamperThird.close();
                    }

                    if (readerThird != null) {
                        readerThird.close();
                    }
                    if (readerFirst != null) {
                        readerFirst.close();
                    }
                    if (readerSecond != null) {
                        readerSecond.close();
                    }
                } else {
                    readerFirst = new PdfReader(inputPath, pass.getBytes());
                    readerSecond = new PdfReader(inputPath, pass.getBytes());
                    int totalPageNo = readerThird.getNumberOfPages();

                    List<Integer> partOnePages = new ArrayList<Integer>();
                    List<Integer> partTwoPages = new ArrayList<Integer>();
                    List<Integer> partThreePages = new ArrayList<Integer>();
                    int pageCount = 1;
                    while (pageCount <= totalPageNo) {
                        if (pageCount < partOne)
                            partOnePages.add(pageCount);
                        else if (pageCount >= partOne && pageCount <= partTwo)
                            partTwoPages.add(pageCount);
                        else
                            partThreePages.add(pageCount);
                        pageCount++;
                    }

                    // The flag is set before any stamper is created on readers that were opened
                    // with the password.
                    PdfReader.unethicalreading = true;
                    if (partOnePages.size() > 0) {
                        readerThird.selectPages(partOnePages);
                        stamperFirst = new PdfStamper(readerThird, new FileOutputStream(outputFileFirst.getAbsolutePath()));
                        stamperFirst.setEncryption(pass.getBytes(), null, 2068, 10);
                    } else
                        outputFileFirst.delete();

                    if (partTwoPages.size() > 0) {
                        readerFirst.selectPages(partTwoPages);
                        stamperSecond = new PdfStamper(readerFirst, new FileOutputStream(outputFileSecond.getAbsolutePath()));
                        stamperSecond.setEncryption(pass.getBytes(), null, 2068, 10);
                    } else
                        outputFileSecond.delete();

                    if (partThreePages.size() > 0) {
                        readerSecond.selectPages(partThreePages);
                        stamperThird = new PdfStamper(readerSecond, new FileOutputStream(outputFileThird.getAbsolutePath()));
                        stamperThird.setEncryption(pass.getBytes(), null, 2068, 10);
                    } else
                        outputFileThird.delete();

                    if (stamperFirst != null)
                        stamperFirst.close();
                    if (stamperSecond != null)
                        stamperSecond.close();
                    if (stamperThird != null)
                        stamperThird.close();

                    if (readerThird != null)
                        readerThird.close();
                    if (readerFirst != null)
                        readerFirst.close();
                    if (readerSecond != null)
                        readerSecond.close();
                }
                Output_Directory_Activity.currentPath = AppState.downloadDirectory;
                Intent intent = new Intent(context,Output_Directory_Activity.class);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from opening, selecting, writing or closing lands here, and files
            // already written by earlier steps are left in place.
            Intent intent = new Intent(context, FaileTask_popup.class);
            context.startActivity(intent);
        }
    }
}
