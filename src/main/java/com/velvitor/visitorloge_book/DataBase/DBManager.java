/*
 * Wraps SQLite access to the Visit table. open() must run before any other call, because it
 * creates the helper and the database handle; close() releases them. Writes turn a Visit into
 * column values through PutVisitValues, and reads turn each cursor row back into a Visit through
 * FillVisitParams. Pictures are stored as PNG bytes and decoded on read only when the matching
 * preference asks for them. List queries are always ordered by DateIn.
 */
package com.velvitor.visitorloge_book.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
  private Context context;
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;

  public DBManager(Context context) {
    this.context = context;
  }

  public DBManager open() throws SQLException {
    dbHelper = new DatabaseHelper(context);
    // A single writable handle serves inserts, updates, deletes and queries alike.
    database = dbHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    dbHelper.close();
  }

  public void CompactDatabase() {
    // VACUUM rebuilds the database file, which reclaims space left by deleted rows.
    database.execSQL("VACUUM");
  }

  public long insertVisit(Visit visit) {
    ContentValues ContentVisit = PutVisitValues(visit);
    // Returns the new row id, or -1 if the insert fails.
    return database.insert("Visit", null, ContentVisit);
  }

  public int updateVisit(Visit visit) {
    ContentValues ContentVisit = PutVisitValues(visit);
    // Returns the number of rows changed, 0 when no row has that VisitID. A null picture is left
    // out of the values, so the stored blob for it stays as it was.
    return database.update("Visit", ContentVisit, " VisitID = " + visit.getVisitID(), null);
  }

  public int CheckOutVisit(Visit visit) {
    ContentValues cv = new ContentValues();
    // Check-out writes only DateOut and Status and leaves every other column untouched.
    cv.put("DateOut", AppUtils.getDateTimeString(visit.getDateOut()));
    cv.put("Status", visit.getStatus());
    return database.update("Visit", cv, " VisitID = " + visit.getVisitID(), null);
  }

  public void deleteVisit(Integer VisitID) {
    database.delete("Visit",  " VisitID = " + VisitID, null);
  }

  public void deleteAllVisit() {
    String SQL_DELETE_Visit_TABLE = "DELETE FROM Visit";
    database.execSQL(SQL_DELETE_Visit_TABLE);
  }

  public Visit getVisit(Integer VisitID) {
    String selectVisit = "SELECT * FROM Visit WHERE VisitID = " + VisitID;

    // When no row matches, the caller gets this empty Visit rather than null.
    Visit visit = new Visit();

    Cursor visitCursor = database.rawQuery(selectVisit, null);

    if (visitCursor != null) {

      // moveToFirst must run before any read, and the count check stops FillVisitParams from
      // reading an empty cursor.
      visitCursor.moveToFirst();

      if (visitCursor.getCount() != 0) {
        visit = FillVisitParams(visitCursor);
      }

      visitCursor.close();
    }

    return visit;
  }

  public List<Visit> getAllVisits() {
    List<Visit> visits = new ArrayList<>();
    String selectAllVisit = "SELECT * FROM Visit ORDER BY DateIn" ;
    Cursor visitCursor = database.rawQuery(selectAllVisit, null);

    if (visitCursor.moveToFirst()) {
      do {
        Visit visit = FillVisitParams(visitCursor);
        visits.add(visit);
      } while (visitCursor.moveToNext());
    }

    visitCursor.close();

    return visits;
  }

  public List<Visit> getVisitsByCriteria(String filter) {
    // The filter is pasted in as is, so it must be empty or start with a space. " WHERE Status =
    // 0" gives SELECT * FROM Visit WHERE Status = 0 ORDER BY DateIn.
    String selectAllVisit = "SELECT * FROM Visit" + filter + " ORDER BY DateIn" ;

    List<Visit> visits = new ArrayList<>();

    Cursor visitCursor = database.rawQuery(selectAllVisit, null);

    // moveToFirst is false for an empty result, so the method then returns an empty list.
    if (visitCursor.moveToFirst()) {
      do {
        Visit visit = FillVisitParams(visitCursor);
        visits.add(visit);
      } while (visitCursor.moveToNext());
    }

    visitCursor.close();

    return visits;
  }

  private ContentValues PutVisitValues(Visit visit) {
    ContentValues ContentVisit = new ContentValues();
    ContentVisit.put("DateIn", AppUtils.getDateTimeString(visit.getDateIn()));
    ContentVisit.put("DateOut", AppUtils.getDateTimeString(visit.getDateOut()));
    ContentVisit.put("Status", visit.getStatus());
    ContentVisit.put("VisitorLastname", visit.getVisitorLastname());
    ContentVisit.put("VisitorName", visit.getVisitorName());

    // Convert bitmap to byte array
    Bitmap bitmap = visit.getVisitorPicture();
    if(bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value of 100 has no effect here. The bytes decode back to
      // the same pixels in FillVisitParams.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] array = stream.toByteArray();
      ContentVisit.put("VisitorPicture", array);
    }

    ContentVisit.put("VisitorTemp", visit.getVisitorTemp());
    ContentVisit.put("VisitorEmail", visit.getVisitorEmail());
    ContentVisit.put("VisitorPhone", visit.getVisitorPhone());
    ContentVisit.put("VisitorCompany", visit.getVisitorCompany());
    ContentVisit.put("PersonVisited", visit.getPersonVisited());
    ContentVisit.put("Floor", visit.getFloor());
    ContentVisit.put("Department", visit.getDepartment());
    ContentVisit.put("ReasonForVisit", visit.getReasonForVisit());
    ContentVisit.put("Vehicletag", visit.getVehicletag());

    // Convert bitmap to byte array
    bitmap = visit.getVehiclePicture();
    if(bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] array = stream.toByteArray();
      ContentVisit.put("VehiclePicture", array);
    }

    ContentVisit.put("BadgeNumber", visit.getBadgeNumber());
    ContentVisit.put("Comments", visit.getComments());

    return ContentVisit;
  }

  private Visit FillVisitParams(Cursor visitCursor) {
    Visit visit = new Visit();
    // Each column is looked up by name, so the order of columns in the table does not matter.
    visit.setVisitID(visitCursor.getInt(visitCursor.getColumnIndex("VisitID")));
    // The DateIn and DateOut text is parsed back with the AppUtils helper that pairs with
    // getDateTimeString, which formatted these values on write.
    visit.setDateIn(AppUtils.getDateTimeFromString(visitCursor.getString(visitCursor.getColumnIndex("DateIn"))));
    visit.setDateOut(AppUtils.getDateTimeFromString(visitCursor.getString(visitCursor.getColumnIndex("DateOut"))));
    visit.setStatus(visitCursor.getInt(visitCursor.getColumnIndex("Status")));
    visit.setVisitorLastname(visitCursor.getString(visitCursor.getColumnIndex("VisitorLastname")));
    visit.setVisitorName(visitCursor.getString(visitCursor.getColumnIndex("VisitorName")));

    // With the preference off, the picture is set to null even when a blob is stored. With it on,
    // a missing blob is replaced by a placeholder drawable.
    if(PreferenceHelper.getVisitorPictureRequired()) {
      if (visitCursor.getBlob(visitCursor.getColumnIndex("VisitorPicture")) != null) {
        byte[] picBytes = visitCursor.getBlob(visitCursor.getColumnIndex("VisitorPicture"));
        ByteArrayInputStream picStream = new ByteArrayInputStream(picBytes);
        visit.setVisitorPicture(BitmapFactory.decodeStream(picStream));
      } else {
        visit.setVisitorPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.im_uknown_person));
      }
    }else {
      visit.setVisitorPicture(null);
    }

    visit.setVisitorTemp(visitCursor.getString(visitCursor.getColumnIndex("VisitorTemp")));
    visit.setVisitorEmail(visitCursor.getString(visitCursor.getColumnIndex("VisitorEMail")));
    visit.setVisitorPhone(visitCursor.getString(visitCursor.getColumnIndex("VisitorPhone")));
    visit.setVisitorCompany(visitCursor.getString(visitCursor.getColumnIndex("VisitorCompany")));
    visit.setPersonVisited(visitCursor.getString(visitCursor.getColumnIndex("PersonVisited")));
    visit.setFloor(visitCursor.getString(visitCursor.getColumnIndex("Floor")));
    visit.setDepartment(visitCursor.getString(visitCursor.getColumnIndex("Department")));
    visit.setReasonForVisit(visitCursor.getString(visitCursor.getColumnIndex("ReasonForVisit")));
    visit.setVehicletag(visitCursor.getString(visitCursor.getColumnIndex("VehicleTag")));

    // Vehicle pictures follow the same rule as visitor pictures, but under their own preference
    // and placeholder.
    if(PreferenceHelper.getVehiclePictureRequired()) {
      if (visitCursor.getBlob(visitCursor.getColumnIndex("VehiclePicture")) != null) {
        byte[] picBytes = visitCursor.getBlob(visitCursor.getColumnIndex("VehiclePicture"));
        ByteArrayInputStream picStream = new ByteArrayInputStream(picBytes);
        visit.setVehiclePicture(BitmapFactory.decodeStream(picStream));
      } else {
        visit.setVehiclePicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.im_vehicle_pic_holder));
      }
    }else {
      visit.setVehiclePicture(null);
    }

    visit.setBadgeNumber(visitCursor.getString(visitCursor.getColumnIndex("BadgeNumber")));
    visit.setComments(visitCursor.getString(visitCursor.getColumnIndex("Comments")));

    return visit;
  }
}
