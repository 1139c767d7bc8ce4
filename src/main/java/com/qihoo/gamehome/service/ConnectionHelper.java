package com.qihoo.gamehome.service;

/** 网络断开后恢复时重新连接推送服务器. */
class ConnectionHelper {
    final MsgCenterService service;
    /**
     * Starts false, so an available event before any loss never reconnects.
     */
    private boolean lost = false;

    ConnectionHelper(MsgCenterService service) {
        this.service = service;
    }

    /**
     * Only the first available event after a loss reconnects; repeated available events start no
     * extra thread.
     */
    synchronized void onNetworkChanged(boolean available) {
        if (!available) {
            lost = true;
        } else if (lost) {
            lost = false;
            new ConnectThread(service).start();
        }
    }
}
