/*
 * Builds an .xls workbook from the attendance database and writes it to the app cache directory,
 * returning its path, or an empty string if the write fails. The first sheet lists every
 * attendance record, newest first, with a descending number, user, added time, clock time, type
 * label and extra info. The second sheet pairs each user's IN with their next OUT in clock-time
 * order and sums the durations per period key taken from the IN time. Users become rows and
 * periods become columns, and the largest total in each period is highlighted. Fonts, styles and
 * palette slot 50 are built once and shared by all cells.
 */
package ro.telnera.clockin.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.core.SharedPreferencesHelper;

public class ExcelHelper {

    /**
     * The file name is the current date as day, short month and four-digit year, then the location
     * setting, then C.T, ending in ".xls".
     */
    public static String  saveExportedFileToStorage(Context context){
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDateLong = new SimpleDateFormat("d MMM yyyy");

        Date date = new Date();
        String _date1 = sdfDateLong.format(date);
        String fileName = _date1 + " - " + SharedPreferencesHelper.getString(context,C.T,C.SP_SETTINGS_LOCATION) + " - " + C.T + ".xls";
        // HSSF writes the binary .xls format, which matches the file extension.
        Workbook workbook = new HSSFWorkbook();

        // font1, font2 and font4 are all bold white, font3 is bold black, and font5 is plain
        // black.
        Font font1 = workbook.createFont();
        font1.setBold(true);
        font1.setColor(IndexedColors.WHITE.getIndex());

        Font font2 = workbook.createFont();
        font2.setBold(true);
        font2.setColor(IndexedColors.WHITE.getIndex());

        Font font3 = workbook.createFont();
        font3.setBold(true);
        font3.setColor(IndexedColors.BLACK.getIndex());

        Font font4 = workbook.createFont();
        font4.setBold(true);
        font4.setColor(IndexedColors.WHITE.getIndex());

        Font font5 = workbook.createFont();
        font5.setBold(false);
        font5.setColor(IndexedColors.BLACK.getIndex() );

        // style 1
        CellStyle cellStyleOdd = workbook.createCellStyle();
        // Fill index 50 is redefined on the palette below, so all three header styles show that
        // custom colour.
        cellStyleOdd.setFillForegroundColor((short) 50);
        cellStyleOdd.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleOdd.setBorderTop(CellStyle.BORDER_THICK);
        cellStyleOdd.setBorderBottom(CellStyle.BORDER_THICK);
        cellStyleOdd.setBorderLeft(CellStyle.BORDER_THICK);
        cellStyleOdd.setBorderRight(CellStyle.BORDER_THICK);
        cellStyleOdd.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleOdd.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleOdd.setFont(font1);

        // style 2
        CellStyle cellStyleNrCrt = workbook.createCellStyle();
        cellStyleNrCrt.setFillForegroundColor((short) 50);
        cellStyleNrCrt.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleNrCrt.setBorderTop(CellStyle.BORDER_THICK);
        cellStyleNrCrt.setBorderBottom(CellStyle.BORDER_THICK);
        cellStyleNrCrt.setBorderLeft(CellStyle.BORDER_THICK);
        cellStyleNrCrt.setBorderRight(CellStyle.BORDER_THICK);
        cellStyleNrCrt.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleNrCrt.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleNrCrt.setFont(font2);

        // style : perioadele
        CellStyle cellStylePeriods = workbook.createCellStyle();
        cellStylePeriods.setFillForegroundColor((short) 50);
        cellStylePeriods.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStylePeriods.setBorderTop(CellStyle.BORDER_THICK);
        cellStylePeriods.setBorderBottom(CellStyle.BORDER_THICK);
        cellStylePeriods.setBorderLeft(CellStyle.BORDER_THICK);
        cellStylePeriods.setBorderRight(CellStyle.BORDER_THICK);
        cellStylePeriods.setAlignment(CellStyle.ALIGN_CENTER);
        cellStylePeriods.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStylePeriods.setFont(font4);

        // style : USERNAME
        CellStyle cellUsername = workbook.createCellStyle();
        cellUsername.setBorderTop(CellStyle.BORDER_THIN);
        cellUsername.setBorderBottom(CellStyle.BORDER_THIN);
        cellUsername.setBorderLeft(CellStyle.BORDER_THIN);
        cellUsername.setBorderRight(CellStyle.BORDER_THIN);
        cellUsername.setAlignment(CellStyle.ALIGN_CENTER);
        cellUsername.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellUsername.setFont(font3);

        CellStyle cellDuration = workbook.createCellStyle();
        cellDuration.setAlignment(CellStyle.ALIGN_CENTER);
        cellDuration.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellDuration.setFont(font5);

        CellStyle cellMaxDuration = workbook.createCellStyle();
        // Used only for the cell holding the largest total of each period on the second sheet.
        cellMaxDuration.setFillForegroundColor(IndexedColors.DARK_RED.getIndex());
        cellMaxDuration.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellMaxDuration.setAlignment(CellStyle.ALIGN_CENTER);
        cellMaxDuration.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellMaxDuration.setFont(font4);

        // The cast holds because workbook was created as an HSSFWorkbook, and the custom palette
        // exists only on HSSF.
        HSSFWorkbook exwb = (HSSFWorkbook)workbook;

        HSSFPalette palatteEx = exwb.getCustomPalette();
        // Replaces the colour in slot 50 for this workbook, and every style filled with index 50
        // picks it up when written.
        palatteEx.setColorAtIndex((short) 50, (byte) 130, (byte)59, (byte)97);

        CellStyle cellStyle1 = workbook.createCellStyle();
        cellStyle1.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle1.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle1.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle1.setBorderRight(CellStyle.BORDER_THIN);

        // The header row of the first sheet is row 0, at twice the default height.
        Sheet sheetAll = workbook.createSheet(context.getString(R.string.export_sheet1_name));
        Row rowAll = sheetAll.createRow(0);
        rowAll.setHeightInPoints(sheetAll.getDefaultRowHeightInPoints() * 2);

            // Each of the six header cells, columns 0 to 5, gets its text, a note with the same
            // text, and a header style.
            Cell cellAll01 =  rowAll.createCell(0);
            cellAll01.setCellValue(context.getString(R.string.export_header_nr_crt));
            setComment(cellAll01, rowAll, context.getString(R.string.export_header_nr_crt));
            cellAll01.setCellStyle(cellStyleNrCrt);

            Cell cellAll0 =  rowAll.createCell(1);
            cellAll0.setCellValue(context.getString(R.string.export_header_user_name));
                setComment(cellAll0, rowAll, context.getString(R.string.export_header_user_name));
            cellAll0.setCellStyle(cellStyleOdd);

            Cell cellAll1 =  rowAll.createCell(2);
            cellAll1.setCellValue(context.getString(R.string.export_header_added));
                setComment(cellAll1, rowAll, context.getString(R.string.export_header_added));
            cellAll1.setCellStyle(cellStyleOdd);

            Cell cellAll2 =  rowAll.createCell(3);
            cellAll2.setCellValue(context.getString(R.string.export_header_clocktime));
                setComment(cellAll2, rowAll, context.getString(R.string.export_header_clocktime));
            cellAll2.setCellStyle(cellStyleOdd);

            Cell cellAll3 =  rowAll.createCell(4);
            cellAll3.setCellValue(context.getString(R.string.export_header_clocktype));
            setComment(cellAll3, rowAll, context.getString(R.string.export_header_clocktype));
            cellAll3.setCellStyle(cellStyleOdd);

            Cell cellAll4 =  rowAll.createCell(5);
            cellAll4.setCellValue(context.getString(R.string.export_header_extrainfo));
            setComment(cellAll4, rowAll, context.getString(R.string.export_header_extrainfo));
            cellAll4.setCellStyle(cellStyleOdd);

        // setez latimea coloanelor
        sheetAll.setColumnWidth(0, 1500);
        // POI column widths are in 1/256ths of a character, so 6000 is about 23 characters.
        sheetAll.setColumnWidth(1, 6000);
        sheetAll.setColumnWidth(2, 6000);
        sheetAll.setColumnWidth(3, 6000);
        sheetAll.setColumnWidth(4, 3000);
        sheetAll.setColumnWidth(5, 3000);



        // The LEFT JOIN keeps records whose user row is gone, with a null Username, and newest
        // Added comes first.
        String sql = "" +
                "SELECT dbo_nom_users.Username AS Username, " +
                "dbo_d_attendance.Added AS Added, " +
                "dbo_d_attendance.ClockDatetime AS ClockTime, " +
                "dbo_d_attendance.ExtraInfo AS ExtraInfo, " +
                "dbo_d_attendance.IdType AS IdType FROM dbo_d_attendance LEFT JOIN dbo_nom_users ON dbo_d_attendance.IdUser = dbo_nom_users.IdNomUser " +
                "ORDER BY dbo_d_attendance.Added DESC";
        Cursor cursorAll = MyApplication.myDb.select(sql);

        // Starts at the row count and drops by one per row, so with 3 records the rows are
        // numbered 3, 2, 1, with the oldest record as 1.
        int totalCount = cursorAll.getCount();
        int typeId = 0;
        // The index is IdType: 0 to 2 show "-" and 3 to 8 show the labels, and get expects IdType
        // within 0 to 8.
        ArrayList<String> typesArray = new ArrayList<>(9);
        typesArray.add(0,"-");
        typesArray.add(1,"-");
        typesArray.add(2,"-");
        typesArray.add(3,"IN");
        typesArray.add(4,"OUT");
        typesArray.add(5,"IN Before");
        typesArray.add(6,"IN After");
        typesArray.add(7,"OUT Before");
        typesArray.add(8,"OUT After");
        // Data rows start at 1, under the header.
        int idxAZ = 1;
        while (cursorAll.moveToNext()){
            String _Name = cursorAll.getString(cursorAll.getColumnIndex("Username"));
            String _Added = cursorAll.getString(cursorAll.getColumnIndex("Added"));
            String _ClockTime = cursorAll.getString(cursorAll.getColumnIndex("ClockTime"));
            String _ExtraInfo = cursorAll.getString(cursorAll.getColumnIndex("ExtraInfo"));
            typeId = cursorAll.getInt(cursorAll.getColumnIndex("IdType"));

            Row rowAllX = sheetAll.createRow(idxAZ);
                Cell cellAllX1 =  rowAllX.createCell(0);
                // The number is stored as text, not as a numeric cell.
                String dataX1 = String.valueOf(totalCount);
                cellAllX1.setCellValue(dataX1);
                cellAllX1.setCellStyle(cellStyle1);

                Cell cellAllX2 =  rowAllX.createCell(1);
                String dataX2 = _Name;
                cellAllX2.setCellValue(dataX2);
                cellAllX2.setCellStyle(cellStyle1);

                Cell cellAllX3 =  rowAllX.createCell(2);
                String dataX3 = _Added;
                cellAllX3.setCellValue(dataX3);
                cellAllX3.setCellStyle(cellStyle1);

                Cell cellAllX4 =  rowAllX.createCell(3);
                String dataX4 = _ClockTime;
                cellAllX4.setCellValue(dataX4);
                cellAllX4.setCellStyle(cellStyle1);

                Cell cellAllX5 =  rowAllX.createCell(4);
                String dataX5 = "";
                if (typesArray.get(typeId) != null){
                    dataX5 = typesArray.get(typeId);
                }
                cellAllX5.setCellValue(dataX5);
                cellAllX5.setCellStyle(cellStyle1);

                Cell cellAllX6 =  rowAllX.createCell(5);
                String dataX6 = _ExtraInfo;
                cellAllX6.setCellValue(dataX6);
                cellAllX6.setCellStyle(cellStyle1);

            idxAZ++;
            totalCount--;
        }
        cursorAll.close();



        // On the second sheet the period header is row 2, users start at row 3, names go in column
        // 2 and periods from column 3.
        Sheet sheetHoursxFull = workbook.createSheet(context.getString(R.string.export_sheet2_name));
        // suntem pe sheet 2
        Row rowHAll = sheetHoursxFull.createRow(2);
        rowHAll.setHeightInPoints(sheetHoursxFull.getDefaultRowHeightInPoints() * 2);

        // The INNER JOIN drops records without a user, and ascending clock time puts each IN
        // before the OUT that closes it.
        sql = "" +
                "SELECT dbo_nom_users.IdNomUser AS IdUser, " +
                "dbo_nom_users.Username AS Username, " +
                "dbo_d_attendance.Added AS Added, " +
                "dbo_d_attendance.ClockDatetime AS ClockTime, " +
                "dbo_d_attendance.IdType AS IdType " +
                "FROM dbo_d_attendance " +
                "INNER JOIN dbo_nom_users ON dbo_d_attendance.IdUser = dbo_nom_users.IdNomUser " +
                "ORDER BY dbo_d_attendance.ClockDatetime ASC";
        cursorAll = MyApplication.myDb.select(sql);
            // userPeriodDuration maps user id to period key to summed milliseconds, and
            // userClockIn holds each user's pending IN time.
            HashMap<Integer, HashMap<String, Long> > userPeriodDuration = new HashMap<>();
            HashMap<Integer, String> userClockIn = new HashMap<>();     /* Daca un user are un IN dar lipseste OUT */
            HashMap<Integer, String> first_lastName = new HashMap<>();
            // Period keys are kept in the order their first completed IN/OUT pair is met, which
            // fixes the column order.
            ArrayList<String> _years_months = new ArrayList<>();        /* pt salvarea anilor-lunilor de perioada */
            // Per period, a Bundle holds the largest seconds seen and the column and row of that
            // cell.
            HashMap<String, Bundle> maxWorkedSecondsForPeriod = new HashMap<>(); /* salvam durata max lucrata pe perioada **/

        while (cursorAll.moveToNext()){
            int idUser = cursorAll.getInt(cursorAll.getColumnIndex("IdUser"));
            String userName = cursorAll.getString(cursorAll.getColumnIndex("Username"));
            String timeAdded = cursorAll.getString(cursorAll.getColumnIndex("Added"));
            String clockTime = cursorAll.getString(cursorAll.getColumnIndex("ClockTime"));
            int clockType =  cursorAll.getInt(cursorAll.getColumnIndex("IdType"));

            /** save [name]
             *  save [  [IN-OUT] ]
             */

            if (!first_lastName.containsKey(idUser)) {
                first_lastName.put(idUser,userName);
            }

            // Every user gets a map, even one with no completed pair, so each user still gets a
            // row.
            if (!userPeriodDuration.containsKey(idUser)){
                userPeriodDuration.put(idUser, new HashMap<String, Long>());
            }

            /* 3, 5, 6 = IN types; 4, 7, 8 = OUT types */
            if (clockType == 3 || clockType == 5 || clockType == 6){
                userClockIn.put(idUser,clockTime);
            } else if ((clockType == 4 || clockType == 7 || clockType == 8) && userClockIn.containsKey(idUser)){
                String _ClockTime_IN = userClockIn.get(idUser);
                String _ClockTime_OUT = clockTime;

                // The result is treated as milliseconds: it is summed per period and later divided
                // by 1000.
                long differenceMillis = Functions.date1MinusDate2(_ClockTime_OUT, _ClockTime_IN);   /** calculez durata **/

                /* setez prima data IN in loc cu date ONLY */
                String monthNumber = "";

                /* verificam sa nu intre leesne pe catch in partitionarea stringului */
                if (_ClockTime_IN.length() > 12){
                    monthNumber = _ClockTime_IN.substring(0, _ClockTime_IN.length() - 12);
                    if (!_years_months.contains(monthNumber)){
                        _years_months.add(monthNumber);
                    }
                }

                /* CA SA LUM userperioads => MonthYear si pun valoarea duratei LUNII */
                HashMap<String, Long> periodosz = userPeriodDuration.get(idUser);
                // Adds to this user's running total for the period, starting from 0.
                long previousDuration = 0L;
                if (periodosz.containsKey(monthNumber)){
                    previousDuration = periodosz.get(monthNumber);
                }

                /** adica-sa avem userId -> periodaX -> totalDurationTakenHadeInThatPeriod */
                periodosz.put(monthNumber, (previousDuration + differenceMillis));

                userPeriodDuration.put(idUser,periodosz);
                // Clears the pending IN, so the next OUT needs a fresh IN.
                userClockIn.remove(idUser);

            }
        }


        /** adica-sa avem userId -> periodaX -> totalDurationTakenHadeInThatPeriod */
        Iterator it0 = first_lastName.entrySet().iterator();

        sheetHoursxFull.setColumnWidth(2, 5250);

        // Column 3 + i matches period i of _years_months, and the per-user loop below follows the
        // same order.
        int startColumn = 3;
            for (int i=0; i < _years_months.size(); i++){
                sheetHoursxFull.setColumnWidth(startColumn, 4500);
                String _date = _years_months.get(i);
                    try {
                        Cell headerPeriods = rowHAll.createCell(startColumn);
                        headerPeriods.setCellValue(_date);
                        headerPeriods.setCellStyle(cellStylePeriods);
                        startColumn++;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            }

        int initialRowHeaderIdx = 3;            /* primul rand cu useri */
            while(it0.hasNext()) {
                Map.Entry pair = (Map.Entry) it0.next();
                // The key is an Integer, read back through its text form.
                int userId = Integer.parseInt(pair.getKey().toString());
                String userName = pair.getValue().toString();


                Row rowR = sheetHoursxFull.createRow(initialRowHeaderIdx);
                rowR.setHeightInPoints( 2 * sheetHoursxFull.getDefaultRowHeightInPoints());

                /* user name + style */
                Cell rowUserName =  rowR.createCell(2);
                rowUserName.setCellValue(String.valueOf(userName));
                rowUserName.setCellStyle(cellUsername);


                int innerColumn = 3;
                for (int i=0; i < _years_months.size(); i++) {
                    String period = _years_months.get(i);
                    Log.d(C.T, period);
                    String durationString = "";

                    try {
                        // Null when the user has no completed pair in this period, and the cell is
                        // then written empty.
                        Object colData = userPeriodDuration.get(userId).get(period);

                        /* verificam ca celula sa contina data */
                        if (colData != null) {

                            /* duration in seconds/minutes */
                            long durationSeconds = Long.parseLong(String.valueOf(userPeriodDuration.get(userId).get(period))) / 1000;

                            /* durata maxima pt LUNA_AN => Salvam in bundle pozitia celulei; la final ii vor fi setate customstyles
                                maxWorkedSecondsForPeriod
                            */
                            Bundle durataBun = new Bundle();
                            // The strict < keeps the first user met on a tie, and xpos and ypos
                            // record the cell to restyle later.
                            if (maxWorkedSecondsForPeriod.containsKey(period)){
                                Bundle durataBunXX = maxWorkedSecondsForPeriod.get(period);
                                if (durataBunXX.getLong("max_worked_seconds") < durationSeconds){
                                    durataBunXX.putLong("max_worked_seconds", durationSeconds);
                                    durataBunXX.putInt("xpos", innerColumn);
                                    durataBunXX.putInt("ypos", initialRowHeaderIdx);

                                    maxWorkedSecondsForPeriod.put(period, durataBunXX);
                                }
                            } else {
                                durataBun.putLong("max_worked_seconds", durationSeconds);
                                durataBun.putInt("xpos", innerColumn);
                                durataBun.putInt("ypos", initialRowHeaderIdx);

                                maxWorkedSecondsForPeriod.put(period, durataBun);
                            }

                            /* duration in ore minute */
                            long minutes = (durationSeconds  % 3600) / 60;
                            long hour = durationSeconds / 3600;

                            durationString = "";
                            if (hour != 0) {
                                durationString = "" + (String.valueOf(hour) + " h, ");
                            }

                            String minStr = "< 1";
                            if (minutes != 0){
                                minStr = "" + String.valueOf(minutes);
                            }

                            durationString =   durationString + minStr    +  " m";


                        }


                        /* create cel x y */
                        Cell r = rowR.createCell(innerColumn);
                        r.setCellValue(String.valueOf(durationString));
                        r.setCellStyle(cellDuration);


                        innerColumn++;

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                initialRowHeaderIdx++;
                // Removes each entry after its row is written, so first_lastName is empty
                // afterwards; nothing below reads it.
                it0.remove(); // avoids a ConcurrentModificationException
            }

            /* evidentiem celula cu durata maxima din fiecare perioada */
            Iterator it2 = maxWorkedSecondsForPeriod.entrySet().iterator();
            while(it2.hasNext()) {
                Map.Entry pair = (Map.Entry) it2.next();
                String perioada = pair.getKey().toString();

                Bundle durataBunMax2 = (Bundle) pair.getValue();
                int xPos = durataBunMax2.getInt("xpos");

                /* sheet Hour => rowIndexByPos */
                Row rowY = sheetHoursxFull.getRow(durataBunMax2.getInt("ypos"));
                Cell cellR = rowY.getCell(xPos);
                cellR.setCellStyle(cellMaxDuration);
            }

        // This cursor was read to its end before the layout began.
        cursorAll.close();


		/*
		 * Write the workbook to the cache dir
		 */
        boolean flagOutpout  = false;
        // A file of the same name already in the cache, such as one from the same day and
        // location, is overwritten.
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            workbook.write(outputStream);
            Log.w("FileUtils", "Writing file" + file);
            // Set only after write returns, so a partial write still gives an empty result.
            flagOutpout = true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // Errors on close are ignored, because the result was already decided by flagOutpout.
            try
            {
                if (null != outputStream)
                    outputStream.close();
            }
            catch (Exception ex) {}
        }

        if (flagOutpout){
            return file.getPath();
        }

        return "";
    }

    /**
     * The note box is anchored from the cell's column to the next one and from its row to three
     * rows below, which sets the box's size and place.
     */
    private static void setComment(Cell cell,Row rowAll, String commentText) {
        Comment comment = null;
        Drawing patr = cell.getSheet().createDrawingPatriarch();
        CreationHelper factory = cell.getSheet().getWorkbook().getCreationHelper();
        ClientAnchor anchor = factory.createClientAnchor();
        anchor.setCol1(cell.getColumnIndex());
        anchor.setCol2(cell.getColumnIndex()+1);
        anchor.setRow1(rowAll.getRowNum());
        anchor.setRow2(rowAll.getRowNum()+3);
        comment = patr.createCellComment(anchor);
        RichTextString str = factory.createRichTextString(commentText);
        comment.setString(str);
        // Every note shows C.T as its author.
        comment.setAuthor(C.T);
        cell.setCellComment(comment);
    }


}
