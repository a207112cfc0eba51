/*
 * Tracks the active organisation session and publishes it, together with its financial year, in a
 * lookup that other components can listen to. The constructor listens to the user handler's lookup
 * for VenusUser changes and closes the active session on any such change. setActiveSession
 * switches or clears the session inside a ServerCaller. It first saves the outgoing session's
 * financial year id for the user the session was opened with. It then calls
 * fireFinancialYearChange, which notifies observers and swaps the financial year and Session
 * objects held in the instance content.
 */
package se.calrelix.venus.base.session;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.springframework.remoting.RemoteConnectFailureException;

import se.calrelix.venus.base.service.MetaInfoServiceProxy;
import se.calrelix.venus.base.service.OrganisationServiceProxy;
import se.calrelix.venus.base.service.UserServiceProxy;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.core.service.LicenceService;
import se.calrelix.venus.support.gui.FrameTitleHandler;
import se.calrelix.venus.support.gui.StatusIconGroup;
import se.calrelix.venus.support.gui.StatusIconPanel;

public final class SessionHandler {

	/**
	 * Backs sessionLookup; fireFinancialYearChange removes the old entry before adding a new one,
	 * so it holds at most one FinancialYear and one Session.
	 */
	private InstanceContent sessionInstanceContent;	
	private Lookup sessionLookup;
	/**
	 * The FinancialYear and Session last added to the instance content, kept so the next change
	 * removes exactly those objects.
	 */
	private FinancialYear previousFinancialYear;
	private Session lastActiveSession;
	private Session currentActiveSession;
	/**
	 * The user who was current when the session opened, so leaving the session stores its
	 * financial year under that user even after the user handler has changed.
	 */
	private VenusUser activeSessionUser;
	private Lookup.Result<VenusUser> lookupResult;
		
	SessionHandler() {
		sessionInstanceContent = new InstanceContent();
		sessionLookup = new AbstractLookup(sessionInstanceContent);
		previousFinancialYear = null;
		lastActiveSession = null;
		currentActiveSession = null;
					
		// The result is held in a field so the listener stays registered; any change in the user
		// lookup, such as a logout or a user switch, ends the session.
		lookupResult = HandlerFactory.getUserHandler().getLookup().lookupResult(VenusUser.class);
		lookupResult.addLookupListener(new LookupListener() {
			public void resultChanged(LookupEvent le) {
				closeActiveSession();
			}
		});
	}
	
	@Deprecated
	public OrganisationServiceProxy getOrganisationService() {
		return HandlerFactory.getLicenceHandler().getOrganisationService();
	}
	
	@Deprecated
	public UserServiceProxy getUserService() {
		return HandlerFactory.getLicenceHandler().getUserService();
	}
	
	@Deprecated	
	public LicenceService getLicenceService() {
		return HandlerFactory.getLicenceHandler().getLicenceService();
	}

	@Deprecated	
	public MetaInfoServiceProxy getMetaInfoService() {
		return HandlerFactory.getLicenceHandler().getMetaInfoService();
	}
	
	private FinancialYearEventHandler financialYearEventHandler = new FinancialYearEventHandler();
	/**
	 * Observers are notified before the lookup is updated, so they may still find the previous
	 * year and session in it.
	 */
	public void fireFinancialYearChange(FinancialYearEvent event) {
		this.financialYearEventHandler.fireNotification(event);
		
		if (event.getOperation() == FinancialYearOperation.CHANGE || 
			event.getOperation() == FinancialYearOperation.REPLACE ||
			event.getOperation() == FinancialYearOperation.CLOSE) {
			// With no active session the year is dropped even for CHANGE, so a CLOSE fired after
			// currentActiveSession is nulled leaves no year behind.
			FinancialYear newFinancialYear = getActiveSession() != null ? event.getFinancialYear() : null;
			
			if (previousFinancialYear != null) {
				sessionInstanceContent.remove(previousFinancialYear);
				previousFinancialYear = null;
			}
			if (newFinancialYear != null) {
				sessionInstanceContent.add(newFinancialYear);
				previousFinancialYear = newFinancialYear;
			}
		}
		
		// Runs for every operation: the old Session is removed and the current one added, so the
		// lookup ends up holding the active session, or none after a close.
		if (lastActiveSession != null) {
			sessionInstanceContent.remove(lastActiveSession);
			lastActiveSession = null;
		}
		if (getActiveSession() != null) {
			sessionInstanceContent.add(getActiveSession());
			lastActiveSession = getActiveSession();
		}
		
	}
	
