package com.torrazo.etc.genericentity.gui;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;

/**
 * Supplies the parameterisation GUI of a module.
 */
public interface IEntityGuiProvider
{
    /** The GUI that edits the parameters of module. */
    public IMegaWizard createMegaWizardGUI(IModule module);

    /** The GUI settings, as text to store between sessions. */
    public String getPreferences();

    /**
     * Restores the GUI settings from text returned earlier by getPreferences.
     */
    public void setPreferences(String prefs);
}
