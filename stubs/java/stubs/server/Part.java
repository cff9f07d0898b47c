package stubs.server;

/**
 * Content stand-in server (stubs/): the requests of one part of the app. A part's class is named
 * stubs.server.&lt;Name&gt;Requests (see ContentServer.PARTS) and registers its handlers by requestid.
 */
public interface Part {
    void register(ContentServer server);
}
