/*
 * Lazily created singleton whose isRunning reports QXCoreService's static flag, true from the
 * service's onCreate until its onDestroy.
 */
package com.jaltetix.wifi.manager;

import com.jaltetix.wifi.QXCoreService;

/**
 * 后台服务状态
 */
public class ServiceManager {

    private static ServiceManager instance = null;

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    private ServiceManager() {
    }

    /**
     * QXCoreService 是否在运行
     */
    public boolean isRunning() {
        return QXCoreService.isRunning();
    }
}
