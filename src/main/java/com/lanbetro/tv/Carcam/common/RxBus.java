package com.lanbetro.tv.Carcam.common;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A small bus on RxJava 1: a receiver registers a tag and gets an Observable; post(tag, content)
 * hands the content to every Observable registered under that tag.
 */
public class RxBus {
    private static volatile RxBus instance;

    private final ConcurrentHashMap<Object, List<Subject<Object, Object>>> subjectMapper = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /** Registers a receiver for the tag; unregister it with the Observable returned. */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects == null) {
            subjects = new CopyOnWriteArrayList<>();
            List<Subject<Object, Object>> old = subjectMapper.putIfAbsent(tag, subjects);
            if (old != null) {
                subjects = old;
            }
        }
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        subjects.add(subject);
        return (Observable<T>) subject;
    }

    public void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects != null) {
            subjects.remove(observable);
            if (subjects.isEmpty()) {
                subjectMapper.remove(tag);
            }
        }
    }

    /** Hands content to every receiver registered under tag; none registered means it is dropped. */
    public void post(Object tag, Object content) {
        List<Subject<Object, Object>> subjects = subjectMapper.get(tag);
        if (subjects == null) {
            return;
        }
        for (Subject<Object, Object> subject : subjects) {
            subject.onNext(content);
        }
    }
}
