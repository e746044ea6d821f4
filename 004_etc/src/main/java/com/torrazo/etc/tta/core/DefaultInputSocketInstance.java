/*
 * Socket instance built with DefaultSocketInstance flags true and false, adding nothing else.
 */
package com.torrazo.etc.tta.core;

public class DefaultInputSocketInstance extends DefaultSocketInstance {

    public DefaultInputSocketInstance() {
        super(true, false);
    }

}
