/*
 * Prints one bitmap through the Android print framework by rendering it into a single-page PDF.
 * onLayout recreates the PrintedPdfDocument for the new print attributes and reports a fixed page
 * count. onWrite then starts each requested page at the bitmap-derived size, draws the stretched
 * bitmap through drawPage, writes the PDF to the supplied descriptor and closes the document.
 * pdfDocument is shared state: onWrite closes it and sets it to null, so each onWrite needs an
 * onLayout before it.
 */
package es.eltezo.oficomanda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CustomPrintAdapter extends PrintDocumentAdapter {

    private Context context;
    private Bitmap image;
    private PrintedPdfDocument pdfDocument;
    /**
     * Nothing in this class changes this value, so layout always reports exactly one page and
     * takes the success branch.
     */
    private int totalPages = 1;
    private int pageHeight;
    private int pageWidth;
    private int offsetW;
    private int offsetH;

    public CustomPrintAdapter(Context context, Bitmap image) {
        this.context = context;
        this.image = image;

        // Both offsets are negative: a fifth of the width split across the two sides, and a fifth
        // of the height at the bottom. A 400x1000 bitmap gives offsetW = -40 and offsetH = -200.
        offsetW = (int)((this.image.getWidth() *-0.2F )/ 2.0F);
        offsetH = (int)(this.image.getHeight() *-0.2F);
    }

    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Layout can run again when the user changes settings, so the previous document is closed
        // before a new one is built for the new attributes.
        if (pdfDocument != null) pdfDocument.close();
        pdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Subtracting the negative offset makes the page a fifth taller than the bitmap, so a
        // height of 1000 gives a 1200-high page. The width stays equal to the bitmap's.
        pageHeight = image.getHeight() - offsetH;
        pageWidth = image.getWidth();

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        if (totalPages > 0) {
            PrintDocumentInfo.Builder builder =
                    new PrintDocumentInfo.Builder("print_output.pdf")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(totalPages);

            PrintDocumentInfo info = builder.build();
            // Passing true tells the framework the content changed, so it requests a fresh
            // onWrite.
            callback.onLayoutFinished(info, true); // the content has changed
        } else {
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // Page indices are zero-based, matching the PageRange values the framework passes in.
        for (int i = 0; i < totalPages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        pdfDocument.startPage(newPage);

                // Cancellation is checked after startPage, so the page already started is dropped
                // along with the closed document.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    pdfDocument.close();
                    pdfDocument = null;
                    return;
                }
                drawPage(page);
                pdfDocument.finishPage(page);
            }
        }

        try {
            OutputStream output = new FileOutputStream(destination.getFileDescriptor());

            pdfDocument.writeTo(output);
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // This runs on both success and IOException, so the document is always released and
            // the next write needs a new layout.
            pdfDocument.close();
            pdfDocument = null;
        }

        callback.onWriteFinished(pageRanges);

    }

    private void drawPage(PdfDocument.Page page) {
        Canvas canvas = page.getCanvas();

        // With the 400x1000 example the target rectangle runs from -40 to 440 across and from 0 to
        // 1200 down. The bitmap therefore fills the 1200-high page and spills 40 units past each
        // side edge.
        canvas.drawBitmap(image, null, new RectF(offsetW, 0, image.getWidth()- offsetW, image.getHeight() - offsetH), null);

    }

    /**
     * Ranges are inclusive at both ends. An empty array matches no page, and PageRange.ALL_PAGES
     * (0 to Integer.MAX_VALUE) matches every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd())) {
                return true;
            }
        }
        return false;
    }
}
