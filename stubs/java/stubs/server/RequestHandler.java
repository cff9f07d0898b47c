package stubs.server;

/**
 * Content stand-in server (stubs/): answers one requestid. The reply is the body the app reads
 * (JSON, made with Json); null gives a 404.
 */
public interface RequestHandler {
    String handle(Request request) throws Exception;
}
