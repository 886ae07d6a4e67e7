package evtevex.laboratorio.exportacao.integracao;

/**
 * Exceção do processo de integração.
 * Detalha o número do log do registro que originou o erro.
 */
public class IntegracaoException extends Exception {

    long log = -1;
    String codigoErroSql = null;
    boolean erroSql = false;

    /**
     * erroSql tells whether a database error caused the failure, and codigoErroSql carries that
     * error's code.
     */
    public IntegracaoException(long log, String excecao, String codigoErroSql, boolean erroSql) {
        super(excecao);

        this.log = log;
        this.codigoErroSql = codigoErroSql;
        this.erroSql = erroSql;
    }

    public long getLog() {
        return log;
    }

    public boolean getErroSql() {
        return erroSql;
    }

    public String getCodigoErroSql() {
        return codigoErroSql;
    }
}
