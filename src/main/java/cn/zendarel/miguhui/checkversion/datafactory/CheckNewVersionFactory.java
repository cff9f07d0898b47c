/*
 * Runs the upgrade dialog inside a DialogDelegateActivity. showDialog packs a VersionInfo into the
 * launch Intent, and onActivityCreate unpacks it. It then looks in the download database for an
 * already-downloaded APK with the same package, version and signatures, builds the dialog, and
 * registers for download progress. The buttons install that local APK, start a download through
 * DownloadManager, or leave. Leaving a non-forced upgrade records the dismiss time read by
 * CheckVersionTime, while leaving a forced one (status 3) sends the user home and ends the
 * process. For forced upgrades, progress for the same URL drives the in-dialog bar until it
 * reaches 100 percent.
 */
package cn.zendarel.miguhui.checkversion.datafactory;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.checkversion.CheckVersionTime;
import cn.zendarel.miguhui.checkversion.UpgrateCheckInfo;
import cn.zendarel.miguhui.checkversion.VersionInfo;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.DownloadUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import elmero.download.DownloadManager;
import elmero.download.DownloadParams;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.PackageUtil;

public class CheckNewVersionFactory extends AbstractDialogFactory implements
                                        View.OnClickListener, DownloadProgressStdReceiver.UpdateProgressListener,
                                        DownloadProgressStdReceiver.DownloadProgressMatcher
{
    Dialog mDialog = null;
    
    TextView alreader_download_tv = null;
    TextView upgrate_install_tv = null;
    Dialog buildDialog;
    private ProgressBar progressdialog_pb = null;
    private TextView progressdialog_textview = null;
    EditText need_upgrade_text;
    ProgressBar upgrate_progressBar;
    View upgrate_view;
    
    View version_check_view;
    TextView upgrade_later_speak_tv;
    ImageButton cancelib;
    TextView upgrade_immediately;
    /**
     * Read from the launch Intent. mSrcUrl also keys every download-database lookup and the
     * matching of progress updates.
     */
    String mSrcUrl, mVersionNo, mDescript;
    /**
     * Status copied from VersionInfo; when it equals mustupgrade, the upgrade is forced.
     */
    int isMustUpgrade;
    /**
     * True when a matching APK is already on disk. It is recomputed when a forced download reaches
     * 100 percent.
     */
    boolean isLocalApk;
    
    /**
     * Extra keys read in onActivityCreate. showDialog writes the same literal strings, so both
     * sides must change together.
     */
    public static String DESCRIPT = "descript";
    public static String SRCURL = "srcurl";
    public static String VERSIONNO = "versionNo";
    public static String MUSTUPGRADE = "mustupgrade";
    /**
     * Forced status value, the same number CheckVersionTime treats as a forced prompt.
     */
    private static final int mustupgrade=3;
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    protected CheckNewVersionFactory(DialogDelegateActivity callerActivity) {
        super(callerActivity);
    }
    
    /**
     * Only builds the Intent; the caller starts it or wraps it in a PendingIntent. A status
     * missing from the Intent reads back as 0, which is not forced.
     */
    public static Intent showDialog(Context context, VersionInfo info){
		Intent intent = DialogDelegateActivity.getLaunchMeIntent(context, CheckNewVersionFactory.class.getName());
		intent.putExtra("descript", info.desc);
		intent.putExtra("srcurl", info.downloadurl);
		intent.putExtra("versionNo", info.versionname);
		intent.putExtra("mustupgrade", info.status);
		return intent;
    }

    /***********************
     * Dialog event methods *
     ***********************************/
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // Fields are filled first because checkLocalApk needs mSrcUrl and mVersionNo, and
        // setDialogView needs isMustUpgrade, isLocalApk and mDescript.
        Intent intent = mCallerActivity.getIntent();
        mDescript = intent.getStringExtra(DESCRIPT);
        mSrcUrl = intent.getStringExtra(SRCURL);
        mVersionNo = intent.getStringExtra(VERSIONNO);
        isMustUpgrade = intent.getIntExtra(MUSTUPGRADE, 0);
        isLocalApk = checkLocalApk();
    	setDialogView();
      // Registered only after the views exist, because updateProgress writes to
      // upgrate_progressBar and upgrate_install_tv.
      mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
  
      DownloadUtils.registerDownloadProgressReceiver(mCallerActivity,
                              mDownloadProgressReceiver);
      
      AspLog.d("LOG", "mDescript:" + mDescript+",mSrcUrl:"+ mSrcUrl+",mVersionNo:"+mVersionNo+",isMustUpgrade:"+isMustUpgrade);
    }
    /**
     * Reuses mDialog if one exists and inflates a fresh layout into the view field, which initView
     * then searches for its widgets.
     */
    private void setDialogView()
    {
        if(mDialog==null)
        	mDialog = new Dialog(mCallerActivity,R.style.customdialog);

        layoutInflater = LayoutInflater.from(mCallerActivity);
        view = layoutInflater.inflate(R.layout.act_check_version_layout, null);
        mDialog.setContentView(view);
        if(isMustUpgrade == mustupgrade)
        	mDialog.setCanceledOnTouchOutside(false);
        else 
        	mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
		// A cancel, such as the back key, goes through exitApp like the close buttons, so it also
		// records the dismissal or forces the exit.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    mDialog.dismiss();
				exitApp();
			}
		});
		initView();
    
    }
    /**
     * upgrade_immediately and upgrate_install_tv come from the same id, so both refer to one view.
     * All three listeners point to this class, and onClick tells them apart by id.
     */
    private void initView()
    {
        need_upgrade_text = (EditText)view.findViewById(R.id.need_upgrade_text);
        need_upgrade_text.setText(mDescript);
        upgrate_progressBar = (ProgressBar) view.findViewById(R.id.upgrate_progressBar);
        upgrate_progressBar.setMax(100);
        upgrate_view = view.findViewById(R.id.upgrate_view);
        alreader_download_tv = (TextView) view.findViewById(R.id.alreader_download_tv);
        upgrate_install_tv = (TextView) view.findViewById(R.id.upgrate_install_tv);
        upgrade_later_speak_tv = (TextView)view.findViewById(R.id.upgrade_later_speak_tv);
        version_check_view =  view.findViewById(R.id.version_check_view);
        cancelib = (ImageButton) view.findViewById(R.id.cancelib);
        cancelib.setOnClickListener(this);
        upgrade_immediately = (TextView) view.findViewById(R.id.upgrate_install_tv);
        upgrade_immediately.setOnClickListener(this);
        upgrade_later_speak_tv.setOnClickListener(this);
        content_layout = view.findViewById(R.id.content_layout);
        // Forced upgrades drop the "later" choice and show version_check_view instead.
        if(isMustUpgrade == mustupgrade){
        	upgrade_later_speak_tv.setVisibility(View.GONE);
        	version_check_view.setVisibility(View.VISIBLE);
        }
        if(isLocalApk){
        	setTextView(true);
        }else {
        	setTextView(false);
        }
       
    }
    
    LayoutInflater layoutInflater;
    View view;
    /**
     * Chooses the labels: install wording when an APK is already local, download wording
     * otherwise. For forced upgrades, the close label replaces the "later" label.
     */
    private void setTextView(boolean isLocal)
    {
    	if(isMustUpgrade == mustupgrade)
    		upgrade_later_speak_tv.setText(""+mCallerActivity.getResources().getString(R.string.upgrate_close_tv));
    	else
    		upgrade_later_speak_tv.setText(""+mCallerActivity.getResources().getString(R.string.upgrade_later_speak));
        if(isLocal){
            upgrate_install_tv.setText(""+mCallerActivity.getResources().getString(R.string.upgrade_instanll));
            alreader_download_tv.setText(""+mCallerActivity.getResources().getString(R.string.upgrate_aleardy_download_tv));
            alreader_download_tv.setVisibility(View.VISIBLE);
        }else{
            upgrate_install_tv.setText(""+mCallerActivity.getResources().getString(R.string.upgrade_immediately));
            if(isMustUpgrade == mustupgrade){
            	alreader_download_tv.setVisibility(View.VISIBLE);
                alreader_download_tv.setTextColor(mCallerActivity.getResources().getColor(R.color.close_upgrate_tv_color));
                alreader_download_tv.setText(""+mCallerActivity.getString(R.string.upgrate_noaleardy_download_tv));
            }else{
            	alreader_download_tv.setVisibility(View.GONE);
            }
        }
        alreader_download_tv.setVisibility(View.GONE);
    }
     //是否有本地安装包
    private boolean checkLocalApk()
    {
        boolean flag = false;
        int typeState = getStateType();
        // 2: the download record is finished and its file exists
        if(typeState == 2 ){
            try {
                String localPath = getDownloadItemPath();
                PackageManager packageManager = mCallerActivity.getPackageManager();
                // getPackageArchiveInfo returns null for a missing or unparsable file, which
                // leaves the flag false.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(localPath,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                if(packageInfo != null){
                    String packName = packageInfo.applicationInfo.packageName;
                    String versionNo = packageInfo.versionName;
                    if(CompareUtil.compareString(packName, mCallerActivity.getPackageName())
                            && CompareUtil.compareString(versionNo, mVersionNo)
                            && hasSameSignatures(packageManager, packageInfo))
                    {
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        return flag;
    }
    /**
     * Signatures are compared as sets, so order and duplicates are ignored. If either side has
     * none, the result is false, since two empty sets would otherwise compare equal.
     * NameNotFoundException is left for checkLocalApk's catch.
     */
    private boolean hasSameSignatures(PackageManager packageManager, PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException
    {
        PackageInfo installedInfo = packageManager.getPackageInfo(
                mCallerActivity.getPackageName(), PackageManager.GET_SIGNATURES);
        if(archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || installedInfo.signatures == null || installedInfo.signatures.length == 0){
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
    }
    // 0: no download record; db state 4 -> 2 (1 if its file is gone), 3 -> 3, others -> 1
    public int getStateType()
    {
        int state = 0;
        int type = 3;
        ContentValues contentValues;
        String localfile;
        try {
            Uri[] localUris = DownloadDBTool.queryByDownloadUrl(mCallerActivity, null, mSrcUrl);
            if (localUris == null || localUris.length <= 0) {
                return state;
            }
            Uri localUri = localUris[0];
            contentValues = DownloadDBTool.getContentValues(mCallerActivity, localUri);
            int dbState = contentValues.getAsInteger("state");
            localfile = contentValues.getAsString("localfile");
            if (dbState == DownloadField.END) {
                type = 2;
            } else if (dbState != DownloadField.PAUSE) {
                type = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return state;
        }
        long startOffset;
        File f;
        try {
            contentValues.getAsLong("filelength").longValue();
            startOffset = contentValues.getAsLong("startoffset");
            f = new File(localfile);
            if (type == 2 && !f.exists()) {
                state = 1;
            } else {
                state = type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return type;
        }
        try {
            Math.max(startOffset, f.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }
    /**
     * Uses the same first-record lookup as getStateType. It returns null when no record exists or
     * the lookup throws.
     */
    public String getDownloadItemPath()
    {
        String localfile = null;
        try {
            Uri[] localUris = DownloadDBTool.queryByDownloadUrl(mCallerActivity, null, mSrcUrl);
            if (localUris != null && localUris.length > 0) {
                Uri localUri = localUris[0];
                ContentValues contentValues = DownloadDBTool.getContentValues(mCallerActivity, localUri);
                localfile = contentValues.getAsString("localfile");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return localfile;
    }
    /**
     * Both the close icon and "later" go through exitApp, so either one records a non-forced
     * dismissal or forces an exit.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancelib:
                exitApp();
                break;
            case R.id.upgrade_later_speak_tv:
            	exitApp();
            	break;
            case R.id.upgrate_install_tv:
                // For a forced upgrade, the dialog stays open so the progress bar can show the
                // download; the choice between installing and downloading uses isLocalApk as last
                // computed.
                if(isMustUpgrade == mustupgrade)
                {
                	if(!isLocalApk){
                		upgrate_progressBar.setVisibility(View.VISIBLE);
                		miguDownload();
                	}
                	else{
                		try {
                			String localPath = getDownloadItemPath();
                			PackageUtil.installPackageNormal(mCallerActivity, localPath);
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                	}
                }else {
                    // For a non-forced upgrade, the file is checked again at tap time, since a
                    // download may have finished after the dialog opened. If no usable file is
                    // found, the download is started and the activity finishes, leaving
                    // DownloadManager to carry on.
                    int typeState = getStateType();
                    if(typeState == 2 && checkLocalApk()){
                        try {
                            String localPath = getDownloadItemPath();
                            PackageUtil.installPackageNormal(mCallerActivity, localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                    	miguDownload();
                    	mCallerActivity.finish();
                    }
                }
                
        }
    }
    /**
     * For a non-forced upgrade, the current time and mVersionNo are saved, so isDialogUpgrad stays
     * quiet about this version for its interval. For a forced one, the home screen is brought up
     * and System.exit ends the process, so the app cannot continue without upgrading.
     */
    public void exitApp(){
    	if(isMustUpgrade != mustupgrade){
    		UpgrateCheckInfo info = new UpgrateCheckInfo();
    		info.setOpentime(System.currentTimeMillis());
    		info.setVersion(mVersionNo);
    		CheckVersionTime.getInstance(mCallerActivity.getApplicationContext()).saveCheckVersionPreferences(info);
    		mCallerActivity.finish();
    	}else{
    		Intent startMain = new Intent(Intent.ACTION_MAIN);
    		startMain.addCategory(Intent.CATEGORY_HOME);
    		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(startMain);
    		System.exit(0);
    	}
    }
    View content_layout;
    /**
     * Builds a separate non-cancelable progress dialog at 90 percent of the screen width; a 1080
     * px screen gives 972 px.
     */
    private void showUpgrateProgressDialog()
    {
        buildDialog = new Dialog(mCallerActivity, R.style.customdialog);
        LayoutInflater layoutInflater = LayoutInflater.from(mCallerActivity);
        View view = layoutInflater.inflate(R.layout.progressdialo_plugin, null);
        progressdialog_pb = (ProgressBar)view.findViewById(R.id.progressBar1);
        progressdialog_textview = (TextView)view.findViewById(R.id.textView1);
        TextView titleTextView = (TextView)view.findViewById(R.id.textView_tt);
        titleTextView.setText(mCallerActivity.getResources().getString(R.string.update_progress_updating));
        buildDialog.setContentView(view);
        buildDialog.setTitle(mCallerActivity.getResources().getString(R.string.upgrade));
        buildDialog.setCancelable(false);//按“返回”不可以取消提示框
        progressdialog_pb.setMax(100);
        buildDialog.show();  
        WindowManager.LayoutParams params = buildDialog.getWindow().getAttributes();
        DisplayMetrics dm = mCallerActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        params.width = (int) (0.9 * screenWidth);
        buildDialog.getWindow().setAttributes(params); 
    }
    /**
     * Logs the "upgradedown" statistics event, then queues mSrcUrl as an APK download with the
     * bundled logo as its icon.
     */
    private void miguDownload()
    {
    	String cntsrc = StatSdkWrapper.getCommonStatStr(mCallerActivity, null);
        StatSdkWrapper.onEvent(mCallerActivity, "upgradedown", cntsrc);
    	
    	DownloadParams params = DownloadParams.buildAppParams(null, mSrcUrl, null,null);
    	params.resType = DownloadField.RESTYPE_APK;
    	params.setIconUrl("file:///android_asset/logo.png");
        DownloadManager.startDownloadV2(mCallerActivity, params,false);
    }
    public boolean handleMyDownloadProgress(DownloadProgressData data) {
		return false;
	}

	DownloadProgressData mDownloadProgressData;
	/**
	 * Receives progress for every download, so anything whose URL differs from mSrcUrl is ignored.
	 * Only forced upgrades with a dialog update the UI, and that work is posted to the UI thread
	 * because it touches views.
	 */
	public void updateProgress(final DownloadProgressData data) {
		if (data.mDownloadUrl.equals(mSrcUrl)) {
			AspLog.d("LOG", "savesize:"+ data.mDownloadOffset + ",leng:" + data.mDownloadLength);
			if(isMustUpgrade == mustupgrade && mDialog != null){
				mCallerActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(data.mDownloadOffset>=0){
							float persent = setProgressData(data.mDownloadOffset,data.mDownloadLength);
							upgrate_progressBar.setProgress((int) persent);
							upgrate_install_tv.setText("正在升级");
							// At 100 percent, the labels switch to install wording and
							// checkLocalApk runs again, so the next tap installs the file.
							if((int)persent>=100){
								setTextView(true);
								isLocalApk = checkLocalApk();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The cast to float comes before the division, so long division cannot truncate to 0. For
	 * example, 5,242,880 of 10,485,760 bytes gives 50.0.
	 */
	private float setProgressData(long saveSize, long maxSize) {
		return (float)saveSize/maxSize*100;
	}

    @Override
    public void onActivityDestroy () {
        if(mDialog!=null)
        	mDialog.dismiss();
        if (mDownloadProgressReceiver != null) {
            DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, 
                                mDownloadProgressReceiver);
        }
    }
}
