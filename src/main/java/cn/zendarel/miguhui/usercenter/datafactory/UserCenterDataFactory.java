/*
 * Runs a user-center list screen that shows a spacer and one profile item, and handles changing
 * the user's avatar. A dialog lets the user take a photo with the camera or pick one from the
 * gallery. onActivityResult sends either image to a square 512 by 512 crop, decodes the cropped
 * file, hex-encodes it as JPEG and passes it to UpdateUserInfoHandler. That handler's onSuc and
 * onFailure callbacks drive an overlay showing uploading, success or error. The photo and crop
 * files live in fields that survive activity recreation through saveInstanceState and
 * onActivityCreate, and nickname broadcasts and token syncs redraw the profile item.
 */
package cn.zendarel.miguhui.usercenter.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.UpdateUserInfoHandler;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.usercenter.itemdata.UserCenterItemData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.util.ToastUtil;

public class UserCenterDataFactory extends AbstractMemListDataFactory implements UpdateUserInfoHandler.OnUpdateUserInfo {

    /**
     * Marker annotation for uploadState's argument. Nothing here checks the value, so callers must
     * pass one of the three constants below.
     */
    public static @interface UploadStatus {
    }

    /**
     * These values index uploadTips and also set the overlay icon's image level, so they must stay
     * 0, 1 and 2 in this order.
     */
    public static final int UPLOADING = 0;
    public static final int UPLOAD_SUC = 1;
    public static final int UPLOAD_ERROR = 2;
    /**
     * Request codes that onActivityResult uses to tell camera, crop and gallery results apart.
     * They must differ from each other and from any codes the superclass handles.
     */
    private static final int REQ_TAKE_PHOTO = 1;
    private static final int REQ_CROP_PHOTO = 11;
    private static final int REQ_PICK_PHOTO = 111;
    /**
     * Content view of the latest selection dialog; each showSelectPhotoLayout call replaces it.
     */
    private View photoLayout;
    /**
     * The camera writes the full photo to this file. It is set when the take-photo entry gains
     * focus and read when the camera result arrives.
     */
    private File photoFile = null;
    /**
     * Profile item built by readItems and passed to notifyDataChanged by the refresh listeners. It
     * is null until the list has been read.
     */
    private UserCenterItemData itemData;
    /**
     * Absolute path of the last file made by createImageFile, whether that file is for the camera
     * or the crop.
     */
    String mCurrentPhotoPath;
    /**
     * Overlay views looked up in initUI. They must exist in the activity layout before the factory
     * is built, or the setVisibility call there throws.
     */
    private View uploadLayout;
    private ImageView uploadImage;
    private TextView uploadTip;
    /**
     * Crop output file, created fresh before each crop request and decoded when the crop result
     * returns.
     */
    private File croppedFile = null;
    /**
     * Tip text for each upload status, indexed by the status value.
     */
    public static int[] uploadTips = {
            R.string.user_center_avatar_uploading, R.string.user_center_avatar_suc, R.string.user_center_avatar_error
    };

    /**
     * Item creator whose createListItems always returns a new empty list.
     */
    public static class MyListItemCreator extends AbstractListItemCreator {

        public MyListItemCreator(Activity activity) {
            super(activity);
        }

        @Override
        public Collection createListItems() {
            return new ArrayList();
        }
    }

    /**
     * Calls initUI right after the superclass constructor, so the overlay starts hidden before any
     * items are read.
     */
    public UserCenterDataFactory(Activity caller, Collection listItems) {
        super(caller, listItems);
        initUI();
    }

    /**
     * create a image file
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ plus the current date and time plus an underscore. createTempFile
        // then appends a unique suffix and .jpg, so two calls in the same second still get
        // distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Files go in the shared public Pictures directory, where the camera and crop apps can
        // write to them through a file Uri.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Every call overwrites this path, so after a crop request it no longer holds the camera
        // photo's path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void initUI() {
        uploadLayout = mCallerActivity.findViewById(R.id.upload_layout);
        uploadImage = (ImageView) mCallerActivity.findViewById(R.id.upload_image);
        uploadTip = (TextView) mCallerActivity.findViewById(R.id.upload_tip);
        uploadLayout.setVisibility(View.GONE);
    }

    /**
     * Asks an external crop activity for a square image scaled to outputX by outputY and written
     * into a new croppedFile. If that file cannot be created, a toast is shown and no crop starts,
     * so no REQ_CROP_PHOTO result follows.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        try {
            croppedFile = createImageFile();
        } catch (IOException e) {
            ToastUtil.showCommonToast(mCallerActivity, R.string.crop_photo_error, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the crop result carries no bitmap. onActivityResult reads the
        // image back from croppedFile instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mCallerActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // Builds a new list on each call: a 10-unit spacer above the profile item. The itemData
        // field is rebound to the new item, so refreshes target the item being shown.
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        itemData = new UserCenterItemData(mCallerActivity, this);
        items.add(new SpaceItem(mCallerActivity, null, 10F, false));
        items.add(itemData);
        return items;
    }

    @Override
    public PageInfo getPageInfo() {
        // There is no paging, so this returns null.
        return null;
    }

    /**
     * Shows a cancelable dialog with take-photo, choose-photo and cancel entries. Take-photo and
     * cancel act when they gain focus, while choose-photo acts on click. Each action dismisses the
     * dialog 200 ms later.
     */
    public void showSelectPhotoLayout() {
        photoLayout = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_select_image, null);
        UserDefCustomDialog.Builder customBuilder = new UserDefCustomDialog.Builder(mCallerActivity);
        customBuilder.setContentView(photoLayout);
        customBuilder.setContentViewHeight(120);
        customBuilder.setContentLitener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // create uif dialog
        final UserDefCustomDialog uifDialog = customBuilder.create();

