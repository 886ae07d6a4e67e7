/*
 * Listener for the ASTM protocol. Its constructor attaches a RecordParser that calls back into
 * this listener. Outgoing requests are not sent over the link: only the exam status is updated in
 * the database. NOME_EXAME is the exam name that RecordParser tries first when it looks up a
 * result's INT code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb121b;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;
import java.util.HashMap;

public class InterfaceListener extends InterfaceASTMListener{
    
    public String NOME_EXAME = "GASO";
    
    protected String INSTRUMENT_NAME = "";
    protected String INSTRUMENT_SYSTEM_VERSION = "";

    @Override
    public String getErroTraduzido(String erro){
        // Returns null for every error code, so no translated message is offered.
        return null;
    }
    
    public InterfaceListener(){
        
        // The parser gets this listener before it is registered with the superclass, so it can
        // call back as soon as records start arriving.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        // The parameter map is dropped, and the call falls through to the version without it.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }
    
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        
        try {
            
            Statement st = Conexao.getStatement();
            
            // The exam codes are separated by spaces, and limit 0 drops trailing empty entries:
            // "GLI URE " yields two codes.
            String[] exms = pac_exames.split(" ", 0);
            for(String s : exms) {
                // Action "N" sets status 1 for each exam, and any other action sets 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, acao.equals("N") ? 1 : 3);
            }
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            
            return "Enviando requisição de " + pac_nome;
            
        }catch(Exception ex) {
            // On any failure the error is shown and the method returns the empty string instead of
            // the sending message.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        
        return "";

    }
   
}
