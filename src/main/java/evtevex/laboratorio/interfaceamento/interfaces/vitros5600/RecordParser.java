/*
 * Reads ASTM records from the analyzer, turns order and result records into exam data and saves it
 * through equip. recordFound drops each record's first and last character and dispatches on the
 * record type. An order record opens exame_atual, saving any exam still open, and each accepted
 * result fills and saves it; a null exame_atual makes following results be ignored until the next
 * order. A request record stores a query that the following termination record either answers
 * through responderRequest or reports as cancelled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros5600;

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

public class RecordParser extends ASTMRecordParser {

  /**
   * Measurement value, matched case-insensitively, for which an exception is raised and nothing is
   * saved.
   */
  private static final String SEM_RESULTADO = "NO RESULT";
  /**
   * Range ids and test id from the last request record, with modoHostQuery true until a
   * termination record uses them.
   */
  private String starting_range = null;
  private String ending_range = null;
  private String test_id = null;
  private boolean modoHostQuery = false;

  @Override
  protected void trataOrderRecord(String record) throws Exception {
    // An exam still open from the previous order is saved before exame_atual is replaced.
    if (exame_atual != null) {
      salvaExame(exame_atual);
    }
    exame_atual = new HashMap<String, Object>();
    Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
    // Action code and report type let trataResultRecord drop query and X orders; salvaExame
    // removes them before saving.
    exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
    exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
    String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
    Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

    String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
    if (req_codigo == null || req_codigo.equals("")) {
      req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
    }
    if (req_codigo!=null){
      // Text from the first ^ on is cut, so 12345^A becomes 12345; an id starting with ^ is left
      // whole and then fails the number check.
      if (req_codigo.indexOf("^")>0){
        req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));
      }
    }
    // Total barcode length: with 2 branch, 6 requisition and 2 tube digits, qtde is 10, and
    // shorter ids are reported and the order dropped.
    int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    if (req_codigo == null || req_codigo.length() < qtde) {
      equip.fireExcecaoEncontrada(String.format("Id da amostra fora do padrão %s", req_codigo));
      exame_atual = null;
      return;
    }
    try {
      // testa se eh um número
      Long.parseLong(req_codigo);
    } catch (Exception ex) {
      StringBuilder msg = new StringBuilder();
      msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
      msg.append(req_codigo);
      equip.fireExcecaoEncontrada(msg.toString());
      exame_atual = null;
      return;
    }

    req_codigo = Funcoes.preencheZero(req_codigo, qtde);

    String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
    String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
    // Rack 12 at position 3 gives 12-3; a missing rack gives the position alone and a missing
    // position gives the rack alone.
    exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

    // With the 2/6/2 split, 0112345603 gives branch 01, tube 03 and requisition 123456; extra
    // digits in a longer id fall into the requisition part.
    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
    String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

    exame_atual.put(FIL_CODIGO, fil_codigo);
    exame_atual.put(REC_CODIGO, rec_codigo);
    exame_atual.put(REQ_CODIGO, req_codigo);
  }

  @Override
  protected void trataResultRecord(String record) throws SQLException {
    if (exame_atual == null) {
      return;
    }
    // Keys set by the previous result of the same order are cleared so they are not saved again
    // with this one.
    exame_atual.remove(EXA_CODIGO);
    exame_atual.remove(MCO_CODIGO);
    exame_atual.remove("repeticao_quantitativo");
    exame_atual.remove("resultado_quantitativo");
    String exa_codigo, mco_codigo;

    String action_code = (String) exame_atual.get(ACTION_CODE);
    String report_type = (String) exame_atual.get(REPORT_TYPE);

    // Query orders (Q) and X reports drop the order, so later results for it are ignored as well.
    if (action_code != null && action_code.equals("Q")) {
      exame_atual = null;
      return;
    } else if (report_type != null && report_type.equals("X")) {
      exame_atual = null;
      return;
    }

    String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
    String req_codigo = (String) exame_atual.get(REQ_CODIGO);
    String rec_codigo = (String) exame_atual.get(REC_CODIGO);

    Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
    Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
    String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

    // ignora os resultados auxiliares 950, 951 e 952
    if (emi_alternativo.contains("+")) {
      // A test item like 1.0000+950+1.0 splits into 1.0000, 950 and 1.0, and the middle part picks
      // the auxiliary items; returning keeps exame_atual, so later results still save.
      String[] alt = emi_alternativo.split("[+]");
      if (alt.length >= 2 && (alt[1].equals("950") || alt[1].equals("951") || alt[1].equals("952"))) {
        return;
      }
    }
    String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
    exame_atual.put(INT_CODIGO, int_codigo);

    ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);


    if (exame == null) {
      equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
      return;
    }
    exa_codigo = exame.getNomeExame();
    mco_codigo = exame.getCodigoMaterial();
    exame_atual.put(EXA_CODIGO, exa_codigo);
    exame_atual.put(MCO_CODIGO, mco_codigo);

    String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
    // A missing status passes; any status but F, R, C or V drops the whole order.
    if (result_status != null && !result_status.equals("F") && !result_status.equals("R") && !result_status.equals("C") && !result_status.equals("V")) {
      exame_atual = null;
      return;
    }
    String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
    if (resultado.equalsIgnoreCase(SEM_RESULTADO)) {
      equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " na requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " equipamento retornou sem resultado");
      return;
    }
    // The decimal point becomes a comma, so 4.1 is stored as 4,1.
    resultado = resultado.replaceAll("\\.", ",");

    String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
    if (flag != null) {
      // A < or > flag is put in front of the value unless it already starts with one: value 2 with
      // flag < is stored as < 2.
      if (flag.equals("<") || flag.equals(">")) {
        if (!resultado.startsWith("<") && !resultado.startsWith(">")) {
          resultado = flag + " " + resultado;
        }
      }
    }

    Statement st = Conexao.getStatement();
    int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    Conexao.fecharStatement(st);
    // Situation below 3 stores the value as the first result and 3 or more as the repeat, so
    // situation 2 writes resultado_quantitativo.
    String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";

    if (exame_atual == null) {
      equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " " + exa_codigo + " " + mco_codigo);
      return;
    }
    exame_atual.put(campo, resultado);

    // A failed save is shown through ErrorLogger and not rethrown, so the remaining records of the
    // message are still processed.
    try {
      salvaExame(exame_atual);
    }catch (Exception e){
      ErrorLogger.mostraMensagem(null, e.getMessage(),e.getStackTrace(),"Access: RecordParser:210");
    }
  }

  @Override
  protected void trataRequestRecord(String record) throws Exception {
    Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
    starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
    ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
    test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
    modoHostQuery = true;
  }

  protected void trataTerminationRecord(String record) throws Exception {
    Map<Integer, String> comps = ASTMStandard.parseDefaultTerminationRecord(record);
    String code = comps.get(ASTMStandard.TERMINATION_FIELD_CODE);
    // Termination code T with a stored range means the instrument cancelled the query: it is
    // reported, with the range's first character left out, and no answer is sent.
    if (!Funcoes.textoVazio(code) && code.equalsIgnoreCase("T") && !Funcoes.textoVazio(starting_range)) {
      equip.fireExcecaoEncontrada("O aparelho solicitou o cancelamento do envio da amostra " + starting_range.substring(1) + ".");
      modoHostQuery = false;
      return;
    }
    if (modoHostQuery) {
      equip.responderRequest(starting_range, ending_range, test_id);
      modoHostQuery = false;
      return;
    }
    if (exame_atual == null) {
      return;
    }
  }

  @Override
  public void recordFound(String record) throws Exception {
    // The first and last characters are dropped before the type is read; records of unknown or
    // null type are ignored.
    record = record.substring(1, record.length() - 1);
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
        trataTerminationRecord(record);
        return;
      }
    }
  }

  @Override
  protected void salvaExame(Map<String, Object> dados) throws Exception {
    String fil_codigo = (String) dados.get(FIL_CODIGO);
    String int_codigo = (String) dados.get(INT_CODIGO);
    String req_codigo = (String) dados.get(REQ_CODIGO);
    String exa_codigo = (String) dados.get(EXA_CODIGO);
    String mco_codigo = (String) dados.get(MCO_CODIGO);
    String rec_codigo = (String) dados.get(REC_CODIGO);
    dados.remove(ACTION_CODE);
    dados.remove(REPORT_TYPE);

    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();

    equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

    Conexao.fecharStatement(st, st2);
  }
}