        // set properties
        uifDialog.setCanceledOnTouchOutside(true);
        uifDialog.setCancelable(true);

        uifDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The focused entry is drawn pink and the others gray. The switch below runs only on
        // gaining focus.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    ((TextView) v).setTextColor(0xFFFA4B8C);
                } else {
                    ((TextView) v).setTextColor(0xFF333333);
                }
                // Losing focus maps to NO_ID, which matches no case, so only the color change
                // happens then.
                switch (hasFocus ? v.getId() : View.NO_ID) {
                    case R.id.take_photo:
                        if (photoLayout != null) {
                            TextView cancelText = (TextView) photoLayout.findViewById(R.id.cancel);
                            cancelText.setTextColor(0xFF333333);
                        }
                        // If the camera file cannot be made, a toast shows and the break leaves
                        // the dialog open with no camera started.
                        try {
                            photoFile = createImageFile();
                        } catch (IOException e) {
                            ToastUtil.showCommonToast(mCallerActivity, R.string.take_photo_error, Toast.LENGTH_SHORT);
                            break;
                        }
                        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        mCallerActivity.startActivityForResult(intent2, REQ_TAKE_PHOTO);
                        // The dismissal waits 200 ms and runs after the camera intent has been
                        // sent.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uifDialog.dismiss();
                            }
                        }, 200);
                        break;
                    case R.id.cancel:
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                uifDialog.dismiss();
                            }
                        }, 200);
                        break;
                }
            }
        };
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only choose-photo has a click case. Clicks on take-photo and cancel match
                // nothing here and rely on the focus listener.
                switch (v.getId()) {
                    case R.id.choose_photo:
                        if (photoLayout != null) {
                            TextView takePhotoText = (TextView) photoLayout.findViewById(R.id.choose_photo);
                            takePhotoText.setTextColor(0xFFFA4B8C);
                            TextView cancelText = (TextView) photoLayout.findViewById(R.id.cancel);
                            cancelText.setTextColor(0xFF333333);
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // The gallery result comes back as REQ_PICK_PHOTO, with the picked image's
                        // Uri in the intent data.
                        startActivityForResult(intent, REQ_PICK_PHOTO);
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                uifDialog.dismiss();
                            }
                        }, 200);
                        break;
                }
            }
        };
        // All three entries share the same click and focus listeners, which tell them apart by
        // view id.
        photoLayout.findViewById(R.id.choose_photo).setOnClickListener(clickListener);
        photoLayout.findViewById(R.id.take_photo).setOnClickListener(clickListener);
        photoLayout.findViewById(R.id.cancel).setOnClickListener(clickListener);

        photoLayout.findViewById(R.id.take_photo).setOnFocusChangeListener(listener);
        photoLayout.findViewById(R.id.choose_photo).setOnFocusChangeListener(listener);
        photoLayout.findViewById(R.id.cancel).setOnFocusChangeListener(listener);

        // 50 ms after setup, cancel is drawn pink and the two photo entries gray, so cancel looks
        // like the current choice.
        photoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView cancelText = (TextView) photoLayout.findViewById(R.id.cancel);
                cancelText.setTextColor(0xFFFA4B8C);
                TextView takePhotoText = (TextView) photoLayout.findViewById(R.id.choose_photo);
                takePhotoText.setTextColor(0xFF333333);
                TextView chooseText = (TextView) photoLayout.findViewById(R.id.take_photo);
                chooseText.setTextColor(0xFF333333);
            }
        }, 50);
        uifDialog.show();
    }

    /**
     * Called after a successful upload. It stores the new logo URL in the token, syncs the token,
     * shows success and broadcasts avatar_changed.
     */
    @Override
    public void onSuc(String userId, String logourl) {
        TokenInfo info = MiguApplication.getTokenInfo(mCallerActivity);
        info.logourl = logourl;
        IntentUtil.syncTokenInfo(mCallerActivity, info);
        // Views change only through runOnUiThread, so this works whichever thread delivers the
        // callback.
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uploadState(UPLOAD_SUC);
            }
        });
        mCallerActivity.sendBroadcast(new Intent("avatar_changed"));
    }

    /**
     * The code and message are ignored here; the overlay just shows the error tip and then hides
     * itself.
     */
    @Override
    public void onFailure(int code, String message) {
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uploadState(UPLOAD_ERROR);
            }
        });
    }

    /**
     * The camera and gallery paths both lead into the same 512 by 512 crop. Only a crop with
     * RESULT_OK and a decodable file triggers an upload; a cancelled step ends the flow without
     * notice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                cropImageUri(Uri.fromFile(photoFile), 512, 512, REQ_CROP_PHOTO);
            }
        } else if (requestCode == REQ_CROP_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // decodeFile returns null if the crop wrote nothing readable. In that case no
                // upload starts and no overlay appears.
                Bitmap bm = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                if (bm != null) {
                    uploadBitmap(bm);
                }
            }
        } else if (requestCode == REQ_PICK_PHOTO) {
            // A gallery result without an intent carries no Uri, so it is dropped even with
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                cropImageUri(uri, 512, 512, REQ_CROP_PHOTO);
            }
        } else {
            // Request codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the spinning overlay before sending; it stays until onSuc or onFailure sets a final
     * state. The image goes out as a hex string together with the session id and a null second
     * argument.
     */
    private void uploadBitmap(Bitmap bm) {
        uploadState(UPLOADING);
        TokenInfo info = MiguApplication.getTokenInfo(mCallerActivity);
        UpdateUserInfoHandler handler = new UpdateUserInfoHandler(mCallerActivity, this);
        handler.request(info.usessionid, null, bitmap2Hex(bm));
    }

    /**
     * Compresses the bitmap at JPEG quality 100 into memory and returns its bytes as uppercase
     * hex. The string is twice as long as the JPEG byte count.
     */
    public static String bitmap2Hex(Bitmap bmp) {
        Bitmap.CompressFormat format;
        byte[] hex;
        ByteArrayOutputStream bmpByteArrayOutputStream = new ByteArrayOutputStream();
        format = Bitmap.CompressFormat.JPEG;
        bmp.compress(format, 100, bmpByteArrayOutputStream);
        hex = bmpByteArrayOutputStream.toByteArray();
        return byte2hex(hex);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, byte -6 masks to
     * 250; 250 >>> 4 is 15, giving F, and 250 & 0x0F is 10, giving A, so the result is "FA". An
     * empty array yields an empty string.
     */
    public static String byte2hex(byte[] bytes) {
        String hs = "";
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so neither array index can be
            // negative.
            v = bytes[j] & 0xFF;
            hexChars[2 * j] = hexArray[v >>> 4];
            hexChars[2 * j + 1] = hexArray[v & 0x0F];
        }
        hs = new String(hexChars);
        return hs;
    }

    /**
     * 昵称修改时，刷新用户信息项的显示
     */
    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Redraws only the current profile item; if readItems has not run yet, itemData is
            // still null.
            if ("nick_changed".equals(action)) {
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(itemData);
            }
        }
    };
    /**
     * Registered with the application in onActivityCreate and removed in onActivityDestroy. Each
     * token sync redraws itemData.
     */
    MiguApplication.ITokenSyncListener iTokenSyncListener = new MiguApplication.ITokenSyncListener() {

        @Override
        public void onTokenSync() {
            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(itemData);
        }
    };

    /**
     * Registers the nickname receiver and the token listener, which onActivityDestroy removes,
     * before restoring the saved file fields.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mCallerActivity.registerReceiver(userInfoReceiver, new IntentFilter("nick_changed"));
        if (iTokenSyncListener != null) {
            ((MiguApplication) mCallerActivity.getApplication()).addTokenSyncListener(iTokenSyncListener);
        }
        // The camera and the crop app may outlive this activity; the files they write to are kept
        // across a recreate.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            croppedFile = (File) savedInstanceState.getSerializable("croppedFile");
        }
    }

    /**
     * These keys must match the ones read in onActivityCreate. A field that was never set is
     * stored as null.
     */
    @Override
    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        state.putSerializable("photoFile", photoFile);
        state.putSerializable("croppedFile", croppedFile);
        return state;
    }

    /**
     * Undoes both registrations from onActivityCreate. Nulling the listener makes a second destroy
     * skip the removal.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Unregister receivers
        mCallerActivity.unregisterReceiver(userInfoReceiver);
        if (iTokenSyncListener != null) {
            ((MiguApplication) mCallerActivity.getApplication()).removeTokenSyncListener(iTokenSyncListener);
            iTokenSyncListener = null;
        }
    }

    /**
     * Sets the icon level and tip for the status and shows the overlay. UPLOADING starts a
     * rotation that runs until a later call. UPLOAD_SUC or UPLOAD_ERROR stops it and hides the
     * overlay after 500 ms. Values outside 0 to 2 throw at the uploadTips lookup.
     */
    public void uploadState(@UploadStatus int status) {
        uploadImage.setImageLevel(status);
        uploadTip.setText(uploadTips[status]);
        uploadLayout.setVisibility(View.VISIBLE);
        if (status != UPLOADING) {
            uploadImage.clearAnimation();
            uploadLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    uploadLayout.setVisibility(View.GONE);
                }
            }, 500);
        } else {
            Animation loadAnimation = AnimationUtils.loadAnimation(mCallerActivity, R.anim.rotate);
            // A linear interpolator keeps the spinner turning at constant speed instead of easing
            // in and out.
            loadAnimation.setInterpolator(new LinearInterpolator());
            uploadImage.startAnimation(loadAnimation);
        }
    }
}
