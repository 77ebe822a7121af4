/*
 * Shows the user's personal details and sends each row to an editor: mobile, email and name push
 * new fragments, gender and birthday open popups, and the head image opens either a photo source
 * popup or a full-size view. Changing the head image spans a result-and-resume cycle.
 * onActivityResult only stores the outcome in GlobalMap. onResume then rebuilds the photo file
 * from the stored student uid, reloads the fields through UserBasicInfoService, and calls
 * judgeHasSetPhoto, which passes an image path to PersonalClipImageFragment. mFilePhoto and
 * mPictureUtils are set only after a resume has found a uid and a usable SD card.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.dialog.PersonalInfoChangeBirthdayPopupWindow;
import com.lorrara.yinyuekestu.dialog.PersonalInfoChangeImgPopupWindow;
import com.lorrara.yinyuekestu.dialog.PersonalInfoChangeSexPopupWindow;
import com.lorrara.yinyuekestu.fragment.ImageDetailsFragment;
import com.lorrara.yinyuekestu.service.UserBasicInfoService;
import com.lorrara.yinyuekestu.util.FileUtils;
import com.lorrara.yinyuekestu.util.GetPictureUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.UriUtils;
import com.lorrara.yinyuekestu.util.ZipImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PersonalInfoHomeFragment extends ContainerHeadFragment implements View.OnClickListener {
    private final String TAG = "PersonalInfoHomeFragment";

    private View view;
    private Bitmap mBitmap;
    private GetPictureUtils mPictureUtils;

    //本地路径path
    private String mPath;
    private FragmentActivity mActivity;
    /**
     * Target file for camera captures, named /Icon-<uid>.jpg at the external storage root. It is
     * null until initPhotoFile finds both a uid and usable storage, and later resumes without a
     * uid leave the old value in place.
     */
    private File mFilePhoto;
    // 设置图片的最大宽度和高度
    private final int IMAGE_MAX_SIZE = 1024;
    private String temppath;
    private String photoName;
    private ViewGroup personalInfoHomeLay;
    private ViewGroup imgLay;
    private ViewGroup mobileLay;
    private ViewGroup emailLay;
    private ViewGroup nameLay;
    private ViewGroup genderLay;
    private ViewGroup birthdayLay;
    private ImageView personalUserHeadImg;
    private TextView personalUserMobile;
    private TextView personalUserEmail;
    private TextView personalUserName;
    private TextView personalUserSex;
    private TextView personalUserBirthday;
    private ContentResolver resolver;

    /**
     * This callback runs before onResume when the gallery or camera returns, so it only records
     * the outcome. judgeHasSetPhoto acts on it once the photo file and views are ready.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 34:
                if (data != null) {
                    // The whole Intent is stored, not just its Uri, because setPhotoFromPicture
                    // later calls getData() on it. The stored flag value 1 routes judgeHasSetPhoto
                    // to the picked-image branch.
                    GlobalMap.putValue("select_photo_path", data);
                    GlobalMap.putValue("judge_set_photo_way", 1);//1代表选择相册路径
                }
                break;
            case 50://调用相机
                LogUtils.info(TAG, "调用相机拍照", 0);
                // Set only when a photo was taken; a cancelled capture leaves the screen as it is.
                if (resultCode == Activity.RESULT_OK) {
                    GlobalMap.putValue("judge_set_photo_way", 2);//2代表调用相机拍照
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.info(TAG, "onCreateContent已被执行", 0);
        // With attachToRoot true, inflate returns the container itself, so view is the container
        // and the findViewById lookups search all of it.
        view = inflater.inflate(R.layout.personal_info_home, container, true);
        // The views must be found before regiterListnener runs, because it dereferences every one
        // of them.
        getViewObject();
        regiterListnener();
        setInitView();
        return view;
    }

    private void getViewObject() {
        personalInfoHomeLay = (ViewGroup) view.findViewById(R.id.personalInfoHomeLay);
        personalUserHeadImg = (ImageView) view.findViewById(R.id.personal_user_headimg);
        personalUserMobile = (TextView) view.findViewById(R.id.personal_user_mobile);
        personalUserEmail = (TextView) view.findViewById(R.id.personal_user_email);
        personalUserName = (TextView) view.findViewById(R.id.personal_user_name);
        personalUserSex = (TextView) view.findViewById(R.id.personal_user_sex);
        personalUserBirthday = (TextView) view.findViewById(R.id.personal_user_birthday);
        imgLay = (ViewGroup) view.findViewById(R.id.imgLay);
        mobileLay = (ViewGroup) view.findViewById(R.id.mobileLay);
        emailLay = (ViewGroup) view.findViewById(R.id.emailLay);
        nameLay = (ViewGroup) view.findViewById(R.id.nameLay);
        genderLay = (ViewGroup) view.findViewById(R.id.genderLay);
        birthdayLay = (ViewGroup) view.findViewById(R.id.birthdayLay);
    }

    private void regiterListnener() {
        leftView.setOnClickListener(this);
        imgLay.setOnClickListener(this);
        mobileLay.setOnClickListener(this);
        emailLay.setOnClickListener(this);
        nameLay.setOnClickListener(this);
        genderLay.setOnClickListener(this);
        birthdayLay.setOnClickListener(this);
        personalUserHeadImg.setOnClickListener(this);
    }

    private void setInitView() {
        middleText.setText("个人信息");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This must run before judgeHasSetPhoto: setPhotoFromPicture needs mActivity, and
        // setPhotoFromCamera needs the mFilePhoto built here.
        initBasicObject();
        LogUtils.info(TAG, "onResume已被执行", 0);
        judgeHasSetPhoto();
    }

    /**
     * 初始化基本对象
     */
    private void initBasicObject() {
        mActivity = getActivity();
        resolver = mActivity.getContentResolver();

        // 初始化图片保存路径
        initPhotoFile();

        // 获取用户的基本信息
        initData();
    }

    private void initPhotoFile() {
        // Without a stored uid nothing below runs. mFilePhoto and mPictureUtils then keep their
        // earlier values, null on a first resume, and tapping the image row shows the address
        // error toast.
        Object obj = GlobalMap.getValue("student_uid", false);
        LogUtils.info(TAG,"initPhotoFile->obj: "+obj,0);
        if (obj != null) {
            // For example, a uid of "123" gives "/Icon-123.jpg". The leading slash lets it be
            // appended directly to the storage directory to form mPath.
            photoName = "/Icon-" + (String) obj + ".jpg";

            // 判断是否可以对SDcard进行操作
            if (FileUtils.isSDAvaiable()) {
                // 设置保存路径
                mPath = Environment.getExternalStorageDirectory() + photoName;
                LogUtils.info(TAG,"initPhotoFile->mPath: "+mPath,0);
                if (mPath != null) {
                    mFilePhoto = new File(mPath);
                    // Rebuilt on each successful resume with the current file and activity.
                    // onClick hands it to the head image popup.
                    mPictureUtils = new GetPictureUtils(mFilePhoto, mActivity);
                } else {
                    ToastUtil.showMsgShort("SD路径读取失败");
                }
            } else {
                ToastUtil.showMsgShort("SD卡不可用");
            }
        }
    }

    /**
     * 获取用户获取信息
     */
    private void initData() {
        // The service receives the six views and fills them itself, so the displayed values are
        // refreshed on every resume.
        new UserBasicInfoService().getUserBasicInfo(personalUserHeadImg, personalUserMobile, personalUserEmail, personalUserName, personalUserSex, personalUserBirthday);
    }

    private void judgeHasSetPhoto() {
        Object way = GlobalMap.getValue("judge_set_photo_way");
        if (way != null) {
            // Flag 1 takes the stored gallery Intent. Any other value takes the camera branch, but
            // only when a photo file exists.
            int wayFlag = (Integer) way;
            if (1 == wayFlag) {
                Object intent = GlobalMap.getValue("select_photo_path");
                if (intent != null) {
                    Intent newIntent = (Intent) intent;
                    setPhotoFromPicture(newIntent);
                }
            } else if (mFilePhoto != null) {
                // 没有照片文件(未登录或SD卡不可用)时不处理
                setPhotoFromCamera();
            }
        }
    }

    private void setPhotoFromPicture(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // This overwrites mPath, so until the next initPhotoFile it holds the picked file's
            // path rather than the camera file's path. The image row passes that value to its
            // popup.
            mPath = UriUtils.getPath(mActivity.getApplicationContext(), uri);
            LogUtils.info(TAG,"setPhotoFromPicture->mPath"+mPath,0);
            PersonalClipImageFragment personalClipImageFragment = new PersonalClipImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("path", mPath);
            personalClipImageFragment.setArguments(bundle);
            // TAG is used as both the tag and the back stack name. PersonalInfoShowMobileFragment
            // pops to that same name to return here.
            replaceFragmentByStack(R.id.commonFragmentContain, personalClipImageFragment, TAG, TAG, true);
        }
    }

    private void setPhotoFromCamera() {
        LogUtils.info(TAG,"setPhotoFromCamera->mPath"+mPath,0);
        // Compresses the file in place before decoding. Called only once initPhotoFile has set
        // mFilePhoto.
        ZipImage.zipImage(Uri.fromFile(mFilePhoto).getPath());
        // The decoded bitmap is kept only so onDestroy can recycle it. The clip fragment receives
        // a path, not this bitmap.
        mBitmap = BitmapFactory.decodeFile(Uri.fromFile(mFilePhoto).getPath());

        PersonalClipImageFragment personalClipImageFragment = new PersonalClipImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", mPath);
        personalClipImageFragment.setArguments(bundle);
        replaceFragmentByStack(R.id.commonFragmentContain, personalClipImageFragment, TAG, TAG, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_HEADPORTRAIT);
                LogUtils.info(TAG,"onClick:mFilePhoto: "+mFilePhoto,0);
                LogUtils.info(TAG,"onClick:mPictureUtils: "+mPictureUtils,0);
                // Both values come only from initPhotoFile. Without a uid or SD card the popup is
                // not shown.
                if (mFilePhoto != null && mPictureUtils != null) {
                    new PersonalInfoChangeImgPopupWindow(getActivity(), this, mPath, mPictureUtils)
                            .showPopupWindow(view);
                } else {
                    ToastUtil.showMsgShort("地址错误");
                }
                break;
            case R.id.mobileLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_PHONE);
                replaceFragmentByBack(new PersonalInfoShowMobileFragment(), true);
                break;
            case R.id.emailLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_EMAIL);
                replaceFragmentByBack(new PersonalInfoChangeEmailFragment(), true);
                break;
            case R.id.nameLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_NAME);
                replaceFragmentByBack(new PersonalInfoChangeNameFragment(), true);
                break;
            case R.id.genderLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_SEX);
                // personalUserSex is given to the popup along with the host activity and this
                // listener.
                new PersonalInfoChangeSexPopupWindow(getActivity()).showPopupWindow(personalInfoHomeLay, mActivity, this, personalUserSex);
                break;
            case R.id.birthdayLay:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_INFO_BUTTON_BIRTHDAY);
                modifyBirthday();
                break;
            case R.id.HeadLeftView:
                // The header's back view closes the activity that the application object reports
                // as running, not just this fragment.
                LorraRaSApplication.getInstance().getRunningActivity().finish();
                break;
            case R.id.personal_user_headimg:
                // Tapping the image itself opens the full-size view instead of the change popup.
                showImageDetail();
                break;
            default:
                break;
        }
    }

    /**
     * 根据图片地址获取图片bitmap
     *
     * @param url
     * @return
     */
    public Bitmap getLoacalBitmap(String url) {
        // Decodes a file path into a Bitmap in two passes. The first reads only the dimensions;
        // the second decodes with a power-of-two sample size so neither side greatly exceeds
        // IMAGE_MAX_SIZE.
        LogUtils.info("BitmapUtil", "根据url获取bitmap图片" + url, 0);
        Bitmap bitmap = null;
        Uri uri = getImageUri(url);
        try {
            InputStream in = resolver.openInputStream(uri);

            // 对Bitmap进行压缩。压缩比例和原图的宽高有关。
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled. This pass
            // consumes the stream, so a fresh one is opened for the real decode.
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // This rounds log base 0.5 of the size ratio to a whole exponent. For 4000x3000:
                // 1024/4000 = 0.256, which gives about 1.97, rounded to 2, so the scale is 4 and
                // the result is 1000x750. For 2048x1024 the ratio 0.5 gives a scale of 2.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            LogUtils.info("BitmapUtil", "根据url获取bitmap图片", 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showMsgShort("文件找不到");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uri转换
     *
     * @param path
     * @return Uri
     */
    private static Uri getImageUri(String path) {
        // A plain file Uri, which the resolver can open directly through openInputStream.
        return Uri.fromFile(new File(path));
    }

    /**
     * These hold today's date when the birthday popup opens. The listener's parameters of the same
     * names shadow them.
     */
    private int year, month, day;

    private void modifyBirthday() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, for example 0 for January, and is passed on unchanged.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // The popup receives the birthday TextView and starts on today's date.
        PersonalInfoChangeBirthdayPopupWindow window = new PersonalInfoChangeBirthdayPopupWindow(mActivity, this, personalUserBirthday, new PersonalInfoChangeBirthdayPopupWindow.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
            }
        }, year, month, day);
        window.showPopupWindow(personalInfoHomeLay);
    }

    private void showImageDetail() {
        // Nothing opens without a stored uid. The uid string is parsed with Integer.valueOf, which
        // throws NumberFormatException if it is not numeric.
        Object suid = GlobalMap.getValue("student_uid", false);
        if (suid != null) {
            ImageDetailsFragment imageDetailsFragment = new ImageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("headimageuid", Integer.valueOf((String) suid));
            bundle.putInt("zhanweitu", R.drawable.xuesheng_zhanwei);
            bundle.putString("prefragment", TAG);
            imageDetailsFragment.setArguments(bundle);
            // Like the other pushes, this uses TAG for both the tag and the back stack name, so
            // the same return path applies.
            replaceFragmentByStackAndCustomAnim(R.id.commonFragmentContain, imageDetailsFragment, TAG, TAG, true);
        }
    }

    /**
     * 通过回退实现
     *
     * @param baseFragment
     * @param isAnim
     */
    private void replaceFragmentByBack(BaseFragment baseFragment, boolean isAnim) {
        // The mobile, email and name editors all replace the commonFragmentContain container and
        // are added to the back stack under TAG.
        replaceFragmentByStack(R.id.commonFragmentContain, baseFragment, TAG, TAG, isAnim);
    }

    /**
     * Replaces the container, adds the entry to the back stack under tag2, and links shareview to
     * viewname for a shared-element transition. commitAllowingStateLoss lets the commit proceed
     * even after the activity state is saved.
     */
    private void replaceFragmentByShareView(int containerId, BaseFragment targetFragment, String tag1, String tag2, View shareview, String viewname) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, targetFragment, tag1);
        fragmentTransaction.addToBackStack(tag2);
        fragmentTransaction.addSharedElement(shareview, viewname);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info(TAG, "onStop已被执行", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy已被执行", 0);
        // user_mobile is the entry PersonalInfoShowMobileFragment displays. Removing it here
        // clears it once the home screen is gone.
        GlobalMap.removeValue("user_mobile");
        // The camera bitmap is recycled and the field cleared so its pixel memory is released with
        // the fragment.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
