package com.torrazo.entityinterfaces.moduleext.megawizard;

/**
 * Callback from MegaWizard panels to the host (parameter changed, finish ...).
 */
public interface IMegaWizardEventHandler {
}
