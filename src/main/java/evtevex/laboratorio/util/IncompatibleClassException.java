/*
 * Checked exception that reports when a class is not compatible with another one.
 */
package evtevex.laboratorio.util;

class IncompatibleClassException extends Exception {
    
    /**
     * Calls getClass on titulo, so titulo must not be null.
     */
    public IncompatibleClassException(Object titulo, Class classe) {
        
        super("A Classe: " + titulo.getClass() + " não é compatível com a classe: " + classe.toString() + ".");
    }

    public IncompatibleClassException(Class classe) {
        
        super("Classe não é compatível com a classe: " + classe.toString() + ".");
    }
}
