/*
 * Lets a signed-in user complete or edit their profile: nickname, signature, birthday, sex, a
 * "nature" level group and an avatar. The flow starts in onCreate, where initView wires the
 * widgets and initData fetches the defaults from the server; setData then copies the reply into
 * the widgets and into the fields birth, sex, natureId, mHeadImagePath and lglist. The pickers
 * change only those fields: the birthday dialog, the level-group list dialog, the radio buttons,
 * and the gallery pick that leads to a crop (request codes 1 and 3). saveInfor validates the text,
 * sends a User built from the fields, reloads the user into the Controller, then returns to the
 * caller or opens MainActivity depending on extra.
 */
package com.ixsatro.gameshow.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.LevelAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.DefaultUserResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.DefaultUser;
import com.ixsatro.gameshow.model.Level;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.widget.CountEditText;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 完善用户信息
 */

public class PerfectInforActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView backBt;
    private CircleImageView circleImageView;
    private EditText nickEt, birthEt;
    private EditText spinner;
    private CountEditText signatureEt;
    private RadioButton boyRb, grilsRb;
    private ImageButton pullBtn, birthBtn;
    private Button saveBt;
    private ListView mListView;
    private LevelAdapter mAdapter;
    /**
     * Set by initData from the logged-in user and reused as the id for both the save and the
     * reload after it.
     */
    private int uid;
    /**
     * Read from the "extra" intent key, which neither active helper sets, so it is 0 unless a
     * caller adds it; 2 means finish back to the caller instead of going to MainActivity.
     */
    private int extra;
    private Controller mController;
    User user;
    private List<Level> lglist;
    private Dialog dialog;
    /**
     * Birthday value that saveInfor sends; the date picker stores it in seconds by dividing the
     * millisecond time by 1000.
     */
    private long birth;
    /**
     * 1 for the boy radio button and 0 for the girl one, matching what setData reads from the
     * server.
     */
    private int sex;
    /**
     * Id of the selected Level, set from the server value, the first group as a fallback, or a tap
     * in the level dialog.
     */
    private int natureId;
    /**
     * Either the server's head image URL or, after a crop, the path returned by
     * ImageUtils.saveBitmap; it is sent unchanged on save.
     */
    private String mHeadImagePath;

    public static final int IS_REG = 3;
    private static final String EXTRA_IS_REG = "is_reg";
    /**
     * Equal to IS_REG only when started through active(Context, int) with that value; otherwise
     * the intent default gives 0.
     */
    private int isReg;


    public static void active(Context context, int isReg) {
        Intent intent = new Intent(context, PerfectInforActivity.class);
        intent.putExtra(EXTRA_IS_REG, isReg);
        context.startActivity(intent);
    }

    /**
     * Puts no is_reg extra, so isReg reads as 0 and setData takes the sex from the server.
     */
    public static void active(Context context) {
        Intent intent = new Intent(context, PerfectInforActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_infor);
        mController = Controller.getInstance(this);
        extra = getIntent().getIntExtra("extra", 0);
        // Both extras are read before initData runs, because the reply handling in setData and the
        // save flow depend on them.
        isReg = getIntent().getIntExtra(EXTRA_IS_REG, 0);
        initView();
        initData();
    }

    @Override
    protected boolean hasFileUploaded() {
        return true;
    }

    private void initView() {
        setBarTitle("完善信息");
        backBt = (ImageView) findViewById(R.id.header_left_img);
        backBt.setOnClickListener(this);
        nickEt = (EditText) findViewById(R.id.nickEt);
        signatureEt = (CountEditText) findViewById(R.id.signatureEt);
        birthEt = (EditText) findViewById(R.id.birthEt);
        birthEt.setInputType(InputType.TYPE_NULL);
        birthEt.setOnClickListener(this);
        spinner = (EditText) findViewById(R.id.spinner);
        spinner.setInputType(InputType.TYPE_NULL);
        spinner.setOnClickListener(this);
        grilsRb = (RadioButton) findViewById(R.id.rb_grils);
        boyRb = (RadioButton) findViewById(R.id.rb_boy);
        pullBtn = (ImageButton) findViewById(R.id.pullBtn);
        birthBtn = (ImageButton) findViewById(R.id.birthBtn);
        circleImageView = (CircleImageView) findViewById(R.id.head_img);
        circleImageView.setBorderWidth(AndroidUtils.dip2px(mContext, 2.0F));
        circleImageView.setBorderColor(Color.WHITE);
        circleImageView.setHaveBorder(true);
        circleImageView.setOnClickListener(this);//用户头像的事件
        boyRb = (RadioButton) findViewById(R.id.rb_boy);
        grilsRb = (RadioButton) findViewById(R.id.rb_grils);
        boyRb.setOnClickListener(this);
        grilsRb.setOnClickListener(this);
        pullBtn.setOnClickListener(this);
        birthBtn.setOnClickListener(this);


        saveBt = (Button) findViewById(R.id.saveBt);
        saveBt.setOnClickListener(this);
    }

    /**
     * Closes the screen when no user is logged in; otherwise shows the wait dialog until the
     * default-info request answers, and fills the form only on success with a non-null
     * DefaultUser.
     */
    private void initData() {
        User user = mController.getUser();
        if (user == null) {
            finish();
        } else {
            showWaitDialog();
            uid = user.getUid();
            mRequest.loadDefaultUserInfo(uid, new ResultCallback<DefaultUserResult>() {

                @Override
                public void onCallback(DefaultUserResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        Log.i("tag", "user result=" + result.toString());
                        DefaultUser defaultUser = result.getDefaultUser();
                        if (defaultUser != null)
                            setData(defaultUser);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(PerfectInforActivity.this), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * 将服务器的数据填充到控件中
     */
    public void setData(DefaultUser defaultUser) {
        // Assigns the field user, which saveInfor later replaces with a freshly built User.
        user = defaultUser.getUser_info();
        //显示签名
        String sign = user.getSignature();
        if (sign != null) {
            signatureEt.setText(sign);
        }

        birthEt.setText(DateUtil.formatDate(birth, "yyyy-MM-dd"));

        //显示生日
        birth = user.getBirthday();

        // A zero birthday from the server is replaced by a fixed default, so the field and a later
        // save do not carry 0.
        if (birth == 0) {
            birth = 631123200L;
        }
        birthEt.setText(DateUtil.formatDate(birth, "yyyy-MM-dd"));

        // The level group is stored through Util.saveNatureGroup and also kept in lglist, which
        // the level dialog later lists.
        if (defaultUser.getLevel_group() != null) {
            lglist = defaultUser.getLevel_group();
            Util.saveNatureGroup(mContext, lglist);
        }
        natureId = user.getNature();
        if (natureId == 0 && lglist != null && !lglist.isEmpty()) {
            // A nature of 0 falls back to the first group from the server. This needs lglist to be
            // non-empty, and it is only assigned when the server sent a level group, so with an
            // empty or missing group the nature stays 0.
            natureId = lglist.get(0).getId();
        }
        spinner.setText(Util.getNature(this, natureId));

        mHeadImagePath = user.getHead_image_url();
        if (!TextUtils.isEmpty(mHeadImagePath)) {
            circleImageView.setImageUrl(mHeadImagePath, ImageUtils.getImageLoader(mContext));
        }

        nickEt.setText(user.getNick());
        // For a registration start, sex is forced to boy whatever the server holds; otherwise a
        // server sex of 0 selects girl and any other value selects boy.
        if (isReg == IS_REG) {
            boyRb.setChecked(true);
            sex = 1;
        } else {
            if (user.getSex() == 0) {
                grilsRb.setChecked(true);
                sex = 0;
            } else {
                boyRb.setChecked(true);
                sex = 1;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                // Opens the image gallery with request code 1; onActivityResult passes the pick on
                // to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.pullBtn://点击弹出对话框
                showLevelDialog();
                break;
            case R.id.rb_boy:
                sex = 1;
                break;
            case R.id.rb_grils:
                sex = 0;
                break;
            case R.id.birthBtn:
                showDateDialog2();
                break;
            case R.id.saveBt:
                // Records an analytics event before validation, so it is logged even when the save
                // is rejected.
                MobclickAgent.onEvent(mContext, "click_save_user_info");//打点
                saveInfor();
                break;
            case R.id.header_left_img:
                finishMain();
                break;
            default:
                break;
        }
    }

    /**
     * 选择生日的对话框(系统自带的)
     */
    public void showDateDialog2() {
        // The starting date is today unless the text field already holds a three-part date.
        Calendar d = Calendar.getInstance(Locale.CHINA);

         /*
         * 获取资料中生日的值，显示在Dialog
		 */
        String[] birthArray = birthEt.getText().toString().trim().split("-");
        // The birth text is always written as yyyy-MM-dd by setData or the picker, so the split
        // gives three numeric parts. While the server reply has not filled the field, the picker
        // starts at today.
        if (birthArray.length == 3) {
            int birth_year = Integer.parseInt(birthArray[0]);
            // Calendar months are zero-based, so a text month of "05" becomes index 4; onDateSet
            // adds 1 back when it formats the text.
            int birth_modth = Integer.parseInt(birthArray[1]) - 1;
            int birth_day = Integer.parseInt(birthArray[2]);
            d.set(birth_year, birth_modth, birth_day);
        }
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datepick = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker pick, int year, int month, int day) {
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("%d-%02d-%02d", year, month + 1, day));
                // A new Calendar keeps the current time of day, and set changes only the date, so
                // the stored seconds include today's hours and minutes.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);

                birth = calendar.getTimeInMillis() / 1000;

                birthEt.setText(sb.toString());
            }
        }, year, month, day);

        datepick.show();
    }


    /**
     * 选择等级分组的对话框
     */
    public void showLevelDialog() {
        // Builds a new dialog, list and adapter on every call and fills the adapter from lglist;
        // onItemClick closes the dialog through the dialog field.
        dialog = new Dialog(this, R.style.nor_dialog);
        mListView = new ListView(mContext);
        mAdapter = new LevelAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.chageData(lglist);
        mListView.setOnItemClickListener(this);
        dialog.setContentView(mListView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a null Intent skips a step, and a returned Intent with
        // no extras leaves the avatar unchanged.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop request asks for return-data, so the 150 by 150 bitmap comes
                        // back under the "data" extra and is then written to user_icon.png in the
                        // app's files directory.
                        Bitmap bitmap = extras.getParcelable("data");
                        circleImageView.setImageBitmap(bitmap);
                        mHeadImagePath = ImageUtils.saveBitmap(getFilesDir(), "user_icon.png", bitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty nickname, nickname
     * size outside 4 to 16 (so 3 or 17 is rejected), a nickname that fails Validator.isCheckName,
     * then a signature size above 92 (92 itself passes).
     */
    private void saveInfor() {
        String nick = nickEt.getText().toString().trim();

        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showToast(mContext, R.string.nick_not_empty, Toast.LENGTH_LONG);
        } else {
            int size = StringUtils.calcTextSize(nick);
            if (size < 4 || size > 16) {
                ToastUtil.showToast(mContext, R.string.nick_length_check_err, Toast.LENGTH_LONG);
            } else if (!Validator.isCheckName(nick)) {
                ToastUtil.showToast(mContext, R.string.nick_wrongful, Toast.LENGTH_LONG);
            } else {
                String sign = signatureEt.getText().toString().trim();

                if (StringUtils.calcTextSize(sign) > 92) {
                    ToastUtil.showToast(mContext, R.string.character_not_more_than_92, Toast.LENGTH_LONG);
                } else {
                    showWaitDialog();
                    // The request body is a new User built only from the form fields, so any
                    // property not set here goes out at User's default; province, city and area
                    // are sent as 0.
                    user = new User();
                    user.setUid(uid);
                    user.setNick(nick);
                    user.setNature(natureId);
                    user.setSex(sex);
                    user.setBirthday(birth);
                    user.setHead_image_url(mHeadImagePath);
                    user.setSignature(sign);
                    user.setProvince(0);
                    user.setCity(0);
                    user.setArea(0);

                    mRequest.saveUserInfo(user, new ResultCallback<SimpleResult>() {
                        @Override
                        public void onCallback(SimpleResult result) {
                            // The wait dialog is hidden once the save answers, so the follow-up
                            // reload runs without it.
                            hideWaitDialog();
                            if (result.isSuccess()) {
                                // After a successful save the full user is fetched again and
                                // stored in the Controller, which keeps the app-wide user in step
                                // with the server.
                                mRequest.loadUserInfo(uid, uid, new ResultCallback<UserResult>() {
                                    @Override
                                    public void onCallback(UserResult result) {
                                        if (result.isSuccess()) {
                                            User user = result.getUser();
                                            mHeadImagePath = user.getHead_image_url();
                                            user.setHead_image_url(mHeadImagePath);
                                            mController.setUser(user);
                                            // Matches finishMain: extra 2 returns RESULT_OK to the
                                            // caller, and any other value opens MainActivity
                                            // before closing.
                                            if (extra == 2) {
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                MainActivity.active(mContext);
                                                finish();
                                            }


                                        } else {
                                            ToastUtil.showToast(mContext, result.getMsg(PerfectInforActivity.this), Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(PerfectInforActivity.this), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishMain; other keys return false and are not
        // passed to the superclass.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishMain();
                result = true;
                break;
        }
        return result;
    }

    /**
     * 结束自己
     */
    private void finishMain() {
        if (extra == 2) {
            this.finish();
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing
            // MainActivity in the task instead of stacking a new one on top of them.
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter that showLevelDialog filled from lglist, so the chosen
        // Level's id and name update natureId and the field together.
        Level level = mAdapter.getItem(position);
        natureId = level.getId();
        spinner.setText(level.getName());
        dialog.cancel();
    }


    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 150 by 150 result returned inline; the reply
        // comes back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

}
