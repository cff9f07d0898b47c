/*
 * Runs a customer-service chat screen on top of the GotyeAPI singleton. onCreate registers
 * mDelegate, builds a GotyeCustomerService from the "GroupId" extra, activates that session and
 * fills ChatListAdapter from the cached history. The user sends text with emoji tokens,
 * press-and-hold voice clips, and images from the gallery or camera, which go through
 * onActivityResult and SendImageMessageTask. Outgoing messages are added to the list at once. The
 * mDelegate callbacks then update them, add incoming messages, or reload history. onDestroy
 * deactivates the session and removes the listener, undoing the first steps of onCreate.
 */
package com.weldazo.cssdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeCustomerService;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.ui.adapter.ChatListAdapter;
import com.weldazo.cssdk.ui.adapter.SendImageMessageTask;
import com.weldazo.cssdk.ui.adapter.TAvatarAdapter;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.utils.AnimUtil;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.GraphicsUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.SmileyUtil;
import com.weldazo.sdk.qplus.utils.StringUtils;
import com.weldazo.sdk.qplus.utils.URIUtil;
import com.weldazo.sdk.qplus.utils.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 1.注册监听; </br> 2.activeSession于指定chatTarget, 即一旦激活就一直使用该chatTarget; </br> 3.在
 * api.getMessageList中loadHistoryMsg;</br> 4.录音/普通/图文发送和对应的回调; </br> 5.接收信息的回调</br>
 * 6.下载图片／语音的回调</br> 7.startTalk类似于onKeyDown, stopTalk类似于onKeyUp </br>
 * 8.sendMsg后执行addMsgToBottom </br> 9.页面销毁时执行 deactiveSession, removeListener
 */
public class ClientChatActivity extends Activity {


    /**
     * Created empty in initView and filled by loadData, so initView has to run before loadData.
     * Every send and receive path appends rows to this adapter.
     */
    private ChatListAdapter chatListAdapter;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (2).
     */
    private static final int REQUEST_PIC = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int START_VOICE_ANIM = 55;
    private CSListView chatList; // 消息列表
    /**
     * If a toast is held here, it is cancelled each time the recording popup opens, so it does not
     * cover the popup.
     */
    private Toast shortTast;
    private Button voiceMsgSend; // 语音发送按钮
    private TextView textMsgSend; // 文本消息发送按钮
    private EditText textMsgView; // 文本消息内容
    private ImageView voiceMode; // 录音模式切换
    private ImageView textMode; // 文本模式切换
    private RelativeLayout layout_chat_msg_ui; // 输入层, 可转换成录音或者文本输入
    private RelativeLayout chat_page;
    private GridView faceList;
    /**
     * The attachment panel shown last. showPannel dismisses it before building a new one, and
     * onResume calls update on it.
     */
    private PopupWindow pannelWindow;
    private RelativeLayout botton_layout;
    private ImageView pictureControl;
    private View gotye_top_tip; // top tip

    private InputMethodManager inputMethodManager; // 管理输入法
    /**
     * Recording popup, rebuilt on every press of the voice button. hidesRecordingView dismisses
     * whichever instance is current.
     */
    private PopupWindow menuWindow;
    /**
     * Id of the voice message the list treats as playing. setPlayingId also redraws the list.
     */
    private long playingId;
    /**
     * Target file handed to the camera app. onActivityResult sends it only if the file exists
     * after RESULT_OK.
     */
    private File cameraFile;

    private long curCSID = 0;
    private int unreadMsg = 0;
    private GotyeUser currentLoginUser;

