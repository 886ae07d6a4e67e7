/*
 * Turns ASTM records from the analyzer into per-exam result maps. recordFound dispatches each
 * record by its type identifier. A patient record sets the tube code. Each result record first
 * hands the map built for the previous result to salvaExame, then builds a new one: it resolves
 * the requisition code from the tube code or the sample SID, splits that code into branch,
 * requisition and tube parts, looks up the exam, and stores the converted value and flags. The
 * exame_atual map carries one result from one call to the next.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser{
    /**
     * Set by each patient record and read by every following result record, so all results after
     * one patient record share its tube code.
     */
    private String codigoTubo;

    public RecordParser(InterfaceASTMListener equip) {
        this.equip = equip;
    }

    @Override
    public void recordFound(String record) throws Exception {
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if(record_type != null){
            if(record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)){
                trataHeaderRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)){
                trataPatientRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)){
                trataOrderRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)){
                trataResultRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)){
                trataCommentRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)){
                trataRequestRecord(record);
            }else if(record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
                trataTerminationRecord();
            }
        }
    }

    @Override
    protected void trataPatientRecord(String record) throws Exception {
        // Field 3 of the '|'-split patient record becomes the tube code. If the record has fewer
        // than four fields, codigoTubo is left null so the system SID is used instead.
        codigoTubo = null;
        String[] campos = record.split("\\|");
        for (int i = 0; i < campos.length; i++) {
            if(i==3){
                codigoTubo = campos[i];
                break;
            }
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Saving the previous exam here means its failure is only logged and never stops the
        // current record from being parsed.
        if(exame_atual!=null){
            try {
                salvaExame(exame_atual);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RecordParser");
            }
        }
        exame_atual = new HashMap<>();
        // Action code, report type and system SID are read from this record using the order-field
        // positions.
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = codigoTubo;
        if((req_codigo == null) || req_codigo.equals("")){
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        // Long.parseLong throws for null as well as for non-digits, so a code missing from both
        // the tube field and the SID also ends here. Setting exame_atual to null stops the next
        // result record from saving anything for this one.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        // Example: with 2 branch, 6 requisition and 2 tube digits, qtde is 10 and the padded code
        // "0112345602" splits into branch "01", requisition "123456" and tube "02".
        int qtde = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Gives "R1-5" when both parts exist, "R1" with no position, the position alone with no
        // rack id, and null when both are missing.
        exame_atual.put("rack_position", rack_id != null?new StringBuilder(rack_id).append(rack_pos != null?"-"+rack_pos:"").toString():rack_pos);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(3));
        String emi_alternativo = components.get(1);
        // Component 1 of the test ID field is the exam key for the lookup.
        ExameMaterial exame = getExameMaterial(req_codigo, fil_codigo, rec_codigo, emi_alternativo);
        // On a miss, the pending tab is reloaded and the lookup is retried once. The cast requires
        // equip to be an InterfaceListener.
        if(exame == null){
            ((InterfaceListener)equip).recarregaAbaPendentes();
            
            exame = getExameMaterial(req_codigo, fil_codigo, rec_codigo, emi_alternativo);
        }
        if(exame == null){
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        if(exame_atual!=null){
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        }
        if(exame_atual==null){return;}
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // The value switches to a comma decimal separator: ".5" becomes "0,5", "12." becomes
        // "12,0", and "3.25" becomes "3,25".
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        if((resultado != null) && !resultado.equals("")){
            resultado = resultado.replaceAll("\\.", ",");
            if(resultado.startsWith(",")){
                resultado = "0"+resultado;
            }
            if(resultado.charAt(resultado.length()-1) == ','){
                resultado = resultado+"0";
            }
        }

        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        // A situation below 3 stores the value as the first quantitative result. Otherwise it goes
        // in the repeat column.
        String campo = sit<3?"resultado_quantitativo":"repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Flags are stored only when present, so an empty field does not add the key.
        if((flags != null) && !flags.equals("")){
            exame_atual.put("flag_alerta", flags);
        }
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
    }

    /**
     * Stores the four keys in exame_atual even when the lookup returns null, so exame_atual must
     * already exist. A retry overwrites them with the same values.
     */
    private ExameMaterial getExameMaterial(String req_codigo, String fil_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        return exame;
    }

    @Override
    protected void trataHeaderRecord(String record) {
        super.trataHeaderRecord(record);
    }
}
