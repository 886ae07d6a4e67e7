/*
 * Checked exception the log DAO throws, wrapping a cause or carrying a message.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta;

public class ConsultaLogException extends Exception{

    public ConsultaLogException(Throwable exception) {
        super(exception);
    }

    public ConsultaLogException(String message) {
        super(message);
    }

}
