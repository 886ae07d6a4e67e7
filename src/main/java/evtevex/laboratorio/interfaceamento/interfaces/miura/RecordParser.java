/*
 * Turns ASTM order and result records from the instrument into exam maps saved through salvaExame.
 * An order record starts a new map in exame_atual with the action code, report type, rack position
 * and the filial, requisição and tubo codes taken from the sample ID. Each following result record
 * resolves its exam, stores the value and saves at once. Setting exame_atual to null rejects the
 * open order, so its result records do nothing until the next order record; the termination record
 * clears it too.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.miura.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
   @Override
   protected void trataOrderRecord(String record) throws Exception {
      // The previous map is saved here only if it still holds INT_CODIGO.
      if((exame_atual != null) && exame_atual.get(INT_CODIGO) != null) salvaExame(exame_atual);

      exame_atual = new HashMap<String, Object>();

      Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
      exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
      exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

      String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
      Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
      String id = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
      // The order's own sample ID wins; the component from the system SID field is used only when
      // it is null or empty.
      if (id == null || id.equals("")) {
         id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
      }

      // Only numeric IDs pass: null, letters or a number beyond long range throw, the exception is
      // reported and exame_atual becomes null so this order's results are skipped.
      try {
         Long.parseLong(id);
      } catch (Exception ex) {
         StringBuilder msg = new StringBuilder();
         msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
         msg.append(id);
         equip.fireExcecaoEncontrada(msg.toString());
         exame_atual = null;
         return;
      }

      // The ID is brought to the total tube-code length and cut by position: with 2, 6 and 2
      // digits, a 10-character code gives its first 2 characters as filial, its last 2 as tubo and
      // the 6 between as requisição.
      int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
      String req_codigo = Funcoes.preencheZero(id, qtde);
      String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
      String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
      // Rack and position join as "R1-5" when both exist; with no rack ID the position alone is
      // kept, and that may be null.
      exame_atual
            .put("rack_position", rack_id != null ? new StringBuilder(rack_id).append((rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos);
      String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
      String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
      req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

      DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(id);
      // A descriptor found for the raw ID replaces the positional split, with each part padded to
      // its configured width.
      if (etiqueta != null) {
         fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
         req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
         rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
      }

      exame_atual.put(FIL_CODIGO, fil_codigo);
      exame_atual.put(REC_CODIGO, rec_codigo);
      exame_atual.put(REQ_CODIGO, req_codigo);
   }

   @Override
   protected void trataResultRecord(String record) throws SQLException {
      // Null means no accepted order is open, so the result is ignored.
      if (exame_atual == null) return;

      String action_code = (String) exame_atual.get(ACTION_CODE);
      String report_type = (String) exame_atual.get(REPORT_TYPE);

      // Action code Q or report type X drops the whole order, so its remaining results are skipped
      // as well.
      if (action_code != null && action_code.equals("Q")) {
         exame_atual = null;
         return;
      }
      if (report_type != null && report_type.equals("X")) {
         exame_atual = null;
         return;
      }

      Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

      Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
      String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

      String fil_codigo = exame_atual.get(FIL_CODIGO).toString();
      String rec_codigo = exame_atual.get(REC_CODIGO).toString();
      String req_codigo = exame_atual.get(REQ_CODIGO).toString();

      // The instrument's own lookup is tried first, then the database by alternate exam code; if
      // both fail the order is dropped with an exception.
      String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
      if (int_codigo == null) int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

      if (int_codigo == null) {
         equip.fireExcecaoEncontrada("Código do interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo
               + " " + rec_codigo + " não localizado.");
         exame_atual = null;
         return;
      }

      ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
      exame_atual.put(INT_CODIGO, int_codigo);
      if (exame == null) {
         equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
         exame_atual = null;
         return;
      }
      exame_atual.put(EXA_CODIGO, exame.getNomeExame());
      exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
      String exa_codigo = exame.getNomeExame();
      String mco_codigo = exame.getCodigoMaterial();

      String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
      // Only status F or R passes, and a missing status is let through; any other status drops the
      // order.
      if (result_status != null && !result_status.equals("F") && !result_status.equals("R")) {
         exame_atual = null;
         return;
      }

      String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
      // An empty value removes INT_CODIGO and returns without saving, so the save check in the
      // order handler also skips this map.
      if (resultado == null || resultado.equals("")) {
         exame_atual.remove(INT_CODIGO);
         return;
      }
      // A bare decimal point is completed before rounding: ".5" becomes "0.5" and "3." becomes
      // "3.0".
      if (resultado.startsWith(".")) {
         resultado = "0" + resultado;
      }
      if (resultado.endsWith(".")) {
         resultado = resultado + "0";
      }

      resultado = equip.arrendondaValor(resultado, fil_codigo, exa_codigo, mco_codigo, int_codigo);
      // Only F results get a decimal comma after rounding, so "1.25" is stored as "1,25"; R
      // results keep the point.
      if ("F".equals(result_status)) {
         resultado = resultado.replaceAll("\\.", ",");
      }

      Statement st = Conexao.getStatement();
      int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
      Conexao.fecharStatement(st);
      // A situation below 3 stores the value as the first quantitative result, and 3 or above as
      // the repetition; these are the two columns the ready tab adds.
      String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
      exame_atual.put(campo, resultado);

      String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
      if (flags != null && !flags.equals("")) {
         exame_atual.put("flag_alerta", flags);
      }

      // Each result is saved at once. The identifiers are put back and the value and its flag
      // removed, so the next result of the same order does not carry them.
      if (exame_atual != null) {
         // A failing save goes to ErrorLogger with its stack trace and is not rethrown, so later
         // records are still handled.
         try {
            String filial = (String) exame_atual.get(FIL_CODIGO);
            String requisicao = (String) exame_atual.get(REQ_CODIGO);
            String tubo = (String) exame_atual.get(REC_CODIGO);
            salvaExame(exame_atual);

            exame_atual.put(FIL_CODIGO, filial);
            exame_atual.put(REQ_CODIGO, requisicao);
            exame_atual.put(REC_CODIGO, tubo);
            exame_atual.remove(campo);
            exame_atual.remove("flag_alerta");
         } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RecordParser: 213");
         }
      }
   }

   @Override
   protected void trataTerminationRecord() throws Exception {
      // Clears the current map without saving it, so no later record can add to it; each result
      // was already saved as it arrived.
      exame_atual = null;
   }
}
