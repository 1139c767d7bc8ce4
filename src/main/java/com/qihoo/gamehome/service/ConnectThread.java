package com.qihoo.gamehome.service;

/**
 * Starts the push connection on its own thread, so the caller returns at once.
 */
class ConnectThread extends Thread {
    final MsgCenterService service;

    ConnectThread(MsgCenterService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startPushConnection();
    }
}
