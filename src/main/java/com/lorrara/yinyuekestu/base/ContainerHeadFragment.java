/*
 * Inflates a shared header layout and stores its left, middle and right parts, global layout and
 * divider in protected fields. It then hands the header view to the subclass's onCreateContent as
 * the parent for page content. The fields are set before onCreateContent is called, so subclasses
 * can configure the header there. Whatever onCreateContent returns becomes the fragment's view.
 */
package com.lorrara.yinyuekestu.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;

public abstract class ContainerHeadFragment extends BaseFragment {

    protected TextView leftText;
    protected ImageView leftImage;
    protected ViewGroup leftView;
    protected TextView middleText;
    protected ViewGroup middleView;
    protected ImageView rightImage;
    protected TextView rightText;
    protected ViewGroup rightView;
    protected ViewGroup headGlobalLayout;
    protected View common_head_line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class's returned view is discarded; only this method's return value counts.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null root drops the layout_ attributes on the header layout's root
        // element.
        View viewHeadContainer = inflater.inflate(R.layout.common_head_container, null);
        leftText = (TextView) viewHeadContainer.findViewById(R.id.LeftText);
        leftImage = (ImageView) viewHeadContainer.findViewById(R.id.LeftImage);
        leftView = (ViewGroup) viewHeadContainer.findViewById(R.id.HeadLeftView);
        middleText = (TextView) viewHeadContainer.findViewById(R.id.MiddleText);
        middleView  = (ViewGroup) viewHeadContainer.findViewById(R.id.HeadMiddleView);
        rightImage = (ImageView) viewHeadContainer.findViewById(R.id.RightImage);
        rightText = (TextView) viewHeadContainer.findViewById(R.id.RightText);
        rightView = (ViewGroup) viewHeadContainer.findViewById(R.id.HeadRightView);
        headGlobalLayout = (ViewGroup) viewHeadContainer.findViewById(R.id.headLayout);
        common_head_line = viewHeadContainer.findViewById(R.id.common_head_line);
        // If the returned view does not contain the header, the header is not shown.
        return onCreateContent(inflater, (ViewGroup) viewHeadContainer, savedInstanceState);
    }

    public abstract View onCreateContent(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState);
}
