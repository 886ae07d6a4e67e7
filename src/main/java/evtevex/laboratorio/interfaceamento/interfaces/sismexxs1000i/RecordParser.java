/*
 * Turns the analyser's ASTM order and result records into hemogram values stored against the lab's
 * requisitions. Each order record first saves the exam gathered so far in exame_atual, then opens
 * a new map keyed by the tube code found in the record. The result records that follow each add
 * one value to that map. exame_atual is the only state shared between the hooks, and a null value
 * means the current order was rejected, so its results are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sismexxs1000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe de parser de registros ASTM
 * 
 */
public class RecordParser extends ASTMRecordParser{
    
    /**
     * Saving the previous map here is how this class persists an exam: its results are written
     * when the next order record replaces exame_atual.
     */
    @Override
    protected void trataOrderRecord(String record) throws Exception {
        if(exame_atual != null) {
            salvaExame(exame_atual);
        }
        
        exame_atual = new HashMap<String,Object>();
        
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        // Action code and report type are kept so that trataResultRecord can discard the order
        // once its results start to arrive.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The tube code is read from the rack-position part of the instrument's sample ID, not
        // from the rack ID.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        System.out.println(req_codigo);
        if(!Funcoes.textoVazio(req_codigo)) req_codigo = req_codigo.trim();
        System.out.println(req_codigo);
        
        // The parse only validates the code. A null, empty or non-numeric code, or one outside the
        // long range, raises an exception for that code. It then sets exame_atual to null so the
        // order's results are skipped, and the method ends.
        try{
            Long.parseLong(req_codigo);
        } catch(Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        
        // The full tube-code length is the sum of the branch, requisition and tube digit counts
        // from the general parameters, and the code is padded with zeros to that length.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        // A rack_id of 5 with a rack_pos of 3 gives 5-3, and a rack_id alone gives 5. A missing
        // rack_id leaves rack_pos as it is, possibly null.
        exame_atual.put("rack_position", rack_id != null ? (new StringBuilder(rack_id)).append(rack_pos != null ? "-"+rack_pos : "").toString() : rack_pos);
        
        // Example with 2, 6 and 2 digits: the code 1203456789 gives fil_codigo 12 from the start
        // and rec_codigo 89 from the last two characters, and req_codigo 034567 from the middle.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        
        // The exam to look up is fixed by the listener's NOME_EXAME, so equip must be this
        // package's InterfaceListener or the cast fails.
        String emi_alternativo = ((InterfaceListener)equip).NOME_EXAME;
        
        // The interface code is resolved first because getReqExameLIS needs it to find the
        // requisition's exam and material.
        String int_codigo = equip.getIntCodigo(fil_codigo,req_codigo,rec_codigo,emi_alternativo);
        
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        
        // If no exam is found, the codes just stored are discarded with the map, and the following
        // results are ignored.
        if(exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
            exame_atual = null;
            return;
        }
        
        // The exam name and material code are kept so the exam can be saved later.
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        
    }
    
    @Override
    protected void trataResultRecord(String record) throws SQLException{
        
        // If there is no open order, or the order was rejected above, the result belongs to
        // nothing and is dropped.
        if(exame_atual == null) return;
        
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        
        /**
         * Descarta o exame quando o ACTION_CODE é "Q" ou o REPORT_TYPE é "X"
         */
        if(action_code != null && action_code.equals("Q") ||
                report_type != null && report_type.equals("X")) {
            // Clearing the map here also means the next order record finds nothing to save for
            // this order.
            exame_atual = null;
            return;
        }
        
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        
        // Positions 3 and 4 of the parsed result hold the test identifier and its value.
        String campoHemog = result_fields.get(3);
        String resultado = result_fields.get(4);
        
        campoHemog = parseCampoHemograma(campoHemog);
        
        // Values get a decimal comma with a digit on each side of it: 12.5 becomes 12,5, .5
        // becomes 0,5, and 7. becomes 7,0.
        resultado = resultado.replaceAll("\\.", ",");
        if(resultado.startsWith(",")) resultado = "0"+resultado;
        if(resultado.length()>=1 && resultado.charAt(resultado.length()-1)==',') resultado = resultado+"0";
        
        // An unmapped test code gives the empty key, so its value still lands in the map, and each
        // such value replaces the previous one.
        exame_atual.put(campoHemog, resultado);
        
        // Flags are stored under flag_alerta only when they are not empty and Funcoes.textoVazio
        // finds the field name not blank; a later flagged result overwrites an earlier one.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if(flags != null && !flags.equals("") && !Funcoes.textoVazio(campoHemog)) {
             exame_atual.put("flag_alerta",flags);
        }
        
    }
    
