package evtevex.laboratorio.financeiro.faturamento;

/**
 * <p>Title: Exceção para erro de cancelamento de fatura</p>
 */

public class CancelamentoException extends Exception {

    boolean erroUsuario = false;

    /**
     * motivo becomes the exception message. The flag is fixed here and read through isErroUsuario.
     */
    public CancelamentoException(String motivo, boolean erroUsuario) {
        super(motivo);
        this.erroUsuario = erroUsuario;
    }

    public boolean isErroUsuario(){
        return erroUsuario;
    }

}
