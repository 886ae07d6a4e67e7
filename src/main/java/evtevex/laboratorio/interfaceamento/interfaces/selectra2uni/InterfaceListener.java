/*
 * Send handler for the selectra2uni interface. For each requested exam it records a new situation
 * through one shared database statement. It then refreshes the table, archives the SQL and posts a
 * success message.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2uni;

import evtevex.comum.Conexao;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.selectra2.InterfaceListener {

    public InterfaceListener() {
        super(false);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            // The zero limit drops trailing empty tokens, so "GLI URE " gives two codes; acao "N"
            // maps to situation 1 and any other value maps to 3.
            String[] exms = exames.split(" ", 0);
            for (String s : exms) {
                this.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, acao.equals("N") ? 1 : 3);
            }
            Conexao.fecharStatement(st);
            fireAtualizarTabela(0);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            return "Enviando requisição de " + pac_nome;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return null;
    }

}