    /**
     * Maps an ASTM test identifier to the column name used for the hemogram, ignoring case. A
     * value such as ^^^^WBC^1 first loses ^1 and then every remaining caret, leaving WBC, which
     * maps to leucocitos. Codes with no mapping, among them PDW, P-LCR and 5PCT from the
     * listener's parameter list, return the empty string.
     */
    private String parseCampoHemograma(String campo) {
        System.out.println(campo);
        campo = campo.replaceAll("\\^1", "");
        System.out.println(campo);
        campo = campo.replaceAll("\\^", "");
        System.out.println(campo);
        if(campo.equalsIgnoreCase("WBC")) return "leucocitos";
        if(campo.equalsIgnoreCase("RBC")) return "hemacias";
        if(campo.equalsIgnoreCase("HGB")) return "hgb";
        if(campo.equalsIgnoreCase("HCT")) return "hct";
        if(campo.equalsIgnoreCase("MCV")) return "vcm";
        if(campo.equalsIgnoreCase("MCH")) return "hcm";
        if(campo.equalsIgnoreCase("MCHC")) return "chcm";
        if(campo.equalsIgnoreCase("PLT")) return "plaquetas";
        
        if(campo.equalsIgnoreCase("NEUT%")) return "neutrofilo_percentual";
        if(campo.equalsIgnoreCase("LYMPH%")) return "linfocitos_tipicos_percentual";
        if(campo.equalsIgnoreCase("MONO%")) return "monocitos_percentual";
        if(campo.equalsIgnoreCase("EO%")) return "eosinofilos_percentual";
        if(campo.equalsIgnoreCase("BASO%")) return "basofilos_percentual";
        
        if(campo.equalsIgnoreCase("NEUT#")) return "neutrofilo_contagem";
        if(campo.equalsIgnoreCase("LYMPH#")) return "linfocitos_tipicos_contagem";
        if(campo.equalsIgnoreCase("MONO#")) return "monocitos_contagem";
        if(campo.equalsIgnoreCase("EO#")) return "eosinofilos_contagem";
        if(campo.equalsIgnoreCase("BASO#")) return "basofilos_contagem";
        
        if(campo.equalsIgnoreCase("RDW-SD")) return "rdw_sd";
        if(campo.equalsIgnoreCase("RDW-CV")) return "rdw_cv";
        if(campo.equalsIgnoreCase("MPV")) return "vpm";
        
        return "";
    }
    
    /**
     * Removes the key fields so that the map passed on holds only the gathered values: the
     * hemogram fields, rack_position and, if it was set, flag_alerta.
     */
    @Override
    protected void salvaExame(Map<String,Object> dados) throws Exception{
        
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        
        // Action code and report type are removed as well, because otherwise they would be passed
        // to atualizarDadosExame as data.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        // Two statements are opened because atualizarDadosExame takes both, and they are closed
        // together after the loop.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        
        // The same values go to every exam of the requisition and tube, each with its own exam and
        // material codes, not only to the exam found in the order record.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        
        for(BDExame e : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados);
        }
        
        Conexao.fecharStatement(st, st2);
    }

}
