/*
 * Third wizard page, whose validity follows whether the selected guide panel is filled in.
 * readSettings shows the panel for the guide stored by step two and registers this step as its key
 * listener. Each key release recomputes validity and notifies the change listeners only when the
 * value flipped. storeSettings puts the panel's data in the wizard under REGISTRATION_GUIDE_DATA.
 */
package se.calrelix.venus.accounting.wizard;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

import se.calrelix.venus.accounting.help.AccountingHelp;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;

public class RegistrationGuideWizardStep3 implements WizardDescriptor.Panel<WizardDescriptor>, KeyListener {

	private RegistrationGuideVisualPanel3 component;
	private WizardDescriptor model;
	private final Set<ChangeListener> listeners = new HashSet<>(1);
	/**
	 * The last validity reported to listeners; it starts false, so the first key release that
	 * finds the panel filled in fires an event.
	 */
	private boolean isValid=false;

	@Override
	public RegistrationGuideVisualPanel3 getComponent() {
		if (component == null) {
			component = new RegistrationGuideVisualPanel3();
		}
		return component;
	}

	@Override
	public HelpCtx getHelp() {
		return AccountingHelp.getInstance().getHelpPage("Verifikationsregistrering med konteringsguide");
	}

	@Override
	public boolean isValid() {
		// Asks the panel on every call; readSettings must have run first, since
		// getRegistrationGuide returns null before selectPanel.
		return getComponent().getRegistrationGuide().isFilledIn();
	}

	@Override
	public void readSettings(WizardDescriptor model) {
		this.model = model;
		RegistrationGuide guide = (RegistrationGuide)model.getProperty("registrationGuideName");
		getComponent().setName(guide.getDescription());
		getComponent().selectPanel(guide);
		getComponent().getRegistrationGuide().addKeyListener(this);
	}

	@Override
	public void storeSettings(WizardDescriptor model) {
		model.putProperty(RegistrationGuideVisualPanel3.REGISTRATION_GUIDE_DATA,getComponent().getRegistrationGuide().getData());
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}

	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}

	}

	public void propertyChange() {
		boolean old = isValid;
		isValid = isValid();
		fireChangeEvent(this,old,isValid);
	}

	private void fireChangeEvent(Object source,boolean oldValue,boolean newValue) {
		if (oldValue != newValue) {
			Iterator<ChangeListener> it;
			synchronized (listeners) {
				// The set is copied under the lock, so listeners run without holding it and may
				// add or remove themselves while being notified.
				it = new HashSet<>(listeners).iterator();
			}

			ChangeEvent ev = new ChangeEvent(source);
			while (it.hasNext()) {
				it.next().stateChanged(ev);
			}
		}
	}

	public void keyTyped(KeyEvent ke) { }

	public void keyPressed(KeyEvent ke) { }

	/**
	 * Each released key re-checks validity, so the wizard is told as soon as the panel becomes
	 * filled in or stops being so.
	 */
	public void keyReleased(KeyEvent ke) {
		propertyChange();
	}
}
