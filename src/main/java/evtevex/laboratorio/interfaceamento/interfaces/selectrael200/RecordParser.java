/*
 * Parses the ASTM records sent by the analyzer and turns them into exam results that are saved for
 * the matching request. recordFound identifies each record's type and routes it to a handler. An
 * order record opens the in-progress exam map (exame_atual) and fills it with the branch, request
 * and tube codes split from the sample ID. Each later result record reads from that map, adds
 * result values and saves it through salvaExame. An order must come before its results: while
 * exame_atual is null, result records are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200;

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

    @Override
    protected void trataOrderRecord(String record) throws Exception {

        // Salva dados do exame anterior se existir
        if (exame_atual != null) {
            // Saves the exam still open from the previous order before it is replaced; without
            // this step, data collected but not yet saved would be lost.
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();

        // Cria estrutura
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        // Obtem dados da requisição
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // Obtem o código da requisição
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The system SID is parsed once and used twice: as a fallback for the sample ID and as the
        // source of the rack ID and rack position.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // If the order's sample ID field is null or empty, the sample ID taken from the system SID
        // is used instead.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // Verifica se o código da requisição é numérico
        try {
            // Long.parseLong also throws on null, so a missing code takes this path as well;
            // clearing exame_atual makes the result records of this order be ignored until the
            // next order arrives.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Completa com zeros à esquerda
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        // The target length is the sum of the digits configured for branch, request and tube; with
        // 2, 6 and 2 digits, "12345" is padded to "0000012345".
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        // Obtem a posição da amostra
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Inclui a posição da amostra
        exame_atual.put("rack_position",
                rack_id != null
                ? (new StringBuilder(rack_id)).append(rack_pos != null ? "-" + rack_pos : "").toString()
                : rack_pos);

        // Separa os dados da requisição
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // Obtem o código do exame
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        // Adiciona dados obtidos
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {

        // No order is open, either because none has arrived yet or because the current one was
        // rejected or skipped.
        if (exame_atual == null) {
            return;
        }

        // Obtem dados gerais
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Se o código de ação for Q, não processa
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        // Se o tipo de relatório for X, não processa
        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        // Cria estrutura
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        // A missing status passes this check; any status other than F or R is skipped, but
        // exame_atual is kept open for the order's later results.
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Se o status não for para inclusão não deve incluir
        if (result_status != null && !result_status.equals("F")
           && !result_status.equals("R")) {
            return;
        }

        // Recupera dados do exame
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Prepara dados
        exame_atual.remove(INT_CODIGO);
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);

        // Processa códigos alternativos
        String[] alternativos = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^");
        for (int i = 3; i < alternativos.length; i = i + 3) {

            // Obtem dados alternativos
            String emi_alternativo = alternativos[i];
            String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
            // A code with no interface mapping raises an exception and stops the remaining codes
            // of this record; exame_atual stays open.
            if (int_codigo == null) {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface"
                        + " para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }

            // Obtem os dados do exame
            ExameMaterial exame = equip.getReqExameLIS(
                    fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

            // Se não encontrou os dados do exame, registra exceção
            if (exame == null) {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para"
                        + " requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }

            // Inclui codigos alternativos encontrados
            exame_atual.put(INT_CODIGO, int_codigo);
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

            // Formata o resultado
            String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
            // Only final (F) values have their decimal point turned into a comma; R values keep
            // their text unchanged, so the zero padding below applies to them only if they already
            // contain a comma.
            if (result_status.equals("F")) {
                resultado = resultado.replaceAll("\\.", ",");
            }
            // For example, ",5" becomes "0,5" here and "5," becomes "5,0" below.
            if (resultado.startsWith(",")) {
                resultado = "0" + resultado;
            }
            if (resultado.endsWith(",")) {
                resultado = resultado + "0";
            }

            // Insere resultado
            Statement st = Conexao.getStatement();
            int sit;
            try {
                sit = equip.getExameSituacao(
                        st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
            } finally {
                Conexao.fecharStatement(st);
            }
            // Removes the result and flag values from the previous code in this loop, so that they
            // do not carry over into this save.
            exame_atual.remove("resultado_quantitativo");
            exame_atual.remove("repeticao_quantitativo");
            exame_atual.remove("flag_alerta");
            // A status below 3 stores the value in the first-result column; otherwise it goes to
            // the repeat column.
            String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
            exame_atual.put(campo, resultado);

            // Inclui flag, se houver
            String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            if (flags != null && !flags.equals("")) {
                exame_atual.put("flag_alerta", flags);
            }

            // Salva o exame para quantitativo
            try {
                // A save error is shown through ErrorLogger and the loop moves on to the next
                // alternative code.
                salvaExame(exame_atual);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(
                        null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: RecordParser trataResultRecord");
            }

        }

    }

    /**
     * Removes the exam codes and the order's action and report type from the map, so that only the
     * result fields are left in it when atualizarDadosExame is called. The branch, request and
     * tube codes stay in the map, which lets trataResultRecord reuse it for each alternative code.
     */
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {

        // Obtem dados da requisição
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Atualiza os dados do exame
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st, st2);

    }

    /**
     * Routes one record by its type identifier; null or unrecognized types are ignored.
     */
    @Override
    public void recordFound(String record) throws Exception {

        // Se o registro começar com dígito, remove o primeiro e o último caractere
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0))))
            record = record.substring(1, (record.length() - 1));

        // Obtem o tipo do registro
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

        // Processa o record
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
            }
        }

    }

}
