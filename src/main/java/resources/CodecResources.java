/*
 * Kind 4 calls the factory with the runner's config.output.
 */
package resources;

/** What an encoder needs beside the codec for its output. */
public interface CodecResources {
    /** Creates the resources for an output. */
    interface Factory {
        CodecResources create(String output);
    }
}
