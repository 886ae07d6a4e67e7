/*
 * Parses ASTM records sent by the hematology analyzer and turns them into per-sample parameter
 * values. recordFound dispatches each record by type. An order record opens the inherited
 * exame_atual map and resolves the filial, requisition, tube and exam codes for it. Result records
 * then add parameter values and flag texts to that map. A termination record hands the map and
 * listaFlags to equip.atualizarDadosExame and clears it. Records must come in that order, because
 * results that arrive with no open order are dropped.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxh800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * Maps the analyzer test ID to the LIS column name; an empty value means the parameter is
     * received but not stored, because trataResultRecord skips blank names.
     */
    private static Map<String, String> exameCamposByTestId;
    /**
     * Maps each single-character result flag to the description text that is recorded in
     * listaFlags.
     */
    private static HashMap<String, String> exameCamposByFlag;
    /**
     * Flag descriptions for the current sample, as "column - description"; replaced by a new list
     * each time an order record passes the numeric sample check, and passed on at termination.
     */
    private static List<String> listaFlags;

    /**
     * The maps are static, so all instances share them and each construction rebuilds them.
     */
    public RecordParser() {
        // Mapeia o código do exame contagem de células
        exameCamposByTestId = new HashMap<>();
        exameCamposByTestId.put("WBC", "leucocitos");
        exameCamposByTestId.put("UWBC", "leucocitos");
        exameCamposByTestId.put("RBC", "rbc");
        exameCamposByTestId.put("HGB", "hgb");
        exameCamposByTestId.put("HCT", "hct");
        exameCamposByTestId.put("MCV", "vcm");
        exameCamposByTestId.put("MCH", "hcm");
        exameCamposByTestId.put("MCHC", "chcm");
        exameCamposByTestId.put("@LHD", "");
        exameCamposByTestId.put("RDW", "rdw");
        exameCamposByTestId.put("@MAF", "");
        exameCamposByTestId.put("RDW-SD", "rdw_sd");
        exameCamposByTestId.put("PLT", "plaquetas");
        exameCamposByTestId.put("MPV", "plaquetas_lcc");
        exameCamposByTestId.put("PCT", "pct");
        exameCamposByTestId.put("PDW", "pdw");
        exameCamposByTestId.put("NE", "neutrofilo_percentual");
        exameCamposByTestId.put("LY", "linfocitos_tipicos_percentual");
        exameCamposByTestId.put("MO", "monocitos_percentual");
        exameCamposByTestId.put("EO", "eosinofilos_percentual");
        exameCamposByTestId.put("BA", "basofilos_percentual");
        exameCamposByTestId.put("@EGC", "");
        exameCamposByTestId.put("NE#", "neutrofilo_contagem");
        exameCamposByTestId.put("LY#", "linfocitos_tipicos_contagem");
        exameCamposByTestId.put("MO#", "monocitos_contagem");
        exameCamposByTestId.put("EO#", "eosinofilos_contagem");
        exameCamposByTestId.put("BA#", "basofilos_contagem");
        exameCamposByTestId.put("@EGC#", "");
        exameCamposByTestId.put("NRBC", "");
        exameCamposByTestId.put("NRBC#", "");
        exameCamposByTestId.put("@WDOP", "");
        exameCamposByTestId.put("@WNOP", "");
        exameCamposByTestId.put("RET", "reticulocitos_percentual");
        exameCamposByTestId.put("RET#", "reticulocitos_contagem");
        exameCamposByTestId.put("MRV", "");
        exameCamposByTestId.put("IRF", "");
        exameCamposByTestId.put("@MSCV", "");
        exameCamposByTestId.put("@HLR", "");
        exameCamposByTestId.put("@HLR#", "");
        exameCamposByTestId.put("@UGC", "");
        exameCamposByTestId.put("@RSF", "");
        exameCamposByTestId.put("@RDWR", "");
        exameCamposByTestId.put("@RDWR-SD", "");
        exameCamposByTestId.put("@WROP", "");
        exameCamposByTestId.put("@UWROP", "");
        
        // Mapeia os flags
        exameCamposByFlag = new HashMap<>();
        exameCamposByFlag.put("E", "Parameter result edited flag");
        exameCamposByFlag.put("e", "Parameter result has been recalculated based on an edited result");
        exameCamposByFlag.put("M", "Parameter result amended flag");
        exameCamposByFlag.put("m", "Parameter result has been recalculated based on an amended result");
        exameCamposByFlag.put("R", "Review flag");
        exameCamposByFlag.put("+", "Result is higher than analytical measuring range high limit");
        exameCamposByFlag.put("-", "Result is lower than analytical measuring range low limit");
        exameCamposByFlag.put("H", "Result is higher than operator defined reference range");
        exameCamposByFlag.put("L", "Result is lower than operator defined reference range");
        exameCamposByFlag.put("P", "Partial Aspiration flag");
        exameCamposByFlag.put("N", "Non-Blood Specimen detected.");
        exameCamposByFlag.put("D", "Delta flag");
    }
        
    /**
     * Dispatches on the record type identifier; a null type or any type not listed here is
     * ignored.
     */
    @Override
    public void recordFound(String record) throws Exception {
        String record_type;

        record_type = ASTMStandard.getRecordTypeIdentifier(record);
        
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
            }
        }

        // To every other record just do nothing (like, ignore)
    }

    /**
     * Grava o resultado do parâmetro no exame atual e registra os flags associados.
     */
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Results with no open order, or after the order was discarded, are dropped.
        if(exame_atual == null){
            return;
        }
        
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        
        // An order whose action code is Q or whose report type is X discards the whole sample:
        // exame_atual becomes null, so its remaining results and its termination record are
        // skipped.
        if(action_code != null && action_code.equals("Q")){
            exame_atual = null;
            return;
        }
        
        if(report_type != null && report_type.equals("X")){
            exame_atual = null;
            return;
        }
        
        // Splits the record into numbered fields, which are read through the ASTMStandard field
        // constants.
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        // campoFlag is the text after the last "!" of the measurement value, e.g. "5.2!H L" gives
        // "H L".
        String campoFlag = parseCampoFlag(result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE));
        campoFlag = campoFlag.substring(campoFlag.lastIndexOf("!") + 1);

        // The test ID maps to a column name, or to null for IDs not in exameCamposByTestId.
        String campoHemog = parseCampoHemograma(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Splitting "5.2!H L" on "!" gives value "5.2" and flags "H L"; a value without "!" leaves
        // flags empty.
        String[] flagsResult = resultado.split("!");
        resultado = flagsResult[0].trim();
        String flags = (flagsResult.length > 1)?flagsResult[1].trim():"";
        
        // O separador de decimais do equipamento é . (ponto) e o do LIS é , (vírgula)
        // Libera para que equipamentos que enviam os resultados quantitativos com vírgula possam funcionar normalmente 
        resultado = resultado.replaceAll("\\.", ",");
        // Every dot becomes a comma, then a bare leading or trailing comma is padded, e.g. ".5"
        // becomes "0,5" and "12." becomes "12,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
       
        // A null or blank column name drops the value; otherwise it is stored under that column,
        // overwriting any earlier value for the same column in this sample.
        if(campoHemog != null && !campoHemog.trim().isEmpty()){
            exame_atual.put(campoHemog, resultado);
            if (flags != null && !flags.trim().isEmpty() && !Funcoes.textoVazio(campoFlag)) {
                // Each space-separated flag is looked up, so "H L" on leucocitos adds "leucocitos
                // - Result is higher than operator defined reference range" and the matching
                // low-range text.
                String[] flagsAux = campoFlag.split(" ");
                for (String f : flagsAux) {
                    String tipo = exameCamposByFlag.get(f);
                    if (!Funcoes.textoVazio(tipo)) {
                        listaFlags.add(campoHemog + " - " + tipo);
                    }
                }
            }
        }
    }
    
    @Override
    protected void trataTerminationRecord() throws Exception {
        // Nothing is saved when no valid order is open.
        if(exame_atual == null){
            return;
        }
                
        // Removing the key fields, the action code and the report type leaves only parameter
        // columns and rack_position in the map passed to atualizarDadosExame.
        String fil_codigo = (String) exame_atual.remove(FIL_CODIGO);
        String int_codigo = (String) exame_atual.remove(INT_CODIGO);
        String req_codigo = (String) exame_atual.remove(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.remove(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.remove(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.remove(REC_CODIGO);
        
        exame_atual.remove(ACTION_CODE);
        exame_atual.remove(REPORT_TYPE);

        // Two statements are opened for atualizarDadosExame and closed after it returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, exame_atual, listaFlags);

        Conexao.fecharStatement(st, st2);

        // Clearing exame_atual keeps the next order record from saving this sample again through
        // salvaExame.
        exame_atual = null;
    }

    @Override
    protected void trataOrderRecord(String record) throws  Exception {
        // A sample still open when a new order arrives, with no termination record in between, is
        // saved through salvaExame before it is replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        
        exame_atual = new HashMap<>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        // Action code and report type are kept so trataResultRecord can discard the sample.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        // Pega o código da requisição
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The sample ID is cut at the first "!" and then at the first "^", e.g. "0112345601!A^B"
        // gives "0112345601"; if nothing remains, the sample ID from the system SID field is used.
        String [] flagID = req_codigo.split("!");
        if(flagID.length > 0){
            req_codigo = flagID[0];
        }
        
        if(req_codigo.contains("^")){
            req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));
        }
        
        if(req_codigo == null || req_codigo.equals("")){
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        
        // Non-numeric IDs are reported through fireExcecaoEncontrada and the sample is discarded.
        try{
            Long.parseLong(req_codigo);
        }catch(Exception ex){
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        
        // listaFlags is reset only for samples that pass the numeric check.
        listaFlags = new ArrayList<>();
        // qtde is the full tube code length: filial digits plus requisition digits plus tube
        // digits.
        int qtde = (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
                
        // Rack and position are joined as "R1-5"; when only one of them is present that one is
        // stored, and when neither is present the value is null.
        exame_atual.put("rack_position", rack_id != null ? rack_id.concat(rack_pos != null ? "-" + rack_pos : "") : rack_pos);
        
        // With 2 filial, 6 requisition and 2 tube digits, "0112345601" splits into fil_codigo
        // "01", req_codigo "123456" and rec_codigo "01".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                
        // Pega o id do teste
        String instTID = order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID);
        Map<Integer, String> components = equip.parseOrderTestIDField(instTID);
        
        // emi_alternativo da requisiçao
        String emi_alternativo = components.get(equip.TEST_ID).replace("!", "");        
        
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        // Caso não exista código do exame no LIS para interfaciamento, não será salvo.
        if(int_codigo == null){
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        // The codes are stored before the exam check, but a missing exam discards the map anyway.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        if(exame == null){
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        
        // EXA_CODIGO holds the exam name from ExameMaterial, and MCO_CODIGO holds its material
        // code.
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    /**
     * Takes the text from three characters after the first "!" up to the last "!", e.g. "!!!WBC!"
     * gives "WBC"; a field without "!" makes substring throw.
     */
    private String parseCampoHemograma(String campo) {
        String testId = campo.substring(campo.indexOf("!") + 3, campo.lastIndexOf("!"));
        return exameCamposByTestId.get(testId);
    }

    /**
     * Returns everything after the last "!", or the whole field when there is none.
     */
    private String parseCampoFlag(String campo) {
        return campo.substring(campo.lastIndexOf("!") + 1);
    }
}
