/*
 * Handles send requests for the Sysmex XS1000i and pairs itself with the RecordParser that turns
 * incoming ASTM records into stored results. enviarRequisicao records a new status for each
 * requested exam through atualizarSituacaoExame and then notifies listeners with
 * fireMensagemEnviada. The parser reads NOME_EXAME when it resolves a request's codes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000i;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends InterfaceASTMListener {

    /**
     * Exam name that RecordParser passes as the alternative code when it looks up a request's
     * interfacing code and LIS exam; it is public and not final, so a change reaches every later
     * order record.
     */
    public String NOME_EXAME = "HEMOG";
    protected String INSTRUMENT_NAME = "";
    protected String INSTRUMENT_SYSTEM_VERSION = "";

    public InterfaceListener() {
        // Instância e liga o Parser comum a esse listener.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {

            Statement st = Conexao.getStatement();

            String exms[] = pac_exames.split(" ", 0);

            for (String s : exms) {
                // Action "N" maps to status 1 and any other action maps to 3; a null acao throws
                // here and ends in the catch.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, acao.equals("N") ? 1 : 3);

            }
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st);
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            return "Enviando requisi\u00e7\u00e3o de " + pac_nome;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }
    }

    /*
     * Método que diz os exames alternativos e o respectivo material para o
     * exame.
     */
    private ExameMaterial[] getAlternativos(int material) {
        // Twenty-four parameter codes; each becomes one ExameMaterial with the same material, kept
        // in this order.
        String parametros[] = {
            "WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC", "PLT",
            "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%",
            "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#",
            "RDW-SD", "RDW-CV", "PDW", "MPV", "P-LCR", "5PCT"};

        ExameMaterial alternativos[] = new ExameMaterial[parametros.length];
        for (int i = 0; i < parametros.length; i++) {
            alternativos[i] = new ExameMaterial(parametros[i], material);
        }

        return alternativos;
    }
}
