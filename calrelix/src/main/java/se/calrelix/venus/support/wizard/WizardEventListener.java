/*
 * Callbacks WizardPanel fires when its embedded wizard is finished or canceled.
 */
package se.calrelix.venus.support.wizard;

public interface WizardEventListener {

    public void wizardAccomplished();

    public void wizardCanceled();
}
