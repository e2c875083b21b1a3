/*
 * Handles a broadcast whose data is a media content address. It reads that row's file path and
 * DATE_TAKEN, records them in Utils statics, and starts CameraStateService unless
 * Utils.isVideoCreationRunning is set. cameraCode does this on the calling thread, and
 * savedContext keeps the most recent context.
 */
package com.melribex.status.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melribex.status.util.Log;
import com.melribex.status.util.Utils;

@SuppressLint("DefaultLocale")
public class CameraStateReceiver extends BroadcastReceiver {

	String image_path_for_loc = "";
	static Context savedContext;

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
		Log.error("CAM", "onReceive");
		savedContext = context;
		cameraCode(context, intent);

	}

	public void cameraCode(Context context, Intent intent) {

		Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
		// A row that is already gone records nothing.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		String image_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		String image_Time = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
		cursor.close();
		image_path_for_loc = image_path;
		// Folder part of the path; for example, "/a/DCIM/x.jpg" gives "/a/DCIM".
		Utils.CAMERA_IMG_PATH = image_path.substring(0, image_path.lastIndexOf("/"));
		
		// Adds the path only when it differs from the last entry, so a repeated broadcast for the
		// same image is not recorded twice.
		if (Utils.capturedImagePath.size() == 0) {
			Utils.capturedImagePath.add(image_path_for_loc);
		}else if(!Utils.capturedImagePath.get(Utils.capturedImagePath.size()-1).equals(image_path_for_loc)){
			Utils.capturedImagePath.add(image_path_for_loc);
		}
		
		// -1 marks that no capture has been seen yet. FIRST_IMG_TIME keeps the first DATE_TAKEN
		// seen, and LAST_IMG_TIME the latest.
		if(Utils.FIRST_IMG_TIME == -1){
			Utils.FIRST_IMG_TIME = Long.parseLong(image_Time);
		}
		Utils.LAST_IMG_TIME = Long.parseLong(image_Time);
		Log.debug("CAM", "Camera Code");

		try {
			if (!Utils.isVideoCreationRunning) {

				Intent service = new Intent(context, CameraStateService.class);

				context.startService(service);
			}
		} catch (Exception e) {
			Log.debug("CAM", "Exception:- " + e.getMessage());
			e.printStackTrace();
		}
	}

}
