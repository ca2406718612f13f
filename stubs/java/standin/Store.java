// Stand-in for the logging server: the in-memory store, loaded from the data file.
package standin;

public final class Store {
    static Store load(String dataFile) {
        return new Store();
    }
}
