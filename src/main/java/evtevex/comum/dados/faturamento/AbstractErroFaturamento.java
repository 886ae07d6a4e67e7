/*
 * Declares an error type that exposes an integer code and a text form.
 */
package evtevex.comum.dados.faturamento;

public interface AbstractErroFaturamento {

    @Override
    String toString();

    int getCodigoErro();
}
