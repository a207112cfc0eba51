/*
 * Forwards timeline event lookups and changes to the service from the ServiceProvider under a
 * fixed fingerprint. Save and delete queue a notification on the event dispatch thread after the
 * service call returns. A call that throws queues none.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.timeline.TimelineEvent;
import se.calrelix.venus.core.service.ServiceProvider;

public class TimelineEventServiceProxy extends ObservableServiceProxy {
    /**
     * The provider of the delegate.
     */
    private final ServiceProvider serviceProvider;
    private final String fingerprint;

    public TimelineEventServiceProxy(ServiceProvider serviceProvider,
            String fingerprint) {
        this.serviceProvider = serviceProvider;
        this.fingerprint = fingerprint;
    }

    public List<TimelineEvent> findAll() {
        return serviceProvider.getTimelineEventService().findAll(fingerprint);
    }

    public TimelineEvent findById(Long id) {
        return serviceProvider.getTimelineEventService().findById(fingerprint,
                id);
    }

    public Long save(TimelineEvent timelineEvent) {
        Long result = serviceProvider.getTimelineEventService().save(
                fingerprint, timelineEvent);

        // Observers receive the id returned by save, not the event that was saved.
        notifyFromDispatchThread(result);

        return result;
    }

    public Long delete(TimelineEvent timelineEvent) {
        Long result = serviceProvider.getTimelineEventService().delete(
                fingerprint, timelineEvent);

        // Observers receive the event object that was passed in, while the caller receives the
        // Long returned by the service.
        notifyFromDispatchThread(timelineEvent);

        return result;
    }
}
