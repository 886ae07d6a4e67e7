/*
 * Uni variant of the LH 750 listener. It keeps the parent's record parsing, makes teste do
 * nothing, and instead of sending a request it marks the rack tube state in the database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750uni;

import evtevex.comum.Conexao;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.lh750.InterfaceListener {

    @Override
    public void teste() {
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            // Action N sets state 1 and any other action sets 3; the SQL is then archived and a
            // message naming the patient is returned. On any exception the error is shown and null
            // is returned.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, (acao.equals("N") ? 1 : 3), rackposition);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            return "Requisição enviada para " + pac_nome;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        }

    }
}
