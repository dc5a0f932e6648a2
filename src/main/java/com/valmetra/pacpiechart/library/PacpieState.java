package com.valmetra.pacpiechart.library;

/**
 * Drawing state of a {@link Pacpie}: it draws only once set to IS_READY_TO_DRAW.
 */
public enum PacpieState {
    IS_READY_TO_DRAW
}