    private String username;
    private AnimationDrawable anim;
    private Button btnBack;
    private View btnBackLand;
    private View btnBackLand2;
    private TextView clientName;
    private TextView clientNameLand;
    private TextView msgTip;
    private AlertDialog netErrorDialog;
    private GotyeCustomerService mCServer;
    /**
     * Holds -1 when the launching intent has no "GroupId" extra. The service object is still built
     * with that value.
     */
    private long mGroupId;
    private ProgressDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The listener is registered before activeSession and loadData, so callbacks those calls
        // trigger reach mDelegate.
        api.addListener(mDelegate);
        mGroupId = intent.getLongExtra("GroupId", -1);
        mCServer = new GotyeCustomerService(mGroupId);
        setContentView(R.layout.gotye_cs_main_activity);
        // New-message tip. Any touch on chat_page hides it.
        msgTip = (TextView) findViewById(R.id.new_msg_tip);
        // Creates chatListAdapter, which loadData below needs.
        initView();
        // The online state this returns is ignored.
        api.isOnline();
        // Sender of every text message, and the receiver that isMyMessage matches by name.
        currentLoginUser = api.getLoginUser();
        // Binds the screen to this service session. It stays active until onDestroy calls
        // deactiveSession.
        api.activeSession(mCServer);
        loadData();

