/*
 * Builds a PDF of login cards in the app's cache folder, one card per row of dbo_nom_users, then
 * hands it to a share chooser. Each card is a three-column table holding a scissors icon, a title,
 * a QR code with the user's id and a short hash token, and the username and password. Cards are
 * added in cursor order, with a page break after every third. On IOException, DocumentException or
 * NoSuchAlgorithmException the method returns false without starting the share intent; otherwise
 * it returns true.
 */
package ro.telnera.clockin.helpers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import net.glxn.qrgen.android.QRCode;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;

public class PDFHelper {
    public static boolean exportQRPdf(Activity activity){
        String userName, userPassword, userAuth, readableUserPass;
        Uri uri=null;
        // The icon is encoded to PNG bytes once, and the one Image built from them is reused in
        // every card.
        Bitmap bmpscissors = BitmapFactory.decodeResource(activity.getResources(),R.drawable.icon_scissors);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmpscissors.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String pdfFolderPath = activity.getCacheDir().getPath() + "/" + C.T;
        // FileOutputStream truncates any existing file at this fixed path, so each export replaces
        // the previous report.
        String path = pdfFolderPath + "/qr_user_report.pdf";
        int pdfColumn = 3;
        Cursor c2 = null;
        try {
            Document document = new Document();
            File pdfFolder = new File(pdfFolderPath);
            if (!pdfFolder.exists()) {
                pdfFolder.mkdirs();
            }
            File file = new File(path);
            file.createNewFile();
            // The writer must be bound to the document before open(), or nothing is written to the
            // file.
            PdfWriter.getInstance(document, new FileOutputStream(file.getAbsoluteFile()));
            document.open();
            Font boldText = FontFactory.getFont(FontFactory.TIMES_ROMAN, 14, Font.BOLD);
            Font italicText = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.ITALIC);
            Image scissors = Image.getInstance(baos.toByteArray());
            c2 = MyApplication.myDb.select("SELECT IdNomUser,Username,Password,IdStatus FROM dbo_nom_users");
            int page = 0;
            while (c2.moveToNext()) {
                int id = c2.getInt(c2.getColumnIndex("IdNomUser"));
                userName = c2.getString(c2.getColumnIndex("Username"));
                userPassword = c2.getString(c2.getColumnIndex("Password"));
                int status  = c2.getInt(c2.getColumnIndex("IdStatus"));
                // The password is printed in clear only when the stored hash still equals the SHA1
                // of the salt plus "pass" plus the id. For id 7, a match prints "pass7"; any other
                // stored value prints "****".
                String initPwd = C.C_SHA1_SALT + "pass" + id;
                String shaInitPwd = Functions.SHA1(initPwd).toLowerCase();
                readableUserPass = userPassword.equals(shaInitPwd) ? "pass" + id : "****";

                // The auth token is the first five characters of the lowercased SHA1 of the salt
                // plus the id. ValidationHelper.validateQR recomputes it from the scanned uid, so
                // both sides must keep the same salt and length.
                String userId = C.C_SHA1_SALT + id;
                userId = Functions.SHA1(userId).toLowerCase();
                userAuth = userId.substring(0,5);
                Bitmap bm = QRCode.from(C.C_WEBSITE_ADRESS + "?uid=" + id + "&auth=" + userAuth).bitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                String header = "Credentials - User " + userName;
                // Six cells fill two rows of three. Row one holds the scissors and a title
                // spanning two columns; row two holds an empty cell, the QR cell and the
                // credentials cell.
                PdfPTable table = new PdfPTable(pdfColumn);
                Phrase userHeader = new Phrase(header);
                userHeader.setFont(boldText);
                Paragraph userP = new Paragraph();
                userP.add(userHeader);
                userP.setAlignment(Element.ALIGN_CENTER);
                PdfPCell celscissors = new PdfPCell();
                celscissors.setBorder(Rectangle.NO_BORDER);
                celscissors.setCellEvent(null);
                celscissors.setPadding(0);
                celscissors.setPaddingTop(20f);
                celscissors.setVerticalAlignment(Element.ALIGN_BOTTOM);
                celscissors.addElement(scissors);
                table.addCell(celscissors);
                PdfPCell celtitle = new PdfPCell();
                celtitle.setColspan(pdfColumn - 1);
                celtitle.setPaddingTop(20f);
                celtitle.setBorder(Rectangle.NO_BORDER);
                celtitle.setCellEvent(null);
                celtitle.addElement(userP);
                celtitle.addElement(Chunk.NEWLINE);
                table.addCell(celtitle);
                PdfPCell celempty = new PdfPCell();
                celempty.setBorder(Rectangle.NO_BORDER);
                celempty.setCellEvent(null);
                table.addCell(celempty);
                Image qrImage = Image.getInstance(stream.toByteArray());
                LineSeparator ls = new LineSeparator();
                qrImage.setWidthPercentage(80);
                PdfPCell celimg = new PdfPCell();
                celimg.setBorder(Rectangle.NO_BORDER);
                // Only the QR cell gets a cell event; the other cells pass null.
                celimg.setCellEvent(new DottedCell());
                celimg.setPaddingLeft(10);
                celimg.setPaddingRight(10);
                celimg.setPaddingBottom(20);
                qrImage.setAlignment(Element.ALIGN_CENTER);
                celimg.addElement(qrImage);
                celimg.addElement(new Chunk(ls));
                celimg.addElement(Chunk.NEWLINE);
                celimg.addElement(new Chunk(ls));
                table.addCell(celimg);
                PdfPCell celcredentials = new PdfPCell();
                celcredentials.setPadding(10);
                celcredentials.setPaddingLeft(30);
                celcredentials.setBorder(Rectangle.NO_BORDER);
                String initialStr = "Username:";
                // For the initial-user status the labels read "Initial ..." and a hint line is
                // added. For other statuses the italic paragraph is empty.
                if(status == C.STATUS_INITIAL_USER){
                    initialStr = "Initial username:";
                }
                celcredentials.addElement(new Paragraph(initialStr));
                celcredentials.addElement(new Paragraph(userName,boldText));
                celcredentials.addElement(Chunk.NEWLINE);
                initialStr = "Password:";
                if(status == C.STATUS_INITIAL_USER){
                    initialStr = "Initial password:";
                }
                celcredentials.addElement(new Paragraph(initialStr));
                celcredentials.addElement(new Paragraph(readableUserPass,boldText));
                celcredentials.addElement(Chunk.NEWLINE);
                initialStr = "";
                if(status == C.STATUS_INITIAL_USER){
                    initialStr = "(You can change your default credentials at your first authentication) ";
                }
                celcredentials.addElement(new Paragraph(initialStr,italicText));
                table.addCell(celcredentials);
                // Widths are relative. Of a 62-unit total, the first column gets 2, so it stays
                // narrow beside the QR and credentials columns.
                float widths[] = {2f, 20f, 40f};

                table.setWidths(widths);
                document.add(table);
                // The page variable counts cards, not pages. After cards 3, 6, 9 and so on, a new
                // page starts.
                ++page;

                // three user blocks per page
                if (page % 3 == 0) {
                    document.newPage();
                }
            }
            c2.close();
            document.close();
            Log.d("Suceess", "Sucess");
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }catch(DocumentException e){
            e.printStackTrace();
            return false;
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
            return false;
        }finally{
            if (c2 != null) c2.close();
        }
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException if no FileProvider with that authority covers the cache path.
        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.export_qr_mailsubject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.export_qr_mailbody));
        // The result comes back to this activity under C.CODE_EXPORT_QR_RESULT.
        activity.startActivityForResult(intent, C.CODE_EXPORT_QR_RESULT);
        return true;
    }
}
