/*
 * Turns ASTM order and result records from the analyser into saved exam results. recordFound drops
 * each record's last character and sends it to a handler by record type. An order record starts a
 * fresh exame_atual map of branch, requisition and tube codes; each following result record adds a
 * measured value to that map and saves it through equip. The map is shared across calls, so
 * results always attach to the last accepted order, and salvaExame removes keys from it as it
 * saves.
 */
package evtevex.laboratorio.interfaceamento.interfaces.prime300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
    
    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // A new order closes the previous one, so its map is saved once more before it is
        // replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The label descriptor is looked up from the raw SID, before the fallback and the '^'
        // cleanup below. When it resolves, its parts override the digit split further down.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // An empty order SID falls back to the sample id that equip parsed out of that same field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }
        // A null or non-numeric code is reported, and exame_atual is set to null, so the result
        // records for this order are skipped by the guard in trataResultRecord.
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
        // The code is brought to the full width of branch + requisition + tube digits so it can be
        // split by fixed positions.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack "R1" with position "3" gives "R1-3"; a position alone gives "3"; with neither the
        // value is null.
        exame_atual.put("rack_position", 
                rack_id != null 
                    ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() 
                    : rack_pos);
        
        // With 2 branch, 6 requisition and 2 tube digits, "0112345601" splits into branch "01",
        // tube "01" and requisition "123456". The substrings need the padded code to be at least
        // branch + tube digits long.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        
        // A resolved label wins over the positional split, and each part is padded to its own
        // width.
        if (etiqueta != null){
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
        
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    /*
     1	Record type ID 	1 	R
     2	Sequence No. 	2 	N
     3	Universal Test ID*	.	TS
     4	Data or measurement value*	.	TS
     5	Units	.	ST
     6	Reference ranges	.	ST
     7	Result abnormal flags	.	ID
     8	Nature of abnormality testing	.	ID
     9	Result status	1	ID
     10	Date of change in instrument normative values or units	.	TS
     11	Operator identification	.	ST
     12	Date/time test started	.	TS
     13	Date/time test completed	.	TS
     14	Instrument identification	.	ST
     */
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // No current order means none has arrived yet or the last one was rejected, and the result
        // is dropped.
        if (exame_atual == null)
            return;
        
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // The decimal point becomes a comma, and bare fractions get a zero: ".5" becomes "0,5" and
        // "5." becomes "5,0". The value is assumed to be non-null.
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        } 
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
        // Only one trailing '^' is cut, after the decimal conversion above.
        if (resultado.endsWith("^")) {
            resultado = resultado.substring(0, resultado.length()-1);
        }
        
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        
        // The test name from the test ID is the instrument's alternate code. It maps first to the
        // interface code and then to the requested exam.
        String emi_alternativo = components.get(equip.TEST_NAME);
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        // The codes are already stored in the map, so a missing mapping still leaves the order
        // keys in place for the next save.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        
        // The statement is used only for the situation lookup and is closed right after it.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
        Conexao.fecharStatement(st);
        // situations from 3 on store the value as a repetition
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);
        
        if (exame_atual != null) {
            try {
                String filial = (String) exame_atual.get(FIL_CODIGO);
                String requisicao = (String) exame_atual.get(REQ_CODIGO);
                String tubo = (String)exame_atual.get(REC_CODIGO);
                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);
            } catch (Exception e) {
                StringBuilder msg = new StringBuilder(e.getMessage());
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }
        
        // The cause-of-abnormality field becomes flag_alerta, which salvaExame turns into a flag
        // list.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        // After a successful save, the value field is removed. Without this, the next order record
        // would save the same value again when it flushes this map. The table refresh follows each
        // saved result.
        try {
            salvaExame(exame_atual);
            exame_atual.remove(campo);
            equip.fireAtualizarTabela();
        } catch (Exception e) {
            StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
            msg.append("\n").append("Erro ao salvar resultado ");
            // This message uses the exam name, which is known here because the exam lookup above
            // succeeded.
            msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame.getNomeExame());
            msg.append("\n").append(record);
            ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
        }
    }

    @Override
    public void recordFound(String record) throws Exception {
        // The record's final character is dropped before the type is read, so handlers get the
        // record without it.
        record = record.substring(0, record.length()-1);
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        // A null or unknown record type is ignored, and the current order state stays unchanged.
        if (record_type == null) {
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord();
        }
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Branch, interface, requisition and tube codes are only read, so they stay in the
        // caller's map for later saves.
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        // Removing these keys changes the caller's map: exame_atual loses the exam, material and
        // flag after each save, and only a new result record sets them again.
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String flag = (String) dados.remove("flag_alerta");
        
        List<String> flags = null;
        // An empty flag or "N" gives a null list. "L" gives ["Baixo"] and "H" gives ["Alto"]; any
        // other non-empty flag gives an empty list.
        if (!Funcoes.textoVazio(flag) && !flag.equalsIgnoreCase("N")) {
            flags = new ArrayList<String>();
            if (flag.equalsIgnoreCase("L")) {
                flags.add("Baixo");
            } else if (flag.equalsIgnoreCase("H")) {
                flags.add("Alto");
            }
        }
        
        // The order's action code and report type are dropped, so the dados passed on hold only
        // the value fields, codes and rack position.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        // atualizarDadosExame gets two separate statements, and both are closed together
        // afterwards.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);
    }
}
