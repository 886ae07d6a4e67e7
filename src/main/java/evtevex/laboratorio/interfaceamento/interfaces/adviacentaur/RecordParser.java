/*
 * Handles ASTM records one at a time, routing each by its record type, and gathers the current
 * exam's data in the inherited exame_atual map until it is saved through equip. An order record
 * saves any pending exam and starts a new map with the filial, requisition and tube codes split
 * from the sample id. Result records then add values to that map, saving and clearing it first
 * when the exam, material or interface code changes. A request record switches on host-query mode,
 * so the next termination record answers the query through equip. Otherwise the termination record
 * saves the last pending exam and clears the map.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{
    private static final String REAGENTE_LOTE = "exr_lotereag";
    private static final String REAGENTE_SERIAL = "exr_serialreag";
    
    /**
     * Ranges and test id from the last request record, held until the termination record passes
     * them to equip.responderRequest.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;

    /**
     * Set by a request record and reset by the next termination record. It decides whether
     * termination answers a query or saves the pending exam.
     */
    private boolean modoHostQuery = false;

    /**
     * When true, an INDX result fills the quantitative field if no quantitative value is stored
     * yet for the current exam.
     */
    private boolean considerarIndxQuantitativo = false;
    
    public RecordParser(boolean considerarIndxQuantitativo)
    {
        super();
        this.considerarIndxQuantitativo = considerarIndxQuantitativo;
    }

    @Override
    public void recordFound(String record) throws Exception
    {
        if (Funcoes.textoVazio(record)) return;

        // A record whose first character is a digit loses its first and last characters; for
        // example '1H|abcZ' becomes 'H|abc'. A one-character record is left as it is.
        if (Funcoes.isNumeric(record.substring(0, 1)) && (record.length() > 1)) record = record.substring(1, record.length() - 1);

        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

        // A null or unlisted record type is skipped without any message.
        if (record_type != null)
        {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) trataHeaderRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) trataPatientRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) trataOrderRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) trataResultRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) trataCommentRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) trataRequestRecord(record);
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) trataTerminationRecord();
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException
    {
        // Results that arrive with no open exam are dropped, for instance after an order whose
        // sample id failed to parse.
        if (exame_atual == null) return;

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Results under an order with action code Q or report type X are ignored.
        if ((action_code != null) && (action_code.equals("Q"))) return;
        if ((report_type != null) && (report_type.equals("X"))) return;

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // A missing status is accepted; otherwise the status must contain F or R, so 'F' passes
        // and 'C' is skipped.
        if (
                (result_status != null) &&
                (
                    (result_status.indexOf("F") < 0) &&
                    (result_status.indexOf("R") < 0)
                )
           ) return;

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // The item number from the test id is the emission code used for both lookups below. The
        // result-aspect component picks the field the value goes into.
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

        // Emissao alternativo
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        String resultType = components.get(equip.TEST_RESULT_ASPECTS);

        // Obtem o int_codigo e exa_codigo
        // Primeiro procura na tabela de emissoes do fabricante
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        // An unmapped code is reported and the result is discarded, while the open exam stays
        // unchanged.
        if (int_codigo == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        // Retira-o da requisicao
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        
        String exaOld = (String)exame_atual.get(EXA_CODIGO);
        String mcoOld = (String)exame_atual.get(MCO_CODIGO);
        String intOld = (String)exame_atual.get(INT_CODIGO);

        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        // When a result belongs to a different exam, material or interface code than the one in
        // progress, the previous exam is saved first. A failed save is reported and parsing
        // goes on. The result fields, centaur_* values and flag_alerta are then cleared, while
        // the requisition codes carry over to the next exam.
        if ((exaOld != null) && (mcoOld != null) && (intOld != null) && ((!exaOld.equalsIgnoreCase(exa_codigo)) || (!mcoOld.equalsIgnoreCase(mco_codigo)) || (!intOld.equalsIgnoreCase(int_codigo))))
        {
            try
            {
                salvaExame(exame_atual);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                equip.fireExcecaoEncontrada("Erro ao salvar o exame " + exaOld + " da requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + ": " + e.getMessage());
            }

            exame_atual.remove("resultado_qualitativo");
            exame_atual.remove("repeticao_qualitativo");
            exame_atual.remove("resultado_quantitativo");
            exame_atual.remove("repeticao_quantitativo");
            exame_atual.remove("centaur_rlu");
            exame_atual.remove("centaur_coff");
            exame_atual.remove("centaur_indx");
            exame_atual.remove("flag_alerta");
        }

        // The codes are stored so the next result can be compared against them.
        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);
        exame_atual.put(INT_CODIGO, int_codigo);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        
        // For final DOSE or INDX values the decimal point becomes a comma, so '1.5' becomes '1,5'.
        if ( (result_status != null) && (result_status.indexOf("F") >= 0) && (resultType.equalsIgnoreCase("DOSE") || resultType.equalsIgnoreCase("INDX")))
        {
            resultado = resultado.replaceAll("\\.", ",");
        }
        
        // A value that starts with a comma gets a leading zero: ',5' becomes '0,5'.
        if (resultado.startsWith(","))
        {
            resultado = "0" + resultado;
        }

        // A trailing comma gets a zero, so '12,' becomes '12,0'. The isEmpty check keeps charAt
        // away from an empty string.
        if (!resultado.isEmpty() && resultado.charAt(resultado.length()-1)==',')
        {
            resultado = resultado + "0";
        }
        
        // The statement is held only for the situation lookup.
        Statement st = Conexao.getStatement();

        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

        Conexao.fecharStatement(st);

        String campo = "";

        // A situation below 3 picks the first-result field and 3 or more picks the repeat field.
        // For INTR, situation 2 stores into resultado_qualitativo and situation 3 into
        // repeticao_qualitativo.
        if (resultType.equalsIgnoreCase("INTR"))
        {
            campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
        }
        else if (resultType.equalsIgnoreCase("DOSE"))
        {
            campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        }
        else if (resultType.equalsIgnoreCase("RLU"))
        {
            campo = "centaur_rlu";
        }
        else if (resultType.equalsIgnoreCase("COFF"))
        {
            campo = "centaur_coff";
        }
        else if (resultType.equalsIgnoreCase("INDX"))
        {
            // INDX goes to the quantitative field only when the option is on and no quantitative
            // value is stored yet, so a DOSE value stored earlier is kept. Otherwise it is stored
            // as centaur_indx.
            if (this.considerarIndxQuantitativo && !exame_atual.containsKey("resultado_quantitativo") && !exame_atual.containsKey("repeticao_quantitativo"))
            {
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            }
            else
            {
                campo = "centaur_indx";
            }
        }
        else
        {
            // Any other aspect is stored with its own text as the map key.
            campo = resultType;
        }

        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Only non-empty flags are stored, and a later one replaces an earlier one for the same
        // exam.
        if (flags != null && !flags.equals(""))
        {
            exame_atual.put("flag_alerta", flags);
        }
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception
    {
        // A new order closes the previous exam. A failed save here is not caught and leaves
        // recordFound.
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        // Kept so trataResultRecord can filter on them; salvaExame removes both before saving.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // Capturando informacoes:
        // Codigo de barras e rack info
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // An empty or missing sample id falls back to the sample id taken from the system SID
        // field.
        if (req_codigo == null || req_codigo.equals(""))
        {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // The id must parse as a long. If it does not, the error is reported and the exam is
        // dropped, so results are ignored until the next order.
        try
        {
            Long.parseLong(req_codigo);
        }
        catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();

            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            
            equip.fireExcecaoEncontrada(msg.toString());

            exame_atual = null;

            return;
        }

        // The id is brought to the total of the filial, requisition and tube digit counts before
        // it is split.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + 
                    ParametrosGerais.getDigitosTuboRequisicao() +
                    ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        // Parsing das informacoes adquiridas
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Rack id and position are joined with a hyphen, so 'A12' and '3' give 'A12-3'. Without a
        // rack id only the position is stored, which may be null.
        exame_atual.put("rack_position", (rack_id != null) ? new StringBuilder(rack_id).append((rack_pos != null) ? ("-" + rack_pos) : "").toString() : rack_pos);

        // Codigos
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // With counts 2, 6 and 2, the id '0112345603' gives filial '01', tube '03' and requisition
        // '123456'.
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        // The requisition codes stay in the map, but the interface, exam and material codes are
        // removed, as are action code and report type. What remains, including the result fields
        // and rack_position, is passed on as dados.
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two statements are opened for the update and both are closed together after it.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }

    @Override
    protected void trataRequestRecord(String record) throws Exception
    {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);

        this.starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        this.ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        this.test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);

        // While this mode is on, the next termination does not save any pending exam.
        modoHostQuery = true;
    }

    @Override
    protected void trataTerminationRecord() throws Exception
    {
        if (modoHostQuery)
        {
            equip.responderRequest(starting_range, ending_range, test_id);
            modoHostQuery = false;
        }
        else
        {
            if (exame_atual == null) return;

            salvaExame(exame_atual);

            // Clearing the map makes a repeated termination do nothing.
            exame_atual = null;
        }
    }
}
