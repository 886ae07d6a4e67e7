/*
 * Connects the Sysmex XS1000i to the lab database through the ASTM listener. The constructor
 * attaches this package's RecordParser, which calls back into this listener while it parses
 * incoming records. enviarRequisicao marks each requested exam with a new situation and announces
 * that it was sent. The parser reads NOME_EXAME to choose which exam of a requisition receives the
 * results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sismexxs1000i;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends InterfaceASTMListener {

    /**
     * RecordParser reads this as the exam name used to look up the requisition's exam, so changing
     * it changes which exam receives the results.
     */
    public String NOME_EXAME = "HEMOG";
    
    protected String INSTRUMENT_NAME = "";
    protected String INSTRUMENT_SYSTEM_VERSION = "";
    
    

    /**
     * The parser gets this listener before it is registered, because its handlers cast the
     * listener back to this class to read NOME_EXAME.
     */
    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {

        try {

            Statement st = Conexao.getStatement();

            // Exam codes are separated by spaces. Limit 0 drops trailing empty strings, but
            // doubled spaces still produce empty codes, and those are passed on.
            String[] exms = pac_exames.split(" ", 0);

            for (String s : exms) {

                // Action N sets situation 1 on each exam; any other action sets 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, (acao.equals("N") ? 1 : 3));

            }
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            return "Enviando requisição de " + pac_nome;

        } catch (Exception ex) {

            // Any failure, including a null acao or pac_exames, is shown through ErrorLogger and
            // returns an empty string instead of the sending message.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";

        }

    }

    /**
     * Builds one ExameMaterial for each hemogram parameter code, in the order listed, all with the
     * given material.
     */
    private ExameMaterial[] getAlternativos(int material) {
        String[] parametros = new String[]{
            "WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC", "PLT", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%",
            "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#", "RDW-SD", "RDW-CV", "PDW", "MPV", "P-LCR", "5PCT"
        };

        ExameMaterial[] alternativos = new ExameMaterial[parametros.length];
        for (int i = 0; i < parametros.length; i++) {
            alternativos[i] = new ExameMaterial(parametros[i], material);
        }

        return alternativos;
    }
    
    
}
