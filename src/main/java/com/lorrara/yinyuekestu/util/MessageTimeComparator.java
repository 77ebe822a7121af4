package com.lorrara.yinyuekestu.util;

import com.lorrara.yinyuekestu.model.result.MessageResult;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders messages by created_at (yyyy-MM-dd HH:mm:ss), newest first.
 */
public class MessageTimeComparator implements Comparator<MessageResult> {
    @Override
    public int compare(MessageResult lhs, MessageResult rhs) {
        Date created1 = DateUtil.parseDateTimeToYMDHMS(lhs.getCreated_at());
        Date created2 = DateUtil.parseDateTimeToYMDHMS(rhs.getCreated_at());
        // An unparsable time makes the pair compare as equal.
        if (created1 == null || created2 == null) {
            return 0;
        }
        // Arguments are reversed so the later time sorts first, e.g. 10:00 before 09:00 on the
        // same day.
        return created2.compareTo(created1);
    }
}
