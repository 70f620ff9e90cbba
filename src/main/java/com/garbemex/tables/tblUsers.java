/*
 * Represents one user record and converts it between a JDBC ResultSet, Android ContentValues, a
 * Cursor and a single XML element. The Is... methods compare AccessRights with fixed labels to
 * answer role checks. createTableIfDoesNotExist adds an autoincrement PrimaryKey column ahead of
 * the data columns. That key is never written or read here, so SQLite assigns it on each insert.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCDBColumn;
import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblUsers {
    public static final String TABLE_NAME = "tblUsers";
    /**
     * Appears only in the CREATE column list; getContentValues leaves it out and cursorToTable
     * does not read it.
     */
    private static final String COLUMN_PrimaryKey = "PrimaryKey";
    private static final String COLUMN_uid = "uid";
    private static final String COLUMN_LoginName = "LoginName";
    private static final String COLUMN_Password = "Password";
    private static final String COLUMN_FirstName = "FirstName";
    private static final String COLUMN_LastName = "LastName";
    private static final String COLUMN_AccessRights = "AccessRights";
    private static final String COLUMN_Designation = "Designation";
    private static final String COLUMN_PAssigned = "PAssigned";
    private static final String COLUMN_Active = "Active";
    private static final String COLUMN_CompanyID = "CompanyID";
    public long uid = 0;
    public String LoginName = "";
    public String Password = "";
    public String FirstName = "";
    public String LastName = "";
    /**
     * Has no column and is not read or written by any method here, including the XML methods.
     */
    public String EmailID = "";
    public String AccessRights = "";
    public String Designation = "";
    public String PAssigned = "";
    public String Active = "";
    public int CompanyID = 0;

    public tblUsers() {}
    public tblUsers(long uid, String LoginName, String Password, String FirstName, String LastName, String AccessRights, String Designation, String PAssigned, String Active, int CompanyID ) {
        this.uid = uid;
        this.LoginName = LoginName;
        this.Password = Password;
        this.FirstName = FirstName;
        this.LastName = LastName;
        this.AccessRights = AccessRights;
        this.Designation = Designation;
        this.PAssigned = PAssigned;
        this.Active = Active;
        this.CompanyID = CompanyID;
    }
    /**
     * Joins first and last name with one space, so "X" and "Y" give "X Y"; a null part prints as
     * "null".
     */
    @Override
    public String toString() {
        String strName = this.FirstName + " " + this.LastName;
        return strName;
    }
    /**
     * Emits one self-closing element with every field except EmailID as an attribute, in a fixed
     * order. Values are concatenated as-is. For example, uid 7 starts the text as `<tblUsers
     * uid="7" ` and CompanyID 2 ends it with `CompanyID="2" />`.
     */
    public String getXmlString() {

        String strXml = "";
        strXml = "<tblUsers ";
        strXml += "uid=\"" + uid + "\" ";
        strXml += "LoginName" + "=\"" + LoginName + "\" ";
        strXml += "Password" + "=\"" + Password + "\" ";
        strXml += "FirstName" + "=\"" + FirstName + "\" ";
        strXml += "LastName" + "=\"" + LastName + "\" ";
        strXml += "AccessRights" + "=\"" + AccessRights + "\" ";
        strXml += "Designation" + "=\"" + Designation + "\" ";
        strXml += "PAssigned" + "=\"" + PAssigned + "\" ";
        strXml += "Active" + "=\"" + Active + "\" ";
        strXml += "CompanyID" + "=\"" + CompanyID + "\" ";
        strXml += "/>";

        return strXml;
    }
    /**
     * Returns null when the text lacks "<tblUsers"; otherwise each attribute is read through
     * QCHelper. The argument must not be null, because contains is called on it.
     */
    public static tblUsers getObjectFromXMLString(String xml) {
        tblUsers obj = null;
        if (xml.contains("<tblUsers")) { // if there is a table data
            obj = new tblUsers();
            obj.uid = QCHelper.getNodeValueLong(xml, "uid");
            obj.LoginName = QCHelper.getNodeValue(xml, "LoginName");
            obj.Password = QCHelper.getNodeValue(xml, "Password");
            obj.FirstName = QCHelper.getNodeValue(xml, "FirstName");
            obj.LastName = QCHelper.getNodeValue(xml, "LastName");
            obj.AccessRights = QCHelper.getNodeValue(xml, "AccessRights");
            obj.Designation = QCHelper.getNodeValue(xml, "Designation");
            obj.PAssigned = QCHelper.getNodeValue(xml, "PAssigned");
            obj.Active = QCHelper.getNodeValue(xml, "Active");
            obj.CompanyID = QCHelper.getNodeValueInt(xml, "CompanyID");
        }
        return obj;
    }
    /**
     * All eight role checks below use an exact, case-sensitive equals, so any other spelling gives
     * false. They throw NullPointerException when AccessRights is null, which a SQL NULL can
     * produce through UpdateValuesFromDB or cursorToTable.
     */
    public boolean IsSubContractor() {
        boolean b = (AccessRights.equals("Sub Contractor"));
        return b;
    }
    public boolean IsMaker() {
        boolean b = (AccessRights.equals("Maker"));
        return b;
    }
    public boolean IsManagement() {
        boolean b = (AccessRights.equals("Management"));
        return b;
    }
    public boolean IsOpHead() {
        boolean b = (AccessRights.equals("Operation Head"));
        return b;
    }
    public boolean IsProjectHead() {
        boolean b = (AccessRights.equals("Project Head"));
        return b;
    }
    public boolean IsConsultant() {
        boolean b = (AccessRights.equals("Consultant"));
        return b;
    }
    public boolean IsQuality() {
        boolean b = (AccessRights.equals("Quality"));
        return b;
    }
    public boolean IsCRM() {
        boolean b = (AccessRights.equals("CRM"));
        return b;
    }
    /**
     * Reads ten columns by name; a column missing from the ResultSet makes the getter throw
     * SQLException.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        this.uid = resultSet.getLong("uid");
        this.LoginName = resultSet.getString("LoginName");
        this.Password = resultSet.getString("Password");
        this.FirstName = resultSet.getString("FirstName");
        this.LastName = resultSet.getString("LastName");
        this.AccessRights = resultSet.getString("AccessRights");
        this.Designation = resultSet.getString("Designation");
        this.PAssigned = resultSet.getString("PAssigned");
        this.Active = resultSet.getString("Active");
        this.CompanyID = resultSet.getInt("CompanyID");
    }
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {

        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn(COLUMN_PrimaryKey,"INTEGER PRIMARY KEY AUTOINCREMENT"));
        // SQLite gives the declared type LONG numeric affinity, so whole-number uids are stored as
        // integers.
        columns.add(new QCDBColumn(COLUMN_uid,"LONG"));
        columns.add(new QCDBColumn(COLUMN_LoginName,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_Password,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_FirstName,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_LastName,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_AccessRights,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_Designation,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_PAssigned,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_Active,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_CompanyID,"INTEGER"));

        sqLiteDatabase.execSQL( QCHelper.getCreateTableQuery(TABLE_NAME, columns) );
    }
    public void insertValues(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert(TABLE_NAME,null, getContentValues() );
    }
    public void UpdateUsrValues(SQLiteDatabase sqLiteDatabase) {
        // SQLite column names are case-insensitive, so "UID" matches the uid column. Every row
        // with that uid has all ten data columns overwritten.
        sqLiteDatabase.update(TABLE_NAME, getContentValues(), "UID=" + uid, null);
    }
    /**
     * PrimaryKey is omitted, so an insert lets SQLite pick the next key value.
     */
    public ContentValues getContentValues () {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_uid, uid);
        contentValues.put(COLUMN_LoginName, LoginName);
        contentValues.put(COLUMN_Password, Password);
        contentValues.put(COLUMN_FirstName, FirstName);
        contentValues.put(COLUMN_LastName, LastName);
        contentValues.put(COLUMN_AccessRights, AccessRights);
        contentValues.put(COLUMN_Designation, Designation);
        contentValues.put(COLUMN_PAssigned, PAssigned);
        contentValues.put(COLUMN_Active, Active);
        contentValues.put(COLUMN_CompanyID, CompanyID);
        return contentValues;
    }
    /**
     * Reads every data column by name from the cursor's current row; EmailID stays empty.
     */
    public static tblUsers cursorToTable(Cursor cursor) {
        tblUsers obj = new tblUsers();
        obj.uid = cursor.getLong(cursor.getColumnIndex(COLUMN_uid));
        obj.LoginName = cursor.getString(cursor.getColumnIndex(COLUMN_LoginName));
        obj.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
        obj.FirstName = cursor.getString(cursor.getColumnIndex(COLUMN_FirstName));
        obj.LastName = cursor.getString(cursor.getColumnIndex(COLUMN_LastName));
        obj.AccessRights = cursor.getString(cursor.getColumnIndex(COLUMN_AccessRights));
        obj.Designation = cursor.getString(cursor.getColumnIndex(COLUMN_Designation));
        obj.PAssigned = cursor.getString(cursor.getColumnIndex(COLUMN_PAssigned));
        obj.Active = cursor.getString(cursor.getColumnIndex(COLUMN_Active));
        obj.CompanyID = cursor.getInt(cursor.getColumnIndex(COLUMN_CompanyID));
        return obj;
    }
}
