/*
 * Overrides the ABX listener's request sending. It resets both message lists, stores the request
 * fields in inherited state and splits the exam list, then calls encerrarTransmissao at once. Any
 * exception is logged and Conexao.anulaSQL is called, so callers get an error string instead of a
 * throw.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasot;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

public class InterfaceListener extends InterfaceABXListener {

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            
            // Both lists are emptied first so nothing from an earlier request carries over.
            tx_list.clear();
            rx_list.clear();
            
            this.fil_codigo = fil_codigo;
            this.acao = acao;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            // Splitting on one space with limit 0 drops trailing empty strings: "A B " gives ["A",
            // "B"], but a leading space yields an empty first element. A null pac_exames throws
            // here and lands in the catch below.
            exames = this.pac_exames.split(" ", 0);
            
            // encerrarTransmissao runs only after every field above is set. The returned status
            // text does not wait for any analyser reply.
            encerrarTransmissao();

            return "Enviando requisi\u00e7\u00e3o de "+pac_nome;
            
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractABXInterfaceamento: envio de requisi\u00e7\u00e3o");
            try {
                // A SQLException from anulaSQL is logged separately, and the method still returns
                // the error text built from the first exception.
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: exce\u00e7\u00e3o em envio de requisi\u00e7\u00e3o");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }
}
