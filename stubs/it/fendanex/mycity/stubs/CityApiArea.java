/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the contract of one area of endpoints.
 */
package it.fendanex.mycity.stubs;

/**
 * One area of the stand-in API. An area registers its routes on the server with
 * {@link CityApiServer#route}; a new area is a new class implementing this, listed in
 * {@code CityApiServer.AREAS}.
 */
interface CityApiArea {

    void register(CityApiServer server);
}
