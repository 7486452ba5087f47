/*
 * Shows the detail screen for one recycle order. initData reads the order number and state from
 * the launching intent and starts an HTTP request. The reply is passed as a what-0 Message to
 * mHandler, which fills the text views and photos on the main thread. Tapping either order photo
 * opens a full-screen pager that grows out of that thumbnail's rectangle. Tapping the enlarged
 * photo then shrinks it back or fades it out. mCurrentAnimator is shared by the open and close
 * animations so that starting one cancels any that is still running.
 */
package com.sd.soundapp.recycle.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.common.CircularImage;
import com.sd.common.Http;
import com.sd.soundapp.R;
import com.sd.soundapp.model.RecycleChatMessageModel;
import com.woozzu.android.util.ImageHelp;
import com.woozzu.android.widget.HackyViewPager;
import com.woozzu.android.widget.PhotoView;
import com.woozzu.android.widget.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleListItemDetailActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener{

    private static String TAG = RecycleListItemDetailActivity.class.getSimpleName();
    ImageButton ib_left, ib_right;
    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    TextView tv_order_cnt;
    private Handler mHandler;
    SharedPreferences sharedPreferences;
    int type;
    /**
     * Read from the "memberId_recycle" preference; it falls back to an empty string when the key
     * is absent.
     */
    String hxRecycleUserId;
    ArrayList<RecycleChatMessageModel> recycleChatMessageList = new ArrayList<RecycleChatMessageModel>();

    /**
     * Both come from the intent extras "order_state" and "order_sn" in initData; initParam and the
     * handler read them afterwards.
     */
    String str_order_state, str_order_sn;
    TextView tv_order_sn, tv_order_state, tv_recycle_man,
            tv_recycle_phone, tv_order_name, tv_order_phone, tv_order_address, tv_order_time;
    /**
     * These two thumbnails show the order photos, and they are also where the zoom pager copies
     * its page images from.
     */
    ImageView recycle_list_detail_default1, recycle_list_detail_default2;

    // 放大查看的视图
    HackyViewPager viewPager;
    // 记录当前动画，开始新动画前先取消上一个动画
    Animator mCurrentAnimator;
    // 动画时长
    private int mShortAnimationDuration = 300;
    // 开始的缩放比例
    float startScale, startScaleFinal;
    // 放大查看时从哪张缩略图打开的
    int zoomTag;
    TextView tv_good_cnt, tv_bad_cnt;
    CircularImage recyle_detail_photo_sell, recyle_detail_photo_buy;
    /**
     * Holds the thumbnail rectangle after it is widened to the container's aspect ratio; the close
     * animation in the pager reuses it to shrink back to the same spot.
     */
    Rect startBounds;

    // 放大查看的页（每页显示对应缩略图的图片）
    public int[] mThumbIds = {
            R.drawable.recycle_list_detail_default, R.drawable.recycle_list_detail_default
    };

    /**
     * The order of calls matters. initData must fill str_order_sn and str_order_state before
     * initParam reads them. The handler is created first so that it exists before getDetail can
     * deliver a reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView; the title layout can
        // only be attached after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.recycle_list_item_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        hxRecycleUserId = sharedPreferences.getString("memberId_recycle", "");
        type = sharedPreferences.getInt("recycle_type", 0);
        // This Handler is created on the main thread, so its messages run there after onCreate
        // returns, by which time initParam has bound every view it touches.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        JSONObject dataInfo = (JSONObject) msg.obj;
                        // The checks below treat an empty string and the text "null" as missing.
                        // optString yields the fallback for an absent key and the text "null" for
                        // a JSON null value.
                        String memberName = dataInfo.optString("memberName", "");
                        String count = dataInfo.optString("count", "");
                        String phone = dataInfo.optString("phone", "");
                        String photo = dataInfo.optString("photo", "");
                        String address = dataInfo.optString("address", "");
                        String submitDate = dataInfo.optString("submitDate", "");
                        String recycleUserName = dataInfo.optString("recycleUserName", "");
                        String recycleUserPhone = dataInfo.optString("recycleUserPhone", "");
                        String recycleUserPhoto = dataInfo.optString("recycleUserPhoto", "");
                        String dings = dataInfo.optString("dings", "");
                        String undigs = dataInfo.optString("undigs", "");
                        String recyclePictureF = dataInfo.optString("recyclePictureF", "");
                        String recyclePictureS = dataInfo.optString("recyclePictureS", "");
                        // A photo is loaded only when its value is non-empty and not "null";
                        // otherwise the layout's default image stays.
                        if (!photo.equals("") && photo != null && !photo.equals("null")) {
                            ImageHelp imageHelp = new ImageHelp();
                            imageHelp.setBitmap(recyle_detail_photo_sell, photo);
                        }
                        if (!recycleUserPhoto.equals("") && recycleUserPhoto != null && !recycleUserPhoto.equals("null")) {
                            ImageHelp imageHelp = new ImageHelp();
                            imageHelp.setBitmap(recyle_detail_photo_buy, recycleUserPhoto);
                        }
                        if (!recyclePictureF.equals("") && recyclePictureF != null && !recyclePictureF.equals("null")) {
                            ImageHelp imageHelp = new ImageHelp();
                            imageHelp.setBitmap(recycle_list_detail_default1, recyclePictureF);
                        }
                        if (!recyclePictureS.equals("") && recyclePictureS != null && !recyclePictureS.equals("null")) {
                            ImageHelp imageHelp = new ImageHelp();
                            imageHelp.setBitmap(recycle_list_detail_default2, recyclePictureS);
                        }
                        // The state text comes from the intent, not from the response.
                        tv_order_state.setText(str_order_state);
                        tv_recycle_man.setText(recycleUserName);
                        tv_recycle_phone.setText(recycleUserPhone);
                        tv_order_name.setText(memberName);
                        tv_order_phone.setText(phone);
                        tv_order_address.setText(address);
                        tv_order_time.setText(submitDate);
                        // The like and dislike counts show "0" when the server sends nothing
                        // usable.
                        if (!dings.equals("") && dings != null && !dings.equals("null")) {
                            tv_good_cnt.setText(dings);
                        } else {
                            tv_good_cnt.setText("0");
                        }
                        if (!undigs.equals("") && undigs != null && !undigs.equals("null")) {
                            tv_bad_cnt.setText(undigs);
                        } else {
                            tv_bad_cnt.setText("0");

                        }
                        // For example, a count of "3" shows "3单"; a missing count shows "单" alone.
                        tv_order_cnt.setText(count + "单");
                        break;
                    default:
                        break;
                }
            }
        };
        initData();
        initTitle();
        initParam();
    }

    /**
     * Sets up the custom title bar. Both of its buttons close the screen, whether clicked or given
     * focus by touch, and the right-hand text is hidden.
     */
    void initTitle() {

        TextView top_main_bar = (TextView) findViewById(R.id.top_main_bar);
        top_main_bar.setText("回收详情");
        ib_left = (ImageButton) findViewById(R.id.top_btn_left);
        ib_right = (ImageButton) findViewById(R.id.top_btn_right);
        ib_left.setVisibility(View.VISIBLE);
        ib_right.setVisibility(View.VISIBLE);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);
        ib_left.setOnFocusChangeListener(this);
        ib_right.setOnFocusChangeListener(this);
        TextView top_main_right = (TextView) findViewById(R.id.top_main_right);
        top_main_right.setVisibility(View.GONE);
    }

    /**
     * Binds the detail views and sets the order number and state colour. It needs str_order_state
     * to be non-null, so it must run after initData.
     */
    void initParam() {

        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_recycle_man = (TextView) findViewById(R.id.tv_recycle_man);
        tv_recycle_phone = (TextView) findViewById(R.id.tv_recycle_phone);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
        tv_order_address = (TextView) findViewById(R.id.tv_order_address);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_good_cnt = (TextView) findViewById(R.id.tv_good_cnt);
        tv_bad_cnt = (TextView) findViewById(R.id.tv_bad_cnt);
        tv_order_cnt = (TextView) findViewById(R.id.tv_order_cnt);
        recyle_detail_photo_sell = (CircularImage) findViewById(R.id.recyle_detail_photo_sell);
        recyle_detail_photo_buy = (CircularImage) findViewById(R.id.recyle_detail_photo_buy);
        tv_order_sn.setText(str_order_sn);
        // Only these three state strings get a colour; any other state keeps the layout's default
        // text colour.
        if (str_order_state.equals("进行中")) {
            tv_order_state.setTextColor(Color.rgb(73, 196, 179));
        }
        if (str_order_state.equals("已完成")) {
            tv_order_state.setTextColor(Color.rgb(255, 166, 166));
        }
        if (str_order_state.equals("已取消")) {
            tv_order_state.setTextColor(Color.rgb(185, 185, 185));
        }

        recycle_list_detail_default1 = (ImageView) findViewById(R.id.recycle_list_detail_default1);
        recycle_list_detail_default2 = (ImageView) findViewById(R.id.recycle_list_detail_default2);
        // The index passed here selects both the pager page and zoomTag, so thumbnail 1 opens page
        // 0 and thumbnail 2 opens page 1.
        recycle_list_detail_default1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不需要链接网络
                zoomImageFromThumb(recycle_list_detail_default1, 0);
            }
        });
        recycle_list_detail_default2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不需要链接网络
                zoomImageFromThumb(recycle_list_detail_default2, 1);
            }
        });
        // Tapping this row places a call to the customer's phone, taken from the "phone" field of
        // the response. ACTION_CALL dials at once and requires the CALL_PHONE permission. An empty
        // phone text does nothing.
        RelativeLayout call_layout = (RelativeLayout) findViewById(R.id.call_layout);

        call_layout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_order_phone.getText().toString().trim().length() != 0) {
                    Intent phoneIntent = new Intent(
                            Intent.ACTION_CALL, Uri.parse("tel:"
                            + tv_order_phone.getText().toString().trim()));
                    RecycleListItemDetailActivity.this.startActivity(phoneIntent);
                }
            }
        });
    }

    /**
     * A missing key or a null value in the extras yields an empty string. Any exception is printed
     * and swallowed, leaving the fields unset.
     */
    void initData() {
        Bundle myBundle = this.getIntent().getExtras();
        try {
            str_order_sn = myBundle.getString("order_sn", "");
            // The request starts before the state is read; its reply is only handled later through
            // mHandler.
            getDetail(RecycleListItemDetailActivity.this, str_order_sn);
            str_order_state = myBundle.getString("order_state", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both title buttons close the screen, and clicks on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_left:
                RecycleListItemDetailActivity.this.finish();
                break;
            case R.id.top_btn_right:
                RecycleListItemDetailActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 只有触摸获得焦点（即点击）时才关闭，键盘或方向键移动焦点不关闭
        if (!hasFocus || !v.isInTouchMode()) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_btn_left:
                RecycleListItemDetailActivity.this.finish();
                break;
            case R.id.top_btn_right:
                RecycleListItemDetailActivity.this.finish();
                break;
        }
    }

    /**
     * Opens the enlarged view of one thumbnail. The pager is placed over the thumbnail's rectangle
     * at a reduced scale, then animated to fill the container at scale 1 while the thumbnail fades
     * out. The rectangles and scale are kept in fields so the close animation can reverse the
     * move.
     */
    private void zoomImageFromThumb(final View thumbView, int tag) {
        // 取消上一次的动画
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        // A fresh adapter is set on every open, so pages are rebuilt from whatever image each
        // thumbnail shows at that moment.
        viewPager = (HackyViewPager) findViewById(R.id.expanded_image);
        viewPager.setAdapter(new SamplePagerAdapter(mThumbIds, this));
        // zoomTag remembers which thumbnail opened the pager, so the close animation fades that
        // one back in even after the user swipes to the other page.
        viewPager.setCurrentItem(tag);
        zoomTag = tag;

        // startBounds 是开始动画的矩形，finalBounds 是结束动画的矩形。
        // 只按宽或高其中一边计算缩放比例，另一边同比例扩展，保证图片不变形
        startBounds = new Rect();
        Rect finalBounds = new Rect();
        // globalOffset receives the container's position on screen. Both rectangles are shifted by
        // it so they share the container's coordinate space, which is what the X and Y properties
        // use.
        Point globalOffset = new Point();
        // 获取当前显示rect
        thumbView.getGlobalVisibleRect(startBounds);
        // 获取最终需要显示的rect
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        // 设置开始点和结束点都在同一个坐标系内
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        // The branch below compares aspect ratios. The side whose ratio is tighter sets the scale,
        // and the other side of startBounds is widened evenly so the scaled pager keeps the
        // container's shape without distortion.
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // 判断最终的矩形的宽长比和 初始矩形的宽长比
        // 如果最终矩形的宽度比大
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
                .width() / startBounds.height()) {
            // 开始矩形的缩放比例应该是 高的比例作为放大系数
            startScale = (float) startBounds.height() / finalBounds.height();
            // 设置结束放大系数
            startScaleFinal = startScale;
            // 根据系数，计算缩放后的宽度
            float startWidth = startScale * finalBounds.width();
            // 计算需要往左右扩展的大小
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // 左右扩展
            startBounds.left -= deltaWidth;
            // For example, a 100x200 thumbnail in a 1080x1080 container takes this branch because
            // 1.0 > 0.5. startScale becomes 200/1080, startWidth is 200 and deltaWidth is 50, so
            // the rectangle grows 50 px on each side. Rect fields are ints, so the compound
            // assignment truncates the float.
            startBounds.right += deltaWidth;
        } else {
            // 开始矩形的缩放比例应该是 宽的比例作为放大系数
            startScale = (float) startBounds.width() / finalBounds.width();
            // 设置结束动画系数
            startScaleFinal = startScale;

            // For example, a 200x100 thumbnail in a 1080x1920 container gives startScale =
            // 200/1080 ≈ 0.185 and startHeight ≈ 355.6, so deltaHeight ≈ 127.8 is added above and
            // below.
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // 当前显示的View设置为visible
        viewPager.setVisibility(View.VISIBLE);

        // 设置中心点为控件左上角，并设为不透明
        AnimatorSet animSet = new AnimatorSet();
        // This near-instant set moves the pivot to the top-left corner so that scaling matches the
        // X and Y animation of that corner. Resetting alpha to 1 undoes the 0.1 left by an earlier
        // fade-out close.
        animSet.setDuration(1);
        animSet.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0f))
                .with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0f))
                .with(ObjectAnimator.ofFloat(viewPager, View.ALPHA, 1f));
        animSet.start();
        // 构建移动缩放动画，这里对View本身设置动画，主要是对X坐标，Y坐标，和缩放系数这三个变量设置动画
        AnimatorSet set = new AnimatorSet();
        // These run together. The thumbnail fades out while the pager moves from startBounds to
        // finalBounds and scales from startScale to 1.
        ObjectAnimator aAlpha = ObjectAnimator.ofFloat(thumbView, View.ALPHA,
                1f, 0f);
        ObjectAnimator aX = ObjectAnimator.ofFloat(viewPager, View.X,
                startBounds.left, finalBounds.left);
        ObjectAnimator aY = ObjectAnimator.ofFloat(viewPager, View.Y,
                startBounds.top, finalBounds.top);
        ObjectAnimator aCx = ObjectAnimator.ofFloat(viewPager, View.SCALE_X,
                startScale, 1f);
        ObjectAnimator aCy = ObjectAnimator.ofFloat(viewPager, View.SCALE_Y,
                startScale, 1f);
        set.play(aAlpha).with(aX).with(aY).with(aCx).with(aCy);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // The field is cleared on both end and cancel so that a later tap doesn't cancel an
        // animator that has already finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });

        set.start();
        // The set is stored after start so the next open or close can cancel it.
        mCurrentAnimator = set;
    }


    /**
     * 是否缩回到缩略图位置，只有第二张图片如此，其余淡出
     *
     * @param position
     * @return
     */
    private boolean getScaleFinalBounds(int position) {
        if (position == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Supplies the zoom pages. Its count is taken from the array length, but each page's image is
     * copied from the matching thumbnail, not from the array's drawable ids.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private int[] sDrawables;
        private Context mContext;

        public SamplePagerAdapter(int[] imgIds, Context context) {
            this.sDrawables = imgIds;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return sDrawables.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            // Each page gets its own Drawable built from the thumbnail's constant state, so the
            // page's bounds don't disturb the thumbnail's drawable. Position 0 uses the first
            // thumbnail and every other position uses the second.
            photoView.setImageDrawable((position == 0 ? recycle_list_detail_default1 : recycle_list_detail_default2).getDrawable().getConstantState().newDrawable());

            container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            photoView
                    .setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                        @Override
                        public void onPhotoTap(View view, float x, float y) {

                            // Cancelling a running animation first stops the open and close
                            // animations from fighting over the pager's X, Y, scale and alpha.
                            if (mCurrentAnimator != null) {
                                mCurrentAnimator.cancel();
                            }
                            // 重置缩放
                            photoView.clearZoom();

                            // Only page 1 shrinks back to the thumbnail. Every other page fades
                            // out instead, as decided by getScaleFinalBounds.
                            boolean scaleResult = getScaleFinalBounds(position);
                            AnimatorSet as = new AnimatorSet();
                            // The thumbnail that fades back in depends on zoomTag, not on the
                            // tapped page. For example, opening from the second thumbnail and
                            // swiping to page 0 fades in the second thumbnail while the pager
                            // fades out.
                            ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat(
                                    recycle_list_detail_default1, View.ALPHA,0f, 1f);
                            if (zoomTag == 1) {
                                containAlphaAnimator = ObjectAnimator.ofFloat(
                                        recycle_list_detail_default2, View.ALPHA, 0f, 1f);
                            }
                            // The shrink-back animation runs the open animation in reverse: the
                            // pager returns to startBounds and startScaleFinal, the values stored
                            // by the last zoomImageFromThumb call.
                            if (scaleResult) { // 执行终极缩小动画
                                ObjectAnimator animatorX = ObjectAnimator.ofFloat(
                                        viewPager, View.X, startBounds.left);
                                ObjectAnimator animatorY = ObjectAnimator.ofFloat(
                                        viewPager, View.Y, startBounds.top);
                                ObjectAnimator animatorScaleX = ObjectAnimator
                                        .ofFloat(viewPager, View.SCALE_X,
                                                startScaleFinal);

                                ObjectAnimator animatorScaleY = ObjectAnimator
                                        .ofFloat(viewPager, View.SCALE_Y,
                                                startScaleFinal);
                                as.play(containAlphaAnimator).with(animatorX)
                                        .with(animatorY).with(animatorScaleX)
                                        .with(animatorScaleY);
                            } else {
                                // The fade only goes down to 0.1; the end listener then hides the
                                // pager with GONE.
                                ObjectAnimator aAlpha = ObjectAnimator.ofFloat(
                                        viewPager, View.ALPHA, 0.1f);
                                as.play(aAlpha).with(containAlphaAnimator);
                            }
                            as.setDuration(mShortAnimationDuration);
                            as.setInterpolator(new DecelerateInterpolator());
                            // Both end and cancel hide the pager, so a close that is interrupted
                            // by another tap still leaves it hidden.
                            as.addListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    viewPager.clearAnimation();
                                    viewPager.setVisibility(View.GONE);
                                    mCurrentAnimator = null;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    viewPager.clearAnimation();
                                    viewPager.setVisibility(View.GONE);
                                    mCurrentAnimator = null;
                                }

                            });
                            as.start();
                            mCurrentAnimator = as;
                        }
                    });
            return photoView;
        }

        /**
         * Each page's object is its own view, so removing it and matching it with isViewFromObject
         * come down to simple identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Sends the order number as "orderSn" and waits for the reply in the handler, whose string
     * resources are used for the loading and failure tips. Only an infoCode of 0 forwards
     * dataInfo. A non-zero or absent code (-1) does nothing, so the screen keeps its layout
     * defaults.
     */
    private void getDetail(Context context, String order_sn) {
        String url = "http://203.0.113.10:8888/soundrecycle/appworker/recycleCommentApp.action";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderSn", order_sn);
        Http.request(url,
                paramMap, new Http.ProgressableJsonHttpEventHandler(context,
                        R.string.login_titile,
                        R.string.recycle_list_loading_tip,
                        R.string.recycle_list_load_failed_tip) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        super.onSuccess(data);
                        try {
                            // getJSONObject throws when "resp" is missing; the catch below only
                            // prints the error, so no message is sent.
                            JSONObject resp = data.getJSONObject("resp");
                            int infoCode = resp.optInt("infoCode", -1);
                            if (infoCode == 0) {
                                JSONObject dataInfo = resp.optJSONObject("dataInfo");
                                // The data is passed to mHandler instead of setting views here, so
                                // that every view update runs on the main thread.
                                Message msg = mHandler.obtainMessage(0, dataInfo);
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
