/*
 * Carries the counts shown on the personal page: follows, messages, bound devices and red packets.
 * It extends ErrorResult, so an error reply parses into the same type, with the count fields left
 * unset.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:获取我的界面需要显示的数据
 * 包括：关注、信息、设备、红包
 */
public class OwnerInfoNumResult extends ErrorResult{
    /**
     * Boxed Integers, so a count missing from the reply stays null rather than 0; unboxing it
     * without a check throws NullPointerException.
     */
    private Integer follow_count;
    private Integer message_count;
    private Integer device_bind_count;
    private Integer red_packet_count;

    public Integer getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(Integer follow_count) {
        this.follow_count = follow_count;
    }

    public Integer getMessage_count() {
        return message_count;
    }

    public void setMessage_count(Integer message_count) {
        this.message_count = message_count;
    }

    public Integer getDevice_bind_count() {
        return device_bind_count;
    }

    public void setDevice_bind_count(Integer device_bind_count) {
        this.device_bind_count = device_bind_count;
    }

    public Integer getRed_packet_count() {
        return red_packet_count;
    }

    public void setRed_packet_count(Integer red_packet_count) {
        this.red_packet_count = red_packet_count;
    }
}
