package app.web;

/** Listens to the page of a web dialog; the dialog's web client keeps it. */
public interface Handler {
}
