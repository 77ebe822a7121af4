/*
 * Shows a teacher's profile page in a WebView under a header bar and lets the user share that page
 * to WeChat friends or WeChat Moments. When the content view is created, the teacher result is
 * read from GlobalMap and its uid becomes tuid. tuid goes into the page URL, together with the
 * access token, and into both share URLs. onResume sets up the header, the click listeners, the
 * SharedService and the WebView in that order, so every resume reloads the page. The page calls
 * back into native code through the "Native" JavaScript bridge, and share results come back
 * through the PlatformActionListener methods.
 */
package com.lorrara.yinyuekestu.fragment.findteacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.service.SharedService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PopupWindowUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.HashMap;

public class TeacherInfoContentFragment extends ContainerHeadFragment implements View.OnClickListener, PlatformActionListener {
    private final String TAG = "TeacherInfoContentFragment";
    private WebView mWebViewHelp;
    private TextView mWechat, mWechatp;
    private TeacherResult result;
    private View view;
    private PopupWindow mPopupWindow;
    private View mPopupview;
    private Context context;
    private TextView mTextViewNote;
    private ProgressBar mProgressBar;
    private SharedService sharedService;
    private ImageView teaInfoCare;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. The bridge
     * methods use it because JavascriptInterface calls arrive on a WebView background thread, not
     * the UI thread.
     */
    private Handler mHandler = new Handler();


    /**
     * Stays empty when no teacher result is stored, in which case every URL ends with "teacherId="
     * and no value.
     */
    private String tuid = "";
    /**
     * Reset in onPageStarted, set in onReceivedError and read in onPageFinished, so an error keeps
     * the note showing after the load ends.
     */
    private boolean mLoadError;// 本次加载是否出错

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // With attachToRoot true and a non-null container, the inflater returns the container
        // itself, so later findViewById calls search the layout through it.
        view = inflater.inflate(R.layout.find_teacher_teac_info_content, container, true);
        result = (TeacherResult) GlobalMap.getValue("teacher_result", false);

        if (result != null) {
            tuid = result.getUid() + "";
        }

        getViewObject();

