/*
 * Callback that the photo label calls after a camera capture is accepted.
 */
package evtevex.util;

public interface LabelFotoCapturaListener {
    public void fotoCapturada();
}
