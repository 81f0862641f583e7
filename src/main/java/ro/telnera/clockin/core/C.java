package ro.telnera.clockin.core;

/**
 * The app's constants: preference files and keys, intent and event keys, request codes and the
 * values stored for users.
 */
public class C {
    // log tag, also the name of the app's preferences file
    public static final String T = "ClockIn";
    public static final String T2 = "ClockInFragment";

    // preferences file holding each user's PIN under the user's id
    public static final String SP_PREF_USER = "ClockInUsers";

    // keys in the preferences file T
    public static final String SP_TUTORIAL_COMPLETED = "tutorial_completed";
    public static final String SP_ARE_EMPLOYEES_CARDS_GENERATED = "employees_cards_generated";
    public static final String SP_COMPANY_EMPLOYEE_NUM = "company_employee_num";
    public static final String SP_COMPANY_ADMIN_PASS = "company_admin_pass";
    public static final String SP_SETTINGS_IN_COLUMN = "settings_in_column";
    public static final String SP_SETTINGS_OUT_COLUMN = "settings_out_column";
    public static final String SP_SETTINGS_PIN = "settings_pin";
    public static final String SP_SETTINGS_CAMERA = "settings_camera";
    public static final String SP_SETTINGS_LOCATION = "settings_location";

    // intent extras and event bundle keys
    public static final String INTENT_HASPIN = "has_pin";
    public static final String INTENT_UID = "uid";
    public static final String KEY_PINOK = "pin_ok";
    public static final String KEY_IDUSER = "id_user";
    public static final String ACTION_CLOCK = "clock";
    public static final String ACTION_REGISTER = "register";

    // routes of the admin password dialog
    public static final int CODE_TO_SETTINGS = 1;
    public static final int CODE_TO_HELP = 2;
    public static final int CODE_TO_EXPORT = 3;
    // request codes of the shared exports
    public static final int CODE_EXPORT_RESULT = 4;
    public static final int CODE_EXPORT_QR_RESULT = 5;
    // modes of DatabaseHandler.generateEmployeesAccounts
    public static final int CODE_GENERATE_EMPLOYEES = 6;
    public static final int CODE_ADD_EMPLOYEES = 7;

    // IdStatus of dbo_nom_users: an account still on its generated credentials, or registered
    public static final int STATUS_INITIAL_USER = 1;
    public static final int STATUS_USER = 2;
    // the present status shown in the list, as in the present_status string
    public static final String STATUS_PREZENT = "Present";

    // fields of an employee row in the list
    public static final String JSON_OBJ_EMPLOYEE_NAME = "name";
    public static final String JSON_OBJ_EMPLOYEE_OUT = "out";
    public static final String JSON_OBJ_EMPLOYEE_STATUS = "status";

    // a card's QR text is C_WEBSITE_ADRESS + "?uid=N&auth=..."; auth hashes the salt and the uid
    public static final String C_WEBSITE_ADRESS = "https://clockin.telnera.ro/card";
    public static final String C_SHA1_SALT = "cl0ck1n.t3ln3r4";
}
