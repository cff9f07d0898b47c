package elmero.uiframe.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;

import elmero.uiframe.R;
import elmero.uiframe.activity.DefaultDeniedPermissionHandler;
import elmero.uiframe.activity.PermissionsGrantActivity;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.UriUtil;

public class UploadHandler{

    /*
     * The Object used to inform the WebView of the file to upload.
     */
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<String[]> pathCallback;
    private ValueCallback<Uri[]> urisCallback;
    
    private String filePath;
    private boolean resultHandled = false;
    private boolean fallbackPending = false;     
    private Activity activity;

    public UploadHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean handled() {
        return resultHandled;
    }
    
    public String getFilePath(){
    	return filePath;
    }

    public void onResult(final int resultCode, final Intent intent) {
    	if (resultCode == Activity.RESULT_CANCELED && fallbackPending){
    		fallbackPending = false;
    		return;
    	}
        Uri result = (intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
        // As we ask the camera to save the result of the user taking
        // a picture, the camera application does not return anything other
        // than RESULT_OK. So we need to check whether the file we expected
        // was written to disk in the in the case that we
        // did not get an intent returned but did get a RESULT_OK. If it was,
        // we assume that this result has came back from the camera.
        if (result == null && intent == null && resultCode == Activity.RESULT_OK && filePath != null) {
        	File file = new File(filePath);
        	if (file.exists()){
                result = Uri.fromFile(file);
                // Broadcast to the media scanner that we have a new photo
                // so it will be added into the gallery for the user.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
        	}
        }

        try {
            if (uriCallback != null) {
                uriCallback.onReceiveValue(result);
            } else if (pathCallback != null) {
                if (result != null){
                	String path = UriUtil.getPath(activity, result);
                	AspLog.i("UploadHandler", "UploadHandler onResult path="+path);
                	if (path != null){
                        pathCallback.onReceiveValue(new String[] { path });
                	} else{
                		pathCallback.onReceiveValue(null);
                	}
                } else {
                	pathCallback.onReceiveValue(null);
                }
            } else if (urisCallback != null){
            	if (result != null){
            		urisCallback.onReceiveValue(new Uri[]{result});
            	} else{
            		urisCallback.onReceiveValue(null);
            	}
            }
        } catch (Exception e) {
        	AspLog.e("UploadHandler", "onResult->call onReceiver errof,reason="+e);
        }
        
        resultHandled = true;
        fallbackPending = false;
    }

    public void openFileChooserInner(ValueCallback<String[]> uploadFilePaths, String acceptType, final boolean capture) {
    	if (pathCallback == null){
    		pathCallback = uploadFilePaths;
        	openFileChooserInner(null, acceptType, "");
    	}
    }
    
    public void openFileChooserInner(ValueCallback<Uri[]> uploadFileUris, Object call, String[] acceptType) {
    	if (urisCallback == null){
    		urisCallback = uploadFileUris;
    		openFileChooserInner(null, acceptType != null && acceptType.length>0 ? acceptType[0] : null, "");
    	}
    }

    public void openFileChooserInner(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

    	if (acceptType == null) acceptType = "";
    	if (capture == null) capture = "";
    	
        // Save a reference to the callback so that we can call it later!
        if (uriCallback == null) {
        	uriCallback = uploadMsg;
        	
	        // Create a File object for a placeholder for the image to be taken by
	        // the camera and notifies the Media Scanner to add this file to the
	        // gallery.
	        // This needs to be done before starting the file chooser so that it
	        // is included as an option.
	        // i = MIMETYPE;captrure=camcorder,microphone
	        String[] is = acceptType.split(";");
	        String i = is[0];
	        
	        // Get the filesystem capture request (if exists)
	        String mediaSource = capture.length() > 0 ? capture: "filesystem";
	        // If filesystem is requested
	        if (capture.equals("filesystem")) {
	          for (String p : is) {
	            String[] pa = p.split("=");
	            if (pa.length == 2) {
	              // If filesystem is requested specifically, honor
	              // this request
	              if ("capture".equals(pa[0])) {
	                mediaSource = pa[1];
	              }
	            }
	          }
	        }
            filePath = null;
	        if (i.equals("image/*")) {
	          if (mediaSource.equals("camera")) {
	            // Specify to launch the camera directly
	            // by only having the camera intent
	        	  startWithPermission(createImageCaptureIntent(), Manifest.permission.CAMERA);
	          } else {
	            Intent chooser = createChooser(createImageCaptureIntent());
	            // Create a chooser intent for selecting the source
	            // As we specified camera is allowed, it should
	            // display a chooser with camera/filesystem
	            chooser.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
	            startWithPermission(chooser, Manifest.permission.CAMERA);
	          }
	        }else if (i.equals("video/*")) {
	          if (mediaSource.equals("camcorder")) {
	            // Specify to launch the camera directly
	            // by only having the video intent
	        	  startWithPermission(createVideoCaptureIntent(), Manifest.permission.CAMERA);
	          } else {
	            Intent chooser = createChooser(createVideoCaptureIntent());
	            // Create a chooser intent for selecting the source
	            // As we specified camcorder is allowed, it should
	            // display a chooser with camcorder/filesystem
	            chooser.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));
	            startWithPermission(chooser, Manifest.permission.CAMERA);
	          }
	        } else if (i.equals("audio/*")) {
	          if (mediaSource.equals("microphone")) {
	            // Specify to launch the microphone directly
	            // by only having the microphone intent
	        	  startWithPermission(createAudioCaptureIntent(), Manifest.permission.RECORD_AUDIO);
	          } else {
	            Intent chooser = createChooser(createAudioCaptureIntent());
	            // Create a chooser intent for selecting the source
	            // As we specified microphone is allowed, it should
	            // display a chooser with microphone/filesystem
	            chooser.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));
	            startWithPermission(chooser, Manifest.permission.RECORD_AUDIO);
	          }
	        } else {
	          // Create a chooser intent for selecting the source
	          // It will display a chooser with filesystem
	          launchActivity(buildChooserIntent());
	        }
        }
    }
    
    private void startWithPermission(final Intent intent, final String permission){
    	final String[] REQ_PERMISSIONS = {permission};
		PermissionsGrantActivity.grantPermissions(activity, REQ_PERMISSIONS, new DefaultDeniedPermissionHandler(activity){

			@Override
			public void onPermissionsResult(String[] grantedPermissions, String[] deniedPermissions) {
				if (PermissionsGrantActivity.containPermission(grantedPermissions, permission)){
					UploadHandler.this.launchActivity(intent);
				} else{
					if (PermissionsGrantActivity.shouldAllPermissionAutoDenied(getContext(), REQ_PERMISSIONS)){
						UploadHandler.this.onResult(Activity.RESULT_CANCELED, null);
						showRequestedPermissionsHint(REQ_PERMISSIONS, R.string.perm_go_setting, R.string.perm_quit);
					} else{
						UploadHandler.this.onResult(Activity.RESULT_CANCELED, null);
					}
				}
			}

			@Override
			protected void onDialogChoice(int which) {
				super.onDialogChoice(which);
				if (which == Dialog.BUTTON_POSITIVE){
					showMyApplicationInfo();
				}
			}

		});
    }
    
    private void launchActivity(Intent intent){
		try{
			activity.startActivityForResult(intent, 1000);
		} catch (ActivityNotFoundException e){
			try{
				fallbackPending = true;
				activity.startActivityForResult(buildChooserIntent(), 1000);
			} catch (ActivityNotFoundException e1){
				ToastUtil.showToast(activity, "文件上传功能已停用。");
			}
		}
    }
    
    private Intent buildChooserIntent(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = createChooser(
                createImageCaptureIntent(),
                createVideoCaptureIntent(),
                createAudioCaptureIntent());
          chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private static Intent createChooser(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return chooser;
    }

    private static Intent createContentIntent(String mimeType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mimeType);
        return i;
    }

	private Intent createImageCaptureIntent() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File browserPhotoDir = new File(externalDataDir.getAbsolutePath()+File.separator+"browser-photos");
        browserPhotoDir.mkdirs();
        filePath = browserPhotoDir.getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg";
        File photoFile = new File(filePath);
        Uri outputFileUri = Uri.fromFile(photoFile);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        return i;
    }

    private static Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private static Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

}
