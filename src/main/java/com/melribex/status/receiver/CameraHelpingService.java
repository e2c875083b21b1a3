/*
 * A foreground service that turns the image addresses in Utils.cameraImageUri into numbered JPEG
 * frames under the app's tmp folder, then offers a notification to make a movie from them.
 * onStartCommand posts an ongoing notification and starts FillAllArrays, which stores the
 * "imglist" extra in Utils.forExit and, after its empty background step, starts
 * SaveCameraImageAsynSer on the main thread. That task writes the frames and rebuilds
 * Utils.selectedImageUri. It then posts a big-picture notification built from the first two
 * forExit images, or stops at once when forExit is null.
 */
package com.melribex.status.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.WindowManager;

import com.melribex.status.R;
import com.melribex.status.activity.fv_ImageEditActivity;
import com.melribex.status.util.BitmapCompression;
import com.melribex.status.util.EPreferences;
import com.melribex.status.util.FileUtils;
import com.melribex.status.util.Log;
import com.melribex.status.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CameraHelpingService extends Service {
	/**
	 * Application context set in onCreate. onStartCommand hands it to FillAllArrays, whose tasks
	 * use it for resolver, display and broadcast calls.
	 */
	Context con;
	String[] stringArrayToSave = null;
	FillAllArrays.SaveCameraImageAsynSer saveCameraImage;
	Handler userHandlar = new Handler();
	EPreferences ePref;

	@Override
	public void onCreate() {
		Log.error("CAM", "onCreate");
		con = this.getApplicationContext();
		ePref=EPreferences.getInstance(con);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint({ "NewApi", "WrongConstant" })
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());

		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Asks for this service to start again about one second after the app's task is removed.
		// ELAPSED_REALTIME does not wake the device, and FLAG_ONE_SHOT lets the PendingIntent be
		// used only once.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT));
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

	@SuppressLint({ "NewApi", "ResourceType" })
	@Override
	public int onStartCommand(Intent intentCamera, int flags, int startid) {
		// Notification id 3 is the one stopForeground removes at the end of
		// CustomNotificationAfterSave; tapping it opens fv_ImageEditActivity.
		startForeground(3, new Notification.Builder(getApplicationContext())
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setOngoing(true)
				.setContentTitle(getString(R.string.slide_show))
				.setContentText(getString(R.string.create_good_slieshow_))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), fv_ImageEditActivity.class), 0)).build());
		 // Reset on every start, so a start without "imglist" leaves Utils.forExit null, which
		 // later makes the service stop without a notification.
		 stringArrayToSave = null;


		// START_STICKY lets the system restart the service with a null intent, hence the null
		// check.
		if (intentCamera != null && intentCamera.hasExtra("imglist")) {
			stringArrayToSave = intentCamera.getStringArrayExtra("imglist");
		}
		
		new FillAllArrays(con, stringArrayToSave).execute();

		return Service.START_STICKY;
	}

	public class FillAllArrays extends AsyncTask<Void, Void, Void> {
		EPreferences ePref;
		Context context;
		public FillAllArrays(Context con, String[] stringArray) {
			ePref=EPreferences.getInstance(context);
			context = con;
			// Shared static that SaveCameraImageAsynSer.onPostExecute reads to choose between
			// notifying and stopping.
			Utils.forExit = stringArray;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Does no work; its only effect is that onPostExecute then runs on the main thread.
			return null;
		}

		public Bitmap updateBitmapList(Bitmap bitmapOrg) {
			// Draws the image onto a Utils.width by Utils.width canvas within the bounds from
			// Utils.getCordinate. Utils.width is the display width that
			// SaveCameraImageAsynSer.onPreExecute sets before this runs.
			Bitmap bitmap = Bitmap.createBitmap(Utils.width, Utils.width, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			Drawable d1 = new BitmapDrawable(bitmapOrg);
			int cordinate[] = Utils.getCordinate(bitmapOrg, Utils.width);
			d1.setBounds(cordinate[0], cordinate[1], cordinate[2], cordinate[3]);
			d1.draw(canvas);
			return bitmap;
		}

		public Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (w == size && h == size)
				return bitmap;

			// Scales by the shorter side so the image fills the square, then centres it. For
			// example, 400x200 to size 100 gives scale 0.5, a 200x100 image shifted by -50 in x,
			// so 50 pixels are cut from each side.
			float scale = (float) size / Math.min(w, h);
			Bitmap target = Bitmap.createBitmap(size, size, getConfig(bitmap));
			int width = Math.round(bitmap.getWidth() * scale);
			int height = Math.round(bitmap.getHeight() * scale);
			Canvas canvas = new Canvas(target);
			canvas.translate((size - width) / 2f, (size - height) / 2f);
			canvas.scale(scale, scale);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			if (recycle)
				bitmap.recycle();
			return target;
		}

		private Bitmap.Config getConfig(Bitmap bitmap) {
			Bitmap.Config config = bitmap.getConfig();
			if (config == null)
				config = Bitmap.Config.ARGB_8888;
			return config;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Deletes the temp file before the save task starts writing frames.
			FileUtils.deleteTempFile(context);
			saveCameraImage = new SaveCameraImageAsynSer();
			saveCameraImage.execute();
			
			super.onPostExecute(result);
		}

		public String getRealPathFromURI(Uri contentUri) {
			String path = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			// Reads only the DATA column. path stays null when the query returns no row, and the
			// caller then skips that image.
			Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			 if ( cursor.moveToFirst() ) {
				    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				    path = cursor.getString(column_index);
				}
			cursor.close();
			return path;
		}
		@SuppressLint("NewApi")
		public void blink() {
                // The torch blink starts only on devices reporting a camera flash.
                boolean hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (hasFlash) {
                    TorchBlinkThread blinkThread = new TorchBlinkThread();
                    blinkThread.start();
                }
		 }

		public class SaveCameraImageAsynSer extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// Set on the main thread before doInBackground, where updateBitmapList uses
				// Utils.width as the frame size.
				Utils.width = display.getWidth();
				Utils.height = display.getHeight();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String path = FileUtils.getPath(context) + "/tmp";

				for(int n=0; n<Utils.cameraImageUri.size(); n++){

					String str = "";
					if(Utils.cameraImageUri.get(n).startsWith("/")) {
						str = Uri.fromFile(new File(Utils.cameraImageUri.get(n))).toString();
					}else{
						str = Utils.cameraImageUri.get(n);
					}

					Utils.cameraImageUri.set(n,str);

				}

				for (int i = 0; i < Utils.cameraImageUri.size(); i++) {
					String realPath;

					if(Utils.cameraImageUri.get(i).startsWith("file:///")){
						realPath = Utils.cameraImageUri.get(i).substring(8,Utils.cameraImageUri.get(i).length()).replace("%20"," ");

					}else{
						realPath  = getRealPathFromURI(Uri.parse(Utils.cameraImageUri.get(i)));

					}


					Bitmap bitmap = BitmapFactory.decodeFile(realPath, null);
					// An image that cannot be decoded (or a content address without a row) is
					// skipped.
					if (bitmap == null) {
						continue;
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					// With "IS_ORIGNAL" true (the default), each image is placed on the square
					// display-width canvas before saving.
					if (ePref.getBoolean("IS_ORIGNAL", true)) {
						bitmap = updateBitmapList(bitmap);
					}

					try {
						// Frame i+1 gets a five-digit, zero-padded number; for example, i = 11
						// gives frame_00012.jpg. Locale.US keeps the digits ASCII.
						File f = new File(path, "frame_"+ String.format(Locale.US, "%05d", i + 1)+ ".jpg");
						try (FileOutputStream out = new FileOutputStream(f)) {
							// Saved as JPEG at quality 70; try-with-resources closes the stream
							// even if writing fails.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
						}

						// The first image is also saved as frame_00000.jpg, a copy that the
						// listing below leaves out of Utils.selectedImageUri.
						if(i ==0){
							File f_new = new File(path, "frame_"+ String.format(Locale.US, "%05d",0)+ ".jpg");
							try (FileOutputStream out = new FileOutputStream(f_new)) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
							}

							// KitKat and later ask the media scanner for this one file; older
							// versions send ACTION_MEDIA_MOUNTED for it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri contentUri = Uri.fromFile(f_new);
								mediaScanIntent.setData(contentUri);
								context.sendBroadcast(mediaScanIntent);
							} else {
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(f_new)));
							}
						}


						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.fromFile(f);
							mediaScanIntent.setData(contentUri);
							context.sendBroadcast(mediaScanIntent);
						} else {
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(f)));
						}
						
						// Rebuilt from the whole tmp folder after every image, so the list holds
						// each file there whose name does not start with frame_00000, in listing
						// order until sorted in onPostExecute.
						File directory = new File(FileUtils.getPath(context) + "/tmp");
						if (directory.isDirectory()) {
							if (Utils.selectedImageUri.size() > 0)
								Utils.selectedImageUri.clear();

							File[] files = directory.listFiles();
							if (files.length > 0) {
								for (File file : files) {
									String filePath = file.getAbsolutePath();
									String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
									if (!fileName.startsWith("frame_00000")) {
										Utils.selectedImageUri.add(filePath);
									}
								}
							}
						}

					} catch (IOException e) {

						// A failed write only prints the trace, and the loop goes on with the next
						// image.
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				try {
					// Waits one second on the main thread before sorting the list.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Utils.selectedImageUri = FileUtils.sortByNumberPath(Utils.selectedImageUri);
				// While Utils.isSSMrunning is true, neither the notification nor stopSelf happens,
				// so the service keeps running.
				if(!Utils.isSSMrunning){
					if(Utils.forExit!=null){
						CustomNotificationAfterSave(Utils.forExit);
					}else{
						CameraHelpingService.this.stopSelf();	
					}
					
				}
				
				ePref.putBoolean("pref_key_saveing_cam_img",false);
				
				super.onPostExecute(result);
			}

			@SuppressLint({ "NewApi", "WrongConstant" })
			public void CustomNotificationAfterSave(String[] noti_img) {
				Intent intent;
				// Needs at least two entries. Entries 0 and 1 are each made square at 512x512 and
				// combined by BitmapCompression.combineImages, and the result is scaled to
				// 1024x1024 for the big picture.
				Bitmap firstImage = BitmapCompression.checkBitmap(noti_img[0]);
				Bitmap firstSquare = Bitmap.createScaledBitmap(firstImage, 512, 512, true);

				Bitmap to_bigView = BitmapCompression.getCropSquare(BitmapFactory.decodeFile(noti_img[1]));
				Bitmap final_to_display = Bitmap.createScaledBitmap(to_bigView, 512, 512, true);
				
				to_bigView = BitmapCompression.combineImages(firstSquare, final_to_display);
				
			    final_to_display = Bitmap.createScaledBitmap(to_bigView, 1024, 1024, true);

				
				intent = new Intent(context, fv_ImageEditActivity.class);
				intent.putExtra("isFromCameraNotification", true);
				intent.putExtra("KEY", "FromCameraService");
				intent.putExtra("imglist", "");

				// NEW_TASK is required to start an activity from a service context; CLEAR_TOP
				// reuses an existing instance in that task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Using the current time as the request code makes each tap intent a separate
				// PendingIntent.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(getString(R.string.app_name))
						.setContentText("Create " + Utils.getVideoName() + " Movie?")
						.setDefaults(Notification.DEFAULT_SOUND)
						.setAutoCancel(true)
						.setContentIntent(
								PendingIntent.getActivity(context, (int) System
										.currentTimeMillis(), intent, 0));

				NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();

				bigPicStyle.bigPicture(final_to_display);

				bigPicStyle.setBigContentTitle(getString(R.string.app_name));
				bigPicStyle.setSummaryText("Create " +Utils.getVideoName()+ " Movie?");
				builder.setStyle(bigPicStyle);

				if (ePref.getBoolean("notification_vibrate", false)) {
					// The pattern is in milliseconds and starts with a wait: off 100, on 500, off
					// 100, on 500, off 100, on 1000.
					long[] pattern = { 100, 500, 100, 500, 100, 1000 };
					builder.setVibrate(pattern);
				}

				if (ePref.getBoolean("notification_ring", true)) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				} else {
					builder.setDefaults(0);
				}

				NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notif = builder.build();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// A fixed id, so a newer notification replaces an earlier one.
				notificationmanager.notify(307, notif);

				// Blinking is opt-in, since "notification_flesh" defaults to false.
				if (ePref.getBoolean("notification_flesh", false)) {
					blink();
				}

				// Removes notification 3 and ends the service once the result notification is
				// posted.
				CameraHelpingService.this.stopForeground(true);
				CameraHelpingService.this.stopSelf();
			}
		}

            // Blinks the flash light following the on/off pattern below
            class TorchBlinkThread extends Thread {
                Camera cam;
                Camera.Parameters flashParams;
                String cameraId = null;
                CameraManager camManager = (CameraManager) context.getSystemService(
                        Context.CAMERA_SERVICE);

                @SuppressLint("WrongConstant")
                TorchBlinkThread() {

                }

                @Override
                public void run() {
                    // Each '0' turns the torch on and each '1' turns it off, with 100 ms after
                    // every step, giving three on/off cycles in about 600 ms. The pattern starts
                    // with '0', so on M and later cameraId is set before the first off, and below
                    // M cam is opened before it is stopped.
                    String blinkPattern = "010101";

                for (int i = 0; i < blinkPattern.length(); i++) {
                    if (blinkPattern.charAt(i) == '0') {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                cameraId = "0";
                                camManager.setTorchMode(cameraId, true);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Below M, torch mode needs an open Camera with preview running; the
                            // next '1' step stops and releases this same instance.
                            cam = Camera.open();
                            flashParams = cam.getParameters();
                            flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            cam.setParameters(flashParams);
                            cam.startPreview();
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            camManager.setTorchMode(cameraId, false);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        cam.stopPreview();
                        cam.release();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            camManager.setTorchMode(cameraId, false);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        cam = null;
                    }
                }
            }
	}
}
