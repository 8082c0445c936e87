package com.lormevio.accounting.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: every event posted reaches the subscribers of that moment.
 */
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    public <T> Observable<T> ofType(Class<T> type) {
        return bus.ofType(type);
    }
}
