/*
 * Timeline event access per fingerprint. Reads use the cached handler's manager directly and close
 * it in finally. Writes run inside anonymous TransactionManager subclasses that handle begin,
 * commit, rollback and close.
 */
package se.calrelix.venus.core.service.timeline;

import java.util.List;

import se.calrelix.venus.core.domain.timeline.TimelineEvent;
import se.calrelix.venus.core.service.ServiceLogger;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

public class TimelineEventServiceImpl implements TimelineEventService {

	@Override
	public TimelineEvent findById(String fingerprint, Long id) {
		ServiceLogger.log();
		TimelineEvent result = null;
		try {
			// Null when no event has this id.
			result = EmHandlerFactory.get(fingerprint).getManager().find(TimelineEvent.class, id);
		} finally {
			// get returns the same cached handler, so this closes the manager used above even if
			// the lookup threw.
			EmHandlerFactory.get(fingerprint).closeManager();
		}
		return result;
	}

	@Override
	public List<TimelineEvent> findAll(String fingerprint) {
		ServiceLogger.log();
		List<TimelineEvent> result = null;
		try {
			result = EmHandlerFactory.get(fingerprint).getManager().createNamedQuery("DefaultTimelineEvent.findAll").getResultList();
		} finally {
			EmHandlerFactory.get(fingerprint).closeManager();
		}
		return result;
	}

	@Override
	public Long save(String fingerprint, final TimelineEvent timelineEvent) {
		ServiceLogger.log();
		TimelineEvent savedEvent = new TransactionManager<TimelineEvent>(EmHandlerFactory.get(fingerprint), timelineEvent) {
			@Override
			public void executeImpl() {
				// merge returns a managed copy, and its id is returned after commit, which covers
				// newly created events.
				setResult(getEntityManager().merge(getInputData()));
			}
		}.execute();
		return savedEvent.getId();
	}
	
	@Override
	public Long delete(String fingerprint, final TimelineEvent timelineEvent) {
		ServiceLogger.log();
		new TransactionManager<TimelineEvent>(EmHandlerFactory.get(fingerprint), timelineEvent) {
			@Override
			protected void executeImpl() {
				// The event is reloaded by id because the passed-in instance may be detached and
				// remove needs a managed entity. If it is not found, remove throws and the
				// transaction rolls back.
				TimelineEvent attachedEvent = getEntityManager().find(TimelineEvent.class, getInputData().getId());
				getEntityManager().remove(attachedEvent);
			}
		}.execute();
		// Always returns null, whatever was deleted.
		return null;
	}
}
