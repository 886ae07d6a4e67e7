/*
 * Parses the ASTM records of a CS 240 message and writes the results to the database. The
 * exame_atual map carries data from record to record. An order record opens the map and splits the
 * sample code into filial, requisição and tubo parts. Each following result record looks up the
 * exam and places the value and flags in the map. The map is saved through salvaExame when the
 * next result or order record arrives, so result records only take effect after their order
 * record. Request records are passed straight to equip.responderRequest.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cs240;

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

    public RecordParser(InterfaceListener interfaceListener)
    {
        super(interfaceListener);
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception
    {
        // The previous order's last result is still in the map at this point, so it is saved
        // before the map is replaced.
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<String, Object>();

        // processa informações da ordem baseado no padrão da equipamento
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // processa informações do identificador da amostra
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // Splits the instrument sample id into the components read below: the fallback sample id,
        // the rack id and the rack position.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // Only the first ^ component is the code, so "12345^A" gives "12345".
        if (req_codigo != null && req_codigo.contains("^"))
        {
            req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));
        }
        if (req_codigo == null || req_codigo.equals(""))
        {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // A null or non-numeric code makes parseLong throw. Setting the map to null then makes
        // trataResultRecord skip every result record of this order.
        try
        {
            Long.parseLong(req_codigo);
        } catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // The full tube code length is the sum of the filial, requisição and tubo digit counts
        // from ParametrosGerais.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack "R1" at position "5" gives "R1-5". A rack alone gives "R1", a position alone gives
        // "5", and neither gives null.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append((rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        // With 2 filial digits and 2 tubo digits, "0100012345" gives filial "01", tubo "45" and
        // requisição "000123".
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // processa informações dos testes da ordem
        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        // These codes stay in the map for the result records of this order.
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException
    {
        // A result with no open order is ignored. This includes results after an order was
        // rejected or closed by a Q action, an X report or an unaccepted status.
        if (exame_atual == null)
        {
            return;
        }

        String exa = (String) exame_atual.get(EXA_CODIGO);
        String mco = (String) exame_atual.get(MCO_CODIGO);

        // Exam and material codes are only set once an earlier result of this order was fully
        // handled. That result is saved here, and salvaExame removes both codes, so it is not
        // saved twice. A failed save is reported, and processing goes on.
        if (!Funcoes.textoVazio(exa) && !Funcoes.textoVazio(mco))
        {
            try
            {
                salvaExame(exame_atual);
            } catch (Exception e)
            {
                equip.fireExcecaoEncontrada(String.format("Erro ao salvar exame %s|%s erro: %s", exa, mco, e.getMessage()));
            }
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // processa informações do ResultRecord
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        // obtém o exame que é filho da ordem
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        // Stored because salvaExame reads it when the map is written.
        exame_atual.put(INT_CODIGO, int_codigo);

        // código de ação "Q": nada processa
        if (action_code != null && action_code.equals("Q"))
        {
            // Dropping the map closes the order, so its remaining result records are skipped.
            exame_atual = null;
            return;
        }

        // tipo de relatório "X": nada processa
        if (report_type != null && report_type.equals("X"))
        {
            exame_atual = null;
            return;
        }

        // Reports the missing exam but keeps the map, so later results of the order are still
        // handled. No exam or material code is set, so nothing is saved for this record.
        if (exame == null)
        {
            equip.fireExcecaoEncontrada(String.format("Exame ou requisição não interfaceada: Req.: %s %s %s  Alt.: %s", fil_codigo, req_codigo, rec_codigo, emi_alternativo));
            return;
        }

        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // aceita apenas resultados com status "F" ou "R"
        if (result_status != null && !result_status.equals("F") && !result_status.equals("R"))
        {
            // Any other status closes the order. A missing status is let through.
            exame_atual = null;
            return;
        }

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        if ("F".equals(result_status) && resultado != null)
        {
            // Only final results turn dots into commas: "12.5" becomes "12,5".
            resultado = resultado.replaceAll("\\.", ",");
        }

        // Adds the missing zero on either side: ",5" becomes "0,5" and "12," becomes "12,0".
        if (resultado != null && resultado.startsWith(","))
        {
            resultado = "0" + resultado;
        }
        if (resultado != null && resultado.endsWith(","))
        {
            resultado = resultado + "0";
        }

        Statement st = Conexao.getStatement();
        // The exam's situation is read with its own statement, closed right after.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        // a partir da situação 3 o resultado vai para o campo de repetição
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        // Only one of the two fields stays in the map. Below situation 3 the value is the result,
        // and any repeat left by an earlier record is dropped. From 3 upward it is the reverse.
        // The field names match the Quanti and R.Quanti columns of the ready-exams tab.
        exame_atual.remove(sit < 3 ? "repeticao_quantitativo" : "resultado_quantitativo");
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Cleared first, so the flag of an earlier result does not stay on a result that has none.
        exame_atual.remove("flag_alerta");

        if (flags != null && !flags.equals(""))
        {
            exame_atual.put("flag_alerta", flags);
        }
    }

    /**
     * Salva o exame no banco de dados.
     * @param dados     resultados do exame
     * @throws Exception
     */
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        // Exam and material codes are removed, not just read, so trataResultRecord no longer sees
        // the map as a pending result. Action code and report type are removed, so they are not
        // passed on with the result fields.
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two statements are opened for the update and closed together after it.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st, st2);
    }

    @Override
    protected void trataRequestRecord(String record) throws Exception
    {
        // The host query's sample range and test id are passed on, and equip builds the reply.
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        equip.responderRequest(starting_range, ending_range, test_id);
    }

}
