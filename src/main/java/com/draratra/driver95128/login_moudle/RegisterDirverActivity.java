/*
 * Runs the driver registration form: the form definition comes from the "toExpand" intent extra or
 * is fetched by menuId, and it is rendered through two adapters (text fields and image slots) plus
 * dedicated views for the company, car brand, car colour and seat count. registerTypeInfoBean is
 * the shared state: pickers, text watchers and uploads write values into it, and after each change
 * saveDriverInfo stores a draft in shared preferences keyed by the user id. When the form comes
 * from the server, readDriverInfo merges that draft back in. Each picked image is uploaded to
 * Baidu Object Storage with credentials fetched by getBaiDuKEY, and the public address is written
 * into the form. On submit, checkParameterValid gates pushDriverInfo, which adds a city code and
 * posts the map built by parseDriverInfo; success moves on to ExamineActivity.
 */
package com.draratra.driver95128.login_moudle;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenia.util.DialogUtils;
import com.zentenia.util.SharePrefsUtil;
import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.CreateBucketResponse;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.adapters.RegisterDriverEditAdapter;
import com.draratra.driver95128.adapters.RegisterDriverImgAdapter;
import com.draratra.driver95128.beans.DriverInfoBean;
import com.draratra.driver95128.beans.PushDriverInfoBean;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.beans.RegisterTypeInfoBean.InformationBean;
import com.draratra.driver95128.beans.ServiceTypeChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.GlideEngine;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.LnglatListener;
import com.draratra.driver95128.utils.LocationUtils;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnevex.speech.ThreadUtils;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RegisterDirverActivity extends BaseActivity {

    /**
     * Log tag used by every Log call in this class.
     */
    private String tag = "RegisterDirverActivity";
    private RegisterDriverEditAdapter editAdapter;
    private RegisterDriverImgAdapter imgAdapter;
    private TextView title_left, title_center, title_right;
    private RecyclerView recy_edit, recy_img;
    private TextView tv_push, tv_company, tv_care_color, tv_care_seat, tv_company_value, tv_care_line;
    private TextView tv_care_title;
    private EditText edit_care_brand;
    private RelativeLayout rl_care_layout;
    private RelativeLayout rl_company;
    private NestedScrollView scrollView;
    /**
     * Taken from the "menuId" extra, defaulting to 0; it is sent with both form requests and again
     * as "menuId" on submit.
     */
    private int menuId;//菜单id
    /**
     * The form definition and also the live store of entered values. It stays null until the extra
     * or the server response supplies it, which is why saving, rendering and parsing all check it
     * first.
     */
    private RegisterTypeInfoBean registerTypeInfoBean;//大家类基础数据
    private String user_token;
    /**
     * 0 means a first registration. A non-zero id is sent as "takeId" on submit and forwarded to
     * ExamineActivity, and it also stops putInfoCallBack from changing the stored login state.
     */
    private int takeId = 0;//待审核的审核id
    /**
     * Only controls whether title_right is shown; that button leads to DriverRecruitActivity.
     */
    private boolean againExamine;
    private UserBean userBean;
    /**
     * City code sent as "cityCode". It is set only through setAdcode, which ignores empty input,
     * so it keeps the last non-empty location result and stays null if none arrives.
     */
    private String adcode;//城市code
    /**
     * One listener for all clickable views, dispatched by view id.
     */
    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            switch (v.getId()) {
                case R.id.rl_company:
                    hideKeyBoard();
                    // results[0] tells whether location permission was granted. If it was,
                    // chooseCompany locates first so the company list can be filtered by city. If
                    // not, the list is fetched with an empty city code, which setAdcode ignores.
                    MyUtils.requestPermission(456, Manifest.permission.ACCESS_FINE_LOCATION, "获取你的地理位置信息权限", "当前无法获取你的位置信息，我们需要你的位置信息来查询公司列表", new Callback() {
                        @Override
                        public void onResult(Object... results) {
                            if ((Boolean) results[0]) {
                                chooseCompany();
                            } else {
                                if (companyList == null) {
                                    // Fetches only when no list is loaded yet. A list that is
                                    // already present is shown again without refetching.
                                    refreshCompany("", os -> {
                                        MyUtils.dismissProgress();
                                        // refreshCompany calls back only after a ret of 200, and
                                        // always with true, so this test passes whenever the
                                        // callback runs.
                                        if ((boolean) os[0])
                                            chooseCompanySafe();
                                    });
                                } else {
                                    chooseCompanySafe();
                                }
                            }
                        }
                    });
                    break;
                case R.id.title_left:
                    // Hands this screen to MyActivityManager for removal instead of calling finish
                    // directly.
                    MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
                    break;
                case R.id.title_right:
                    // Passes the token on, because the next screen needs it for its own requests.
                    Intent intent = new Intent(RegisterDirverActivity.this, DriverRecruitActivity.class);
                    intent.putExtra("user_token", user_token);
                    startActivity(intent);
                    MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
                    break;

                case R.id.tv_care_color:
                    hideKeyBoard();
                    chooseCareColor();
                    break;

                case R.id.tv_care_seat:
                    hideKeyBoard();
                    chooseCareSeate();
                    break;

                // The draft is saved before validation, so whatever was typed is kept even when
                // the submit stops on a missing field.
                case R.id.tv_push:
                    hideKeyBoard();
                    saveDriverInfo();
                    pushDriverInfo();
                    break;
            }
        }
    };
    /**
     * Handles the form request started by initData. It is not used when the form arrives through
     * the "toExpand" extra.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "result=" + result);
            // Closes the progress dialog that initData opened.
            MyUtils.dismissProgress();
            //解析数据
            DriverInfoBean driverInfoBean = new Gson().fromJson(result, new
                    TypeToken<DriverInfoBean>() {
                    }.getType());
            // Order matters here: initInfoView first renders the server's values, then
            // readDriverInfo asynchronously overlays the saved draft. companyList is not set on
            // this path, so the first company pick triggers refreshCompany.
            if (driverInfoBean.getRet() == 200) {
                registerTypeInfoBean = driverInfoBean.getData();
                initInfoView();
                readDriverInfo();
            } else {
                //状态异常处理
                MyUtils.checkRet(RegisterDirverActivity.this, driverInfoBean.getRet());
            }
        }
    };
    /**
     * The six fields below come from keyCallBack. putImg refuses to upload until imgurl, bucket,
     * access, key and url are set.
     */
    private String access;
    private String bucket;
    private String imgurl;
    private String key;
    private String endpoint;
    private String url;
    /**
     * Built on the first upload from whatever credentials are present then, and reused afterwards;
     * a later keyCallBack response does not rebuild it.
     */
    private BosClient client;
    CreateBucketResponse response;
    /**
     * Local path of the most recently picked image. onActivityResult sets it and loadImg displays
     * it, so it is shared across uploads.
     */
    private String path = "";
    /**
     * Receives the storage credentials requested by getBaiDuKEY and keeps them in the fields
     * above.
     */
    private OkCallBack keyCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "keyCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            // 返回内容含存储密钥，不写入日志
            Log.e(tag, "keyCallBack_result");
            try {
                JSONObject jsonObj = new JSONObject(result);
                int ret = jsonObj.getInt("ret");

                // Any ret other than 200 leaves the earlier credentials, if any, in place.
                if (ret == 200) {
                    //数据请求成功
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // key is later passed as the first argument of DefaultBceCredentials and
                    // access as the second. imgurl is the object-key prefix, url is the public
                    // base address, and endpoint is the client's endpoint.
                    access = dataObj.getString("access");
                    bucket = dataObj.getString("bucket");
                    imgurl = dataObj.getString("imgurl");
                    key = dataObj.getString("key");
                    url = dataObj.getString("url");
                    endpoint = dataObj.getString("endpoint");
                } else {
                    // checkRet handles status codes shared by all requests, and the server's msg
                    // is shown as well.
                    MyUtils.checkRet(RegisterDirverActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObj.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed response leaves the fields unset, so the next putImg asks for the
                // key again instead of uploading.
                e.printStackTrace();
            }
        }
    };
    private Dialog photoDialog;
    private List<LocalMedia> selectList = new ArrayList<>();
    String str_url;
    /**
     * arg1 of 1 shows a "complete your details" toast; 2 is accepted silently. Messages come only
     * from checkValue2.
     */
    private Handler checkValueHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.arg1 == 1) {
                MyUtils.showToast("请完善资料");
            }
        }
    };
    /**
     * Company options for the picker. They come from the "toExpand" bean or from refreshCompany;
     * null makes the company click fetch them first.
     */
    private List<RegisterTypeInfoBean.CompanyListBean> companyList;
    /**
     * Handles the submit response from pushDriverInfoSafe.
     */
    private OkCallBack putInfoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "onResponse=" + result);
            MyUtils.dismissProgress();
            PushDriverInfoBean pushDriverInfoBean = new Gson().fromJson(result, new
                    TypeToken<PushDriverInfoBean>() {
                    }.getType());
            if (pushDriverInfoBean.getRet() == 200) {
                //提交资料成功
                MyUtils.showToast("资料上传成功");
                // DriverRecruitActivity keeps a static reference to itself. It is removed when
                // present, so returning from the review screen does not land on it.
                if (DriverRecruitActivity.driverRecruitActivity != null)
                    MyActivityManager.getInstance().removeActivity(DriverRecruitActivity.driverRecruitActivity);
                // Tells EventBus subscribers that the driver's service type has changed.
                EventBus.getDefault().post(new ServiceTypeChangeBean());
                Intent intent = new Intent(RegisterDirverActivity.this, ExamineActivity.class);
                // A resubmission (non-zero takeId) passes the id on. A first registration instead
                // sets login state 2 and rewrites the same "user_bean" file that initView reads,
                // so the stored state survives a restart.
                if (takeId != 0)
                    intent.putExtra("takeId", takeId);
                else {
                    userBean.setLoginState(2);
                    SerializeUtils.writeToFile("user_bean", userBean);
                }
                startActivity(intent);
                MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
            } else {
                MyUtils.showErrorMsg(pushDriverInfoBean.getMsg());
            }
        }
    };

    /**
     * Builds the screen, loads the stored user and token, reads the extras, and then either
     * renders the passed form or fetches it.
     */
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        // Inflated by hand so the root view can be given to KeyboardUtil; the KeyboardUtil
        // reference itself is not kept.
        View contentView = getLayoutInflater().inflate(R.layout.activity_register_driver, null);
        setContentView(contentView);
        KeyboardUtil keyboardUtil = new KeyboardUtil(RegisterDirverActivity.this, contentView);
        title_center = findViewById(R.id.title_center);
        title_left = findViewById(R.id.title_left);
        title_right = findViewById(R.id.title_right);
        recy_edit = findViewById(R.id.recy_edit);
        recy_img = findViewById(R.id.recy_img);
        scrollView = findViewById(R.id.scrollView);
        tv_push = findViewById(R.id.tv_push);
        rl_company = findViewById(R.id.rl_company);
        tv_company = findViewById(R.id.tv_company);
        tv_company_value = findViewById(R.id.tv_company_value);
        tv_care_title = findViewById(R.id.tv_care_title);
        rl_care_layout = findViewById(R.id.rl_care_layout);
        tv_care_color = findViewById(R.id.tv_care_color);
        edit_care_brand = findViewById(R.id.edit_care_brand);
        tv_care_seat = findViewById(R.id.tv_care_seat);
        tv_care_line = findViewById(R.id.tv_care_line);
        // Every request in this class needs the token from the stored user bean.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            userBean = (UserBean) object;
            user_token = userBean.getToken();
            if (user_token == null) {
                MyUtils.showErrorMsg("数据异常,请重新登录");
                startActivity(new Intent(this, LoginActivity.class));
                MyActivityManager.getInstance().removeActivity(this);
            }
        } else {
            // This branch does not remove the activity. user_token stays null, and getBaiDuKEY
            // below then starts login again and removes this screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
        Intent intent = getIntent();
        menuId = intent.getIntExtra("menuId", 0);
        takeId = intent.getIntExtra("takeId", 0);
        againExamine = intent.getBooleanExtra("againExamine", false);
        if (againExamine)
            title_right.setVisibility(View.VISIBLE);
        // When a caller passes the form, no network fetch happens and readDriverInfo is not called
        // on this path.
        registerTypeInfoBean = (RegisterTypeInfoBean) intent.getSerializableExtra("toExpand");
        // Must run before initInfoView, which fills the adapters created here.
        initRecy();
        // Starts fetching upload credentials while the form loads, so they are usually ready
        // before the first image is picked.
        getBaiDuKEY();
        if (registerTypeInfoBean != null) {
            companyList = registerTypeInfoBean.getCompanyList();
            initInfoView();
        } else
            initData();

        // The button is always enabled; completeness is checked only when it is clicked.
        tv_push.setBackgroundResource(R.drawable.shape_register_driver_bg_success);
        tv_push.setEnabled(true);

    }

    /**
     * Sets up the two lists and their callbacks. Both start with null data until initInfoView
     * supplies the form.
     */
    private void initRecy() {
        recy_edit.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        editAdapter = new RegisterDriverEditAdapter(this, null);
        recy_edit.setAdapter(editAdapter);

        // Image slots are laid out two per row; the adapter position is the slot index used in the
        // request code.
        recy_img.setLayoutManager(new GridLayoutManager(this, 2));
        imgAdapter = new RegisterDriverImgAdapter(this, null);
        recy_img.setAdapter(imgAdapter);

        recy_edit.setNestedScrollingEnabled(false);
        // Both lists scroll with the surrounding NestedScrollView rather than by themselves.
        recy_img.setNestedScrollingEnabled(false);
        imgAdapter.setOnItemClickListener(new RegisterDriverImgAdapter.OnItemClickListener() {
            @Override
            public void onImgClick(View view, int postion) {
                Log.e(tag, "postion=" + postion);
                // The request code carries the slot through the picker: slot 2 gives 648, and
                // loadImg subtracts 646 to find slot 2 again.
                hideKeyBoard();
                // 请求码从 646 起，按图片位置递增
                showChooseDialog(646 + postion);
            }
        });

        editAdapter.setOnItemClickListener(new RegisterDriverEditAdapter.OnItemClickListener() {
            @Override
            public void editChangeLister() {
                // Called by the adapter when a text field changes, so each edit saves the draft.
                setState();
            }

            @Override
            public void editFocusChangeLister(int position, View view) {
                // Finds the focused field's offset inside the scroll content and scrolls so it
                // sits 240dp below the top. Example: scrollY 300, field at screen y 900, scroll
                // view at 100 gives viewY 1100; at density 3 the target is 1100 - 720 = 380.
                int[] viewLoc = new int[2];
                int[] scrollLoc = new int[2];
                view.getLocationOnScreen(viewLoc);
                scrollView.getLocationOnScreen(scrollLoc);
                int viewY = scrollView.getScrollY() + viewLoc[1] - scrollLoc[1];
                scrollView.smoothScrollTo(0, viewY - MyUtils.dip2px(RegisterDirverActivity.this, 240));
            }
        });
    }

    /**
     * Fetches the form for menuId; okCallBack renders it and restores the draft.
     */
    private void initData() {
        Log.e(tag, "menuId=" + menuId);
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetRegisterDrivrForm(okCallBack, menuId, user_token);
    }

    /**
     * Wires click targets and the brand watcher; it relies on initView having found the views.
     */
    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_push.setOnClickListener(onclick);
        rl_company.setOnClickListener(onclick);
        tv_care_color.setOnClickListener(onclick);
        tv_care_seat.setOnClickListener(onclick);
        edit_care_brand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The brand text switches to font_middle once it has content. For colour and seats
                // the typeface is the "picked" marker, but brand validation checks the text
                // itself.
                if (edit_care_brand.getText().length() > 0) {
                    edit_care_brand.setTypeface(MyApplication.getInstance().font_middle);
                } else {
                    edit_care_brand.setTypeface(MyApplication.getInstance().font_default);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the car fields into the bean before saving, so the draft holds the new
                // brand.
                notiCarInfoTextChanged();
                setState();
            }
        });
    }

    /**
     * Stores a non-empty adcode, fetches the form with that city filter, and replaces companyList.
     * The callback runs only when ret is 200; any other ret goes to checkRet and the callback is
     * never called.
     */
    private void refreshCompany(String adcode, Callback callback) {
        setAdcode(adcode);
        MyUtils.showProgress(RegisterDirverActivity.this);
        RequestManager.getInstance().requestGetRegisterDrivrFormV2(new OkCallBack() {

            @Override
            public void onResponse(int id, String result) {
                Log.e(tag, "refreshCompany result=" + result);
                MyUtils.dismissProgress();
                //解析数据
                DriverInfoBean driverInfoBean = new Gson().fromJson(result, new
                        TypeToken<DriverInfoBean>() {
                        }.getType());
                if (driverInfoBean.getRet() == 200) {
                    RegisterTypeInfoBean regBean = driverInfoBean.getData();
                    // Only the company list is taken from this response; the rest of the form
                    // already loaded is left as it is.
                    companyList = regBean.getCompanyList();
                    callback.onResult(true);
                } else {
                    //状态异常处理
                    MyUtils.checkRet(RegisterDirverActivity.this, driverInfoBean.getRet());
                }
            }
        }, menuId, user_token, adcode);
    }

    /**
     * Pushes the form definition into the adapters and the company and car views, and copies the
     * picker option lists. It can run with a null bean, in which case it only reveals the scroll
     * view.
     */
    private void initInfoView() {
        if (registerTypeInfoBean != null) {
            InformationBean informationBean = registerTypeInfoBean.getInformation();
            // A missing name shows an empty title rather than "null".
            title_center.setText(registerTypeInfoBean.getName() == null ? "" : registerTypeInfoBean.getName());
            //base
            if (informationBean.getBase() != null && informationBean.getBase().size() > 0) {
                // An empty or missing base list leaves the adapter's earlier data in place.
                editAdapter.setData(informationBean.getBase());
                editAdapter.notifyDataSetChanged();
            }
            //image
            if (informationBean.getImage() != null && informationBean.getImage().size() > 0) {
                imgAdapter.setData(informationBean.getImage());
                imgAdapter.notifyDataSetChanged();
            }
            //company
            if (informationBean.getCompany() != null) {
                rl_company.setVisibility(View.VISIBLE);
                tv_company.setText(informationBean.getCompany().getName());
                tv_company_value.setHint(informationBean.getCompany().getDef());
                tv_company_value.setText(informationBean.getCompany().getComName());
                tv_company_value.setTag(R.id.value, informationBean.getCompany().getKey());
                tv_company_value.setTag(informationBean.getCompany().getComId());
            }
            //car
            if (informationBean.getCar() != null) {
                rl_care_layout.setVisibility(View.VISIBLE);
                tv_care_title.setText(informationBean.getCar().getName());
                List<InformationBean.CarBean.InfoBean> carBeans = informationBean.getCar().getInfo();
                // Only the keys brand, vehicleColor and seats have a view; any other car key is
                // skipped.
                for (int i = 0; i < carBeans.size(); i++) {
                    switch (carBeans.get(i).getKey()) {
                        case "brand":
                            tv_care_title.setVisibility(View.VISIBLE);
                            edit_care_brand.setVisibility(View.VISIBLE);
                            tv_care_line.setVisibility(View.VISIBLE);
                            // The def text is the hint and the stored value is the text, so a
                            // restored brand appears filled in.
                            edit_care_brand.setHint(carBeans.get(i).getDef());
                            edit_care_brand.setText(carBeans.get(i).getValue());
                            edit_care_brand.setTag(R.id.value, carBeans.get(i).getKey());
                            break;
                        case "vehicleColor":
                            tv_care_color.setVisibility(View.VISIBLE);
                            // An empty value falls back to the item's name, which then serves as
                            // placeholder text.
                            if (!TextUtils.isEmpty(carBeans.get(i).getValue()))
                                tv_care_color.setText(carBeans.get(i).getValue());
                            else
                                tv_care_color.setText(carBeans.get(i).getName());
                            tv_care_color.setTag(R.id.value, carBeans.get(i).getKey());
                            break;
                        case "seats":
                            tv_care_seat.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(carBeans.get(i).getValue()))
                                tv_care_seat.setText(carBeans.get(i).getValue());
                            else
                                tv_care_seat.setText(carBeans.get(i).getName());
                            tv_care_seat.setTag(R.id.value, carBeans.get(i).getKey());
                            break;
                    }
                }

            }
            // Options for the seat and colour pickers. If either is null or empty, tapping the
            // matching view does nothing.
            carSeats = registerTypeInfoBean.getCarSeats();
            carColor = registerTypeInfoBean.getCarColor();
        }
        // The form stays hidden until this point, so the empty layout is never shown.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化百度秘钥
     */
    private void getBaiDuKEY() {
        // Without a token no request can succeed, so the user goes back to login and this screen
        // is removed.
        if (user_token != null)
            RequestManager.getInstance().getBaiduKey(keyCallBack, user_token);
        else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * Only delegates to the base class; the permission results are handled through the Callbacks
     * given to MyUtils.requestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives the result of PictureSelector. The request code is 646 plus the image slot and is
     * passed through to putImg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancel returns early; any other result code is treated as a selection.
        if (resultCode == RESULT_CANCELED) {
            Log.e(tag, "图片选择结果回调-取消 return");
            return;
        }
        Log.e(tag, "图片选择结果回调");
        // Only the first selected item is used, matching the single-selection gallery.
        selectList = PictureSelector.obtainMultipleResult(data);
        // 图片选择结果回调
        if (!selectList.isEmpty()) {
            Log.e(tag, "selectList!=null");
            LocalMedia media = selectList.get(0);
            // Chooses which file to upload: a crop-only result uses the crop path, any compressed
            // result uses the compressed path, otherwise the real path. The gallery here disables
            // both compress and crop, so its picks take the last branch.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图地址
                path = media.getRealPath();
            }
            // An empty path means nothing is uploaded and the slot keeps its "add" icon.
            if (path != null && !TextUtils.isEmpty(path)) {
                Log.e(tag, "putImg");
                putImg(path, requestCode);
            }
        }
    }

    /**
     * Uploads one image for slot requestCode - 646. It checks credentials and the file on the
     * calling thread, then does the network work on a new thread, and loadImg finishes.
     */
    private void putImg(final String path, final int requestCode) {
        // Without complete credentials the key is requested again and the user must pick the image
        // again; this pick is dropped.
        if (imgurl == null || TextUtils.isEmpty(imgurl) || bucket == null || TextUtils.isEmpty(bucket) || access == null || key == null || TextUtils.isEmpty(key) || url == null || TextUtils.isEmpty(url)) {
            MyUtils.showToast("数据异常,请稍后重试");
            getBaiDuKEY();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            MyUtils.showToast("未找到图片文件");
            return;
        }
        MyUtils.showProgress(RegisterDirverActivity.this, "资料提交中");
        String fileName = file.getName();
        Log.e(tag, "fileName=" + fileName);
        // The day's date in yyyyMMdd form becomes a folder level in the object key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(new Date());
        Log.e(tag, "dateStr=" + dateStr);
        final String finalFileName;
        // Keeps only the extension: "IMG_01.jpg" gives "jpg". A name without a dot gives "", so
        // the key ends in a bare dot.
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            finalFileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            finalFileName = "";
        }
        Log.e(tag, "finalFileName=" + finalFileName);
        // Created on the main thread here and then used from the upload thread below.
        if (client == null) {
            BosClientConfiguration conf = new BosClientConfiguration();
            conf.setCredentials(new DefaultBceCredentials(key, access));
            conf.setEndpoint(endpoint);
            client = new BosClient(conf);
        }
        // The storage calls block, so they run on their own thread. Progress is dismissed by
        // loadImg on success or by the catch blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(tag, "bucket=" + bucket);
                    // Creates the bucket when it does not exist yet.
                    if (!client.doesBucketExist(bucket))
                        response = client.createBucket(bucket);
                    File file = new File(path);
                    // The key has the form imgurl/yyyyMMdd/random-UUID.ext. The random UUID keeps
                    // two uploads on the same day from sharing a key.
                    final String obJectKey = imgurl + "/" + dateStr + "/" + getMyUUID() + "." + finalFileName;
                    Log.e(tag, "obJectKey" + obJectKey);
                    PutObjectResponse putObjectFromFileResponse = client.putObject(bucket, obJectKey, file);
                    // The signed URL is used only as part of the success check below; it is not
                    // what gets stored.
                    URL url = client.generatePresignedUrl(bucket, obJectKey, -1);
                    // Whether or not this check passes, the code goes on to build the public
                    // address and hand it to loadImg.
                    if (!TextUtils.isEmpty(putObjectFromFileResponse.getETag()) && url != null && !TextUtils.isEmpty(url.toString())) {
                        //上传成功
                    } else {
                        //上传失败
                        MyUtils.showToast("上传图片失败,请重试");
                    }
                    // The public address, the url base plus "/" plus the object key, is the value
                    // recorded for the slot and later submitted.
                    String str_url = RegisterDirverActivity.this.url + "/" + obJectKey;
                    Log.e(tag, "str_url" + str_url);
                    loadImg(requestCode, str_url);

                } catch (BceServiceException e) {
                    MyUtils.dismissProgress();
                    if (e.getMessage() != null) {
                        MyUtils.showErrorMsg(e.getErrorMessage());
                        Log.e(tag, "getMessage=" + e.getMessage());
                    }

                } catch (BceClientException e) {
                    MyUtils.dismissProgress();
                    Log.e(tag, "BceClientException=" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Called on the upload thread. It records imgurl in the image bean at slot requestCode - 646
     * and swaps that slot's view to the picked local file. Only slots whose views are currently
     * attached to recy_img can match.
     */
    private void loadImg(final int requestCode, final String imgurl) {
        for (int i = 0; i < recy_img.getChildCount(); i++) {
            // Example: request code 647 matches child 1, the second image slot.
            if (requestCode - 646 == i) {
                if (imgurl != null && !TextUtils.isEmpty(imgurl)) {
                    View childAt = recy_img.getChildAt(i);
                    ImageView img_add = childAt.findViewById(R.id.iv_img_add);
                    ImageView img = childAt.findViewById(R.id.iv_img);
                    // The bean is written here on the upload thread; the view change is posted to
                    // the UI thread below.
                    registerTypeInfoBean.getInformation().getImage().get(i).setValue(imgurl);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_add.setVisibility(View.GONE);
                            // The preview shows the local file in path, not the uploaded address.
                            Glide.with(RegisterDirverActivity.this).load(path).into(img);
                            // Saves the draft, now including the new image address.
                            setState();
                        }
                    });
                } else {
                    MyUtils.showToast("该图片不存在,或已损坏");
                }
            }
        }
        // Runs whatever the loop found, so the dialog from putImg always closes.
        MyUtils.dismissProgress();
    }

    /**
     * 保存当前填写的资料
     */
    private void setState() {
        saveDriverInfo();
    }


    /**
     * TextWatcher 中的实时更新
     */
    private void notiCarInfoTextChanged() {
        // Copies the current car field text from the views into the bean. Saving and submitting
        // both read values from the bean. A colour or seat count shows font_middle once picked or
        // restored; before that its text is a placeholder, and the bean keeps its value.
        if (registerTypeInfoBean != null) {
            if (registerTypeInfoBean.getInformation() != null && registerTypeInfoBean.getInformation().getCar() != null) {
                List<InformationBean.CarBean.InfoBean> carBeans = registerTypeInfoBean.getInformation().getCar().getInfo();
                if (carBeans != null && carBeans.size() > 0) {
                    for (int i = 0; i < carBeans.size(); i++) {
                        switch (carBeans.get(i).getKey()) {
                            case "brand":
                                String brand = edit_care_brand.getText().toString();
                                carBeans.get(i).setValue(brand);
                                break;

                            case "vehicleColor":
                                String vehicleColor = tv_care_color.getText().toString();
                                if (tv_care_color.getTypeface() == MyApplication.getInstance().font_middle)
                                    carBeans.get(i).setValue(vehicleColor);
                                break;

                            case "seats":
                                String seats = tv_care_seat.getText().toString();
                                if (tv_care_seat.getTypeface() == MyApplication.getInstance().font_middle)
                                    carBeans.get(i).setValue(seats);
                                break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Checks completeness from the views and posts the outcome to checkValueHandler: 1 at the
     * first gap found, 2 when nothing is missing. The order is base fields, images, brand,
     * company, colour, seats.
     */
    private void checkValue2() {
        Message message = new Message();
        for (int i = 0; i < recy_edit.getChildCount(); i++) {
            // A row whose card layout is GONE is read from edit_value; otherwise the card input
            // edit_card_value holds its value.
            if (recy_edit.getChildAt(i).findViewById(R.id.rl_edit_card_layout).getVisibility() == View.GONE) {
                EditText edit_value = recy_edit.getChildAt(i).findViewById(R.id.edit_value);
                if (TextUtils.isEmpty(edit_value.getText())) {
                    message.arg1 = 1;
                    checkValueHandler.sendMessage(message);
                    return;
                }
            } else {
                EditText edit_card_value = recy_edit.getChildAt(i).findViewById(R.id.edit_card_value);
                if (TextUtils.isEmpty(edit_card_value.getText())) {
                    message.arg1 = 1;
                    checkValueHandler.sendMessage(message);
                    return;
                }
            }
        }

        for (int j = 0; j < recy_img.getChildCount(); j++) {
            ImageView iv_img_add = recy_img.getChildAt(j).findViewById(R.id.iv_img_add);
            if (iv_img_add.getVisibility() == View.VISIBLE) {
                message.arg1 = 1;
                checkValueHandler.sendMessage(message);
                return;
            }
        }
        if (edit_care_brand.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_care_brand.getText())) {
            message.arg1 = 1;
            checkValueHandler.sendMessage(message);
            return;
        }
        if (rl_company.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_company_value.getText())) {
            message.arg1 = 1;
            checkValueHandler.sendMessage(message);
            return;
        }
        // A colour still in font_default has not been picked, because the pickers and
        // fillDriverInfo switch it to font_middle.
        if (tv_care_color.getVisibility() == View.VISIBLE && tv_care_color.getTypeface() == MyApplication.getInstance().font_default) {
            message.arg1 = 1;
            checkValueHandler.sendMessage(message);
            return;
        }
        if (tv_care_seat.getVisibility() == View.VISIBLE && tv_care_seat.getTypeface() == MyApplication.getInstance().font_default) {
            message.arg1 = 1;
            checkValueHandler.sendMessage(message);
            return;
        }
        message.arg1 = 2;
        checkValueHandler.sendMessage(message);
    }

    /**
     * Reports (ok, message) to the callback at the first missing item. Images are checked last, so
     * a message starting with "请上传" means every text and picker field passed; pushDriverInfo
     * relies on that prefix to offer submitting anyway.
     */
    private void checkParameterValid(Callback callback) {
        Boolean ok = false;

        for (int i = 0; i < recy_edit.getChildCount(); i++) {
            if (recy_edit.getChildAt(i).findViewById(R.id.rl_edit_card_layout).getVisibility() == View.GONE) {
                TextView tv_title = recy_edit.getChildAt(i).findViewById(R.id.tv_title);
                EditText edit_value = recy_edit.getChildAt(i).findViewById(R.id.edit_value);
                if (TextUtils.isEmpty(edit_value.getText())) {
                    // The message is the prompt plus the row's title, for example "请输入" followed
                    // by a title "姓名".
                    callback.onResult(ok, "请输入" + tv_title.getText());
                    return;
                }

            } else {
                TextView tv_title = recy_edit.getChildAt(i).findViewById(R.id.tv_card_title);
                EditText edit_card_value = recy_edit.getChildAt(i).findViewById(R.id.edit_card_value);
                if (TextUtils.isEmpty(edit_card_value.getText())) {
                    callback.onResult(ok, "请输入" + tv_title.getText());
                    return;
                }
            }
        }

        if (rl_company.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_company_value.getText())) {
            callback.onResult(ok, "请选择公司");
            return;
        }

        if (edit_care_brand.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_care_brand.getText())) {
            callback.onResult(ok, "请选择车辆型号");
            return;
        }
        // As in checkValue2, font_default marks a colour or seat count that was never picked or
        // restored.
        if (tv_care_color.getVisibility() == View.VISIBLE && tv_care_color.getTypeface() == MyApplication.getInstance().font_default) {
            callback.onResult(ok, "请选择车辆颜色");
            return;
        }
        if (tv_care_seat.getVisibility() == View.VISIBLE && tv_care_seat.getTypeface() == MyApplication.getInstance().font_default) {
            callback.onResult(ok, "请选择车辆乘坐数");
            return;
        }

        MyUtils.hasPermission(RegisterDirverActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The "add" icon stays visible until loadImg hides it, so a visible icon means that slot
        // has no upload yet.
        for (int i = 0; i < recy_img.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) recy_img.getChildAt(i);
            ImageView iv_img_add = layout.findViewById(R.id.iv_img_add);
            if (iv_img_add.getVisibility() == View.VISIBLE) {
                TextView tv_img_title = layout.findViewById(R.id.tv_img_title);
                callback.onResult(ok, "请上传" + tv_img_title.getText());
                return;
            }
        }
        callback.onResult(true, "");
    }

    /**
     * Returns a random UUID in its 36-character string form, used as a unique object name.
     */
    private String getMyUUID() {//UUID  获取唯一的 --5cb4bbaa - 81f7 - 4ee8 - 951c - 70fa5dcba381
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        return uniqueId;
    }

    /*定位开始，选择公司*/
    private void chooseCompany() {
        MyUtils.showProgress();
        LocationUtils.location(true, new LnglatListener() {
            @Override
            public void onLocationChanged(int errorCode, double latitude, double longitude, String adcode) {
                // On a location error, no picker is shown: the progress dialog shown above is
                // dismissed and the driver is told.
                if (errorCode == 0) {
                    if (companyList == null)
                        refreshCompany(adcode, os -> {
                            MyUtils.dismissProgress();
                            chooseCompanySafe();
                        });
                    else {
                        MyUtils.dismissProgress();
                        chooseCompanySafe();
                    }
                } else {
                    MyUtils.dismissProgress();
                    MyUtils.showToast("获取定位信息失败,请稍后再试");
                }

            }
        });
    }

    /*弹框选择公司*/
    private void chooseCompanySafe() {
        // With no companies nothing is shown, and the progress dialog has already been dismissed
        // by the caller.
        if (companyList != null && companyList.size() > 0) {
            OptionsPickerView pvOptions = new OptionsPickerBuilder(RegisterDirverActivity.this, new OnOptionsSelectListener() {//条件选择器初始化，条件选择器可以显示二级或三级选择
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes companyList, the same list handed to setPicker below.
                    String comName = companyList.get(options1).getComName();
                    tv_company_value.setText(comName);
                    tv_company_value.setTextColor(getResources().getColor(R.color.main_title_color));
                    // font_middle marks the company as chosen, matching the colour and seat
                    // pickers.
                    tv_company_value.setTypeface(MyApplication.getInstance().font_middle);
                    // The company id is kept as the view's plain tag, which parseDriverInfo reads
                    // back; initInfoView puts the form's company there first.
                    tv_company_value.setTag(companyList.get(options1).getComId());
                    // The bean is updated as well so the saved draft keeps the choice. If the form
                    // has no company section the exception is swallowed and only the view changes.
                    try {
                        InformationBean.CompanyBean companyBean = registerTypeInfoBean.getInformation().getCompany();
                        companyBean.setComId(companyList.get(options1).getComId());
                        companyBean.setComName(companyList.get(options1).getComName());
                    } catch (Exception e) {
                    }
                    setState();
                }
            }).setTitleText(tv_company.getText().toString()).setOutSideCancelable(false).build();
            pvOptions.setPicker(companyList);
            pvOptions.show();
        }
    }

    /*车辆选择座位数弹框*/
    private void chooseCareSeate() {
        if (carSeats != null && carSeats.size() > 0) {
            OptionsPickerView pvOptions = new OptionsPickerBuilder(RegisterDirverActivity.this, new OnOptionsSelectListener() {//条件选择器初始化，条件选择器可以显示二级或三级选择
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String seat = carSeats.get(options1);
                    tv_care_seat.setText(seat);
                    tv_care_seat.setTextColor(getResources().getColor(R.color.main_title_color));
                    tv_care_seat.setTypeface(MyApplication.getInstance().font_middle);
                    notiCarInfoTextChanged();
                    setState();
                }
            }).setTitleText("可乘车人数").setOutSideCancelable(false).build();
            pvOptions.setPicker(carSeats);
            pvOptions.show();
        }
    }

    /**
     * Option lists copied from the form by initInfoView; the two pickers below read them.
     */
    private List<String> carSeats;
    private List<String> carColor;

    /*车辆选择颜色弹框*/
    private void chooseCareColor() {
        if (carColor != null && carColor.size() > 0) {
            OptionsPickerView pvOptions = new OptionsPickerBuilder(RegisterDirverActivity.this, new OnOptionsSelectListener() {//条件选择器初始化，条件选择器可以显示二级或三级选择
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String car_color = carColor.get(options1);
                    tv_care_color.setText(car_color);
                    tv_care_color.setTextColor(getResources().getColor(R.color.main_title_color));
                    tv_care_color.setTypeface(MyApplication.getInstance().font_middle);
                    notiCarInfoTextChanged();
                    setState();
                }
            }).setTitleText("车辆颜色").setOutSideCancelable(false).build();
            pvOptions.setPicker(carColor);
            pvOptions.show();
        }
    }

    /**
     * Stores a copy holding only menuId, name and information under "reg_driver_info_" plus the
     * user id. The company list and the car option lists are not saved. With no user bean the key
     * is just the prefix.
     */
    private void saveDriverInfo() {
        // Before the form has loaded there is nothing to save.
        if (registerTypeInfoBean == null) {
            return;
        }
        // Runs off the main thread. The saved copy shares the live Information object, so it is
        // serialized in whatever state it is in at that moment.
        ThreadUtils.postToBackgroundThread(() -> {
            RegisterTypeInfoBean info = new RegisterTypeInfoBean();
            info.setMenuId(registerTypeInfoBean.getMenuId());
            info.setName(registerTypeInfoBean.getName());
            info.setInformation(registerTypeInfoBean.getInformation());
            String gson = new Gson().toJson(info);
            Timber.d("保存司机信息: %s", gson);
            SharePrefsUtil.setString("reg_driver_info_" + (userBean != null ? userBean.getUid() : ""), gson);
        });
    }

    /**
     * Reads the draft on a background thread, parses it, and hands it to fillDriverInfo on the
     * main thread. A missing or empty draft does nothing; a parse error is logged and ignored.
     */
    public void readDriverInfo() {
        ThreadUtils.postToBackgroundThread(() -> {
            try {
                String json = SharePrefsUtil.getString("reg_driver_info_" + (userBean != null ? userBean.getUid() : ""), null);
                Timber.d("读取司机信息: %s", json);
                if (TextUtils.isEmpty(json))
                    return;
                RegisterTypeInfoBean bean = new Gson().fromJson(json, RegisterTypeInfoBean.class);
                ThreadUtils.postToMainThread(() -> fillDriverInfo(bean));
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    //将本地读取的数据写入值到当前集合，方便重新上传
    public void fillDriverInfo(RegisterTypeInfoBean bean) {
        RegisterTypeInfoBean.InformationBean info = bean.getInformation();
        RegisterTypeInfoBean.InformationBean infoS = registerTypeInfoBean.getInformation();
        // Expects registerTypeInfoBean to be loaded already; readDriverInfo is called only after
        // it is set.
        if (info == null || infoS == null) {
            return;
        }
        InformationBean.CompanyBean company = info.getCompany();
        InformationBean.CompanyBean companyS = infoS.getCompany();
        // The company id and name are copied into the bean even when empty; the company view and
        // its tag are not touched here.
        if (company != null && companyS != null) {
            companyS.setComId(company.getComId());
            companyS.setComName(company.getComName());
        }
        List<InformationBean.ImageBean> i1 = info.getImage();
        List<InformationBean.ImageBean> i2 = infoS.getImage();
        if (i1 != null && i2 != null && i1.size() > 0 && i2.size() > 0) {
            // 遍历本地缓存数据
            for (RegisterTypeInfoBean.InformationBean.ImageBean imageBean : i1) {
                String value = imageBean.getValue();
                if (TextUtils.isEmpty(value))
                    continue;
                // Finds the current form's image entry with the same key; null means the current
                // form has no such slot.
                RegisterTypeInfoBean.InformationBean.ImageBean imageBeanS = infoS.getImageBean(imageBean.getKey());
                if (imageBeanS != null)
                    imageBeanS.setValue(value);
            }
        }
        List<InformationBean.BaseBean> b1 = info.getBase();
        List<InformationBean.BaseBean> b2 = infoS.getBase();
        if (b1 != null && b2 != null && b1.size() > 0 && b2.size() > 0) {
            // 遍历本地缓存数据
            for (RegisterTypeInfoBean.InformationBean.BaseBean baseBean : b1) {
                String value = baseBean.getValue();
                if (TextUtils.isEmpty(value))
                    continue;
                RegisterTypeInfoBean.InformationBean.BaseBean baseBeanS = infoS.getBaseBean(baseBean.getKey());
                if (baseBeanS != null)
                    baseBeanS.setValue(value);
            }
        }
        InformationBean.CarBean carS1 = info.getCar();
        InformationBean.CarBean carS2 = infoS.getCar();
        if (carS1 != null && carS2 != null && carS1.getInfo() != null && carS2.getInfo() != null) {
            List<InformationBean.CarBean.InfoBean> carInfos = carS1.getInfo();
            for (int i = 0; i < carInfos.size(); i++) {
                String value = carInfos.get(i).getValue();
                if (TextUtils.isEmpty(value))
                    continue;
                InformationBean.CarBean.InfoBean infoBean = carS2.getInfoBean(carInfos.get(i).getKey());
                if (infoBean != null)
                    infoBean.setValue(value);
                // The car views are set directly. Setting the brand text fires the TextWatcher,
                // which copies it back into the bean and saves again.
                switch (carInfos.get(i).getKey()) {
                    case "brand":
                        edit_care_brand.setText(value);
                        break;
                    case "vehicleColor":
                        tv_care_color.setText(value);
                        tv_care_color.setTextColor(getResources().getColor(R.color.main_title_color));
                        // font_middle makes a restored colour count as picked for validation and
                        // for notiCarInfoTextChanged.
                        tv_care_color.setTypeface(MyApplication.getInstance().font_middle);
                        break;
                    case "seats":
                        tv_care_seat.setText(value);
                        tv_care_seat.setTextColor(getResources().getColor(R.color.main_title_color));
                        tv_care_seat.setTypeface(MyApplication.getInstance().font_middle);
                        break;
                }
            }
        }
        // Redraws both lists so the restored base and image values appear. This already runs on
        // the main thread, so the runnable executes at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgAdapter.notifyDataSetChanged();
                editAdapter.notifyDataSetChanged();
            }
        });
    }

    /*提交接口*/
    private void pushDriverInfo() {
        Runnable fireRunable = new Runnable() {
            @Override
            public void run() {
                // With location permission, the fix's city code is passed to setAdcode whatever
                // the error code, then the form is submitted. Without permission the form is
                // submitted with the adcode already held.
                if (MyUtils.hasPermission(RegisterDirverActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationUtils.location(true, new LnglatListener() {
                        @Override
                        public void onLocationChanged(int error, double lat, double lng, String city) {
                            setAdcode(city);
                            pushDriverInfoSafe();
                        }
                    });
                } else {
                    pushDriverInfoSafe();
                }
            }
        };
        checkParameterValid(new Callback() {
            @Override
            public void onResult(Object... results) {
                boolean ok = (boolean) results[0];
                String error = (String) results[1];

                if (ok) {
                    fireRunable.run();
                } else {
                    // A false result with an empty message falls back to the generic "complete
                    // your details" text.
                    String toastMsg = TextUtils.isEmpty(error) ? "请完善资料" : error;
                    if (toastMsg.contains("请上传")) {
                        DialogUtils.showComfirmDialog(RegisterDirverActivity.this, "提示",
                                "资料不全可能审核不通过，是否继续提交？", (dialog, which) -> {
                                    if (which == 1) {
                                        dialog.dismiss();
                                        fireRunable.run();
                                    }
                                });
                    } else
                        MyUtils.showToast(toastMsg);
                }
            }
        });
    }

    /*将集合中的数据按接口要求格式转换*/
    public HashMap<String, Object> parseDriverInfo() {
        HashMap<String, Object> params = new HashMap<>();
        if (registerTypeInfoBean == null) {
            return params;
        }
        InformationBean informationBean = registerTypeInfoBean.getInformation();
        List<InformationBean.BaseBean> baseBeans = informationBean.getBase();
        if (baseBeans != null && baseBeans.size() > 0) {
            // Row i of recy_edit is taken to be base field i. If a row has no attached view, its
            // key is left out of the map.
            for (int i = 0; i < baseBeans.size(); i++) {
                // Fields of type "card" are read from the card input instead of edit_value.
                if (!baseBeans.get(i).getType().equals("card")) {
                    if (recy_edit.getChildAt(i) != null && recy_edit.getChildAt(i).findViewById(R.id.edit_value) != null) {
                        EditText edit = recy_edit.getChildAt(i).findViewById(R.id.edit_value);
                        String key = baseBeans.get(i).getKey();
                        // All spaces are removed, so "6222 0201" is sent as "62220201".
                        String value = edit.getText().toString().replace(" ", "");
                        baseBeans.get(i).setValue(value);
                        params.put(key, value);
                    }
                } else {
                    if (recy_edit.getChildAt(i) != null && recy_edit.getChildAt(i).findViewById(R.id.edit_card_value) != null) {
                        EditText editCard = recy_edit.getChildAt(i).findViewById(R.id.edit_card_value);
                        String key = baseBeans.get(i).getKey();
                        String value = editCard.getText().toString().replace(" ", "");
                        baseBeans.get(i).setValue(value);
                        params.put(key, value);
                    }
                }
            }
        }
        if (rl_company.getVisibility() == View.VISIBLE) {
            // The tag holds the form's company or the picked one. With neither, String.valueOf
            // gives "null".
            String comId = String.valueOf(tv_company_value.getTag());
            params.put(registerTypeInfoBean.getInformation().getCompany().getKey(), comId);
        }

        if (registerTypeInfoBean != null && registerTypeInfoBean.getInformation() != null && registerTypeInfoBean.getInformation().getCar() != null) {
            List<InformationBean.CarBean.InfoBean> carBeans = registerTypeInfoBean.getInformation().getCar().getInfo();
            if (carBeans != null && carBeans.size() > 0) {
                for (int i = 0; i < carBeans.size(); i++) {
                    switch (carBeans.get(i).getKey()) {
                        case "brand":
                            String brand = edit_care_brand.getText().toString();
                            carBeans.get(i).setValue(brand);
                            params.put("brand", brand);
                            break;

                        // checkParameterValid already rejects a visible colour or seat count still
                        // in font_default, so a visible one here has been picked or restored.
                        case "vehicleColor":
                            String vehicleColor = tv_care_color.getText().toString();
                            carBeans.get(i).setValue(vehicleColor);
                            params.put("vehicleColor", vehicleColor);
                            break;

                        case "seats":
                            String seats = tv_care_seat.getText().toString();
                            carBeans.get(i).setValue(seats);
                            params.put("seats", seats);
                            break;
                    }
                }
            }
        }

        // Image values come from the bean rather than the views; a slot with no upload puts a null
        // value under its key.
        List<InformationBean.ImageBean> imageBeans = informationBean.getImage();
        if (imageBeans != null && imageBeans.size() > 0) {
            for (int i = 0; i < imageBeans.size(); i++) {
                params.put(registerTypeInfoBean.getInformation().getImage().get(i).getKey(), registerTypeInfoBean.getInformation().getImage().get(i).getValue());
            }
        }

        if (takeId != 0)
            params.put("takeId", String.valueOf(takeId));

        // menuId is always sent; cityCode may be null when no location was ever set.
        params.put("menuId", String.valueOf(menuId));
        params.put("cityCode", adcode);
        return params;
    }

    /**
     * Ignores null or empty input, so a failed location fix does not erase an earlier city code.
     */
    public void setAdcode(String adcode) {
        if (!TextUtils.isEmpty(adcode))
            this.adcode = adcode;
    }

    /**
     * Builds the map, shows progress, and posts it; putInfoCallBack closes the progress dialog and
     * handles the result.
     */
    private void pushDriverInfoSafe() {
        HashMap<String, Object> condition = parseDriverInfo();
        MyUtils.showProgress(this, "资料提交中");
        RequestManager.getInstance().putDirverInfo(putInfoCallBack, user_token, condition);
    }

    /**
     * Hides the soft keyboard only when a focused view has a window token; otherwise there is
     * nothing to hide it from.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean b = imm.isActive();
        if (b && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            //如果此时是打开软键盘的状态,就隐藏掉软键盘
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a bottom sheet offering camera, gallery or cancel. requestCode is passed to
     * PictureSelector.forResult, so onActivityResult receives 646 plus the slot.
     */
    private void showChooseDialog(int requestCode) {
        // A new dialog is created on every call, and the field always refers to the latest one.
        photoDialog = new Dialog(RegisterDirverActivity.this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_photo, null);
        Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        photoDialog.setContentView(view);
        photoDialog.setCanceledOnTouchOutside(true);//点外区可以取消
        photoDialog.show();
        // Set after show() so the sheet spans the full width at its content height.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView tv_cancel = photoDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setTypeface(MyApplication.getInstance().font_middle);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null)
                    photoDialog.dismiss();
            }
        });
        View tv_photo = photoDialog.findViewById(R.id.tv_photo);
        tv_photo.setOnClickListener(new View.OnClickListener() {//打开摄像头
            @Override
            public void onClick(View v) {
                if (photoDialog != null)
                    photoDialog.dismiss();
                // Launching is deferred until the camera permission callback reports success.
                Runnable lunchCameraTask = () -> PictureSelector.create(RegisterDirverActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(requestCode);

                MyUtils.requestPermission(0, new String[]{Manifest.permission.CAMERA}, "获取你的相机权限", "当前无法获打开你的相机，司机注册必须上传真实的证件信息", new Callback() {
                    @Override
                    public void onResult(Object... results) {
                        if ((boolean) results[0]) {
                            lunchCameraTask.run();
                        } else
                            MyUtils.showToast("权限不足");
                    }
                });

            }
        });
        View tv_photo_choose = photoDialog.findViewById(R.id.tv_photo_choose);
        tv_photo_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null)
                    photoDialog.dismiss();
                // Single selection with compression and cropping off, so onActivityResult uploads
                // the file's real path.
                Runnable lunchPhotosetTask = () -> PictureSelector.create(RegisterDirverActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.SINGLE)//单选
                        .compress(false)// 是否压缩
                        .enableCrop(false)// 是否裁剪
                        .isCamera(false)// 是否显示拍照按钮 true or false
                        .isGif(false)//是否显示gif图片 true or false
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(false)// 是否可预览视频
                        .forResult(requestCode);//结果回调onActivityResult code
                // The gallery opens only after both storage permissions are granted; a refusal
                // shows "权限不足".
                MyUtils.requestPermission(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "获取你的读写手机存储权限", "当前无法获取你的证件信息，司机注册必须上传真实的证件信息", new Callback() {
                    @Override
                    public void onResult(Object... results) {
                        if ((boolean) results[0]) {
                            lunchPhotosetTask.run();
                        } else
                            MyUtils.showToast("权限不足");
                    }
                });
            }
        });
    }

}
