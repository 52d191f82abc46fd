/*
 * Shares the last posted value with every screen that subscribes.
 */
package com.dorvetec.tigomoney.helpers.rx;

import com.dorvetec.tigomoney.helpers.Keys;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Carries the recipient picked on one screen (a Keys.Key) to the next; it starts at Keys.resetKey.
 */
public final class RxBus {

    /**
     * BehaviorSubject replays the latest value to each new subscriber; toSerialized lets several
     * threads post without breaking Rx ordering rules.
     */
    public static final Subject<Object> subject = BehaviorSubject.<Object>createDefault(Keys.resetKey).toSerialized();

    private RxBus() {
    }
}
