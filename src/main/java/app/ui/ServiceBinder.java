/*
 * Binder that carries a ForegroundService reference, which a bound client reads from the service
 * field.
 */
package app.ui;

import android.os.Binder;

import com.daldalio.tw.ForegroundService;

public final class ServiceBinder extends Binder {
    public final ForegroundService service;

    public ServiceBinder(ForegroundService s) {
        this.service = s;
    }
}
