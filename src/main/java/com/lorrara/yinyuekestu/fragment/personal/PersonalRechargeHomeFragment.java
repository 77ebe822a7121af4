package com.lorrara.yinyuekestu.fragment.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.PersonalRechargeCardAdapter;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.otherapp.alipay.PayResult;
import com.lorrara.yinyuekestu.service.AlipayService;
import com.lorrara.yinyuekestu.service.WechatPayService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.view.GridViewForScollView;

import java.text.DecimalFormat;

/**
 * 充值
 */
public class PersonalRechargeHomeFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private GridViewForScollView personalRechargeCard;//充值Card
    private EditText personalRechargeOtherEdit;
    private ViewGroup personalRechargeOtherLay;//输入框
    private TextView personalRechargeOther;//选中之后需要调整
    private ImageView rechargeAlipay;//支付宝----实现需要调整
    private ImageView rechargeWechat;//微信支付
    private ImageView rechargeUnion;//银联支付
    private TextView rechargeChoiceConfirm;//确认充值---实现需要调整
    private ViewGroup alipayLayout;
    private ViewGroup wechatLayout;
    private ViewGroup unionLayout;

    private PersonalRechargeCardAdapter adapter;
    private int[] cardValues;//充值金额
    private FragmentActivity context;
    //记录支付方式 1:支付宝, 2:微信支付, 3:银联在线
    public int payModeFlag;//记录选择支付方式
    private String fromFragmentName;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Keys.ALIPAY_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    Log.d("AlipayService", "支付返回结果" + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    LogUtils.info("AlipayService", "支付状态" + resultStatus, 0);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功，则去充值成功页
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        replaceFragmentByStack(getId(), new PersonalRechargeSuccessFragment(),
                                "PersonalRechargeHomeFragment", "PersonalRechargeHomeFragment", false);

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };
    private int selectedPosition;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.info("PersonalRechargeHomeFragment", "onCreateContent******", 0);
        view = inflater.inflate(R.layout.personal_recharge_choice, container, true);
        getViewObject();//初始化控件
        setInitView();//设置布局视图
        registerListener();//注册监听器
        payModeFlag = 1;
        // 记录上次选择的充值金额，默认为0
        GlobalMap.putValue("selection_recharge_amount_position", 0);
        return view;
    }

    @Override
    public void onResume() {
        LogUtils.info("PersonalRechargeHomeFragment", "onResume******", 0);
        fromFragmentName = (String) GlobalMap.getValue("which_fragment_to_recharge", false);
        setInterceptCallBack(getActivity(), this, fromFragmentName);
        rechargeChoiceConfirm.setEnabled(true);
        super.onResume();
    }

    //拿到资源对象
    private void getViewObject() {
        context = getActivity();
        cardValues = getResources().getIntArray(R.array.recharge_card_values);
        personalRechargeCard = (GridViewForScollView) view.findViewById(R.id.personalRechargeCard);
        personalRechargeOtherLay = (ViewGroup) view.findViewById(R.id.personalRechargeOtherLay);
        personalRechargeOtherEdit = (EditText) view.findViewById(R.id.personalRechargeOtherEdit);
        rechargeAlipay = (ImageView) view.findViewById(R.id.rechargeAlipay);
        rechargeWechat = (ImageView) view.findViewById(R.id.rechargeWechat);
        rechargeUnion = (ImageView) view.findViewById(R.id.rechargeUnion);
        rechargeChoiceConfirm = (TextView) view.findViewById(R.id.rechargeChoiceConfirm);
        personalRechargeOther = (TextView) view.findViewById(R.id.personalRechargeOther);
        alipayLayout = (ViewGroup) view.findViewById(R.id.alipayLayout);
        wechatLayout = (ViewGroup) view.findViewById(R.id.wechatLayout);
        unionLayout = (ViewGroup) view.findViewById(R.id.unionLayout);
    }

    //设置内容视图
    private void setInitView() {
        middleText.setText("充值");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        controllPayImg(rechargeAlipay, rechargeWechat, rechargeUnion);
        setAdapter();
    }

    private void setAdapter() {
        if (cardValues != null) {
            adapter = new PersonalRechargeCardAdapter(getActivity(), cardValues);
            personalRechargeCard.setAdapter(adapter);
        }
    }

    //注册监听
    private void registerListener() {
        leftView.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        unionLayout.setOnClickListener(this);
        rechargeChoiceConfirm.setOnClickListener(this);

        personalRechargeCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                if (position == cardValues.length - 1) {
                    personalRechargeOtherLay.setVisibility(View.VISIBLE);
                    personalRechargeOtherEdit.setFocusable(true);      //EditText能否获取焦点
                    openInputMethod();
                    personalRechargeOtherEdit.requestFocus();          //EditText是否获取焦点
                } else {
                    personalRechargeOtherLay.setVisibility(View.GONE);
                    closeInputMethod();
                }
                GlobalMap.putValue("selection_recharge_amount_position", position);
                LogUtils.info("PersonalRechargeHomeFragment", "position: " + position + " id: " + id + " SELECTIONAMOUNT： " + cardValues[position], 0);

                adapter.notifyDataSetChanged();
            }
        });

        personalRechargeOtherEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.contains(".")) {
                    int index = text.indexOf("."); //得到字符“.”的位置
                    if (index + 2 < text.length() - 1) //第二小数点之后还有数字
                    {
                        text = text.substring(0, index + 3); //取第3个小数点之前的数字
                        personalRechargeOtherEdit.setText(text);
                        personalRechargeOtherEdit.setSelection(text.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //按钮响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                popBackStackByNameContain(fromFragmentName);
                personalRechargeOtherEdit.setFocusable(false);
                break;
            case R.id.alipayLayout://充值方式：支付宝
                controllPayImg(rechargeAlipay, rechargeWechat, rechargeUnion);
                payModeFlag = 1;
                break;
            case R.id.wechatLayout://充值方式：微信
                controllPayImg(rechargeWechat, rechargeAlipay, rechargeUnion);
                payModeFlag = 2;
                break;
            case R.id.unionLayout://充值方式：银联在线
                controllPayImg(rechargeUnion, rechargeWechat, rechargeAlipay);
                //暂时封闭银联支付方式
                ToastUtil.showMsgShort("银联充值即将开通，敬请期待！");
                payModeFlag = 3;
                break;
            case R.id.rechargeChoiceConfirm:
                rechargeChoiceConfirm.setEnabled(false);
                commitRecharge();
                break;
        }
    }

    //提交充值
    private void commitRecharge() {
        if (1 == payModeFlag) {//支付宝支付
            rechargeByAlipay();
        } else if (2 == payModeFlag) {//微信支付
            rechargeByWechat();
        } else if (3 == payModeFlag) {//银联支付
            ToastUtil.showMsgShort("亲，试试支付宝");
            rechargeChoiceConfirm.setEnabled(true);
        }
    }//*******************************************************下面是支付方式方法*******************************************************

    /**
     * 支付宝充值
     */
    private void rechargeByAlipay() {
        Integer selectedPosition = (Integer) GlobalMap.getValue("selection_recharge_amount_position", false);
        String fee = "0.00";

        if (selectedPosition == cardValues.length - 1) {
            String otherValue = personalRechargeOtherEdit.getText().toString();
            if (TextUtils.isEmpty(otherValue) || Float.valueOf(otherValue) <= 0) {
                ToastUtil.showMsgShort("请输入金额");
                rechargeChoiceConfirm.setEnabled(true);
                return;
            }
            fee = otherValue;
        } else {
            fee = String.valueOf(cardValues[selectedPosition]);
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        String formatFee = df.format(Float.valueOf(fee));
        LogUtils.info("PersonalRechargeHomeFragment", "orderFee: " + fee, 0);
        GlobalMap.putValue("pay_success", formatFee);//余额充值

        AlipayService alipayService = new AlipayService(getActivity(), mHandler);
        alipayService.setOrderInfo("音乐客充值" + formatFee + "元", fee, "1");
        alipayService.pay(getActivity());
    }

    /**
     * 微信充值
     */
    private void rechargeByWechat() {
        Integer selectedPosition = (Integer) GlobalMap.getValue("selection_recharge_amount_position", false);
        String fee = "0.00";
        Float orderPriceCent = 0f;

        if (selectedPosition == cardValues.length - 1) {
            String otherValue = personalRechargeOtherEdit.getText().toString();
            if (TextUtils.isEmpty(otherValue) || Float.valueOf(otherValue) <= 0) {
                ToastUtil.showMsgShort("请输入金额");
                rechargeChoiceConfirm.setEnabled(true);
                return;
            }
            fee = otherValue;
            orderPriceCent = Float.valueOf(otherValue) * 100f;
        } else {
            fee = String.valueOf(cardValues[selectedPosition]);
            orderPriceCent = cardValues[selectedPosition] * 100f;
        }
        String orderPriceCentStr = String.valueOf(orderPriceCent);
        if (orderPriceCentStr.contains(".")) {
            orderPriceCentStr = orderPriceCentStr.split("\\.")[0];
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        String formatFee = df.format(Float.valueOf(fee));
        LogUtils.info("PersonalRechargeHomeFragment", "formatFee: " + formatFee + " orderPriceCentStr: " + orderPriceCentStr, 0);
        GlobalMap.putValue("pay_success", formatFee);//余额充值

        new WechatPayService().pay("音乐客充值", "音乐课充值" + formatFee + "元", String.valueOf(orderPriceCentStr));
        rechargeChoiceConfirm.setEnabled(true);
    }

    //联动按钮图片
    private void controllPayImg(ImageView img1, ImageView img2, ImageView img3) {
        img1.setImageResource(R.drawable.pay_method_select_select);
        img2.setImageResource(R.drawable.pay_method_select_bg);
        img3.setImageResource(R.drawable.pay_method_select_bg);
    }

    /**
     * 根据EditView输入框定位键盘显示
     */
    //打开软键盘
    private void openInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void closeInputMethod() {
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
