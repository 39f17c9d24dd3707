/*
 * Provides one process-wide publish/subscribe channel, built on a single RxJava PublishSubject
 * that every post and subscribe method shares. Post methods wrap a payload in one of the nested
 * event classes, or send a bare String signal, and push it to current subscribers on the posting
 * thread. Each subscribe method opens its own subscription, keeps only events of its class whose
 * name matches, and hands the payload to the listener. Subscribers see only events posted after
 * they subscribe, and delivery goes on until the returned Disposable is disposed.
 */
package com.synerio.toolkit.auth;

import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.PaxBreakModel;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * PublishSubject keeps no history, so an event posted before a subscription exists is lost to
     * that subscriber.
     */
    private final PublishSubject<Object> subject = PublishSubject.create();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    private void publish(Object event) {
        subject.onNext(event);
    }

    public Flowable<Object> events() {
        // Each call builds a new Flowable view of the same subject. LATEST would keep only the
        // newest pending event for a subscriber that requests too little, but the
        // subscribe(Consumer) calls below request without bound.
        return subject.toFlowable(BackpressureStrategy.LATEST);
    }

    public void postBehaviors(List<BehaviorModel> behaviors) {
        // The fixed name must match the literal that subscribeBehaviors compares against; the same
        // pairing holds for amends and pax breaks below.
        publish(new BehaviorsEvent("ON_BEHAVIORS", behaviors));
    }

    public void postAmends(List<AmendModel> amends) {
        publish(new AmendsEvent("ON_AMENDS", amends));
    }

    public void postPaxBreaks(List<PaxBreakModel> paxBreaks) {
        publish(new PaxBreaksEvent("ON_PAX_BREAKS", paxBreaks));
    }

    public void postEvent(String name) {
        // The String itself is the event, so only subscribeEvent sees it; the typed subscribers
        // drop it at their instanceof check.
        publish(name);
    }

    public void postKeyedValue(String name, String value) {
        publish(new KeyedValueEvent(name, value));
    }

    public void postResult(String name, boolean success, String message) {
        publish(new ResultEvent(name, success, message));
    }

    public Disposable subscribeBehaviors(BehaviorsListener listener) {
        // No error consumer is given, so an exception thrown by the listener ends this
        // subscription and RxJava reports it through its global error handler.
        return events().subscribe(event -> {
            if (event instanceof BehaviorsEvent) {
                BehaviorsEvent e = (BehaviorsEvent) event;
                // compareTo returning 0 means the two strings are equal.
                if (e.name.compareTo("ON_BEHAVIORS") == 0) {
                    // A null listener leaves the subscription active but does nothing with
                    // matching events.
                    if (listener != null) {
                        listener.onBehaviors(e.behaviors);
                    }
                }
            }
        });
    }

    public Disposable subscribeAmends(AmendsListener listener) {
        return events().subscribe(event -> {
            if (event instanceof AmendsEvent) {
                AmendsEvent e = (AmendsEvent) event;
                if (e.name.compareTo("ON_AMENDS") == 0) {
                    if (listener != null) {
                        listener.onAmends(e.amends);
                    }
                }
            }
        });
    }

    public Disposable subscribePaxBreaks(PaxBreaksListener listener) {
        return events().subscribe(event -> {
            if (event instanceof PaxBreaksEvent) {
                PaxBreaksEvent e = (PaxBreaksEvent) event;
                if (e.name.compareTo("ON_PAX_BREAKS") == 0) {
                    if (listener != null) {
                        listener.onPaxBreaks(e.paxBreaks);
                    }
                }
            }
        });
    }

    public Disposable subscribeEvent(String name, SignalListener listener) {
        return events().subscribe(event -> {
            if (event instanceof String) {
                String e = (String) event;
                // A null name makes compareTo throw on the first String event, which ends this
                // subscription.
                if (e.compareTo(name) == 0) {
                    if (listener != null) {
                        listener.onSignal();
                    }
                }
            }
        });
    }

    /**
     * Matches the caller's key against the name given to postKeyedValue, so one key can be shared
     * by any number of subscribers.
     */
    public Disposable subscribeValue(String name, ValueListener listener) {
        return events().subscribe(event -> {
            if (event instanceof KeyedValueEvent) {
                KeyedValueEvent e = (KeyedValueEvent) event;
                if (e.name.compareTo(name) == 0) {
                    if (listener != null) {
                        listener.onValue(e.value);
                    }
                }
            }
        });
    }

    /**
     * The message is whatever the poster supplied; FirestoreManager sends an empty string on
     * success and the exception's localized message on failure.
     */
    public Disposable subscribeResult(String name, ResultListener listener) {
        return events().subscribe(event -> {
            if (event instanceof ResultEvent) {
                ResultEvent e = (ResultEvent) event;
                if (e.name.compareTo(name) == 0) {
                    if (listener != null) {
                        listener.onResult(e.success, e.message);
                    }
                }
            }
        });
    }

    /**
     * Event classes expose public mutable fields, and the list is the poster's own instance, so
     * every subscriber receives that same list object.
     */
    public static class BehaviorsEvent {
        public String name;
        public List<BehaviorModel> behaviors;

        public BehaviorsEvent(String name, List<BehaviorModel> behaviors) {
            this.name = name;
            this.behaviors = behaviors;
        }
    }

    public interface BehaviorsListener {
        void onBehaviors(List<BehaviorModel> behaviors);
    }

    public static class AmendsEvent {
        public String name;
        public List<AmendModel> amends;

        public AmendsEvent(String name, List<AmendModel> amends) {
            this.name = name;
            this.amends = amends;
        }
    }

    public interface AmendsListener {
        void onAmends(List<AmendModel> amends);
    }

    public static class PaxBreaksEvent {
        public String name;
        public List<PaxBreakModel> paxBreaks;

        public PaxBreaksEvent(String name, List<PaxBreakModel> paxBreaks) {
            this.name = name;
            this.paxBreaks = paxBreaks;
        }
    }

    public interface PaxBreaksListener {
        void onPaxBreaks(List<PaxBreakModel> paxBreaks);
    }

    public static class KeyedValueEvent {
        public String name;
        public String value;

        public KeyedValueEvent(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public interface ValueListener {
        void onValue(String value);
    }

    public static class ResultEvent {
        public String name;
        public boolean success;
        public String message;

        public ResultEvent(String name, boolean success, String message) {
            this.name = name;
            this.success = success;
            this.message = message;
        }
    }

    public interface ResultListener {
        void onResult(boolean success, String message);
    }

    public interface SignalListener {
        void onSignal();
    }
}
