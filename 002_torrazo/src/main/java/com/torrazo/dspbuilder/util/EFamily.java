/*
 * Lists device families with their display names and parses user text back into a family, ignoring
 * whitespace and case. getValue falls back to STRATIXIII for unknown text, while getValueNoDefault
 * returns null.
 */
package com.torrazo.dspbuilder.util;

public enum EFamily {

    STRATIX("Stratix"),
    STRATIXGX("Stratix GX"),
    STRATIXII("Stratix II"),
    STRATIXIIGX("Stratix II GX"),
    ARRIAGX("Arria GX"),
    STRATIXIII("Stratix III"),
    STRATIXIV("Stratix IV"),
    ARRIAII("Arria II GX"),
    CYCLONE("Cyclone"),
    CYCLONEII("Cyclone II"),
    CYCLONEIII("Cyclone III"),
    CYCLONEIIILS("Cyclone III LS");
    private static final EFamily DEFAULT =  STRATIXIII;
    private String name;

    private EFamily(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static EFamily getValue(String famString) {
        EFamily result = getValueNoDefault(famString);
        if(result == null) {
            result = DEFAULT;
        }
        return result;
    }
    
    public static EFamily getValueNoDefault(String famString) {
        for (EFamily fam : EFamily.values()) {
            // Both sides lose all whitespace before a case-insensitive compare, so "stratixii" and
            // "Stratix  II" both match STRATIXII. A null famString throws NullPointerException
            // here.
            String paramNoSpaces = famString.replaceAll("\\s", "");
            String famNoSpaces = fam.name.replaceAll("\\s", "");
            if (famNoSpaces.equalsIgnoreCase(paramNoSpaces)) {
                return fam;
            }
        }
        return null;
    }
    
    public static EFamily getDefault(){
        return DEFAULT;
    }
}
