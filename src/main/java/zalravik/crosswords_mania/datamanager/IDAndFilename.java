/*
 * Holds a numeric id paired with a file name in two public mutable fields.
 */
package zalravik.crosswords_mania.datamanager;

public class IDAndFilename {

    public long id;
    public String filename;

    public IDAndFilename(long id, String filename) {
        this.id = id;
        this.filename = filename;
    }
}
