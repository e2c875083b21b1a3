/*
 * Watches for a burst of camera shots and hands the new photos to the app's slideshow selection.
 * Once started, the watch thread wakes every 500 ms; while Utils.FIRST_IMG_TIME and
 * Utils.LAST_IMG_TIME are both set, it waits for the camera to be free, then queries MediaStore
 * for matching images. With three or more it either runs MakeReadyToSave at once or, when
 * Utils.isSSMrunning, first polls for the user's answer through waitForUser. MakeReadyToSave adds
 * the photos as selected images and schedules CameraHelpingService. Camera-state flags, capture
 * times and path lists are shared through static Utils fields.
 */
package com.melribex.status.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.R;
import com.melribex.status.activity.fv_ImageEditActivity;
import com.melribex.status.data.ImageData;
import com.melribex.status.util.EPreferences;
import com.melribex.status.util.Log;
import com.melribex.status.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraStateService extends Service {
    ComponentName componentInfo;
    private Handler CamHandler;
    private Runnable runnable;
    /**
     * Package names of activities that answer ACTION_IMAGE_CAPTURE, filled in onCreate and
     * searched by findMatchPkg.
     */
    ArrayList<String> cam_pkg_list = new ArrayList<>();
    int currentapiVersion = Build.VERSION.SDK_INT;
    Context con;
    EPreferences ePref;
    /**
     * Set only by getFrontCameraId; the availability callback updates Utils.isFrontCamAvailable
     * instead.
     */
    boolean isFrontCameraAvailable = false;
    /**
     * One thread per service instance; a Thread can be started only once, hence the state check in
     * onStartCommand.
     */
    CameraWatchThread watchThread = new CameraWatchThread();
    /**
     * Built while the service object is constructed, which happens on the main thread, so
     * waitForUser runs there rather than on the watch thread.
     */
    Handler userHandlar = new Handler();
    /**
     * Latest scan result, written by the watch thread and read later by waitForUser and by each
     * new MakeReadyToSave.
     */
    List<String> imgList;
    String cameraDCIMPath;
    String SecondDCIMPath;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    CameraManager.AvailabilityCallback availabilityCallback;

    @Override
    public void onCreate() {
        Log.e("CAM", "onCreate");
        CamHandler = new Handler();
        setAllPkg();
        con = getApplicationContext();
        ePref = EPreferences.getInstance(con);
        setCameraPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registorLolipopCameraAvailablity();
        }
        getFrontCameraId();

    }

    @Override
    public void onDestroy() {
        // Only non-null on Lollipop and later, after registration succeeded.
        if (availabilityCallback != null) {
            ((CameraManager) con.getSystemService(Context.CAMERA_SERVICE)).unregisterAvailabilityCallback(availabilityCallback);
        }
        // Interrupting wakes the thread from its sleep, and its run method then returns.
        watchThread.interrupt();
        super.onDestroy();
    }


    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        // Schedules this service to be started again one second after the app's task is swiped
        // away; ELAPSED_REALTIME does not wake the device, so the start may wait until it is
        // awake.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Runs as a foreground service with notification id 2, whose tap opens
        // fv_ImageEditActivity; START_STICKY asks the system to recreate the service if it is
        // killed.
        startForeground(2,
                new Notification.Builder(getApplicationContext())
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setOngoing(true)
                        .setContentTitle(getString(R.string.slide_show))
                        .setContentText(getString(R.string.create_good_slieshow_))
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(getApplicationContext(), fv_ImageEditActivity.class), 0)).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build());

        // A later start command would otherwise call start() on a running or finished thread and
        // get IllegalThreadStateException.
        if (watchThread.getState() == Thread.State.NEW) {
            watchThread.start();
        }
        return START_STICKY;
    }

    public void setAllPkg() {
        cam_pkg_list = availableCameraApp(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Returns one entry per resolved activity, so a package with two matching activities appears
     * twice; an empty list when nothing handles the action.
     */
    public static ArrayList<String> availableCameraApp(Context context, String action) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<String> sys_cam_pkg_list = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Log.e("CAM", "Package Name : " + list.get(i).activityInfo.packageName);
            sys_cam_pkg_list.add(list.get(i).activityInfo.packageName);
        }
        return sys_cam_pkg_list;
    }

    /**
     * Exact, case-sensitive match; a null name throws NullPointerException unless the list is
     * empty.
     */
    public boolean findMatchPkg(String find_pkg_name) {
        for (int i = 0; i < cam_pkg_list.size(); i++) {
            if (find_pkg_name.equals(cam_pkg_list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain lexicographic order, so ".../IMG_2.jpg" sorts after ".../IMG_10.jpg" because '2'
     * follows '1'.
     */
    class StringDateComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    @SuppressLint("NewApi")
    public void registorLolipopCameraAvailablity() {
        runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        final CameraManager manager = (CameraManager) con.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (int id = 0; id < manager.getCameraIdList().length; id++) {
                // only queries the camera id list
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            manager.registerAvailabilityCallback(availabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    super.onCameraAvailable(cameraId);
                    // Camera id "0" counts as the back camera and every other id as the front one,
                    // so on a device with ids "0", "1" and "2" the last event from "1" or "2"
                    // decides the front flag.
                    if (cameraId.equals("0")) {
                        Utils.isBackCamAvailable = true;
                    } else {
                        Utils.isFrontCamAvailable = true;
                    }
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    if (cameraId.equals("0")) {
                        Utils.isBackCamAvailable = false;
                    } else {
                        Utils.isFrontCamAvailable = false;
                    }
                }
            }, CamHandler);
        }
    }

    /**
     * Polling loop that turns a finished capture window into a saved batch of images.
     */
    class CameraWatchThread extends Thread {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        @SuppressLint("NewApi")
        @Override
        public void run() {

            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // Interrupted by onDestroy: the watch ends with the service.
                    return;
                }
                // A value of -1 in either time means no capture window is open, so the thread just
                // sleeps again.
                if (Utils.FIRST_IMG_TIME != -1 && Utils.LAST_IMG_TIME != -1) {
                    // Before Lollipop the camera is probed directly; later versions rely on the
                    // availability flags.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Log.d("SER", "Else Call");
                        if (isCameraInUse()) {
                            Log.d("SER", "Wait NOT NOW...");
                        } else {
                            imgList = getImagePaths(getApplicationContext());
                            // Fewer than three matching images saves nothing, yet the times below
                            // are still reset.
                            if (imgList.size() >= 3) {
                                // Set before either branch; waitForUser clears it again if the
                                // user declines.
                                ePref.putBoolean("pref_key_saveing_cam_img", true);
                                // When Utils.isSSMrunning, the save is deferred: showDialog is
                                // raised and waitForUser polls on the main thread for the answer.
                                if (Utils.isSSMrunning) {
                                    Utils.showDialog = true;
                                    userHandlar.post(waitForUser);
                                } else {
                                    Utils.forExit = imgList.toArray(new String[imgList.size()]);
                                    new MakeReadyToSave(getApplicationContext()).execute();
                                }
                            }
                            // Clearing both times closes the window, so the same shots are not
                            // scanned again until new times are set.
                            Utils.FIRST_IMG_TIME = -1;
                            Utils.LAST_IMG_TIME = -1;
                        }
                    } else {
                        // Both cameras must be reported available; otherwise the times stay set
                        // and the scan is retried on the next 500 ms tick.
                        if (Utils.isBackCamAvailable && Utils.isFrontCamAvailable) {
                            imgList = getImagePaths(getApplicationContext());
                            if (imgList.size() >= 3) {
                                ePref.putBoolean("pref_key_saveing_cam_img", true);
                                if (Utils.isSSMrunning) {
                                    Utils.showDialog = true;
                                    userHandlar.post(waitForUser);
                                } else {
                                    Utils.forExit = imgList.toArray(new String[imgList.size()]);
                                    Log.d("SAVE", "run() " + ePref.getBoolean("pref_key_saveing_cam_img", false));
                                    new MakeReadyToSave(getApplicationContext()).execute();
                                }
                            }
                            Utils.FIRST_IMG_TIME = -1;
                            Utils.LAST_IMG_TIME = -1;
                        } else {
                            Log.d("SER", " LOL Wait NOT NOW...");
                        }
                    }
                }
            }

        }

        @SuppressLint("NewApi")
        public boolean isCameraInUse() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            boolean inUse = false;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                Camera mCamera = null;
                try {
                    mCamera = Camera.open();
                } catch (RuntimeException e) {
                    inUse = true;
                } finally {
                    if (mCamera != null) mCamera.release();
                }
                return inUse;
            }
            return false;
        }

        @SuppressLint("NewApi")
        public List<String> getImagePaths(Context context) {

            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_TAKEN};
            Cursor cur = CameraStateService.this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Media.DATA + " like(?) AND " + MediaStore.Images.Media.DATE_TAKEN + ">=?",
                    new String[]{cameraDCIMPath + "%", String.valueOf(Utils.FIRST_IMG_TIME)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cur.getCount() <= 0) {
                cur.close();
                cur = CameraStateService.this.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.DATA + " like(?) AND " + MediaStore.Images.Media.DATE_TAKEN + ">=?",
                        new String[]{SecondDCIMPath + "%", String.valueOf(Utils.FIRST_IMG_TIME)},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
            }
            List<String> result = new ArrayList<String>();
            Log.i("ListingImages", " query count=" + cur.getCount());

            if (cur.moveToFirst()) {
                int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int imageLocationCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {

                    if (cur.getString(imageLocationCol).contains(Utils.CAMERA_IMG_PATH)) {
                        if (isTakenSinceFirstImage(cur.getLong(dateColumn)) && isNewlyCaptured(cur.getString(imageLocationCol))) {
                            result.add(cur.getString(imageLocationCol));
                        }
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            return result;
        }

        /**
         * Formats as zero-padded, underscore-separated year, month, day, 24-hour hour, minute and
         * second in the device's time zone.
         */
        private String getDateFromMilis(long time) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            return DateFormat.format("yyyy_MM_dd_HH_mm_ss", cal).toString();
        }

        @SuppressLint("SimpleDateFormat")
        public boolean isTakenSinceFirstImage(long imgDt) {
            if (imgDt - Utils.FIRST_IMG_TIME >= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Exact string equality, so the same file listed under a differently written path is not
         * matched.
         */
        public boolean isNewlyCaptured(String imgPath) {
            for (int i = 0; i < Utils.capturedImagePath.size(); i++) {
                if (Utils.capturedImagePath.get(i).equals(imgPath)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Polls Utils.isUserAggry every 500 ms. A value of 1 starts saving, 0 clears the saving
         * flag; both set it back to -1, so the next session asks again. -1 checks again. Any other
         * value ends the polling.
         */
        Runnable waitForUser = new Runnable() {
            @Override
            public void run() {
                if (Utils.isUserAggry == 1) {
                    Utils.isUserAggry = -1;
                    userHandlar.removeCallbacks(waitForUser);
                    // Uses the service's imgList as it stands when the user agrees, which may be
                    // newer than the list scanned when the dialog was requested.
                    Utils.forExit = imgList.toArray(new String[imgList.size()]);

                    userHandlar.removeCallbacks(waitForUser);
                    new MakeReadyToSave(getApplicationContext()).execute();

                } else if (Utils.isUserAggry == 0) {
                    ePref.putBoolean("pref_key_saveing_cam_img", false);
                    Utils.isUserAggry = -1;
                    userHandlar.removeCallbacks(waitForUser);
                } else if (Utils.isUserAggry == -1) {
                    // Still undecided, so this runnable reposts itself; any other value ends the
                    // chain with no further post.
                    userHandlar.postDelayed(waitForUser, 500);
                }
            }
        };
    }

    /**
     * cameraDCIMPath is the public DCIM folder plus "/Camera". Going two levels above the external
     * storage directory, it scans sibling volumes for a DCIM folder: with "/storage/emulated/0" it
     * lists "/storage", and a "/storage/sdcard1/DCIM" yields SecondDCIMPath
     * "/storage/sdcard1/DCIM/Camera". When several qualify the last one listed wins; when none
     * does, SecondDCIMPath stays null.
     */
    public void setCameraPath() {
        cameraDCIMPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        cameraDCIMPath = cameraDCIMPath + "/Camera";
        File externalStorageDir = new File(Environment.getExternalStorageDirectory().getParent());
        File externalParentDir = new File(externalStorageDir.getParent());
        File AllList[] = externalParentDir.listFiles();

        for (File folder : AllList) {
            File dcim = new File(folder.getAbsolutePath() + "/DCIM");
            if (dcim.exists()) {
                if (!cameraDCIMPath.equals(dcim.getAbsolutePath() + "/Camera")) {
                    SecondDCIMPath = dcim.getAbsolutePath() + "/Camera";
                }
            }
        }
    }

    /**
     * Turns the scanned paths into selected images off the main thread, then schedules the helper
     * service from the main thread.
     */
    public class MakeReadyToSave extends AsyncTask<Void, Void, Void> {

        Context context;
        EPreferences ePref;
        // This scan's list: the watch thread may replace CameraStateService.imgList meanwhile.
        List<String> imgList = CameraStateService.this.imgList;

        public MakeReadyToSave(Context con) {
            ePref = EPreferences.getInstance(context);
            context = con;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Utils.cameraImageUri is cleared before filling and after use, so while this runs it
            // holds only this batch, sorted lexicographically by StringDateComparator. Each path
            // becomes an ImageData in folder "Camera" added to MyApplication's selection, and
            // OPEN_CAMERA_BUCKET is set to "YES".
            if (imgList != null) {

                if (Utils.cameraImageUri.size() > 0) {
                    Utils.cameraImageUri.clear();
                }
                for (int i = 0; i < imgList.size(); i++) {
                    Utils.cameraImageUri.add(imgList.get(i));
                }
                Collections.sort(Utils.cameraImageUri, new StringDateComparator());
                for (int i = 0; i < Utils.cameraImageUri.size(); i++) {
                    ImageData imageData = new ImageData();
                    imageData.imagePath = Utils.cameraImageUri.get(i);
                    imageData.folderName = "Camera";
                    MyApplication.getInstance().addSelectedImage(imageData);
                }
                if (Utils.cameraImageUri.size() > 0) {
                    Utils.cameraImageUri.clear();
                }
                ePref.putString("OPEN_CAMERA_BUCKET", "YES");
                System.gc();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent help_restartServiceIntent = new Intent(getApplicationContext(), CameraHelpingService.class);
            help_restartServiceIntent.setPackage(getPackageName());
            help_restartServiceIntent.putExtra("imglist", imgList.toArray(new String[imgList.size()]));
            PendingIntent hresIntent = PendingIntent.getService(getApplicationContext(), 1, help_restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager hALService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            hALService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, hresIntent);

            super.onPostExecute(result);

        }
    }

    /**
     * Returns the index of the first front-facing camera and sets isFrontCameraAvailable, or -1
     * without touching the flag when there is none; onCreate calls it only for the flag and
     * ignores the index.
     */
    int getFrontCameraId() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFrontCameraAvailable = true;
                return i;
            }
        }
        return -1; // No front-facing camera found
    }
}
