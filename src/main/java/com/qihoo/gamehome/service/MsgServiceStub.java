package com.qihoo.gamehome.service;

/**
 * Binder that keeps a reference to its owning service.
 */
class MsgServiceStub extends MsgServiceApi {
    final MsgCenterService service;

    MsgServiceStub(MsgCenterService service) {
        this.service = service;
    }
}
