/*
 * Copies each ASTM result record into the inherited exame_atual map of the exam in progress. The
 * exam is dropped when its stored action code is Q, its report type is X, or the result status is
 * neither F nor R. Otherwise the reagent data is saved and, unless the result type is P, the value
 * is stored under a first-run or repetition key chosen from the exam's database situation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr2000i;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.interfaces.architect.InterfaceListener;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

  private static final String REAGENTE_LOTE   = "exr_lotereag";
  private static final String REAGENTE_SERIAL = "exr_serialreag";

  protected void trataResultRecord(String resultRecord) throws SQLException {
    // With no current exam, for example after an earlier record cleared it, the record is ignored.
    if (exame_atual == null) { return; }

    final String actionCode = (String) exame_atual.get(ACTION_CODE);
    final String reportType = (String) exame_atual.get(REPORT_TYPE);

    if ((actionCode!=null)&&(actionCode.equals("Q"))) {
      exame_atual = null;
      return;
    }

    if ((reportType!=null)&&(reportType.equals("X"))) {
      exame_atual = null;
      return;
    }

    Map<Integer, String> resultFields;
    Map<Integer, String> components;
    resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
    components   = equip.parseResultTestIDField(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

    final String resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
    // A missing status passes, and F and R are the only values kept.
    if ((resultStatus != null) &&
        (!resultStatus.equals("F")) &&
        (!resultStatus.equals("R"))) {
      exame_atual = null;
      return;
    }

    exame_atual.put(REAGENTE_LOTE,   components.get(InterfaceListener.TEST_REAGENT_LOT));
    exame_atual.put(REAGENTE_SERIAL, components.get(InterfaceListener.TEST_REAGENT_SERIAL_NUMBER));

    final String resultType = components.get(InterfaceListener.TEST_RESULT_TYPE);
    // Type P stops here after the reagent data is saved, and the exam stays current.
    if ((resultType != null) && (resultType.equals("P"))) {
      return;    
    }

    final String filCodigo = (String) exame_atual.get(FIL_CODIGO);
    final String intCodigo = (String) exame_atual.get(INT_CODIGO);
    final String reqCodigo = (String) exame_atual.get(REQ_CODIGO);
    final String exaCodigo = (String) exame_atual.get(EXA_CODIGO);
    final String mcoCodigo = (String) exame_atual.get(MCO_CODIGO);
    final String recCodigo = (String) exame_atual.get(REC_CODIGO);

    String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
    // For type F the decimal point becomes a comma, so 12.5 becomes 12,5.
    if (!Funcoes.textoVazio(resultType) && resultType.equals("F")) {
      resultado = resultado.replaceAll("\\.",",");
    }

    String campo;
    Statement st = Conexao.getStatement();
    int sit = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
    Conexao.fecharStatement(st);

    if (!Funcoes.textoVazio(resultType) && resultType.equals("F")) {
      // A situation below 3 fills the first-result key and 3 or more fills the repetition key: sit
      // 2 gives resultado_quantitativo and sit 3 gives repeticao_quantitativo.
      campo = (sit<3) ? "resultado_quantitativo" : "repeticao_quantitativo";
    } else {
      campo = (sit<3) ? "resultado_qualitativo" : "repeticao_qualitativo";
    }

    exame_atual.put(campo, resultado);    
    final String flags = resultFields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
    // Flags are written only when present and non-empty, so a blank field never overwrites an
    // earlier flag_alerta.
    if (flags != null && (!flags.equals("")))
      exame_atual.put("flag_alerta",flags);
  }

}
