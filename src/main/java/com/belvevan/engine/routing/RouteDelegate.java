/*
 * Receives a Route's notice each time its current step changes to another non-null step.
 */
package com.belvevan.engine.routing;

public interface RouteDelegate {
    void routeDidChangeCurrentStep(Route route, RouteStep step);
}
