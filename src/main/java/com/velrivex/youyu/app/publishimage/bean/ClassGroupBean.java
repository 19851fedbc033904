/*
 * Pairs a category (classType) with the list of tag entries under it, and orders groups by the
 * category's classifySort.
 */
package com.velrivex.youyu.app.publishimage.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupBean implements Comparable{
    /**
     * 分类id和名称
     */
    private ClassTypeBean classType = null;
    /**
     * 分类下的标签列表
     */
    private List<ClassTypeBean> classTypes = new ArrayList<ClassTypeBean>();
    
    public ClassGroupBean() {
	}

	public ClassTypeBean getClassType() {
        return classType;
    }

    public void setClassType(ClassTypeBean classType) {
        this.classType = classType;
    }

    public List<ClassTypeBean> getClassTypes() {
        return classTypes;
    }

    public void setClassTypes(List<ClassTypeBean> classTypes) {
        this.classTypes = classTypes;
    }

	/**
	 * The raw Comparable takes Object and casts it, so comparing against anything other than a
	 * ClassGroupBean throws ClassCastException.
	 */
	@Override
	public int compareTo(@NonNull Object o) {
		return compareGroup((ClassGroupBean)o);
	}

	/**
	 * Ascending by category sort: sorts 3 and 5 give 3 - 5 = -2, so this group comes first; if
	 * either group has no classType the result is 0 and the two are treated as equal.
	 */
	public int compareGroup(@NonNull ClassGroupBean bean) {
		if(this.getClassType() != null && bean.getClassType() != null){
			return this.getClassType().getClassifySort() - bean.getClassType().getClassifySort();
		}else{
			return 0;
		}
	}
}