        System.out.println("oncreate----");
        // Applies the title and tip layout for the orientation at start-up. onConfigurationChanged
        // repeats this later.
        checkOrientation(getResources().getConfiguration().orientation);


    }

    /**
     * Reads the cached messages for the session, with false meaning no older page. A null result
     * becomes an empty list, so refreshData always gets a list. Runs at start-up and again when
     * onReqJudgeCSO reports the session ended.
     */
    private void loadData() {
        List<GotyeMessage> msgList = null;
        if (mCServer != null) {
            msgList = api.getMessageList(mCServer, false);
        }
        if (msgList == null) {
            msgList = new ArrayList<GotyeMessage>();
        }

        chatListAdapter.refreshData(msgList);

    }


    /**
     * Shared singleton. The field initializer runs before onCreate, so it is ready when onCreate
     * uses it.
     */
    public GotyeAPI api = GotyeAPI.getInstance();

    /**
     * Looks up the views, sets every listener, and builds the message list in code. It adds the
     * list to chat_page between the title and the bottom bar. It ends by creating the empty
     * adapter that loadData fills.
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_chat_back); // 返回
        btnBackLand = findViewById(R.id.btn_chat_back_land); // 返回
        btnBackLand2 = findViewById(R.id.btn_chat_back_land2); // 返回
        clientName = (TextView) findViewById(R.id.chatwith_name);
        clientName.setText("客服");
        clientNameLand = (TextView) findViewById(R.id.chatwith_name_land);

        botton_layout = (RelativeLayout) findViewById(R.id.botton_layout);
        chat_page = (RelativeLayout) findViewById(R.id.chat_page);
        // Returning false leaves the touch unconsumed, so the page and its children still handle
        // it after the tip is hidden.
        chat_page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                msgTip.setVisibility(View.GONE);
                return false;
            }
        });
        layout_chat_msg_ui = (RelativeLayout) findViewById(R.id.layout_chat_msg_ui);
        pictureControl = (ImageView) findViewById(R.id.layout_chat_control); // 图片
        voiceMode = (ImageView) findViewById(R.id.concrol_voice_png); // 录音模式切换按钮
        textMode = (ImageView) findViewById(R.id.concrol_writing_png); // 文本模式切换按钮
        textMsgView = (EditText) findViewById(R.id.layout_chat_msg);
        // Touching the text box closes the emoji grid, opens the keyboard and scrolls to the
        // newest message. Returning false lets the EditText still place the cursor.
        textMsgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                showInputMethod();
                refreshToTail();
                return false;
            }
        });
        textMsgSend = (TextView) findViewById(R.id.layout_chat_sentMsg); // 文本发送
        voiceMsgSend = (Button) findViewById(R.id.btn_chat_sentVoice); // 长按说话

        pictureControl.setBackgroundResource(R.drawable.gotye_cs_btn_control_press_style);
        faceList = (GridView) findViewById(R.id.chat_face_list);
        botton_layout.setBackgroundResource(R.drawable.gotye_cs_bg_tab_bottom);

        voiceMode.setBackgroundResource(R.drawable.gotye_cs_t_btn_chat_voice_selector);
        textMode.setBackgroundResource(R.drawable.gotye_cs_t_btn_chat_text_selector);
        textMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_text_selector);

        voiceMsgSend.setText("按住发送语音");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TAvatarAdapter adapter = new TAvatarAdapter(this, getResources());
        faceList.setAdapter(adapter);
        // Builds the token "[s" + (position+1) + "]", so the first cell gives "[s1]". The token
        // goes in at the cursor only when the cursor is strictly inside the text, and is appended
        // otherwise. Example: cursor 3 in "hello" gives "hel[s1]lo". The whole text is then
        // replaced by SmileyUtil.replace and the cursor moves to 3+4 = 7.
        faceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int curIdx = textMsgView.getSelectionStart();
                Editable edit = textMsgView.getEditableText();
                String item = "[s" + (position+1) + "]";
                if (curIdx > 0 && curIdx < edit.length())
                    edit.insert(curIdx, item);
                else
                    edit.append(item);
                textMsgView.setText(SmileyUtil.replace(ClientChatActivity.this,
                        getResources(), edit));
                // 设置光标位置
                textMsgView.setSelection(curIdx + item.length());
            }
        });

        // 聊天消息列表
        chatList = new CSListView(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                InputMethodManager imm = (InputMethodManager) ClientChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    ClientChatActivity.this.refreshToTail();
                }
            }
        };
        // Rows get no click handling, no dividers and a transparent selector. Cache colour hint 0
        // keeps the custom background during scrolling.
        chatList.setOnItemClickListener(null);
        chatList.setBackgroundResource(R.drawable.gotye_cs_bg_total);
        chatList.setCacheColorHint(0);
        chatList.setDividerHeight(0);
        chatList.setSelector(android.R.color.transparent);
        chatList.setFadingEdgeLength(5);

        // Touching the list closes the emoji grid and keyboard. Returning false lets the list
        // still scroll.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                hideInputMethod();
                return false;
            }
        });
        // Pull-to-refresh asks getMessageList for older messages (true). A null result means there
        // is nothing older, and the adapter keeps its current rows.
        chatList.setonRefreshListener(new CSListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                List<GotyeMessage> msgList = api.getMessageList(mCServer, true);
                if (msgList != null) {
                    chatListAdapter.refreshData(msgList);
                } else {
                    Toast.makeText(ClientChatActivity.this, "没有更多历史消息", Toast.LENGTH_SHORT).show();
                }
                // 不管有没有更早的消息来都要通知调用onRefreshComplete通知刷新控件隐藏
                chatListAdapter.notifyDataSetChanged();
                chatList.onRefreshComplete();
            }
        });
        // The list fills the page below the portrait title, to the right of the landscape title
        // and above bottom2. checkOrientation hides one of the two titles.
        RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chatParams.addRule(RelativeLayout.BELOW, R.id.chat_title);
        chatParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_title_land);
        chatParams.addRule(RelativeLayout.ABOVE, R.id.bottom2);
        chat_page.addView(chatList, chatParams); // 消息列表

        // Opens the attachment panel. showPannel hides the emoji grid and keyboard too, so the two
        // calls after it repeat that work.
        pictureControl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showPannel(v);
                hideFace();
                hideInputMethod();
            }
        });

        voiceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode();
                hideFace();
                hideInputMethod(); // 输入法隐藏
            }
        });

        textMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFace();
                showTextMode();
                showInputMethod();
            }
        });

        // Press starts a recording of at most 60000 ms (60 s) and shows the popup. Release or
        // cancel stops it. The finished clip arrives later in onStopTalk, which sends it.
        voiceMsgSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 开始录音
                        voiceMsgSend.setText("松开结束语音");
                        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_text_white));
                        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_pressed);
                        showRecordingView();
                        // The start code is only logged. Success or failure is reported through
                        // onStartTalk and onStopTalk.
                        int code = api.startTalk(mCServer, WhineMode.DEFAULT, false, 60000);
                        Log.d("Code", "code=" + code);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voiceMsgSend.setText("按住发送语音");
                        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                        hidesRecordingView();
                        api.stopTalk();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Sends the box content and then clears it. sendTextMessage ignores empty text, so an
        // empty tap only clears.
        textMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textMsgView.getText().toString();
                sendTextMessage(text);
                textMsgView.setText("");
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The landscape back buttons close the screen with finish directly, without going through
        // onBackPressed.
        btnBackLand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        btnBackLand2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        // Brought to front because chatList was added to chat_page after it, and would otherwise
        // be drawn over the tip.
        gotye_top_tip = findViewById(R.id.gotye_top_tip); // 在消息列表之上
        gotye_top_tip.bringToFront();
        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));

        // Starts empty. Selecting index getCount() scrolls to the end once rows arrive.
        chatListAdapter = new ChatListAdapter(this, new ArrayList<GotyeMessage>());
        chatList.setAdapter(chatListAdapter);
        chatList.setSelection(chatListAdapter.getCount());


    }

    /**
     * Empty text is skipped. Otherwise the extra data defaults to StringUtils.creExtra(). When the
     * text has a '#' followed by more text, the part after the first '#' replaces it. Example:
     * "order#123#x" gives "123", while "abc#" splits into one part and keeps the default. The
     * message is shown at once; onSendMessage later updates its row.
     */
    private void sendTextMessage(String text) {

        if (!TextUtils.isEmpty(text)) {
            GotyeMessage msg = GotyeMessage.createTextMessage(currentLoginUser,
                    mCServer, text);
            String extra = StringUtils.creExtra();
            if (text.contains("#")) {
                String[] split = text.split("#");
                if (split.length > 1) {
                    extra = split[1];
                }
            } else if(text.contains("#")){
                String[] split = text.split("#");
                if (split.length > 1) {
                    extra = split[1];
                }
            }

            if (extra != null) {
                msg.putExtraData(extra.getBytes());
            }
            // The send code is only logged. Delivery status comes back through onSendMessage.
            int code = api.sendMessage(msg);

            Log.d("", String.valueOf(code));

            // Appended before the server answers. onSendMessage passes the same message to
            // updateMessage when the result arrives.
            chatListAdapter.addMsgToBottom(msg);
            refreshToTail();
        }


    }

    public void hideFace() {
        faceList.setVisibility(View.GONE);
    }

    /**
     * Toggles the emoji grid. The back key uses it to close a visible grid.
     */
    private void showFace() {
        if (faceList.getVisibility() == View.VISIBLE)
            faceList.setVisibility(View.GONE);
        else
            faceList.setVisibility(View.VISIBLE);

    }

    private boolean isFaceShow() {
        return faceList.getVisibility() == View.VISIBLE;
    }

    /**
     * Picks stacking from the top or bottom by comparing the visible row span with the row count.
     * Then it redraws and selects the last row at index count + headers - 1. Example: 10 messages
     * and one header select position 10.
     */
    public void refreshToTail() {
        if (chatListAdapter != null) {
            // 节省列表内容不足一个Page时刷新Down的时间;
            if (chatList.getLastVisiblePosition()
                    - chatList.getFirstVisiblePosition() <= chatList.getCount()) {
                chatList.setStackFromBottom(false);
            } else {
                chatList.setStackFromBottom(true);
            }
            chatListAdapter.notifyDataSetChanged();
            chatList.setSelection(chatListAdapter.getCount()
                    + chatList.getHeaderViewsCount() - 1);
        }
    }

    public void refreshList() {
        if (chatListAdapter != null) {
            chatListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Resets the voice button and closes the popup without calling stopTalk.
     */
    public void stopRecord() {
        voiceMsgSend.setText("按住发送语音");
        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
        hidesRecordingView();
    }

    /**
     * Acts only while the input layer is hidden, so repeated calls do not reset focus. Swaps the
     * voice icon in and hides the voice button.
     */
    private void showTextMode() {
        if (layout_chat_msg_ui.getVisibility() != View.VISIBLE) {
            voiceMode.setVisibility(View.VISIBLE);
            textMode.setVisibility(View.GONE);
            voiceMsgSend.setVisibility(View.GONE);
            textMsgView.setFocusable(true);
            layout_chat_msg_ui.setVisibility(View.VISIBLE);
            textMsgView.requestFocus();
        }
    }

    /**
     * Reverse of showTextMode: hides the text input layer and shows the press-to-talk button.
     */
    private void showVoiceMode() {
        layout_chat_msg_ui.setVisibility(View.GONE);
        voiceMode.setVisibility(View.GONE);
        textMode.setVisibility(View.VISIBLE);
        voiceMsgSend.setVisibility(View.VISIBLE);


    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard the user forced open. Clearing focus removes the cursor
     * from the box.
     */
    public void hideInputMethod() {
        inputMethodManager.hideSoftInputFromWindow(textMsgView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        textMsgView.clearFocus();
    }

    public void showInputMethod() {
        inputMethodManager.showSoftInput(textMsgView,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens a gallery picker for JPEG images. The chosen Uri comes back under REQUEST_PIC.
     */
    private void takePic() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/jpeg");
        ClientChatActivity.this.startActivityForResult(intent, REQUEST_PIC);
    }

    private void takePhoto() {
        selectPicFromCamera();
    }

    /**
     * Needs external storage and shows a toast otherwise. The file is named by the current
     * millisecond time plus ".jpg", and its folder is created first. EXTRA_OUTPUT tells the camera
     * to write there, so the result is read from cameraFile and not from the returned intent.
     */
    public void selectPicFromCamera() {
        if (!FileUtil.isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        cameraFile = new File(FileUtil.getAppFIlePath() + System.currentTimeMillis()
                + ".jpg");
        cameraFile.getParentFile().mkdirs();
        ClientChatActivity.this.startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CAMERA);
    }

    /**
     * The gallery branch depends on a non-null intent and Uri instead of the result code, since a
     * cancelled pick returns neither. The camera branch needs RESULT_OK and an existing file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PIC) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String pathFromUri = URIUtil.uriToPath(this, uri);
                    sendPicture(pathFromUri);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null && cameraFile.exists())
                    sendPicture(cameraFile.getAbsolutePath());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the path to SendImageMessageTask. callBackSendImageMessage is the entry point that
     * appends the image message and scrolls to it.
     */
    private void sendPicture(String filePath) {
        new SendImageMessageTask(this, mCServer).execute(filePath);
    }

    public void callBackSendImageMessage(GotyeMessage msg) {
        chatListAdapter.addMsgToBottom(msg);
        refreshToTail();
    }

    /**
     * Stores the id and redraws the list so rows can show the new playing state.
     */
    public void setPlayingId(long playingId) {
        this.playingId = playingId;
        chatListAdapter.notifyDataSetChanged();
    }

    public long getPlayingId() {
        return playingId;
    }

    /**
     * Registered in onCreate and removed in onDestroy. Its callbacks are the only place server
     * results reach the list.
     */
    @SuppressLint("NewApi")
    private GotyeDelegate mDelegate = new GotyeDelegate() {

        // Refreshes the row of a message already appended by a send path with the result from the
        // server, then scrolls to the end.
        @Override
        public void onSendMessage(int code, GotyeMessage message) {
            Log.d("OnSend", "code= " + code + "message = " + message);

            chatListAdapter.updateMessage(message);

            chatList.setSelection(chatListAdapter.getCount());
        }

        // Only messages from this service to the logged-in user are shown. Media download for them
        // starts at once, and onDownloadMediaInMessage refreshes the row when it ends.
        @Override
        public void onReceiveMessage(GotyeMessage message) {
            Log.d("onReceive", "message = " + message);
            if (isMyMessage(message)) {

                chatListAdapter.addMsgToBottom(message);
                chatList.setSelection(chatListAdapter.getCount());
                api.downloadMediaInMessage(message);
            }

        }

        @Override
        public void onDownloadMedia(int code, GotyeMedia media) {
        }

        // Updates the row once attached media is downloaded. The code is not checked, so failed
        // downloads also refresh the row.
        @Override
        public void onDownloadMediaInMessage(int code, GotyeMessage message) {
            chatListAdapter.updateChatMessage(message);
        }

        @Override
        public void onGetUserDetail(int code, GotyeUser group) {
        }

        @Override
        public void onPlayStart(int code, GotyeMessage message) {
        }

        @Override
        public void onPlaying(int code, int percentage) {
        }

        @Override
        public void onPlayStop(int code) {
        }

        @Override
        public void onReport(int code, GotyeMessage message) {
        }

        @Override
        public void onDecodeMessage(int code, GotyeMessage message) {
            super.onDecodeMessage(code, message);
        }

        @Override
        public void onLogin(int code, GotyeUser user) {
        }

        // A successful logout (code 0) closes the screen.
        @Override
        public void onLogout(int code) {
            if (code == 0) {
                finish();
            }
        }

        // Code 0 means the connection is back, and a toast tells the user.
        @Override
        public void onReconnecting(int code, GotyeUser user) {
            if (code == 0) {
                Toast.makeText(ClientChatActivity.this, "网络恢复连接", Toast.LENGTH_SHORT).show();
            }
        }

        // Ignores the list it is given and re-reads the cache with false. Null shows a "no
        // history" toast and leaves the rows as they are. Whatever arrives, the list is
        // invalidated, the refresh header is released, the last row is selected and the
        // offline-message toast is shown.
        @Override
        public void onGetMessageList(int code, List<GotyeMessage> messageList) {
            if (mCServer != null) {
                List<GotyeMessage> msgList = api.getMessageList(mCServer, false);
                if (msgList != null) {
                    chatListAdapter.refreshData(msgList);
                } else {
                    Toast.makeText(ClientChatActivity.this, "没有历史记录", Toast.LENGTH_SHORT).show();
                }
            }
            chatListAdapter.notifyDataSetInvalidated();
            chatList.onRefreshComplete();
            chatList.setSelection(chatListAdapter.getCount() - 1);
            Toast.makeText(ClientChatActivity.this, "您有新的离线消息", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStartTalk(int code, boolean result, int duration,
                                GotyeChatTarget peer) {
            Log.e("player", "onStartTalk:" + result);
        }

        // A non-zero code or a null message shows "too short". Otherwise the text is stored as
        // extra data when the clip was not cancelled and its text is non-empty. Then creExtra data
        // is put, and the message is sent, appended and scrolled to.
        @Override
        public void onStopTalk(int code, GotyeMessage message, boolean cancel) {
            Log.e("player", "onStopTalk");
            if (code != 0) {
                Toast.makeText(ClientChatActivity.this, "时间太短...", Toast.LENGTH_SHORT).show();
            } else {
                if (message == null) {
                    Toast.makeText(ClientChatActivity.this, "时间太短...", Toast.LENGTH_SHORT).show();
                } else {
                    if (!cancel && message.getText().length() > 0) {
                        message.putExtraData(message.getText().getBytes());

                    }
                    message.putExtraData(StringUtils.creExtra().getBytes());
                    api.sendMessage(message);
                    chatListAdapter.addMsgToBottom(message);
                    refreshToTail();
                }
            }
        }

        @Override
        public void onGetCustomerService(int code, GotyeUser
                csr, int csID, String csUrl) {
            Log.e("ServiceCommand", "onGetCustomerService");


        }

        // Logs the message text parsed as a long. For messages that pass isMyMessage, it adds a
        // service-rating row through addMsgJudge and scrolls to the end.
        @Override
        public void onJudgeService(GotyeMessage message) {

            Log.d("ServiceCommand", "message：" + message.toString());
            Log.d("ServiceCommand", "cSID:" + Long.parseLong(message.getText().toString()));
            if (isMyMessage(message)) {
                chatListAdapter.addMsgJudge(message);

                chatList.setSelection(chatListAdapter.getCount());
            }

        }

        // The session has ended: reloads the cached history and tells the user.
        @Override
        public void onReqJudgeCSO(int code) {
            Log.d("ServiceCommand", "code：" + code);

            loadData();
            Toast.makeText(ClientChatActivity.this, "本次会话已结束", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRealPlayStart(int code, GotyeRoom room, GotyeUser user) {

        }
    };

    /**
     * Resets the voice button and closes the recording popup, and passes -1L to the adapter's
     * change. stopTalk is not called here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        voiceMsgSend.setText("按住发送语音");
        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
        hidesRecordingView();
        if (chatListAdapter != null) {
            chatListAdapter.change(-1L);
        }
    }

    /**
     * Asks the attachment panel, if there is one, to update its position and state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pannelWindow != null) {
            pannelWindow.update();
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Undoes the session binding and listener from onCreate. This runs before super.onDestroy, so
     * no callback reaches this screen after it.
     */
    @Override
    protected void onDestroy() {
        Log.d("", "onDestroy");
        api.deactiveSession(mCServer);
        api.removeListener(mDelegate);
        if (pannelWindow != null && !isFinishing()) {

            pannelWindow.dismiss();
        }

        super.onDestroy();
    }

    /**
     * The default handling already finishes the activity, and finish is called again afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.d("", "onBackPressed");
        finish();
    }

    /**
     * Back while the emoji grid is open only closes the grid and consumes the key. Every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && isFaceShow()) {
            showFace();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Log.d("", "onNewIntent");
    }

    /**
     * Saves username under the key "username" before the framework saves view state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("username", username);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the popup image and background, and puts the speaking animation on frame 0 behind
     * speak_tip. The animation is returned so the caller can keep it in anim.
     */
    private AnimationDrawable initRecordingView(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.background_image);
        Drawable bgimage = getResources().getDrawable(R.drawable.gotye_cs_pop_voice);
        image.setImageDrawable(bgimage);

        view.setBackgroundResource(R.drawable.gotye_cs_pls_talk);
        AnimationDrawable animationDrawable = AnimUtil.getSpeakBgAnim(getResources());
        animationDrawable.selectDrawable(0);
        ((ImageView) view.findViewById(R.id.speak_tip)).setBackgroundDrawable(animationDrawable);
        return animationDrawable;
    }

    /**
     * Inflates a new popup for every press and sizes it to the intrinsic size of
     * gotye_cs_pls_talk, the same drawable initRecordingView sets as its background. It is shown
     * centred on chat_page only while the activity is not finishing.
     */
    private void showRecordingView() {
        if (shortTast != null) {
            shortTast.cancel();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(
                R.layout.gotye_cs_audio_recorder_ring, null);


        anim = initRecordingView(layout);

        menuWindow = new PopupWindow(this);
        menuWindow.setContentView(layout);
        menuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.gotye_cs_pls_talk);
        menuWindow.setWidth(bgDrawable.getIntrinsicWidth());
        menuWindow.setHeight(bgDrawable.getIntrinsicHeight());
        menuWindow.setBackgroundDrawable(null);
        if (!isFinishing())
            menuWindow.showAtLocation(chat_page, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when no recording popup has been created yet.
     */
    private void hidesRecordingView() {
        if (menuWindow != null && !isFinishing()) {
            menuWindow.dismiss();
        }
    }

    /**
     * Reads meta-data QPLUS_CS_APP_KEY from the manifest application tag. A missing package,
     * missing meta-data, missing key or empty value each ends in CSInitialException. A missing
     * key's NullPointerException is caught and turned into that exception too.
     */
    private String checkAppKey(Context que)
            throws CSInitialException {
        String result = null;
        Log.v("", "check app key");
        String PACKAGE_NAME = que.getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = que.getPackageManager().getApplicationInfo(PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new CSInitialException("init error : " + e.getMessage());
        }
        try {
            result = appInfo.metaData.get("QPLUS_CS_APP_KEY").toString();
        } catch (Exception e) {
            throw new CSInitialException("init error : 不合法的APP_KEY");
        }
        if (TextUtils.isEmpty(result))
            throw new CSInitialException(
                    "init error : meta-data[QPLUS_CS_APP_KEY] in manifest <application> tag is empty or not found");

        Log.v("", "check app key : " + result.toString());
        return result.toString();
    }

    /**
     * Closes the keyboard, the emoji grid and any earlier panel, then shows a new panel below the
     * attachment button. The panel is focusable, and closes on an outside touch because it has a
     * transparent background. The drop offset follows the text box line count: 0 or 1 lines give
     * 30dp, 2 give 35dp, 3 give 40dp, more give 50dp.
     */
    private void showPannel(View v) {
        hideInputMethod();
        hideFace();
        if (pannelWindow != null && !isFinishing()) {
            pannelWindow.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        View layout = inflater.inflate(R.layout.gotye_cs_pop_chat_pannel, null);
        final PopupWindow pannel = new PopupWindow(layout,
                ViewHelper.getWidth(layout), ViewHelper.getHeight(layout));
        pannel.setOutsideTouchable(true);
        pannel.setFocusable(true);
        pannel.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pannel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int lines = textMsgView.getLineCount();
        if (lines == 0 || lines == 1)
            pannel.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(30));
        else if (lines == 2)
            pannel.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(35));
        else if (lines == 3)
            pannel.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(40));
        else
            pannel.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(50));
        // Emoji entry: closes the panel, switches to text input and toggles the emoji grid with
        // the keyboard hidden, so the grid takes the keyboard's place.
        layout.findViewById(R.id.gotye_pannel_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    pannel.dismiss();
                showTextMode();
                showFace();
                hideInputMethod(); // 输入法隐藏
            }
        });


        // Gallery entry: closes the panel and keyboard, then starts the picker handled under
        // REQUEST_PIC.
        layout.findViewById(R.id.gotye_pannel_pic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    pannel.dismiss();

                hideInputMethod(); // 输入法隐藏

                takePic();

            }
        });

        // Camera entry: closes the panel and keyboard, then starts the capture handled under
        // REQUEST_CAMERA.
        layout.findViewById(R.id.gotye_pannel_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    pannel.dismiss();

                hideInputMethod(); // 输入法隐藏

                takePhoto();

            }
        });

        // Kept so the next showPannel, onResume and onDestroy can reach this panel.
        pannelWindow = pannel;
    }


    /**
     * Called only when the activity handles the configuration change itself. The layout is then
     * kept and adjusted by checkOrientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        checkOrientation(newConfig.orientation);
    }

    /**
     * 横竖屏切换时针对title做处理，让Title一直显示在首位；同时取消正在录制中的内容
     */
    private void checkOrientation(int screenOrientation) {
        // Both branches reset the voice button and close the recording popup without calling
        // stopTalk. Any other orientation value changes nothing.
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //切换到竖屏，取消正在录制的状况
                findViewById(R.id.chat_title).setVisibility(View.VISIBLE);
                findViewById(R.id.chat_title_land).setVisibility(View.GONE);
                findViewById(R.id.gotye_top_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.gotye_top_tip_land).setVisibility(View.GONE);

                voiceMsgSend.setText("按住发送语音");
                voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                hidesRecordingView();

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //切换到横屏，取消正在录制的状况
                findViewById(R.id.chat_title).setVisibility(View.GONE);
                findViewById(R.id.chat_title_land).setVisibility(View.VISIBLE);
                findViewById(R.id.gotye_top_tip).setVisibility(View.GONE);
                findViewById(R.id.gotye_top_tip_land).setVisibility(View.VISIBLE);

                // Landscape views are brought to the front so the list added in initView does not
                // cover them.
                findViewById(R.id.gotye_top_tip_land).bringToFront();
                findViewById(R.id.chat_title_land).bringToFront();

                voiceMsgSend.setText("按住发送语音");
                voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                hidesRecordingView();

                break;
        }
    }


    /**
     * True only when the sender is non-null, the sender id equals the service id, and the receiver
     * name equals the logged-in user's name.
     */
    private boolean isMyMessage(GotyeMessage msg) {

        return msg.getSender() != null
                && mCServer.getId() == msg.getSender().getId()
                && currentLoginUser.getName().equals(msg.getReceiver().getName());
    }
}
