package app.auth;

/** Handles the clause links of an auth page; a clause link is clickable only with one. */
public interface ClauseHandler {
}
