/*
 * Turns ASTM records from an Advia Centaur CP into saved exam results. recordFound strips the
 * frame number and dispatches each record by type. An order record opens a new exame_atual map
 * holding the branch, requisition and tube codes split from the sample id. Each result record adds
 * one value to that map, under a key chosen by the result aspect and the exam situation. The map
 * is saved through equip.atualizarDadosExame when a new order arrives, when the exam changes or at
 * termination. A request record is answered through equip.responderRequest.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaurcp;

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
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    /**
     * When true, an INDX value fills the quantitative result if no DOSE value has yet been stored
     * for the current exam.
     */
    private boolean considerarIndxQuantitativo = false;

    public RecordParser(boolean considerarIndxQuantitativo)
    {
        this.considerarIndxQuantitativo = considerarIndxQuantitativo;
    }

    @Override
    public void recordFound(String record) throws Exception
    {
        // When the record starts with a digit, that frame number is dropped along with the last
        // character. Example: "2R|1|..." plus one trailing character becomes "R|1|...".
        if (Funcoes.isNumeric(record.substring(0, 1)) && (record.length() > 1))
        {
            record = record.substring(1, record.length() - 1);
        }
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

        // Records of unknown type are ignored.
        if (record_type == null)
        {
            return;
        }
        if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
        {
            trataHeaderRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
        {
            trataPatientRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
        {
            trataOrderRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
        {
            trataResultRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
        {
            trataCommentRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
        {
            trataRequestRecord(record);
        }
        else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
        {
            trataTerminationRecord();
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException
    {
        // Results with no open order are dropped, including those after an order whose sample id
        // failed to parse.
        if(exame_atual == null)
        {
            return;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        // Results under an order with action code Q or report type X are not stored.
        if (action_code != null && action_code.equals("Q"))
        {
            return;
        }
        if (report_type != null && report_type.equals("X"))
        {
            return;
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // Only a status containing F or R is kept, and a missing status passes. Example: "F" is
        // stored, "P" is dropped.
        if (result_status != null && result_status.indexOf("F") < 0 && result_status.indexOf("R") < 0)
        {
            return;
        }
        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);

        // The test id's item number is the instrument's exam code used to find the interface code
        // and LIS exam. The result aspect (INTR, DOSE, COFF, RLU, INDX or another) picks the
        // storage key.
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        String resultType = components.get(equip.TEST_RESULT_ASPECTS);
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
            return;
        }

        String exaOld = (String)exame_atual.get(EXA_CODIGO);
        String mcoOld = (String)exame_atual.get(MCO_CODIGO);
        String intOld = (String)exame_atual.get(INT_CODIGO);
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();
        // When the exam, material or interface code changes, the results gathered so far are saved
        // first. The four result and repetition keys are then cleared. A failed save is reported
        // and parsing goes on. The flag_alerta and centaur_* keys are cleared with them.
        if (exaOld != null && mcoOld != null && intOld != null && (!exaOld.equalsIgnoreCase(exa_codigo) || !mcoOld.equalsIgnoreCase(mco_codigo) || !intOld.equalsIgnoreCase(int_codigo)))
        {
            try {
                salvaExame(exame_atual);
            } catch (Exception e) {
                e.printStackTrace();
                equip.fireExcecaoEncontrada("Erro ao salvar o exame "+exaOld+" da requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo+": "+e.getMessage());
            }
            exame_atual.remove("resultado_qualitativo");
            exame_atual.remove("repeticao_qualitativo");
            exame_atual.remove("resultado_quantitativo");
            exame_atual.remove("repeticao_quantitativo");
            exame_atual.remove("flag_alerta");
            exame_atual.remove("centaur_coff");
            exame_atual.remove("centaur_rlu");
            exame_atual.remove("centaur_indx");
        }
        // The current codes are kept so the next result can detect an exam change.
        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);
        exame_atual.put(INT_CODIGO, int_codigo);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // A missing value is reported and skipped, but the exam codes above are already updated.
        if (Funcoes.textoVazio(resultado))
        {
            equip.fireExcecaoEncontrada("Resultado do exame "+exa_codigo+" recebido sem valor do aparelho "+fil_codigo+" "+req_codigo+" "+rec_codigo);
            return;
        }
        // Final DOSE and INDX values get a decimal comma: "1.5" becomes "1,5".
        if (result_status != null && result_status.indexOf("F") >=0 && (resultType.equalsIgnoreCase("DOSE") || resultType.equalsIgnoreCase("INDX")))
        {
            resultado = resultado.replaceAll("\\.", ",");
        }
            // Padding applies to every value: ",5" becomes "0,5" and "12," becomes "12,0".
            if (resultado.startsWith(","))
            {
                resultado = "0" + resultado;
            }
            if (resultado.charAt(resultado.length() - 1) ==',')
            {
                resultado =  resultado + "0";
            }
        Statement st = Conexao.getStatement();
        // The situation read here decides between the result and repetition keys below.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        String campo = "";
        // situacao abaixo de 3 grava como resultado, senao como repeticao
        if(resultType.equalsIgnoreCase("INTR"))
                {
                    campo = sit < 3 ?  "resultado_qualitativo" : "repeticao_qualitativo";
                }
        else if (resultType.equalsIgnoreCase("DOSE"))
        {
            campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        } else if (resultType.equalsIgnoreCase("COFF"))
        {
            campo = "centaur_coff";
        } else if (resultType.equalsIgnoreCase("RLU"))
        {
            campo = "centaur_rlu";
        } else if (resultType.equalsIgnoreCase("INDX"))
        {
            // Record order matters here. If DOSE arrived first, a later INDX goes to centaur_indx.
            // If INDX arrives first with the flag on, it takes the quantitative key and a later
            // DOSE overwrites it.
            if (considerarIndxQuantitativo && !exame_atual.containsKey("resultado_quantitativo") && !exame_atual.containsKey("repeticao_quantitativo"))
            {
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            } else
            {
                campo = "centaur_indx";
            }
        } else
        {
            // Any other aspect is stored under its own name as the key.
            campo = resultType;
        }
        
        // A later result with the same key overwrites the earlier one.
        exame_atual.put(campo, resultado);

        //guarda as flags de resultado anormal
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Only non-empty flags are stored, and the last non-empty one for the exam wins.
        if (flags != null && !flags.equals(""))
        {
            exame_atual.put("flag_alerta", flags);
        }

    }

    @Override
    protected void trataOrderRecord(String record) throws Exception
    {
        // A new order first saves the exam collected under the previous one.
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // Without a sample id, the sample id component of the instrument's system SID is used.
        if (req_codigo == null || req_codigo.equals(""))
        {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        try
        {
            // The code must parse as a long. Otherwise the order is reported and exame_atual is
            // cleared, so its results are ignored until the next order.
            Long.parseLong(req_codigo);
        } catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // The code is filled with zeros to the total tube width and then split. Example: with
        // widths 2, 6 and 2, "0112345602" gives branch "01", requisition "123456" and tube "02".
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // The stored value is the rack id and position joined by "-", e.g. "R1-3". Without an id
        // it is the position alone, and null if both are missing.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        // The branch, requisition and tube codes stay in the map so it can keep collecting results
        // after a mid-order save.
        String fil_codigo = (String)dados.get(FIL_CODIGO);
        String req_codigo = (String)dados.get(REQ_CODIGO);
        String rec_codigo = (String)dados.get(REC_CODIGO);        
        // Exam, material, interface, action and report keys are removed. Only result values,
        // flags, rack position and the three codes reach atualizarDadosExame as data.
        String int_codigo = (String)dados.remove(INT_CODIGO);
        String exa_codigo = (String)dados.remove(EXA_CODIGO);
        String mco_codigo = (String)dados.remove(MCO_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        // Two statements are opened for atualizarDadosExame and closed together after it returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st, st2);
    }

    @Override
    protected void trataRequestRecord(String record) throws Exception
    {
        // The starting range loses one leading and one trailing "^" and is cut at the first
        // backslash. Example: "^0112345602^" becomes "0112345602", and "A\B" becomes "A". The
        // ending range and test id are passed unchanged.
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        if (starting_range.startsWith("^"))
        {
            starting_range = starting_range.substring(1);
        }
        if (starting_range.endsWith("^"))
        {
            starting_range = starting_range.substring(0, starting_range.length() - 1);
        }
        if (starting_range.indexOf("\\") >=0)
        {
            starting_range = starting_range.substring(0, starting_range.indexOf("\\"));
        }
        equip.responderRequest(starting_range, ending_range, test_id);
    }

    @Override
    protected void trataTerminationRecord() throws Exception
    {
        // The open exam is saved and cleared, so a repeated termination saves nothing.
        if(exame_atual == null)
        {
            return;
        }
        salvaExame(exame_atual);
        exame_atual = null;
    }


}
