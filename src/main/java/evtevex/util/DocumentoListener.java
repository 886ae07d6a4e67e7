package evtevex.util;

import java.util.EventListener;

/**
 * Interface para adicionar aos DocumentoMascara e DocumentoLimite
 * a fim de atender a alteração do valor
 */
public interface DocumentoListener extends EventListener {

    /**
     * Takes no arguments; implementations read the new text themselves.
     */
    public void modificouValor();
}
