/*
 * Immutable holder for one ForegroundService reference set at construction.
 */
package app.ui;

import com.daldalio.tw.ForegroundService;

public final class ServiceHolder {
    public final ForegroundService service;

    public ServiceHolder(ForegroundService s) {
        this.service = s;
    }
}
