/*
 * Binds a list of followed teachers to rows showing name, gender and age, price per lesson,
 * teaching years and subject, school details, an avatar and a follow toggle. The constructor seeds
 * caredTeacUidList with the uid of every entry in data, so each row starts out in the followed
 * state. getView reuses row views through ViewHolder, fills blank fields with placeholder text,
 * asks ImageLoaderService to load the avatar, and picks the toggle image by checking the row's uid
 * against caredTeacUidList. A tap on the toggle makes the same membership test and then hands the
 * adapter itself, the shared uid list and the toggle view to AboutCareService through cancelCare
 * or addCare.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.GetCareListResult;
import com.lorrara.yinyuekestu.service.AboutCareService;
import com.lorrara.yinyuekestu.service.ImageLoaderService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.view.CircleImg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CareListAdapter extends BaseAdapter {
    private Context context;
    private List<GetCareListResult> data;
    private DisplayImageOptions options;
    /**
     * Every avatar load of this adapter uses this listener; the record of which images have faded
     * in is a static list, so it also spans adapter instances.
     */
    private ImageLoadingListener animateFirstListener = new CareListAdapter.AnimateFirstDisplayListener();
    private AboutCareService aboutCareService;
    private LayoutInflater inflater;
    private ImageLoaderService imageLoaderService;
    /**
     * @Fields caredTeacUidList 已关注的老师UID
     */
    private ArrayList<String> caredTeacUidList;

    /**
     * data is held by reference and read on every getCount and getView call, but the uid list
     * built from it here is not rebuilt if data changes later.
     */
    public CareListAdapter(Context context, List<GetCareListResult> data,
                           AboutCareService aboutCareService) {
        super();
        this.context = context;
        this.data = data;
        this.aboutCareService = aboutCareService;
        this.caredTeacUidList = new ArrayList<String>();
        inflater = LayoutInflater.from(context);
        imageLoaderService = new ImageLoaderService();
        // Must run after caredTeacUidList is created above, since it appends into that list.
        initCaredUid();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the application context with no parent view; the findViewById
            // lookups below run only for a freshly inflated row.
            convertView = LayoutInflater.from(LorraRaSApplication.getInstance())
                    .inflate(R.layout.personal_carelist_item, null);
            holder = new ViewHolder();
            holder.careLayout = (ViewGroup) convertView.findViewById(R.id.careLayout);
            holder.careTeacName = (TextView) convertView.findViewById(R.id.careTeacName);
            holder.careTeacSexAndAge = (TextView) convertView.findViewById(R.id.careTeacSexAndAge);
            holder.careTeacPrice = (TextView) convertView.findViewById(R.id.careTeacPrice);
            holder.careTeacImg = (CircleImg) convertView.findViewById(R.id.careTeacImg);
            holder.careTeacWorkAgeSubject = (TextView) convertView.findViewById(R.id.careTeacWorkAgeSubject);
            holder.careTeacEducation = (TextView) convertView.findViewById(R.id.careTeacEducation);
            holder.careTeac = (ImageView) convertView.findViewById(R.id.careTeac);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The entry is read again on every bind, because a recycled view may have shown another
        // teacher before.
        GetCareListResult getCareListResult = data.get(position);
        /**老师UID*/
        final String uid = getCareListResult.getUid();
        String carename = getCareListResult.getName();
        String caresex = getCareListResult.getGender();
        String caresexAge = getCareListResult.getAges();
        /**老师价格 */
        String careTeacPrice = getCareListResult.getCourse_price();
        /**老师教龄 */
        String careTeacWorkAge = getCareListResult.getSchool_age();
        /**老师科目 */
        String careTeacSubject = getCareListResult.getSubject_name();
        /**老师院校 */
        String careTeacSchool = getCareListResult.getSchool_name();
        /**老师专业 */
        String careTeacProfessional = getCareListResult.getMajor();
        /**老师学历 */
        String careTeacDegree = getCareListResult.getEducation();

        /**如果为空，则设置默认值*/
        if (TextUtils.isEmpty(carename)) {
            // Each blank field falls back to a label or to "0", so an empty price renders as
            // "￥0/课时" and an empty age renders as the gender followed by "  0岁".
            carename = "姓名";
        }
        if (TextUtils.isEmpty(caresex)) {
            caresex = "性别";
        }
        if (TextUtils.isEmpty(caresexAge)) {
            caresexAge = "0";
        }
        if (TextUtils.isEmpty(careTeacPrice)) {
            careTeacPrice = "0";
        }
        if (TextUtils.isEmpty(careTeacWorkAge)) {
            careTeacWorkAge = "0";
        }
        if (TextUtils.isEmpty(careTeacSubject)) {
            careTeacSubject = "科目";
        }
        if (TextUtils.isEmpty(careTeacSchool)) {
            careTeacSchool = "院校";
        }
        if (TextUtils.isEmpty(careTeacProfessional)) {
            careTeacProfessional = "专业";
        }
        if (TextUtils.isEmpty(careTeacDegree)) {
            careTeacDegree = "学历";
        }

        holder.careTeacName.setText(carename);
        holder.careTeacSexAndAge.setText(caresex + "  " + caresexAge + "岁");
        holder.careTeacPrice.setText("￥" + careTeacPrice + "/课时");
        holder.careTeacWorkAgeSubject.setText("教龄：" + careTeacWorkAge + "    科目：" + careTeacSubject);
        holder.careTeacEducation.setText(careTeacSchool + "  " + careTeacProfessional + "  " + careTeacDegree);

        // The uid and head URL go to the service together with the placeholder drawable, the
        // shared display options and the fade-once listener.
        imageLoaderService.setTeaHeadForList(R.drawable.laoshi_zhanwei,
                holder.careTeacImg,
                getCareListResult.getUid(),
                getCareListResult.getHead(), options, animateFirstListener);

        // Both branches set the image on every bind, so a recycled row never keeps the previous
        // teacher's follow icon.
        if (caredTeacUidList.contains(uid)) {
            holder.careTeac.setImageResource(R.drawable.yiguanzhu);
        } else {
            holder.careTeac.setImageResource(R.drawable.weiguanzhuwomen);
        }

        // Copied into final locals so the anonymous listener below captures this bind's holder,
        // entry and position.
        final ViewHolder finalHolder = holder;
        final GetCareListResult result = getCareListResult;
        final int finalPosition = position;

        // A new listener replaces any earlier one on a recycled view, so each tap acts on the
        // teacher currently bound to this row.
        holder.careTeac.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (R.id.careTeac == v.getId()) {
                    // Membership is checked again at tap time rather than reused from bind time,
                    // so the chosen action follows the list's current contents.
                    if (caredTeacUidList.contains(uid)) {
                        /** 若已关注，则取消关注 */

                        /**友盟统计取消关注的次数*/
                        UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_ATTENTION_CANCEL);

                        // Cancelling passes the entry's own id besides the uid, along with the row
                        // position, the adapter, the shared list and the toggle view.
                        aboutCareService.cancelCare(result
                                .getId(), uid, CareListAdapter.this, caredTeacUidList, finalPosition, finalHolder.careTeac);
                    } else {
                        /** 若未关注，则关注*/
                        /**友盟统计添加关注的次数*/
                        UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_ATTENTION_ADD);

                        // The follow path passes the context given to the constructor where the
                        // cancel path passes the row position.
                        aboutCareService.addCare(uid, finalHolder.careTeac, context, CareListAdapter.this, caredTeacUidList);
                    }
                }
            }
        });


        return convertView;
    }

    /**
     * 初始化CaredUid，即初始化已关注老师的Uid
     */
    private void initCaredUid() {
        // Collects uids in entry order, duplicates and null uids included, and appends them to
        // whatever the list already holds.
        List<String> uidList = new ArrayList<String>();
        for (GetCareListResult getCareListResult : data) {
            uidList.add(getCareListResult.getUid());
        }
        caredTeacUidList.addAll(uidList);
    }

    private void initOptions() {


        // Loading, empty-URI and failed states all show the same teacher placeholder; images are
        // cached in memory and on disk, decoded as RGB_565 and faded in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.laoshi_zhanwei)
                .showImageForEmptyUri(R.drawable.laoshi_zhanwei)
                .showImageOnFail(R.drawable.laoshi_zhanwei)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }


    /**
     * Plays an extra 500 ms fade on an avatar only the first time its URI finishes loading while
     * the process lives.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Wrapped with Collections.synchronizedList, so each single call on it locks the list when
         * loader callbacks run on different threads.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Only a non-null bitmap counts; a URI is recorded right after its first animated
            // display, so later binds of the same URI show without the fade.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    // 每张图片只有 第一次显示的时候有动画
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Non-static inner class holding one row's views, stored in the row's tag so lookups happen
     * once per inflated view.
     */
    class ViewHolder {
        ViewGroup careLayout;
        TextView careTeacName;
        TextView careTeacSexAndAge;
        TextView careTeacPrice;
        /**老师头像 */
        CircleImg careTeacImg;
        /**老师教龄和科目 */
        TextView careTeacWorkAgeSubject;
        /**老师院校、专业、学历 */
        TextView careTeacEducation;
        /**关注状态图片 */
        ImageView careTeac;
    }


}
