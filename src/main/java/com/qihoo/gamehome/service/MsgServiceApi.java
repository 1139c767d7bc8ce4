package com.qihoo.gamehome.service;

import android.os.Binder;

/** 消息服务的Binder接口. */
class MsgServiceApi extends Binder {
}
