/*
 * Turns HL7 message records, handed in one string at a time, into saved lab results and into reply
 * messages for the instrument. recordFound reads each record's type and routes it to a handler.
 * The header, order and result handlers fill the shared exame_atual map with the message ids, the
 * branch, request and tube codes, and the exam and material found by lookup. Each result is then
 * written through ResolvedorResultado.salvaDados. Lookups, error reports, request replies and
 * message framing all go through the InterfaceHL7Listener held in equip.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.util.Funcoes;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps one message's state in exame_atual. A header record creates it. Order and result records
 * need it to exist first, so records must arrive header first. Each result is saved as it
 * arrives; a termination record ends the state, and a failed lookup discards it.
 */
public class HL7RecordParser
{
  /**
   * Null between messages; the comment and result handlers return at once while it is null, and
   * the order handler stores nothing. Besides the key constants below it also holds result entries
   * such as resultado_quantitativo and flag_alerta.
   */
  protected Map<String, Object> exame_atual = null;
  /**
   * Left null by the no-argument constructor, so setInterfaceHL7Listener must be called before
   * order, result, comment or request records arrive or a reply is built.
   */
  protected InterfaceHL7Listener equip;
  /**
   * Keys of exame_atual; salvaExame takes the six code keys out as separate arguments and drops
   * action_code and report_type.
   */
  protected static String FIL_CODIGO = "fil_codigo";
  protected static String INT_CODIGO = "int_codigo";
  protected static String REQ_CODIGO = "req_codigo";
  protected static String REC_CODIGO = "rec_codigo";
  protected static String EXA_CODIGO = "exa_codigo";
  protected static String MCO_CODIGO = "mco_codigo";
  protected static String ACTION_CODE = "action_code";
  protected static String REPORT_TYPE = "report_type";
  protected static String MESSAGE_TYPE = "message_type";
  protected static String MESSAGE_CONTROL_ID = "message_control_id";
  
  public HL7RecordParser(InterfaceHL7Listener equip)
  {
    this.equip = equip;
  }
  
  public HL7RecordParser() {}
  
  /**
   * Builds the ACK^R01 acknowledgement, echoing the header record's message control id in both the
   * header and the MSA segment. exame_atual must still be set, so call it after a header and
   * before a termination record or failed lookup clears the state.
   */
  public String getMessageReturn()
  {
    StringBuilder mensagem = new StringBuilder();
    
    mensagem.append(this.equip.getMsgStart());
    mensagem.append(HL7Standard.getDefaultHeaderRecord(InterfaceHL7Listener.DELIMITERS, InterfaceHL7Listener.INSTRUMENT_MANUFACTURER, InterfaceHL7Listener.INSTRUMENT_MODEL, "ACK^R01", this.exame_atual.get(MESSAGE_CONTROL_ID) != null ? String.valueOf(this.exame_atual.get(MESSAGE_CONTROL_ID)) : "", InterfaceHL7Listener.INSTRUMENT_VERSION, "0"));
    
    mensagem.append("MSA|AA|").append(String.valueOf(this.exame_atual.get(MESSAGE_CONTROL_ID))).append("|Message accepted|||0|");
    mensagem.append(this.equip.getMsgEnd());
    
    return mensagem.toString();
  }
  
  public void setInterfaceHL7Listener(InterfaceHL7Listener equip) {
    this.equip = equip;
  }
  
