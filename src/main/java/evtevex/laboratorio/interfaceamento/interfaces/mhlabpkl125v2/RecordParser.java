/*
 * Turns ASTM records from the instrument into result rows for the LIS. Each record is dispatched
 * by its type identifier. An order record opens the inherited exame_atual map and decodes the
 * sample ID into branch, requisition and tube codes. Following result records reuse that map to
 * look up LIS exam codes, store the value and save it through equip.atualizarDadosExame. Results
 * therefore depend on a preceding order record, and setting exame_atual to null discards every
 * result until the next order arrives.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125v2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

// Esta classe é responsável por processar os dados recebidos.
public class RecordParser extends ASTMRecordParser
{

    @Override
    public void recordFound(String recordFound) throws Exception
    {
        // A leading digit marks a framed record, so the first and last characters are dropped. For
        // example, "3P|1|" becomes "P|1".
        if (Funcoes.isNumeric(String.valueOf(recordFound.charAt(0))))
        {
            recordFound = recordFound.substring(1, recordFound.length() - 1);
        }
        String recordType = ASTMStandard.getRecordTypeIdentifier(recordFound);
        // Unknown record types, or a null type, are ignored without any message.
        if (recordType != null)
        {
            if (recordType.equals(ASTMStandard.RECORD_TYPE_HEADER))
            {
                trataHeaderRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_PATIENT))
            {
                trataPatientRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_ORDER))
            {
                trataOrderRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_RESULT))
            {
                trataResultRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_COMMENT))
            {
                trataCommentRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_REQUEST))
            {
                trataRequestRecord(recordFound);
            }
            else if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
            {
                trataTerminationRecord();
            }
        }
    }

    @Override
    protected void trataRequestRecord(String requestRecord) throws Exception
    {
        // Query records are not stored; the range and test fields are handed straight to equip so
        // it can answer the instrument.
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(requestRecord);
        String startingRange = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String endingRange = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String testId = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);

        equip.responderRequest(startingRange, endingRange, testId);
    }

    @Override
    protected void trataOrderRecord(String orderRecord) throws Exception
    {
        // A new order flushes the previous one first, so its collected data is saved before the
        // map is replaced.
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap();
        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);

        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The parsed system SID is only used as a fallback when the specimen ID has no requisition
        // code.
        Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);

        // The specimen field is split on "^". Component 0 is the requisition code, and components
        // 2 and 3 are the rack and its position when present.
        String[] specimenID = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID).split("\\^");

        String reqCodigo = specimenID[0];
        if ((reqCodigo == null) || (reqCodigo.equals("")))
        {
            reqCodigo = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        try
        {
            // A non-numeric code raises an exception message and clears exame_atual, so every
            // result record until the next order is skipped.
            Long.parseLong(reqCodigo);
        }
        catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(reqCodigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Pads the code to the total of branch, requisition and tube digits so the substrings
        // below line up. With 2, 6 and 2 digits the length is 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);

        String rackId = "";
        String rackPos = "";

        if (specimenID.length > 3)
        {
            rackId = specimenID[2];
            rackPos = specimenID[3];
        }
        // "R1" with "5" gives "R1-5", a rack alone gives "R1", and a position alone gives "5".
        exame_atual.put("rack_position", !Funcoes.textoVazio(rackId)
                ? new StringBuilder(rackId).append(!Funcoes.textoVazio(rackPos) ? "-" + rackPos : "").toString()
                : rackPos);

        // With 2/6/2 digits, "0112345603" splits into branch "01", tube "03" and requisition
        // "123456".
        String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
        reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());

        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigo);
    }

    @Override
    protected void trataResultRecord(String resultRecord) throws SQLException
    {
        // Results with no open order, or whose order was rejected, are dropped.
        if (exame_atual == null)
        {
            return;
        }

        String actionCode = (String) exame_atual.get(ACTION_CODE);
        String repordType = (String) exame_atual.get(REPORT_TYPE);

        // Action code "Q" or report type "X" discards the whole order, so later results for it are
        // skipped as well.
        if ((actionCode != null) && (actionCode.equals("Q")))
        {
            exame_atual = null;
            return;
        }

        if (repordType != null && repordType.equals("X"))
        {
            exame_atual = null;
            return;
        }

        Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
        String resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // A blank or "N" status means the real status is read from the next field.
        if (resultStatus != null)
        {
            // Status vazio ou "N": o status vem no campo seguinte
            if (!Funcoes.textoVazio(resultStatus))
            {
                if (resultStatus.equals("N"))
                {
                    resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS + 1);
                }
            }
            else
            {
                resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS + 1);
            }
        }
        
        // Only statuses F, C and R are accepted; any other status discards the current order.
        if(resultStatus != null && !(resultStatus.equals("F") || resultStatus.equals("C")
                || resultStatus.equals("R")))
        {   
            exame_atual = null;
            return;
        }
        
        String filCodigo = (String) exame_atual.get(FIL_CODIGO);
        String reqCodigo = (String) exame_atual.get(REQ_CODIGO);
        String recCodigo = (String) exame_atual.get(REC_CODIGO);

        // Clears per-result keys left from the previous result of the same order, so a missing
        // flag or code does not carry over.
        exame_atual.remove(INT_CODIGO);
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        exame_atual.remove("resultado_quantitativo");
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("flag_alerta");

        // Alternative test codes sit at components 3, 6, 9 and so on. For example, "^^^GLU" splits
        // to ["", "", "", "GLU"] and yields "GLU" at index 3.
        String[] alternativos = resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^");

        for (int i = 3; i < alternativos.length; i += 3)
        {
            String emiAlternativo = alternativos[i];
            String intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
            // A missing mapping stops the remaining codes of this record but keeps the order open
            // for later result records.
            if (intCodigo == null)
            {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição "
                        + filCodigo + " " + reqCodigo + " " + recCodigo);
                return;
            }

            ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (exame == null)
            {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição "
                        + filCodigo + " " + reqCodigo + " " + recCodigo);
                return;
            }

            exame_atual.put(INT_CODIGO, intCodigo);
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

            
            // Converts the decimal point to a comma, then pads bare edges: ".5" becomes "0,5" and
            // "12." becomes "12,0".
            String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
            if (resultStatus.equals("F") || (resultStatus.equals("C"))) 
            {
                resultado = resultado.replaceAll("\\.", ","); 
            } 
            else if (resultStatus.equals("R")) 
            {
                resultado = resultado.replaceAll("\\.", ",");   
            }
            
            if (resultado.startsWith(",")) 
            {
                resultado = "0" + resultado;         
            }
            if (resultado.endsWith(",")) 
            {
                resultado += "0";        
            }
            
            Statement st = Conexao.getStatement();
            // A situation below 3 stores the value as the first result; 3 or above stores it as
            // the repetition. The statement is closed right after the lookup.
            int sit = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
            Conexao.fecharStatement(st);
            String campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
            exame_atual.put(campo, resultado);

            
            // Flags are stored only when present, since the old flag was removed above.
            String flags = resultFields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            if (flags != null && !flags.equals(""))
            {
                exame_atual.put("flag_alerta", flags);
            }

            // One save runs per alternative code. A failure is logged and the loop continues with
            // the next code.
            try
            {
                salvaExame(exame_atual);
            } 
            catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MhlabPkl125: RecordParser trataResultRecord");
            }
        }
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        // Mutates the map it is given: the code keys and the order's action and report keys are
        // removed, so only the remaining data fields reach atualizarDadosExame. When called from
        // trataResultRecord, this is exame_atual itself, which is why those codes are put back for
        // each result.
        String filCodigo = (String) dados.get(FIL_CODIGO);
        String reqCodigo = (String) dados.get(REQ_CODIGO);
        String recCodigo = (String) dados.get(REC_CODIGO);

        String intCodigo = (String) dados.remove(INT_CODIGO);
        String exaCodigo = (String) dados.remove(EXA_CODIGO);
        String mcoCodigo = (String) dados.remove(MCO_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two statements are opened for the update and closed together once it returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exaCodigo, mcoCodigo, intCodigo, dados);
        Conexao.fecharStatement(st, st2);
    }
}
