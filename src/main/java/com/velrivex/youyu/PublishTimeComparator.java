/*
 * Sorts items newest first by swapping the operands in each comparison.
 */
package com.velrivex.youyu;

import com.velrivex.youyu.bean.RecentContactBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.Comparator;

public class PublishTimeComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        int compareResult = 0;
        // The type of lhs picks the branch and rhs is cast to that same type, so a sorted list
        // must hold only one of these types. Any other type compares as equal.
        if (lhs instanceof NoveltyTableBean) {
            NoveltyTableBean lhsBean = (NoveltyTableBean) lhs;
            NoveltyTableBean rhsBean = (NoveltyTableBean) rhs;
            compareResult = rhsBean.getPublishTime().compareTo(lhsBean.getPublishTime());
        } else if (lhs instanceof RecentContactBean) {
            RecentContactBean lhsBean = (RecentContactBean) lhs;
            RecentContactBean rhsBean = (RecentContactBean) rhs;
            // Times are compared as text, character by character: "1700" against "1650" puts the
            // 1700 item first.
            String rhsTime = "" + rhsBean.getRecentContact().getTime();
            String lhsTime = "" + lhsBean.getRecentContact().getTime();
            compareResult = rhsTime.compareTo(lhsTime);
        }
        return compareResult;
    }

}
