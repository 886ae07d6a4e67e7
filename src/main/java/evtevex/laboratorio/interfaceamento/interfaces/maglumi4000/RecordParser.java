/*
 * Turns ASTM records from the analyzer into saved exam results. recordFound sends each record to a
 * handler by its type. Order records decode the sample id into branch, requisition and tube codes,
 * which are kept in fields and in the exame_atual map. Each following result record uses those
 * codes to find the LIS exam, writes the value into the result or repeat column, and saves the
 * map. A termination record saves whatever is pending and clears the codes. Records must therefore
 * arrive in the order order, results, termination.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi4000;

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
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
  /**
   * Codes for the current order are set by trataOrderRecord, read by trataResultRecord and cleared
   * by trataTerminationRecord.
   */
  private String reqCodigo;
  private String codigoFilial;
  private String recCodigo;

  protected void trataOrderRecord(String orderRecord) throws Exception {
    // Before a new order replaces the map, the previous one is saved, but only if all three codes
    // from that order are present.
    if (exame_atual != null && !Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(reqCodigo) && !Funcoes.textoVazio(recCodigo))
      salvaExame(exame_atual);

    exame_atual = new HashMap();

    Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
    exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
    exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

    // instSID and codigoReq read the same sample id field. The parsed system id supplies a
    // fallback id and the rack data.
    String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
    Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);
    String codigoReq = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

    // The label descriptor comes from the raw id, before the fallback and caret removal.
    DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(codigoReq);

    if (codigoReq == null || codigoReq.equals(""))
      codigoReq = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);

    if (!Funcoes.textoVazio(codigoReq) && codigoReq.contains("^"))
      codigoReq = StringUtil.limpaString(codigoReq, new String[] {"^"});

    // A non-numeric id, including a missing one, raises an exception here. The map is then nulled,
    // so every result record is skipped until the next order record.
    try {
      Long.parseLong(codigoReq);
    } catch (Exception ex) {
      StringBuilder msg = new StringBuilder();
      msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
      msg.append(codigoReq);
      equip.fireExcecaoEncontrada(msg.toString());
      exame_atual = null;
      return;
    }

    // After padding, the code is split by the configured digit counts. With 2, 6 and 2 digits,
    // "0112345603" gives branch "01", tube "03" and requisition "123456".
    int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    codigoReq = Funcoes.preencheZero(codigoReq, qtde);

    String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
    String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
    // With rack "R1" and position "5", the stored value is "R1-5". With no position it is "R1",
    // and with no rack id it is the position alone, possibly null.
    String rack = (rackPos != null) ? "-" + rackPos : "";
    exame_atual.put("rack_position", rackId != null ? new StringBuilder(rackId).append(rack).toString() : rackPos);

    String filCodigo = codigoReq.substring(0, ParametrosGerais.getDigitosTuboFilial());
    String codigoRec = codigoReq.substring(codigoReq.length() - ParametrosGerais.getDigitosTuboTubo());
    codigoReq = codigoReq.substring(ParametrosGerais.getDigitosTuboFilial(), codigoReq.length() - ParametrosGerais.getDigitosTuboTubo());

    // When a label descriptor exists, its branch, requisition and tube values replace the ones
    // taken by splitting the string.
    if (etiqueta != null) {
      filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
      codigoReq = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
      codigoRec = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
    }

    reqCodigo = codigoReq;
    codigoFilial = filCodigo;
    recCodigo = codigoRec;

    exame_atual.put(FIL_CODIGO, filCodigo);
    exame_atual.put(REC_CODIGO, codigoRec);
    exame_atual.put(REQ_CODIGO, codigoReq);
  }

  /**
   * Results carry no sample id of their own. They rely on the codes stored by the last accepted
   * order record.
   */
  protected void trataResultRecord(String record) throws SQLException {
    if (exame_atual == null)
      return;

    Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(record);

    String filCodigo = codigoFilial;
    String requisicaoCodigo = reqCodigo;
    String recipienteCodigo = recCodigo;
    String exaCodigo = (String)exame_atual.get(EXA_CODIGO);
    String mcoCodigo = (String)exame_atual.get(MCO_CODIGO);
    String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

    // The decimal point becomes a comma and bare edges are completed. For example, ".5" becomes
    // "0,5" and "12." becomes "12,0", and a trailing caret is then dropped.
    resultado = resultado.replaceAll("\\.", ",");
    if (resultado.startsWith(","))
      resultado = "0" + resultado;

    if (resultado.endsWith(","))
      resultado = resultado + "0";

    if (resultado.endsWith("^"))
      resultado = resultado.substring(0, resultado.length() - 1);

    Map<Integer, String> components = equip.parseResultTestIDField(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

    // The instrument's test item number is the key for finding both the interface code and the LIS
    // exam.
    String emiAlternativo = components.get(equip.TEST_ITEM_NUMBER);
    String intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipienteCodigo, emiAlternativo);

    if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(requisicaoCodigo) || Funcoes.textoVazio(recipienteCodigo)) {
      equip.fireExcecaoEncontrada("Código filial " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
      return;
    }
    ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, requisicaoCodigo, recipienteCodigo, emiAlternativo);

    if (exame == null) {
      equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
      return;
    }

    // If the lookup by instrument code fails, a second attempt uses the LIS exam name and material
    // code.
    if (intCodigo == null)
      intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipienteCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

    if (intCodigo == null) {
      equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
      return;
    }

    exame_atual.put(INT_CODIGO, intCodigo);
    exame_atual.put(FIL_CODIGO, filCodigo);
    exame_atual.put(REC_CODIGO, recipienteCodigo);
    exame_atual.put(REQ_CODIGO, requisicaoCodigo);
    exame_atual.put(EXA_CODIGO, exame.getNomeExame());
    exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

    exaCodigo = exame.getNomeExame();
    mcoCodigo = exame.getCodigoMaterial();

    // The exam situation decides the column. A situation of 2 stores into resultado_quantitativo,
    // and 3 or more stores into repeticao_quantitativo. These match the two columns added to the
    // ready tab.
    Statement st = Conexao.getStatement();
    int sit = equip.getExameSituacao(st, filCodigo, intCodigo, requisicaoCodigo, exaCodigo, mcoCodigo, recipienteCodigo);
    Conexao.fecharStatement(st);
    String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
    exame_atual.put(campo, resultado);

    if (exame_atual != null) {
      try {
        String filial = (String)exame_atual.get(FIL_CODIGO);
        String requisicao = (String)exame_atual.get(REQ_CODIGO);
        String tubo = (String)exame_atual.get(REC_CODIGO);

        exame_atual.put(FIL_CODIGO, filial);
        exame_atual.put(REQ_CODIGO, requisicao);
        exame_atual.put(REC_CODIGO, tubo);
      } catch (Exception e) {
        StringBuilder msg = new StringBuilder(e.getMessage());
        msg.append("\n").append("Erro ao receber resultado ");
        msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipienteCodigo);
        msg.append("\n").append(record);
        ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
      }

    }

    String flags = resultFields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
    // Any flag left by an earlier result of the same order is cleared, so it does not carry over
    // to this one.
    exame_atual.remove("flag_alerta");
    if ((flags != null) && (!flags.equals("")))
      exame_atual.put("flag_alerta", flags);

    try {
      // The column is removed after saving so the next result in this order does not carry the
      // value. The same map may be saved again by the next order or termination record, but
      // without this field. If saving fails, the error is shown, the field stays in the map and
      // processing goes on.
      salvaExame(exame_atual);
      exame_atual.remove(campo);
      equip.fireAtualizarTabela();
    } catch (Exception e) {
      StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
      msg.append("\n").append("Erro ao salvar resultado ");
      msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipienteCodigo).append(" ").append(exame.getNomeExame());
      msg.append("\n").append(record);
      ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
    }
  }

  public void recordFound(String record) throws Exception {
    // The last character is dropped before the type is read. A record with no recognised type, or
    // a null type, is ignored.
    record = record.substring(0, record.length() - 1);
    String recordType = ASTMStandard.getRecordTypeIdentifier(record);

    if (recordType != null) {
      if (recordType.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
        trataHeaderRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
        trataPatientRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
        trataOrderRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
        trataResultRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
        trataCommentRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
        trataRequestRecord(record);
      } else if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
        trataTerminationRecord();
    }
  }

  /**
   * Nothing happens if the last order was rejected or none arrived.
   */
  protected void trataTerminationRecord()
    throws Exception
  {
    if (exame_atual == null) {
      return;
    }

    if ((!Funcoes.textoVazio(codigoFilial)) && (!Funcoes.textoVazio(reqCodigo)) && (!Funcoes.textoVazio(recCodigo))) {
      salvaExame(exame_atual);
    }

    // Clearing the codes stops the next order record from saving this map again, because its save
    // condition then fails. Result records that arrive before a new order are reported through
    // fireExcecaoEncontrada, since the codes are empty.
    reqCodigo = "";
    codigoFilial = "";
    recCodigo = "";
  }
}
