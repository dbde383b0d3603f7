package com.evvotix.yoyo.module.circuit;

import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.RunRecord;

/**
 * What the circuit screens share: the city the user entered on the map, the ranking shown for
 * it and the user's last world run.
 */
public class CircuitManager {

    private static final CircuitManager instance = new CircuitManager();

    public CircuitCity selectedCity;
    public Ranking ranking = new Ranking();
    /** The user's last world run, with the metres run in its city (city_metre). */
    public RunRecord runRecord;

    public static CircuitManager getInstance() {
        return instance;
    }

    public static class Ranking {
        public NextCity next_city = new NextCity();
    }

    public static class NextCity {
        public String rank_cnt = "";
        public String run_days = "";
    }
}
