/*
 * Cell event for iText tables that, once a cell has been laid out, strokes a dashed rectangle over
 * that cell's full bounds.
 */
package ro.telnera.clockin.helpers;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

public class DottedCell implements PdfPCellEvent {
    @Override
    public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas) {
        // LINECANVAS is the table layer used for lines, so the dashed box is drawn together with
        // the other table lines.
        PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
        // 3 units of dash, then a 3-unit gap.
        cb.setLineDash(3f, 3f);
        cb.rectangle(
                rect.getLeft(),
                rect.getBottom(),
                rect.getWidth(),
                rect.getHeight()
        );
        cb.stroke();
    }
}
