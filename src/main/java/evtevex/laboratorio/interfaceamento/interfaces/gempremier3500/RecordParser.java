/*
 * Turns ASTM records from the analyzer into stored exam results. recordFound dispatches each
 * record by type. A patient record starts a fresh exame_atual map and derives the branch (filial),
 * requisition and tube codes from the sample id. An order record stores its action code and report
 * type, and it either reuses those codes or derives them from the sample id. Each result record
 * then adds one analyte value under a data key. In the code shown, exame_atual is created only by
 * trataPatientRecord, so order and result records are ignored until a patient record arrives.
 * Setting it to null drops the rest of that sample. salvaExame later strips the identifier keys
 * and writes the remaining values to each matching exam.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * Maps the analyte code taken from a result's test ID to the key its value is stored under.
     * parseCampo returns "" for codes not listed here.
     */
    Map<String, String> campos = new HashMap();

    public RecordParser() {
        super();
    }

    @Override
    public void recordFound(String record) throws Exception {
        // Refilled on every record. Since put overwrites the same keys, the map keeps the same
        // eighteen entries.
        campos.put("pH", "gasometria_ph");
        campos.put("pCO2", "gasometria_pco2");
        campos.put("pO2", "gasometria_po2");
        campos.put("Na+", "gasometria_na");
        campos.put("K+", "gasometria_k");
        campos.put("Ca++", "gasometria_ca");
        campos.put("Hct", "gasometria_hct");
        campos.put("Ca++(7.4)", "gasometria_caa");
        campos.put("HCO3-", "gasometria_hco3");
        campos.put("HCO3std", "gasometria_hco3std");
        campos.put("TCO2", "gasometria_tco2");
        campos.put("BEecf", "gasometria_brecf");
        campos.put("BE(B)", "gasometria_beb");
        campos.put("SO2c", "gasometria_so2c");
        campos.put("%FiO2", "gasometria_fio2");
        campos.put("Lac", "gasometria_lac");
        campos.put("Glu", "gasometria_glu");
        campos.put("THbc", "gasometria_thb");

        // Records whose type is null or not listed below fall through and are ignored.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
                return;
            }
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Null when no patient record has opened an exam or an earlier step dropped it.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        if (action_code != null) {
            // An order with action code "Q" or report type "X" drops the current exam, so later
            // results of that sample are skipped until the next patient record.
            if (action_code.equals("Q")) {
                exame_atual = null;
                return;
            }
        }

        if (report_type != null) {
            if (report_type.equals("X")) {
                exame_atual = null;
                return;
            }
        }

        // Lê os campos do registro de resultado

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        // Converts the end date-time from the yyyyMMddHHmmss layout to dd/MM/yyyy HH:mm:ss before
        // storing it.
        String dataEquipamento = result_fields.get(ASTMStandard.RESULT_FIELD_DATETIME_ENDED);
        if (!Funcoes.textoVazio(dataEquipamento)) {
            Date data = Funcoes.stringToDate("yyyyMMddHHmmss", dataEquipamento);
            exame_atual.put("gasometria_datechanged", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", data));

        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String aux = result_fields.get(3);
        // Field 3 is split on "^", keeping empty components, and the first non-empty component
        // becomes the analyte code. For example, "^^^pH" yields "pH", which parseCampo maps to
        // "gasometria_ph".
        String[] campos = aux.split("\\^", -1);
        String campo = "";
        for (String c : campos) {
            if (!Funcoes.textoVazio(c)) {
                campo = c;
                break;
            }
        }
        String resultado = result_fields.get(4);
        campo = parseCampo(campo);
        // The lookup is tried first with the listener's NOME_EXAME. If no INT code is found, it is
        // retried with the mapped key, and that key also becomes the name used for the LIS lookup.
        String emi_alternativo = ((InterfaceListener) equip).NOME_EXAME;
        boolean campoAlternativo = false;
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (Funcoes.textoVazio(int_codigo)) {
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, campo);
            campoAlternativo = true;
            emi_alternativo = campo;
        }
        if (Funcoes.textoVazio(int_codigo)) {
            equip.fireExcecaoEncontrada("Código INT do exame não encontrado"
                    + " para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição"
                    + " " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // Os códigos de material e interno são setados como o primeiro
        // material e exame encontrados no bd
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        // Every dot becomes a comma, and bare edges are completed: "7.35" becomes "7,35", ".5"
        // becomes "0,5" and "7." becomes "7,0".
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if ((resultado.length() >= 1) && (resultado.charAt(resultado.length() - 1) == ',')) {
            resultado = resultado + "0";
        }
        // Each analyte of the sample adds its own key to the same map, so one exam collects all
        // values before it is saved.
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // A later non-empty flag overwrites an earlier one, so only the last flagged analyte's
        // flags are kept under "flag_alerta".
        if ((flags != null) && (!flags.equals(""))) {
            if (!Funcoes.textoVazio(campo)) {
                exame_atual.put("flag_alerta", flags);
            }
        }

    }

    /**
     * Unknown analyte codes return "" instead of null.
     */
    private String parseCampo(String campo) {
        if (campos.containsKey(campo)) {
            return campos.get(campo);
        }
        return "";
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        if (exame_atual == null) {
            return;
        }

        // Lê os campos do registro de pedido

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        // Saved here so trataResultRecord can check them for "Q" and "X" on each result.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String emi_alternativo = "GASO";
        String fil_codigo = "";
        String req_codigo = "";
        String rec_codigo = "";

        // trataPatientRecord puts all three keys whenever the sample id passes its checks. This
        // branch therefore runs only when the patient id was empty, non-numeric or not yet seen.
        if (exame_atual.containsKey(FIL_CODIGO)
                && exame_atual.containsKey(REQ_CODIGO)
                && exame_atual.containsKey(REC_CODIGO)) {
            // Reaproveita os códigos já obtidos no registro de paciente

            fil_codigo = (String) exame_atual.get(FIL_CODIGO);
            req_codigo = (String) exame_atual.get(REQ_CODIGO);
            rec_codigo = (String) exame_atual.get(REC_CODIGO);

        } else {

            // Pega número da requisição e tubo do campo de amostra ou,
            // se vazio, do campo {SYSTEM SID}
            req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
            
            // The label descriptor is taken from the raw sample id, before the fallback to the
            // system SID below.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
            
            if (req_codigo == null || req_codigo.equals("")) {
                req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
            }

            if (!Funcoes.textoVazio(req_codigo)) {
                if (req_codigo.contains("^")) {
                    req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
                }
            }

            try {
                // Only purely numeric ids go on. A non-numeric or null id makes parseLong throw,
                // which is reported as an unknown requisition and drops the exam.
                Long.parseLong(req_codigo);
            } catch (Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição"
                        + " não existente ou não interfaceada: ");
                msg.append(req_codigo);

                equip.fireExcecaoEncontrada(msg.toString());
                exame_atual = null;
                return;
            }

            // The padded id is cut by digit counts. With 2 filial, 6 requisition and 2 tube
            // digits, "0100123402" gives filial "01", requisition "001234" and tube "02".
            int qtde = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            req_codigo = Funcoes.preencheZero(req_codigo, qtde);

            String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
            String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

            // Posição no rack no formato rack-posição
            exame_atual.put("rack_position", (rack_id != null
                    ? new StringBuilder(rack_id).append(
                            (rack_pos != null
                            ? ("-" + rack_pos)
                            : "")).
                    toString() : rack_pos));

            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

            // When the id is recognized as a label, its own filial, requisition and tube parts
            // replace the substring split, each padded to its configured width.
            if (etiqueta != null) {
                fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }
        }

        // Atualiza os campos do exame atual
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // Unlike the other failures, exame_atual is kept here, so the result records still try
        // their own lookup.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado na interface para requisição" + " " + fil_codigo
                    + " " + req_codigo + " " + rec_codigo);
            return;
        }

        // Busca código do material e exame no BD
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado para requisição" + " " + fil_codigo + " "
                    + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // Os códigos de material e interno são setados como o primeiro
        // material e exame encontrados no bd
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    @Override
    protected void trataPatientRecord(String record) throws Exception {
        // The superclass handles the record first, then the new map replaces any exam left over
        // from the previous sample.
        super.trataPatientRecord(record);

        exame_atual = new HashMap();
        Map<Integer, String> paciente = ASTMStandard.parseDefaultPatientRecord(record);
        String idAmostra = paciente.get(ASTMStandard.PATIENT_FIELD_LABORATORY_PID);

        // An empty laboratory PID leaves an empty map, so trataOrderRecord will derive the codes
        // from its own sample fields.
        if (Funcoes.textoVazio(idAmostra)) {
            return;
        }

        // As in trataOrderRecord, the label descriptor is taken before padding, and the numeric
        // check and substring split follow the same digit counts.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(idAmostra);

        try {
            Long.parseLong(idAmostra);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição"
                    + " não existente ou não interfaceada: ");
            msg.append(idAmostra);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        idAmostra = Funcoes.preencheZero(idAmostra, qtde);

        String fil_codigo = idAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idAmostra.substring(idAmostra.length() - ParametrosGerais.getDigitosTuboTubo());
        idAmostra = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), idAmostra.length() - ParametrosGerais.getDigitosTuboTubo());

        String emi_alternativo = "GASO";

        if (etiqueta != null) {
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            idAmostra = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // The INT code may be null here; the codes are stored anyway so the order record can reuse
        // them.
        String int_codigo = equip.getIntCodigo(fil_codigo, idAmostra, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, idAmostra);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Removing the identifier and order keys leaves only the values meant for storage, such as
        // analyte results, date, rack position and flags.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // Every exam row matching the branch, INT code, requisition and tube is updated with the
        // same set of values.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

        for (BDExame exame : exames) {
            equip.atualizarDadosExame(st, st, fil_codigo,
                    exame.getRequisicao(), exame.getRecipiente(), exame.getExame(),
                    exame.getMaterial(), int_codigo, dados);
        }
        Conexao.fecharStatement(st, st2);
    }

}