        return view;
    }

    private void getViewObject() {
        // The application context outlives this fragment and is later passed to ShareSDK.initSDK
        // before each share.
        context = LorraRaSApplication.getInstance();
        // The share popup content is inflated once with no parent and reused by every PopupWindow
        // opened from the header or from webShareClick.
        mPopupview = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_share_layout, null);
        mWechat = (TextView) mPopupview.findViewById(R.id.popupwindow_share_wechat);
        mWechatp = (TextView) mPopupview.findViewById(R.id.popupwindow_share_wechatp);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTextViewNote = (TextView) view.findViewById(R.id.activity_my_home_note);
        mWechat.setOnClickListener(this);
        mWechatp.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        LogUtils.info(TAG, "*****onResume******", 0);
        super.onResume();
        // The header must be set up before registerListener, and setWebView runs last, so each
        // return to this fragment fetches the page again.
        setInitView();
        registerListener();
        initData();
        setWebView();
    }

    private void registerListener() {
        // 返回
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

    }

    private void setWebView() {
        mWebViewHelp = (WebView) view.findViewById(R.id.find_teacher_teac_info_content_webview);
        mWebViewHelp.setWebChromeClient(new WebChromeClient());

        final WebSettings webSettings = mWebViewHelp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        mWebViewHelp.setVerticalScrollBarEnabled(false);
        mWebViewHelp.setHorizontalScrollBarEnabled(false);
        // With no cache, each load goes to the network. On API 21 and later, the next setting also
        // blocks http resources inside an https page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Page scripts reach the inner bridge class as window.Native, for example
        // Native.webBackClick().
        mWebViewHelp.addJavascriptInterface(new JavaScriptInterface(), "Native");

        // The URL is built from the system property, or the default base, plus the access token
        // and tuid; for uid 42 it ends in "&teacherId=42". A missing token is concatenated as the
        // text "null".
        mWebViewHelp.loadUrl(System.getProperty("lessonapp.teacherpage.url", "https://api.lesson-host.example") + "/assets/tech/tech_info.html?access_token=" + GlobalMap.getValue("access_token", false) + "&teacherId=" + tuid);

        mWebViewHelp.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                mProgressBar.setProgress(newProgress);
            }
        });

        mWebViewHelp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the flag here lets a successful reload hide an error note left by an
                // earlier failed load.
                mLoadError = false;
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewNote.setVisibility(View.GONE);
                mWebViewHelp.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // 加载出错时保留错误提示
                mTextViewNote.setVisibility(mLoadError ? View.VISIBLE : View.GONE);
                mWebViewHelp.setVisibility(mLoadError ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Setting the flag makes onPageFinished, which still runs after a failure, keep
                // the note visible and the WebView hidden.
                mLoadError = true;
                mWebViewHelp.setVisibility(View.GONE);
                mTextViewNote.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }


    private void initData() {
        // Created on the first resume and kept for later resumes.
        if (sharedService == null) {
            sharedService = new SharedService(getActivity());
        }

    }

    private void setInitView() {
        leftView.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        middleView.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.VISIBLE);

        // Read again on every resume; a stored name such as "Li" gives the title "Li的个人主页", and
        // the title is left unchanged when no result is stored.
        TeacherResult result = (TeacherResult) GlobalMap.getValue("teacher_result", false);
        if (result != null) {
            String teacherName = result.getName();
            middleText.setText(teacherName + "的个人主页");
        }


        rightText.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.share_weichat);
        headGlobalLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                goStack();
                break;
            case R.id.HeadRightView:
                // A new PopupWindow is made on each click and replaces the reference to the
                // previous one.
                mPopupWindow = new PopupWindow();
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this.getActivity(), view, mPopupview);
                break;
            case R.id.popupwindow_share_wechat:
                // ShareSDK is initialised before each share, with the application context.
                ShareSDK.initSDK(context);
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle("音乐客");
                sp.setText("测试分享的文本");
                // Unlike the page URL, the shared link carries only teacherId and no access token.
                sp.setUrl(System.getProperty("lessonapp.teacherpage.url", "https://api.lesson-host.example") + "/assets/tech/tech_info.html?teacherId=" + tuid);
                sp.setImageUrl("http://p.lesson-host.example/img/app_download_qrcode-teacher.png");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // The result of the share comes back to this fragment through onComplete, onError
                // or onCancel.
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
                break;
            case R.id.popupwindow_share_wechatp:
                ShareSDK.initSDK(context);
                WechatMoments.ShareParams sp2 = new WechatMoments.ShareParams();
                sp2.setTitle("音乐客");
                sp2.setText("测试分享的文本");
                // The Moments params are filled through public fields rather than setters, but
                // they carry the same URL and image as the friends share.
                sp2.url = System.getProperty("lessonapp.teacherpage.url", "https://api.lesson-host.example") + "/assets/tech/tech_info.html?teacherId=" + tuid;
                sp2.imageUrl = "http://p.lesson-host.example/img/app_download_qrcode-teacher.png";
                sp2.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechatp = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatp.setPlatformActionListener(this);
                wechatp.share(sp2);
                break;
        }
    }

    /**
     * 分享成功监听器
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Each of the three callbacks only shows a short toast; none of them closes the popup.
        ToastUtil.showMsg("分享成功！", Toast.LENGTH_SHORT);
    }

    /**
     * 分享失败监听器
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtil.showMsg("分享失败！", Toast.LENGTH_SHORT);
    }

    /**
     * 分享取消监听器
     */
    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtil.showMsg("分享取消！", Toast.LENGTH_SHORT);
    }

    /**
     * Used both by the header back button and by the page's webBackClick. It finishes the host
     * activity with a slide-out animation and drops "selectedItemList" from GlobalMap.
     */
    private void goStack() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_in_left,
                R.anim.activity_out_right);
        GlobalMap.removeValue("selectedItemList");
    }

    @Override
    public void onPause() {
        LogUtils.info(TAG, "*****onPause******", 0);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info(TAG, "*****onStop******", 0);
    }

    final class JavaScriptInterface {

        @JavascriptInterface
        public void webBackClick() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    goStack();
                }
            });
        }

        @JavascriptInterface
        public void webShareClick() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow = new PopupWindow();
                    // Opens the same bottom popup as the header's share button, so both share
                    // buttons inside it work from here.
                    PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, getActivity(), view, mPopupview);
                }
            });
        }

        @JavascriptInterface
        public void webCourseSelection(String tuid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Swaps the content of commonFragmentContain for a new
                    // TeacherInfoCarbonFragment, passing TAG for both of the tag arguments.
                    replaceFragmentByStack(R.id.commonFragmentContain, new TeacherInfoCarbonFragment(), TAG, TAG, true);
                }
            });

        }

        @JavascriptInterface
        public void webContactService() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("data", "https://api.lesson-host.example/assets/tech/tech_info.html?teacherId=" + tuid);
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000-000-000"));
                    // The flag lets startActivity launch the dialer as its own task.
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPhone);
                }
            });
        }

        @JavascriptInterface
        public void webFocusOnClick() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is done here apart from writing a log line.
                    LogUtils.info(TAG, "webFocusOnClick ", 0);
                }
            });

        }
    }
}
