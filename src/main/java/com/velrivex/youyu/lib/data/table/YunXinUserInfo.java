package com.velrivex.youyu.lib.data.table;

public class YunXinUserInfo {
}
