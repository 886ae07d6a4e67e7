/*
 * Listener for the automatic-send STKS variant that, instead of transmitting a request, records
 * its rack and tube situation in the database and refreshes the selected tab.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stksuni;

import evtevex.comum.Conexao;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

/**
 * Classe para envio automatico
 *
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.stks.InterfaceListener {

    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            // Action "N" stores situation 1 and any other action stores 3; a null action throws
            // here and ends in the catch, so null is returned.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3, rackposition);
            Conexao.fecharStatement(st);
            int abaSelecionada = getAbaSelecionada();
            // When tab 2 or 3 is selected no refresh happens; any other selected tab is refreshed.
            if (abaSelecionada != 2 && abaSelecionada != 3)
                fireAtualizarTabela(abaSelecionada);
            Conexao.arquivaSQL();
            // On success the caller gets this message with the patient name; after an exception it
            // gets null.
            return "Requisição enviada para " + pac_nome;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return null;
    }
    

}
