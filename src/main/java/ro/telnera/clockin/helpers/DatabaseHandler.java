/*
 * Runs raw SQL through the shared MyApplication.myDb against two tables, one of attendance records
 * and one of user accounts. Values that come from callers go into the SQL text through escape.
 * generateEmployeesAccounts reads the current user count first, then inserts or deletes rows
 * between one BEGIN TRANSACTION and its COMMIT.
 */
package ro.telnera.clockin.helpers;

import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ro.telnera.clockin.MyApplication;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;

public class DatabaseHandler {
    private Context context;

    public DatabaseHandler(Context context){
        this.context = context;
    }

    /**
     * Added and Modified both get the same timestamp, taken once, while the clock time supplied by
     * the caller goes to ClockDatetime.
     */
    public void insertPontaj(String userID, int clockType, String clockTime, String extraInfo){
        String now = Functions.getDateTime();

            MyApplication.myDb.execute("INSERT INTO dbo_d_attendance (IdUser, IdType, Added, Modified, ClockDatetime, ExtraInfo) " +
                    " VALUES('"+escape(userID)+"','"+clockType+"','"+now+"','"+now+"','"+escape(clockTime)+"','"+escape(extraInfo)+"' " +
                    " ) ");

    }

    public String getUsernameByUid(String uid){
        String sql = "SELECT Username FROM dbo_nom_users WHERE IdNomUser = '"+escape(uid)+"'";
        Cursor cursor =  MyApplication.myDb.select(sql);
        String username = "";
        // Only the first matching row is read, and an unknown id returns an empty string.
        if (cursor.moveToNext()){
            username = cursor.getString(cursor.getColumnIndex("Username"));
        }
        cursor.close();
        return username;
    }

    /**
     * With C.CODE_ADD_EMPLOYEES, nrEmployees is a count to add; with any other actionType it is
     * the total wanted. Example: with 5 users, adding 3 gives a target of 8 and creates user6 to
     * user8, while a total of 3 deletes two rows.
     */
    public void generateEmployeesAccounts(int nrEmployees, int actionType){
        /*
            userX - passX - where X is 1 to nrEmployees
         */

        String sql = "SELECT COUNT(*) AS cnt FROM dbo_nom_users";
        Cursor cursor = MyApplication.myDb.select(sql);
        int numarActual = 0;
        // COUNT(*) yields one row, so the loop reads the count once; it stays 0 if no row comes
        // back.
        while (cursor.moveToNext()){
            numarActual = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();

        int statusId = C.STATUS_INITIAL_USER;
        // The count was read before the transaction, so every insert and delete below goes into
        // one batch.
        MyApplication.myDb.execute("BEGIN TRANSACTION");
            /* Este mod de adaugare => adaugam un nr de angajati fix */
            if(actionType == C.CODE_ADD_EMPLOYEES)
                nrEmployees = numarActual + nrEmployees;

            /* daca avem mai putini angajati in tabela atunci trebuie adaugati */
            if (numarActual < nrEmployees) {
                String userName = "";
                String password = "";
                // Numbering continues from the current count: with 5 users, i runs 5 to 7 and
                // gives user6, user7 and user8.
                for (int i=numarActual; i < nrEmployees; i++) {
                    int idxLogin = i + 1;
                    int idxPass = i + 1;
                    userName = "user" + idxLogin;
                    /* not sha1 password */
                    password = "pass" + idxPass;

                    try {
                        /* SHA1 password */
                        password = Functions.SHA1(C.C_SHA1_SALT + password);
                        // The digest from Functions.SHA1 is lowercased before it is stored.
                        password = password.toLowerCase();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String sqlINS = "INSERT INTO dbo_nom_users(Username,Password,IdStatus) VALUES ('" + userName + "','" + password + "','" + statusId + "')";
                    MyApplication.myDb.execute(sqlINS);
                }

            } else {        /* delete */
                // Runs numarActual - nrEmployees times, for example 2 passes when going from 5
                // down to 3; when the two are equal there are no passes.
                for (int i=nrEmployees+1; i <= numarActual;i++ ){
                    /* one account per pass, the highest id, so the remaining names run on from user1 */
                    String sql_del = "DELETE FROM dbo_nom_users WHERE IdNomUser IN " +
                            "(SELECT IdNomUser FROM dbo_nom_users ORDER BY IdNomUser DESC LIMIT 0,1)";
                    MyApplication.myDb.execute(sql_del);
                }
            }
        MyApplication.myDb.execute("COMMIT");
    }

    /* doubles the apostrophes so the value cannot leave the SQL string literal */
    private static String escape(String value){
        // A null stays null, and every other value gets each ' replaced by ''.
        return value == null ? null : value.replace("'", "''");
    }

}
