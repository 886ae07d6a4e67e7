package evtevex.util;

/**
 * Implementations may throw any Exception; callers must catch or declare it.
 */
public interface Executavel  {

    /**
     * Método a ser executado por quem implementa esta classe
     * @throws java.lang.Exception se exceção executada
     */
    void executar() throws Exception;
}
