package com.torrazo.etc.cusp.edg;

/**
 * <p>This expression represents a value which is contained by a place, specified as an object
 * of class StoragePlace. To get the place, use the getStoragePlace method. If you want
 * to determine the exact type of the place, use "instanceof".</p>
 */
public class StoragePlaceExpr extends Expr {
    private StoragePlace storagePlace;

    /**
     * A null storage place gives a temporary with a null type; wantAddress is accepted but not
     * stored.
     */
    StoragePlaceExpr(int seq, int column, StoragePlace storagePlace, boolean wantAddress) {
        super(seq, column, storagePlace != null ? storagePlace.getType() : null);
        this.storagePlace = storagePlace;
    }

    @Override
    public String toString() {
        if (storagePlace == null)
            return "TEMP";
        // getName below has no null guard and throws for a temporary, unlike this method.
        return storagePlace.getName();
    }

    /**
     * Returns the name of the place.
     */
    public String getName() {
        return storagePlace.getName();
    }

    /**
     * Returns the object that represent the storage place held here.
     */
    public StoragePlace getStoragePlace() {
        return storagePlace;
    }
}
