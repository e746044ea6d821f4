/*
 * Adds one call that switches on the TTA package's DefaultLogging for tests that want it.
 */
package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.tta.ui.DefaultLogging;

public class BaseTestCaseTTA extends BaseTestCase
{
    public void base_enableLogging_for_TTA()
    {
        DefaultLogging.initialise(null, 1); 
    }

}
