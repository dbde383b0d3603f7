package com.evvotix.yoyo.module.circuit;

import com.evvotix.yoyo.common.model.CircuitCity;

/**
 * What the circuit screens share: the city the user entered on the map and the ranking shown for
 * it.
 */
public class CircuitManager {

    private static final CircuitManager instance = new CircuitManager();

    public CircuitCity selectedCity;
    public Ranking ranking = new Ranking();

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
