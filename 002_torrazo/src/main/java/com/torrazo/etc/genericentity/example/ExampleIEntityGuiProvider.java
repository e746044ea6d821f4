/*
 * Acts as both the GUI provider and the wizard it hands out. createMegaWizardGUI returns this same
 * object for any module. Every setter ignores its input, and preferences, root panel and
 * sub-panels all come back as null, so the wizard shows no panels and keeps no state.
 */
package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.etc.genericentity.gui.IEntityGuiProvider;

import java.util.Collection;

import javax.swing.JPanel;

public class ExampleIEntityGuiProvider implements IEntityGuiProvider, IMegaWizard {

	@Override
	public IMegaWizard createMegaWizardGUI(IModule module) {
		// The module is not stored, so every module shares one wizard instance.
		return this;
	}
	

	@Override
	public String getPreferences() {
		return null;
	}

	@Override
	public void setPreferences(String prefs) {
	}

	@Override
	public void setToolContext(EToolContext context) {
	}
	
	@Override
	public void setAllowedDeviceFamilies(Collection<IDeviceFamily> deviceFamilies) {
	}
	
	@Override
	public void setDeviceFamily(IDeviceFamily deviceFamily) {
	}

	@Override
	public JPanel getMegaWizardRoot(IMessageLogger messages,
			IMegaWizardEventHandler events) {
		// Callers receive no root panel and must cope with null here.
		return null;
	}

	@Override
	public JPanel[] getMegaWizardSubPanels(IMessageLogger messages,
			IMegaWizardEventHandler events) {
		return null;
	}

}
