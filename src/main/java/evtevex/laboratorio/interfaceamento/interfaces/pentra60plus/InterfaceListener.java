/*
 * Prepares an outgoing request. It copies each value into fields inherited from
 * InterfaceABXListener and then calls encerrarTransmissao; receiving is left to the base listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

public class InterfaceListener extends InterfaceABXListener {

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String position, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String tipo) {
        try {
            // Both queues are emptied first, so nothing left from an earlier exchange remains when
            // this request starts.
            tx_list.clear();
            rx_list.clear();

            this.fil_codigo = fil_codigo;
            this.acao = tipo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = exames;

            // Exam codes arrive separated by spaces, and limit 0 drops trailing empty strings:
            // "HEM GLI " gives two codes, but a double space between codes still yields an empty
            // one.
            this.exames = exames.split(" ", 0);

            encerrarTransmissao();

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractABXInterfaceamento: envio de requisição");
            // On failure the error is logged and Conexao.anulaSQL is called; an SQLException from
            // that call is logged separately, so the error text is still returned.
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractABXInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

}
