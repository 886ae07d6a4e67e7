/*
 * Interprets the text returned by the procedure confirmation and shows it to the user.
 * setValoresByRetorno derives the confirmed flag from the text.
 * mostraMensagemRetornoConfirmacaoProcIPSM then picks an information or a warning dialog from that
 * flag.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

public class RetornoConfirmacaoProcedimentoIPSM {

    private String mensagemRetorno;
    private boolean confirmado;

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(String mensagemRetorno) {
        this.mensagemRetorno = mensagemRetorno;
    }

    public boolean isConfirmado() {
        return confirmado;
    }

    public void setConfirmado(boolean confirmado) {
        this.confirmado = confirmado;
    }

    public void setValoresByRetorno(String retorno) {

        // Confirmation is decided by case-sensitive substring search alone. A reply containing
        // "confirmado em" or "realizada com sucesso" anywhere counts as confirmed, and any other
        // text counts as not confirmed. A null reply throws NullPointerException.
        this.confirmado = retorno.contains("confirmado em") || retorno.contains("realizada com sucesso");
        this.mensagemRetorno = retorno;
        
    }

    /**
     * Puts a bold headline before the stored message and shows it on the Laboratorio instance.
     * Confirmed replies use MENSAGEM_INFORMACAO and all others use MENSAGEM_AVISO.
     */
    public static void mostraMensagemRetornoConfirmacaoProcIPSM(RetornoConfirmacaoProcedimentoIPSM retorno) {

        StringBuilder bui = new StringBuilder();

        if (retorno.isConfirmado()) {

            bui.append("<b>Confirmado!</b>\n");
            bui.append(retorno.getMensagemRetorno());
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_INFORMACAO);

        } else {

            bui.append("<b>NÃO Confirmado!</b>\n");
            bui.append(retorno.getMensagemRetorno());
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_AVISO);
        }

    }

}
