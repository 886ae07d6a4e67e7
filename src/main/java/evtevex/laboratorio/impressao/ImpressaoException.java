/*
 * Checked exception type with the four usual Exception constructors, each passing the message
 * and/or cause unchanged to its superclass.
 */
package evtevex.laboratorio.impressao;

public class ImpressaoException extends Exception {
	
   public ImpressaoException(String message, Throwable cause) {
      super(message, cause);
   }
   public ImpressaoException(String message) {
      super(message);
   }
   public ImpressaoException(Throwable cause) {
      super(cause);
   }
   public ImpressaoException() {
      super();
   }

}
