/*
 * Walks a fresh install through the setup wizard's pager. The employees page refuses an empty
 * count or password and a count over 50, storing nothing. A count of 5 with "admin" moves on and
 * stores both. The next page refuses to continue until the cards are exported. The export creates
 * five users and shares one PDF whose text and QR codes are read back. Two more clicks then open
 * the main screen and mark setup completed. qrCodes pulls the QR texts out of a PDF in page order.
 */
package ro.telnera.clockin;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.TutorialActivity;
import ro.telnera.clockin._fragments.TutorialFragment2;
import ro.telnera.clockin._fragments.TutorialFragment3;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * Built without setupCompleted, so the launch opens the wizard.
     */
    private final App app = new App();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theWizardChecksItsPagesExportsTheCardsAndOpensTheMainScreen() throws Exception {
        TutorialActivity wizard = (TutorialActivity) app.launch();
        ViewPager pager = wizard.findViewById(R.id.pager);
        // Leaves the first page for index 1, where the count and password are asked.
        next(wizard);
        // The empty check comes first: "60" with an empty password gets the empty message, and
        // only "60" with "admin" gets the cap of 50.
        String[][] refused = {{"", "admin"}, {"5", ""}, {"60", "admin"}, {"60", ""}};
        for (String[] values : refused) {
            fill(values[0], values[1]);
            next(wizard);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(values[0].equals("60") && !values[1].isEmpty() ? app.string(R.string.toast_max_emp_allowed, 50)
                    : app.string(R.string.toast_empty_emp_num_and_pass), App.toast());
        }
        // Still 0 after the four refusals, so no refused value was saved.
        assertEquals(0, SharedPreferencesHelper.getInt(app.application, C.T, C.SP_COMPANY_EMPLOYEE_NUM));
        fill("5", "admin");
        next(wizard);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(5, SharedPreferencesHelper.getInt(app.application, C.T, C.SP_COMPANY_EMPLOYEE_NUM));
        assertEquals("admin", SharedPreferencesHelper.getString(app.application, C.T, C.SP_COMPANY_ADMIN_PASS));
        // Without exported cards the pager stays at index 2.
        next(wizard);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.string(R.string.toast_employees_not_generated), App.toast());

        // Two taps must add one batch: five users, not ten.
        App.tap(wizard.findViewById(R.id.tutorial3_export_qr_btn));
        App.tap(wizard.findViewById(R.id.tutorial3_export_qr_btn));
        App.threadsEnded(TutorialFragment3.class);
        assertEquals(app.string(R.string.toast_file_exported), App.toast());
        // Passwords are stored as SHA-1 of the salt plus the plain password, with every new user
        // given the initial status.
        assertEquals("5|" + App.sha1(C.C_SHA1_SALT + "pass5") + "|" + C.STATUS_INITIAL_USER,
                App.query("SELECT COUNT(*) || '|' || MAX(Password) FILTER (WHERE Username = 'user5') || '|' || MAX(IdStatus) FROM dbo_nom_users"));
        Intent share = app.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(app.string(R.string.export_qr_mailsubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The PDF is read through the stream the share intent carries.
        PdfReader pdf = new PdfReader(app.read(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        String text = "";
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            text += PdfTextExtractor.getTextFromPage(pdf, page);
        }
        // Doubled line breaks are folded so the label and value lines match whatever spacing the
        // layout gives.
        assertTrue(text, text.replace("\n\n", "\n").contains("Initial username:\nuser3\nInitial password:\npass3"));
        // Codes come in card order, so index 2 is user 3's card.
        assertEquals(App.card(3), qrCodes(pdf).get(2));
        // Only one share intent is started for both taps.
        assertNull(app.nextStarted());

        // From index 2, two more clicks reach the main screen.
        next(wizard);
        next(wizard);
        assertTrue(app.follow() instanceof MainActivity);
        assertTrue(SharedPreferencesHelper.getBoolean(app.application, C.T, C.SP_TUTORIAL_COMPLETED));
    }

    private static void next(TutorialActivity wizard) {
        wizard.findViewById(R.id.tutorial_next_btn).performClick();
        App.idle();
    }

    /**
     * The fields are reached through TutorialFragment2's static references.
     */
    private static void fill(String employees, String password) {
        ((EditText) TutorialFragment2.numOfEmployeesMet).setText(employees);
        ((EditText) TutorialFragment2.adminPassMet).setText(password);
    }

    /** The texts of the QR codes in the PDF, in order. */
    static List<String> qrCodes(PdfReader pdf) throws Exception {
        // Each page's content is parsed; every image is decoded as a QR code and text callbacks
        // are ignored.
        List<String> texts = new ArrayList<>();
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            new PdfReaderContentParser(pdf).processContent(page, new RenderListener() {
                public void renderImage(ImageRenderInfo info) {
                    try {
                        BufferedImage image = ImageIO.read(new ByteArrayInputStream(info.getImage().getImageAsBytes()));
                        // Pixels are taken as packed ARGB ints, the form RGBLuminanceSource
                        // expects.
                        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                        // Images that do not decode as QR codes throw and are skipped, so only
                        // card codes are collected.
                        texts.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
                    } catch (Exception notAQrCode) {
                        // the scissors
                    }
                }

                public void beginTextBlock() {
                }

                public void renderText(TextRenderInfo info) {
                }

                public void endTextBlock() {
                }
            });
        }
        return texts;
    }
}
