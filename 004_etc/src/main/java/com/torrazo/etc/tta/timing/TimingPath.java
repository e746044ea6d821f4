/*
 * Holds one parsed timing path: its slack, scaled by 1000 to an int, and its points in file order.
 * toString prints only the points.
 */
package com.torrazo.etc.tta.timing;

import java.util.List;

class TimingPath {
    private int slack;
    private List<TimingPoint> points;

    public TimingPath(int slack, List<TimingPoint> points) {
        this.slack = slack;
        this.points = points;
    }

    public int getSlack() {
        return slack;
    }

    public List<TimingPoint> getPoints() {
        return points;
    }

    public String toString() {
        return points.toString();
    }
}