	public void addFinancialYearObserver(Observer observer) {
		this.financialYearEventHandler.addObserver(observer);
	}
	
	public void removeFinancialYearObserver(Observer observer) {
		this.financialYearEventHandler.deleteObserver(observer);
	}


	/**
	 * Reuses the active Session when the fingerprint matches; otherwise it builds a new one. On a
	 * remote connection failure the status icon and reconnection attempt are queued on the event
	 * thread, and the exception still reaches the caller.
	 */
	public Session getSession(String fingerprint) {
		try {		
			if (getActiveSession() != null && getActiveSession().getFingerprint().equals(fingerprint)) {
				return getActiveSession();
			} else {
				return new Session(fingerprint);
			}
		} catch (RemoteConnectFailureException ex) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "error", "Ingen kontakt med fjärrtjänsten");
					HandlerFactory.getLicenceHandler().tryReconnection();	
				}
			});
			throw ex;
		}		
	}
		
	/**
	 * setActiveSession(null) does the full teardown: it saves the year, clears the fields, fires
	 * CLOSE and blanks the frame title.
	 */
	public void closeActiveSession() {
		if (getActiveSession() != null) {
			setActiveSession(null);
		}
	}
	
	public Session getActiveSession() {
		return currentActiveSession;
	}
	
	public void setActiveSession(final String fingerprint) {
		
		new ServerCaller<Void>() {
			@Override protected Void processByNetwork() {
				
				// Write down the current financial year to user for restoration later.
				if (getActiveSession() != null && 
						getActiveSession().getFinancialYearId() != null) {
					// Still asked: with no user it starts the user handler's setup, as before.
					HandlerFactory.getUserHandler().getCurrentUser();
					// The session's own user is used here rather than the current one, since after
					// a user switch the session still belongs to the previous user.
					if (activeSessionUser != null) {
						getUserService().setCurrentFinancialYearId(
								activeSessionUser.getId(),
								getActiveSession().getOrganisation().getId(),
								getActiveSession().getFinancialYearId());
					}
				}				
				
				// Fields are nulled before CLOSE is fired, so fireFinancialYearChange removes both
				// the year and the session from the lookup.
				if (fingerprint == null) {
					currentActiveSession = null;
					activeSessionUser = null;
					
					fireFinancialYearChange(new FinancialYearEvent(null, FinancialYearOperation.CLOSE));
					
					FrameTitleHandler.setOrganisationName("");
					
				} else if (HandlerFactory.getUserHandler().getCurrentUser() != null && 
						getOrganisationService().fingerprintExistsForUser(fingerprint, HandlerFactory.getUserHandler().getCurrentUser().getId()) && 
						(getActiveSession() == null || !fingerprint.equals(getActiveSession().getFingerprint()))) {
				
					// Reached only with a logged-in user who owns the fingerprint, and only when
					// the fingerprint differs from the active one. Calling again with the active
					// fingerprint only repeats the save step and keeps the session.
					currentActiveSession = new Session(fingerprint);
					activeSessionUser = HandlerFactory.getUserHandler().getCurrentUser();
					
					fireFinancialYearChange(new FinancialYearEvent(currentActiveSession.getFinancialYear(), FinancialYearOperation.CHANGE));
					
					FrameTitleHandler.setOrganisationName(currentActiveSession.getOrganisation().getName());
				}
				return null;
			}
		}.execute();
	}
	
	public Lookup getLookup() {
		return sessionLookup;
	}
		
	/**
	 * Empty when no user is logged in; the getCurrentUser call may itself start the setup flow.
	 */
	public List<Organisation> getOrganisations() {
		List<Organisation> result = new ArrayList<Organisation>();
		if (HandlerFactory.getUserHandler().getCurrentUser() != null) {
			result.addAll(HandlerFactory.getLicenceHandler().getOrganisationService().
				findByUserId(HandlerFactory.getUserHandler().getCurrentUser().getId()));
		}
		return result;
	}

	/**
	 * Same guard as getOrganisations, but lists every organisation rather than only the current
	 * user's.
	 */
	public List<Organisation> getAllOrganisations() {
		List<Organisation> result = new ArrayList<Organisation>();
		if (HandlerFactory.getUserHandler().getCurrentUser() != null) {
			result.addAll(HandlerFactory.getLicenceHandler().getOrganisationService().findAll());
		}
		return result;
	}

}
