/*
 * Turns ASTM order and result records into exam entries for this instrument, keeping the entry
 * being built in the base parser's exame_atual. An order record first saves any entry still
 * pending and then finds the request code. It splits the code into branch, request and tube parts
 * and looks up the matching exam; if the code is not numeric or no exam matches, it reports an
 * exception and drops the entry. A result record lets the base parser handle its fields, then
 * saves the entry and clears it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Análisa um conjunto de linhas do protocolo ASTM e armazena os resultados
 */
public class RecordParser extends ASTMRecordParser {

    /**
     * Construtor, subclasse de {@link ASTMRecordParser}
     * @param interfaceListener recebe um componente que implementa InterfaceASTMListener 
     */
    public RecordParser(InterfaceASTMListener interfaceListener) {
        super(interfaceListener);
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // An entry still set here came from an earlier order that was not cleared by a result, so
        // it is saved before being replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        /* Obtém o código da requisição e preenche o campo rack_position */
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // The sample ID field wins; the ID taken from the system sample ID field is used only when
        // that field is null or empty.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        /* Somente se for numérico. Pode ser lixo se houver um código de barras estranho */
        try {
            // Parsing only validates, and the value is discarded. A null code also ends up in the
            // catch, since parseLong rejects null.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        // Padded to the sum of the branch, request and tube digit counts; the substring calls
        // below assume the code has this length.
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Rack ID and position are joined as ID-position. When the ID is missing, only the
        // position is kept, and it may itself be null.
        exame_atual.put("rack_position", rack_id != null
                ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString()
                : rack_pos);

        // With 2 branch digits and 2 tube digits, the code 0100012301 splits into branch 01, tube
        // 01 and request 000123.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
                req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        /* Preenche o campo codigo_lis */
        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        ExameMaterial exame = getExameMaterial(req_codigo, fil_codigo, rec_codigo, emi_alternativo);

        // On a miss, the pending tab is reloaded and the lookup is repeated once before giving up.
        if (exame == null) {
            ((InterfaceListener) equip).recarregaAbaPendentes();
            exame = getExameMaterial(req_codigo, fil_codigo, rec_codigo, emi_alternativo);
        }

        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado para requisição "
                    + fil_codigo + " "
                    + req_codigo + " "
                    + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    private ExameMaterial getExameMaterial(String req_codigo, String fil_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        // The codes are stored in the entry even when no exam is found; the caller then discards
        // the entry.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        return exame;
    }

    @Override
    protected void trataResultRecord(String record) {
        // Any failure, including one from the base handler, is printed and swallowed. exame_atual
        // then stays set and is saved by the next order record.
        try {
            super.trataResultRecord(record);

            // Saving and clearing here stops trataOrderRecord from saving the same entry again
            // when the next order arrives.
            salvaExame(exame_atual);

            exame_atual = null;
        } catch (SQLException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
