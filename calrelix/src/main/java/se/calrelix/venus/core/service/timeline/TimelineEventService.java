/*
 * Operations on timeline events in the operative database chosen by a fingerprint: find by id,
 * list all, save and delete.
 */
package se.calrelix.venus.core.service.timeline;

import java.util.List;

import se.calrelix.venus.core.domain.timeline.TimelineEvent;

public interface TimelineEventService {
	TimelineEvent findById(String fingerprint, Long id);
	List<TimelineEvent> findAll(String fingerprint);
	Long save(String fingerprint, TimelineEvent event);
	Long delete(String fingerprint, TimelineEvent event);
}