  /**
   * A null or unrecognised record type is ignored without error.
   */
  public void recordFound(String record)
    throws Exception
  {
    String record_type = HL7Standard.getRecordTypeIdentifier(record);
    
    if (record_type != null)
    {
      if (record_type.equals(HL7Standard.RECORD_TYPE_HEADER)) {
        trataHeaderRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_PATIENT)) {
        trataPatientRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_ORDER)) {
        trataOrderRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_RESULT)) {
        trataResultRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_COMMENT)) {
        trataCommentRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_REQUEST)) {
        trataRequestRecord(record);
      }
      else if (record_type.equals(HL7Standard.RECORD_TYPE_TERMINATION)) {
        trataTerminationRecord();
      }
    }
  }
  
  /**
   * Ends the message. Each result was already saved when its record arrived, so nothing is saved
   * here again.
   */
  protected void trataTerminationRecord() throws Exception {
    this.exame_atual = null;
  }
  
  protected void trataCommentRecord(String record)
  {
    // Comments outside a message are ignored.
    if (this.exame_atual == null) return;
    Map<Integer, String> comment_fields = HL7Standard.parseDefaultCommentRecord(record);
    
    String type = comment_fields.get(HL7Standard.COMMENT_FIELD_TYPE);
    String texto = comment_fields.get(HL7Standard.COMMENT_FIELD_TEXT);
    
    if ((type != null) && (type.equals("I")))
    {
      InterfaceHL7Listener equip = this.equip;String erro_traduzido = equip.getErroTraduzido(texto);
      
      if (erro_traduzido != null)
      {
        String exa_codigo = (String)this.exame_atual.get(EXA_CODIGO);
        String req_codigo = (String)this.exame_atual.get(REQ_CODIGO);
        exa_codigo = exa_codigo != null ? " (" + exa_codigo + ") " : "";
        this.equip.fireExcecaoEncontrada(req_codigo + exa_codigo + " - " + erro_traduzido);
      }
    }
  }
  
  protected void trataResultRecord(String record) throws Exception {
    if (this.exame_atual == null) { return;
    }
    Map<Integer, String> result_fields = HL7Standard.parseDefaultResultRecord(record);
    
    String fil_codigo = (String)this.exame_atual.get(FIL_CODIGO);
    String req_codigo = (String)this.exame_atual.get(REQ_CODIGO);
    String exa_codigo = (String)this.exame_atual.get(EXA_CODIGO);
    String mco_codigo = (String)this.exame_atual.get(MCO_CODIGO);
    String rec_codigo = (String)this.exame_atual.get(REC_CODIGO);
    
    String resultado = result_fields.get(HL7Standard.RESULT_FIELD_OBSERVATION_VALUE);
    String emi_alternativo = result_fields.get(HL7Standard.RESULT_FIELD_TEST_ID);
    
    // The instrument's test id is mapped to the interface code first, and that code is kept in the
    // map so salvaExame can pass it on.
    String int_codigo = this.equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
    this.exame_atual.put(INT_CODIGO, int_codigo);
    
    ExameMaterial exame = this.equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
    // An unknown exam clears the state, so the message's remaining results, comments and order
    // codes are skipped until the next header.
    if (exame == null)
    {
      this.equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
      this.exame_atual = null;
      
      return;
    }
    
    // These overwrite the previous exam's values in the shared map, so each result is saved with
    // its own exam and material.
    this.exame_atual.put(EXA_CODIGO, exame.getNomeExame());
    this.exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    
    // Every dot becomes a comma, and a bare leading or trailing comma gets a zero: 12.5 gives
    // 12,5, .5 gives 0,5 and 5. gives 5,0.
    resultado = resultado.replaceAll("\\.", ",");
    if (resultado.startsWith(",")) resultado = "0" + resultado;
    if (resultado.endsWith(",")) resultado = resultado + "0";
    
    int situacao = 1;
    String campo = situacao < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
    
    this.exame_atual.put(campo, resultado);
    
    // A flag is stored only when non-empty; otherwise any flag_alerta already in the map from an
    // earlier result of this message stays as it is.
    String flags = result_fields.get(HL7Standard.RESULT_FIELD_ABNORMAL_FLAGS);
    if ((flags != null) && (!flags.equals(""))) {
      this.exame_atual.put("flag_alerta", flags);
    }
    salvaExame(this.exame_atual);
  }
  
  protected void trataRequestRecord(String record)
    throws Exception
  {
    // Host queries need no message state; the sample id is passed as both of the listener's first
    // two arguments, with ALL as the third.
    Map<Integer, String> comps = HL7Standard.parseDefaultRequestRecord(record);
    
    String sampleId = comps.get(HL7Standard.REQUEST_FIELD_SAMPLE_ID);
    
    this.equip.responderRequest(sampleId, sampleId, "ALL");
  }
  
  protected void trataOrderRecord(String record) throws Exception {
    Map<Integer, String> order_fields = HL7Standard.parseDefaultOrderRecord(record);
    
    // A sample id that Long.parseLong rejects (null, non-digits, or beyond the long range) is
    // reported and ends the message state.
    String req_codigo = order_fields.get(HL7Standard.ORDER_FIELD_SAMPLE_ID);
    try {
      Long.parseLong(req_codigo);
    }
    catch (Exception ex) {
      StringBuilder msg = new StringBuilder();
      msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
      msg.append(req_codigo);
      this.equip.fireExcecaoEncontrada(msg.toString());
      this.exame_atual = null;
      return;
    }
    // Total tube code length, used as the padding width.
    int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    
    // O código do tubo é composto por filial + requisição + tubo
    req_codigo = Funcoes.preencheZero(req_codigo, qtde);
    // The padded code is split by position: with 2, 6 and 2 digits, 0123456789 gives fil_codigo
    // 01, req_codigo 234567 and rec_codigo 89.
    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
    String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
    
    // The codes are computed even without a header, but stored only into a live message state.
    if (this.exame_atual == null) return;
    this.exame_atual.put(FIL_CODIGO, fil_codigo);
    this.exame_atual.put(REC_CODIGO, rec_codigo);
    this.exame_atual.put(REQ_CODIGO, req_codigo);
  }
  
  /**
   * Patient records carry nothing this parser keeps.
   */
  protected void trataPatientRecord(String patientRecord)
    throws Exception
  {}
  
  protected void trataHeaderRecord(String record)
  {
    // A new map per header drops everything kept from the previous message.
    this.exame_atual = new HashMap<String, Object>();
    Hashtable hash = HL7Standard.parseDefaultHeaderRecord(record);
    this.exame_atual.put(MESSAGE_TYPE, hash.get(HL7Standard.HEADER_FIELD_MESSAGE_TYPE));
    this.exame_atual.put(MESSAGE_CONTROL_ID, hash.get(HL7Standard.HEADER_FIELD_MESSAGE_CONTROL_ID));
  }
  
  protected void salvaExame(Map<String, Object> dados) throws Exception {
    // The key fields are removed from a copy of the passed map, so exame_atual keeps them for
    // later results in the same message.
    dados = new HashMap<String, Object>(dados);
    String fil_codigo = (String)dados.remove(FIL_CODIGO);
    String int_codigo = (String)dados.remove(INT_CODIGO);
    String req_codigo = (String)dados.remove(REQ_CODIGO);
    String exa_codigo = (String)dados.remove(EXA_CODIGO);
    String mco_codigo = (String)dados.remove(MCO_CODIGO);
    String rec_codigo = (String)dados.remove(REC_CODIGO);
    
    // Every other entry, including message_type, message_control_id and the result fields, goes to
    // salvaDados as the data map.
    dados.remove(ACTION_CODE);
    dados.remove(REPORT_TYPE);
    
    // Two statements are opened for salvaDados and closed together after it returns.
    Statement st = Conexao.getStatement();
    Statement stAuxiliar = Conexao.getStatement();
    
    ResolvedorResultado.salvaDados(st, stAuxiliar, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, null, null, dados, true, null);
    
    Conexao.fecharStatement(new Statement[] { st, stAuxiliar });
  }
  
  /**
   * Builds the reply to a query from the query's own header record, without using exame_atual. It
   * writes a QCK^Q02 header, an MSA segment echoing the query's control id, then ERR and QAK
   * segments, each ended by a carriage return, all inside the listener's start and end framing.
   */
  public String getResponseRequest(String record) {
    Hashtable hash = HL7Standard.parseDefaultHeaderRecord(record);
    StringBuilder mensagem = new StringBuilder();
    
    mensagem.append(this.equip.getMsgStart());
    mensagem.append(HL7Standard.getDefaultHeaderRecord(InterfaceHL7Listener.DELIMITERS, InterfaceHL7Listener.INSTRUMENT_MANUFACTURER, InterfaceHL7Listener.INSTRUMENT_MODEL, "QCK^Q02", hash.get(HL7Standard.HEADER_FIELD_MESSAGE_CONTROL_ID) != null ? String.valueOf(hash.get(HL7Standard.HEADER_FIELD_MESSAGE_CONTROL_ID)) : "", InterfaceHL7Listener.INSTRUMENT_VERSION, "0"));
    
    mensagem.append("MSA|AA|").append(String.valueOf(hash.get(HL7Standard.HEADER_FIELD_MESSAGE_CONTROL_ID))).append("|Message accepted|||0|").append(String.valueOf('\r'));
    mensagem.append("ERR|0|").append(String.valueOf('\r'));
    mensagem.append("QAK|SR|OK|").append(String.valueOf('\r'));
    mensagem.append(this.equip.getMsgEnd());
    
    return mensagem.toString();
  }
}
