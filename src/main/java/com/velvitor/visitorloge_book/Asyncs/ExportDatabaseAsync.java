/*
 * Writes the selected visits to a CSV file in a folder on external storage, writes their pictures
 * beside it, and can then delete the exported visits that have ended. onPreExecute opens a
 * DBManager. doInBackground picks the visits (all of them, or a date range), writes a header line
 * and one row per visit, and reports each step to the progress listener. onPostExecute closes the
 * database and passes the visit count and the export folder to the done listener, or passes the
 * error text. The header and the rows test the same PreferenceHelper flags in the same order, so
 * the columns line up, and the picture names in the rows match the files that are written.
 */
package com.velvitor.visitorloge_book.Asyncs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.ExportDatabaseCriteria;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportDatabaseAsync extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> mContext;
    private ExportDatabaseCriteria mSearchCriteria;
    private String taskError = "";
    private OnExportProgressAsynListener mCallBackProgress;
    private OnExportDoneAsynListener mCallBackDone;
    private DBManager dbManager;
    /**
     * Filled in doInBackground; onPostExecute reads its size as the exported count.
     */
    private List<Visit> visitList;
    /**
     * Stays empty when no visit matched, because doInBackground returns before the folder is
     * resolved, so onExportDone then gets 0 and an empty path.
     */
    private String mExportPath = "";

    /**
     * Constructor method.
     */
    public ExportDatabaseAsync(Context ctx, ExportDatabaseCriteria esc, OnExportProgressAsynListener callBackProgress, OnExportDoneAsynListener callBackDone){
        mContext = new WeakReference<Context>(ctx);
        mSearchCriteria = esc;
        mCallBackProgress = callBackProgress;
        mCallBackDone = callBackDone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskError = "";

        dbManager = new DBManager(this.mContext.get());
        dbManager.open();
    }

    /**
     * Four fixed columns come from string resources, then one column for each enabled field. Each
     * title ends in a comma except the comments title, so when comments are off the line ends with
     * a comma. A single name column covers the lastname flag and the name flag, matching the one
     * combined cell in getVisitorDataLine.
     */
    private String getFieldsTitlesLine(){
        String strLine = "";
        strLine += this.mContext.get().getString(R.string.label_date_from) + ",";
        strLine += this.mContext.get().getString(R.string.label_date_to) + ",";
        strLine += this.mContext.get().getString(R.string.label_dwell_time) + ",";
        strLine += this.mContext.get().getString(R.string.label_form_visit_status_hint) + ",";

        if (PreferenceHelper.getVisitorLastnameRequired() || PreferenceHelper.getVisitorNameRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorNameTitle()) + ",";
        }
        if (PreferenceHelper.getVisitorPictureRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorPictureTitle())+ ",";
        }
        if (PreferenceHelper.getVisitorTempRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorTempTitle()) + ",";
        }
        if (PreferenceHelper.getVisitorEmailRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorEmailTitle()) + ",";
        }
        if (PreferenceHelper.getVisitorPhoneRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorPhoneTitle()) + ",";
        }
        if (PreferenceHelper.getVisitorCompanyRequired()){
            strLine += csvCell(PreferenceHelper.getVisitorCompanyTitle()) + ",";
        }
        if (PreferenceHelper.getPersonVisitedRequired()){
            strLine += csvCell(PreferenceHelper.getPersonVisitedTitle()) + ",";
        }
        if (PreferenceHelper.getFloorRequired()){
            strLine += csvCell(PreferenceHelper.getFloorTitle()) + ",";
        }
        if (PreferenceHelper.getDepartmentRequired()){
            strLine += csvCell(PreferenceHelper.getDepartmentTitle()) + ",";
        }
        if (PreferenceHelper.getReasonForVisitRequired()){
            strLine += csvCell(PreferenceHelper.getReasonForVisitTitle()) + ",";
        }
        if (PreferenceHelper.getVehicleTagRequired()){
            strLine += csvCell(PreferenceHelper.getVehicleTagTitle()) + ",";
        }
        if (PreferenceHelper.getVehiclePictureRequired()){
            strLine += csvCell(PreferenceHelper.getVehiclePictureTitle()) + ",";
        }
        if (PreferenceHelper.getBadgeNumberRequired()){
            strLine += csvCell(PreferenceHelper.getBadgeNumberTitle()) + ",";
        }
        if (PreferenceHelper.getCommentsRequired()){
            strLine += csvCell(PreferenceHelper.getCommentsTitle());
        }

        return strLine;
    }

    /**
     * A value as one CSV cell: quoted, with its own quotes doubled, when it holds a comma, a quote
     * or a line break.
     */
    private static String csvCell(String value){
        // String.valueOf turns a null field into the text null. For example, a"b,c becomes
        // "a""b,c" with the outer quotes added.
        String cell = String.valueOf(value);
        if (cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")){
            cell = "\"" + cell.replace("\"", "\"\"") + "\"";
        }
        return cell;
    }

    /**
     * The name of an exported picture file; the CSV cell and the written file both take it.
     */
    private static String pictureFileName(String picPrefix, String picKind, Integer index){
        // With prefix P, kind VisPic and index 3 this gives P_VisPic_3.jpg.
        return picPrefix + "_" + picKind + "_" + index + ".jpg";
    }

    /**
     * The index is 1-based and, with the prefix, names the picture files written in doInBackground.
     */
    private String getVisitorDataLine(String picPrefix, Integer index, Visit v){
        String strLine = "";
        strLine += AppUtils.getDateTimeString(v.getDateIn()) + ",";
        // Status 0 is reported as active: the date-out cell is left empty and the dwell time runs
        // up to the present moment.
        if (v.getStatus()==0) {
            strLine += "" + ","; //Skip the Date_Out
            strLine += AppUtils.getElapseTime(v.getDateIn(), new Date()) + ",";
            strLine += this.mContext.get().getString(R.string.label_status_active) + ",";
        }
        else{
            // Status 1 is reported as ended, and any other status as cancelled; both use the
            // stored date out.
            if (v.getStatus() == 1){
                strLine += AppUtils.getDateTimeString(v.getDateOut()) + ",";
                strLine += AppUtils.getElapseTime(v.getDateIn(), v.getDateOut()) + ",";
                strLine += this.mContext.get().getString(R.string.label_status_Ended) + ",";
            }else {
                strLine += AppUtils.getDateTimeString(v.getDateOut()) + ",";
                strLine += AppUtils.getElapseTime(v.getDateIn(), v.getDateOut()) + ",";
                strLine += this.mContext.get().getString(R.string.label_status_cancelled) + ",";
            }
        }

        if (PreferenceHelper.getVisitorLastnameRequired() || PreferenceHelper.getVisitorNameRequired()){
            // The two flags add up as bits, giving 1 for lastname only, 2 for name only and 3 for
            // both. Case 3 falls to default and formats both parts through label_full_name. A sum
            // of 0 cannot occur, because the enclosing if needs at least one flag.
            int style = 0;
            if (PreferenceHelper.getVisitorLastnameRequired()){
                style = style + 1;
            }
            if (PreferenceHelper.getVisitorNameRequired()){
                style = style + 2;
            }

            String s;
            switch(style){
                case 1:
                    s = v.getVisitorLastname();
                    break;
                case 2:
                    s = v.getVisitorName();
                    break;
                default:
                    s = this.mContext.get().getString(R.string.label_full_name, v.getVisitorLastname(), v.getVisitorName());
            }
            strLine += csvCell(s) + ",";
        }
        if (PreferenceHelper.getVisitorPictureRequired()){
            // The cell holds only the file name, whether or not the visit has a picture;
            // doInBackground writes the file only for a non-null picture.
            strLine += pictureFileName(picPrefix, "VisPic", index) + ",";
        }
        if (PreferenceHelper.getVisitorTempRequired()){
            strLine += csvCell(v.getVisitorTemp()) + ",";
        }
        if (PreferenceHelper.getVisitorEmailRequired()){
            strLine += csvCell(v.getVisitorEmail()) + ",";
        }
        if (PreferenceHelper.getVisitorPhoneRequired()){
            strLine += csvCell(v.getVisitorPhone()) + ",";
        }
        if (PreferenceHelper.getVisitorCompanyRequired()){
            strLine += csvCell(v.getVisitorCompany()) + ",";
        }
        if (PreferenceHelper.getPersonVisitedRequired()){
            strLine += csvCell(v.getPersonVisited()) + ",";
        }
        if (PreferenceHelper.getFloorRequired()){
            strLine += csvCell(v.getFloor()) + ",";
        }
        if (PreferenceHelper.getDepartmentRequired()){
            strLine += csvCell(v.getDepartment()) + ",";
        }
        if (PreferenceHelper.getReasonForVisitRequired()){
            strLine += csvCell(v.getReasonForVisit()) + ",";
        }
        if (PreferenceHelper.getVehicleTagRequired()){
            strLine += csvCell(v.getVehicletag()) + ",";
        }
        if (PreferenceHelper.getVehiclePictureRequired()){
            strLine += pictureFileName(picPrefix, "VehPic", index) + ",";
        }
        if (PreferenceHelper.getBadgeNumberRequired()){
            strLine += csvCell(v.getBadgeNumber()) + ",";
        }
        if (PreferenceHelper.getCommentsRequired()){
            strLine += csvCell(v.getComments());
        }

        return strLine;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Appending 00:00 and 23:59 stretches the range to cover both end days in full.
            if (mSearchCriteria.getExportByDateRange()){
                //Get Date Range and search
                String dateFrom = mSearchCriteria.getDateFrom() + " 00:00";
                String dateTo = mSearchCriteria.getDateTo() + " 23:59";
                String whereStatement = " WHERE  DateIn BETWEEN '" + dateFrom + "' AND '" + dateTo + "'";
                visitList = dbManager.getVisitsByCriteria(whereStatement);
            }else{
                //Get All
                visitList = dbManager.getAllVisits();
            }
            // With no matching visits the task succeeds without creating a file.
            if (visitList.size()==0){
                taskError = "";
                return true;
            }

            int totalItems = 0;
            if (mSearchCriteria.getDeleteExportedRecords()){
                // The delete pass adds one progress step per visit. For example, 40 visits give a
                // maximum of 80: the export pass ends at 40 and the delete pass at 80.
                totalItems = visitList.size() * 2;
            }else{
                totalItems = visitList.size();
            }

            String exportPath = "";
            String state = Environment.getExternalStorageState();
            // Only the mounted state allows writing; the read-only and other states each return
            // their own message.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                taskError = "";
                File exportDir = new File(Environment.getExternalStorageDirectory(), "VisitorLogEBook");
                try {
                    if (!exportDir.exists()) {
                        // mkdir creates only the last folder level, and a false result is treated
                        // as failure.
                        boolean created = exportDir.mkdir();
                        if (!created){
                            taskError = this.mContext.get().getString(R.string.label_mkdir_error);
                            return false;
                        }
                    }
                }catch(Exception ex){
                    taskError = ex.getMessage();
                    return false;
                }

                exportPath = exportDir.getAbsolutePath();
                mExportPath = exportPath;

                // The minute-resolution stamp names the CSV and prefixes every picture file name,
                // which ties the pictures to this export.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                String dbDateChain = sdf.format(new Date());
                String fileName = dbDateChain + "_visits.csv";

                File file = new File(exportDir, fileName);
                try {
                    // createNewFile returns false if the name is already taken, so a second export
                    // in the same minute fails with label_createnewfile_error.
                    boolean created2 = file.createNewFile();
                    if (!created2){
                        taskError = this.mContext.get().getString(R.string.label_createnewfile_error);
                        return false;
                    }
                }catch(Exception ex){
                    taskError = ex.getMessage();
                    return false;
                }


                // Progress counter, shared by the export and the delete passes
                int progressCount = 0;
                //file creation
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     PrintWriter pw = new PrintWriter(fileOutputStream)){
                    //File Header
                    String titles = getFieldsTitlesLine();
                    pw.println(titles);
                    pw.flush();
                    int i = 0;
                    for (Visit v : visitList){
                        //Records
                        String Strdata = getVisitorDataLine(dbDateChain, i + 1, v);
                        pw.println(Strdata);
                        pw.flush();
                        if (PreferenceHelper.getVisitorPictureRequired() && v.getVisitorPicture()!=null){
                            //Export pictures
                            String picPath = exportDir.getAbsolutePath();
                            String picName = pictureFileName(dbDateChain, "VisPic", i + 1);
                            AppUtils.ExportVisitPicture(v.getVisitorPicture(), picPath, picName);
                        }
                        if (PreferenceHelper.getVehiclePictureRequired() && v.getVehiclePicture()!=null){
                            //Export pictures
                            String picPath = exportDir.getAbsolutePath();
                            String picName = pictureFileName(dbDateChain, "VehPic", i + 1);
                            AppUtils.ExportVisitPicture(v.getVehiclePicture(), picPath, picName);
                        }
                        // i numbers rows for file names; progressCount counts across both passes.
                        i = i + 1;
                        // Counts visits written so far; the delete pass continues from this value.
                        progressCount = progressCount + 1;
                        if (this.mCallBackProgress!=null){
                            this.mCallBackProgress.Progress(progressCount, totalItems);
                        }
                    }
                    // PrintWriter throws no write error (a full storage, say): its error state
                    // tells whether every line reached the file. Both streams close on every exit.
                    if (pw.checkError()){
                        taskError = this.mContext.get().getString(R.string.label_write_error);
                        return false;
                    }
                }catch (FileNotFoundException e){
                    taskError = e.getMessage();
                    return false;
                }catch (IOException e){
                    taskError = e.getMessage();
                    return false;
                }

                // Deletion starts only after every row was written and checkError passed, so a
                // failed write deletes nothing.
                if (mSearchCriteria.getDeleteExportedRecords()){
                    //Delete records from the db
                    for (Visit v : visitList){
                        // Only ended visits (status 1) are deleted. Progress still counts every
                        // visit, so the count reaches totalItems.
                        if (v.getStatus() == 1){
                            dbManager.deleteVisit(v.getVisitID());
                        }
                        progressCount = progressCount + 1;
                        if (this.mCallBackProgress!=null){
                            this.mCallBackProgress.Progress(progressCount, totalItems);
                        }
                    }
                }

                /*path, mime/type and callback*/
                MediaScannerConnection.scanFile(this.mContext.get(), new String[]{file.getAbsolutePath()}, null, null);
                return true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                taskError = this.mContext.get().getString(R.string.label_external_disk_readonly);
                return false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                taskError = this.mContext.get().getString(R.string.label_external_disk_error);
                return false;
            }
        } catch (Exception e) {
            // Catches anything the inner handlers do not, such as a failure while reading the
            // visits; the message may be null.
            taskError = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        dbManager.close();

        if (!result) {
            if (mCallBackDone!= null){
                mCallBackDone.onFailure(taskError);
            }
        }else{
            if (mCallBackDone!= null){
                // Counts every selected visit, including those kept by the delete pass.
                mCallBackDone.onExportDone(visitList.size(), mExportPath);
            }
        }
    }

}
