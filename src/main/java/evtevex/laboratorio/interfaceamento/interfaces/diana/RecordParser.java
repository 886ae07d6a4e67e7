/*
 * Turns the ASTM records sent by a blood-typing instrument into LIS exam updates. An order record
 * opens a pending exam in the inherited exame_atual map: it splits the sample code into branch,
 * requisition and tube, and resolves the test to an LIS exam and material. The next result record
 * reads group, Rh and Coombs values by matching unit labels to value positions, then saves and
 * clears the pending exam. salvaExame strips the identifying keys and writes the remaining fields,
 * and it can write them a second time to a configured child exam of a panel.
 */
package evtevex.laboratorio.interfaceamento.interfaces.diana;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    private InterfaceConfiguracao config;

    /**
     * The configuration is always read from the first entry of Variaveis.equipamentos, whichever
     * listener is passed in.
     */
    public RecordParser(InterfaceASTMListener equip) {
        super(equip);
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        config = new InterfaceConfiguracao();
        config.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public void recordFound(String record) throws Exception {
        // Records with no identifier or with an unlisted type fall through every branch and are
        // ignored.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
            }
        }
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // An exam left pending by an earlier order that never got a result is saved before it is
        // replaced, so a failure in that save propagates out of this order record.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // When the order carries no specimen ID, the sample ID comes from the instrument-assigned
        // SID component.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }

        // Only numeric codes go on; a null, empty or alphanumeric code throws
        // NumberFormatException here, and the order is reported and dropped, so later result
        // records are skipped.
        try {
            Long.parseLong(req_codigo);
        }
        catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // The code is brought to the full barcode length so that the substrings below can split
        // it. For example, with 2 branch, 6 requisition and 2 tube digits, "0100012301" gives
        // branch "01", requisition "000123" and tube "01".
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
            + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        // capturar a posicao da amostra (rack e posicao) dependendo do equipamento
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack "R1" with position "3" gives "R1-3", a rack alone gives "R1", and a position alone
        // gives just the position; with neither, null is stored.
        exame_atual.put("rack_position", rack_id != null ? rack_id + (rack_pos != null ? "-" + rack_pos : "") : rack_pos);

        // filial, requisicao e tubo
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()
            - ParametrosGerais.getDigitosTuboTubo());

        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        String emi_alternativo = components.get(equip.TEST_ITEM_NAME);

        // The age lookup runs only when both alternative test names are configured; otherwise the
        // instrument's test name is used unchanged.
        if (!Funcoes.textoVazio(config.getAlternativoMaiorUmAnoIdade()) && !Funcoes.textoVazio(config.getAlternativoMenorQueUmAnoDeIdade())) {
            // Buscando idade da requisição
            String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);

            // idade[0] holds the age number and idade[1] its unit. With unit "A" and an age below
            // 1, a test matching either configured name becomes the first alternative. With any
            // other unit, the second alternative is used whatever the test name.
            if (idade != null && idade.length > 0 && !idade[0].trim().isEmpty()) {
                if (idade[1].toString().equalsIgnoreCase("A")) {
                    if (Integer.valueOf(idade[0].toString()) < 1
                        && (emi_alternativo.equalsIgnoreCase(config.getAlternativoMaiorUmAnoIdade()) || emi_alternativo.equalsIgnoreCase(config
                        .getAlternativoMenorQueUmAnoDeIdade()))) {
                        emi_alternativo = config.getAlternativoMaiorUmAnoIdade();
                    }
                }
                else {
                    emi_alternativo = config.getAlternativoMenorQueUmAnoDeIdade();
                }
            }
        }

        // The identifiers are stored before the null check so that salvaExame can read them back
        // from the map.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // Without an interface code the exam is reported and dropped, so the following result
        // record is ignored.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição "
                + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição "
                + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        else {
            // The exam name and material code become the exam and material keys that salvaExame
            // later removes and passes on.
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // A null pending exam means the order was rejected or never arrived, so the result is
        // discarded.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Action code "Q" and report type "X" both discard the pending exam without saving it.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);

        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // The units field carries the labels of the values, separated by "^", in the same order as
        // the measurement field. For example, units "Grupo^Rh^CD" with value "A^POS^NEG" yield
        // group "A", Rh "POS" and direct Coombs "NEG".
        String posicoes = result_fields.get(ASTMStandard.RESULT_FIELD_UNITS);
        String[] posicoesResultados = posicoes.split("\\^");

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        String[] resultados = resultado.split("\\^");

        // Each loop keeps the first label that matches, ignoring case, and -1 means the label is
        // absent.
        int posGrupoSanguineo = -1;

        for (int i = 0; i < posicoesResultados.length; i++) {
            if (posicoesResultados[i].equalsIgnoreCase("Grupo")) {
                posGrupoSanguineo = i;
                break;
            }
        }

        int posFatorRH = -1;

        for (int i = 0; i < posicoesResultados.length; i++) {
            if (posicoesResultados[i].equalsIgnoreCase("Rh")) {
                posFatorRH = i;
                break;
            }
        }

        int posCoombsDireto = -1;

        for (int i = 0; i < posicoesResultados.length; i++) {
            if (posicoesResultados[i].equalsIgnoreCase("CD")) {
                posCoombsDireto = i;
                break;
            }
        }

        int posCoombsIndireto = -1;

        for (int i = 0; i < posicoesResultados.length; i++) {
            if (posicoesResultados[i].equalsIgnoreCase("PAI")) {
                posCoombsIndireto = i;
                break;
            }
        }

        // The statement is closed in finally even when the status lookup throws.
        Statement st = Conexao.getStatement();

        try {
            equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        }
        finally {
            Conexao.fecharStatement(st);
        }

        // All four typing keys are preset to empty strings, so every saved exam carries them even
        // when their labels are missing.
        exame_atual.put("tipagem_sanguinea_grupo", "");
        exame_atual.put("tipagem_sanguinea_fator_rh", "");
        exame_atual.put("tipagem_sanguinea_coombs_direto", "");
        exame_atual.put("tipagem_sanguinea_coombs_indireto", "");

        // When none of the four labels is present, the result is reported as invalid, but the exam
        // is still saved below with empty typing fields.
        if ((resultados != null) && (posGrupoSanguineo > -1 || posFatorRH > -1 || posCoombsDireto > -1 || posCoombsIndireto > -1)) {

            // The bounds check covers a value list shorter than the label list; a label beyond the
            // last value keeps its empty default.
            if (posGrupoSanguineo > -1 && posGrupoSanguineo < resultados.length) {
                exame_atual.put("tipagem_sanguinea_grupo", resultados[posGrupoSanguineo]);
            }

            if (posFatorRH > -1 && posFatorRH < resultados.length) {
                exame_atual.put("tipagem_sanguinea_fator_rh", resultados[posFatorRH]);
            }

            if (posCoombsDireto > -1 && posCoombsDireto < resultados.length) {
                exame_atual.put("tipagem_sanguinea_coombs_direto", resultados[posCoombsDireto]);
            }

            if (posCoombsIndireto > -1 && posCoombsIndireto < resultados.length) {
                exame_atual.put("tipagem_sanguinea_coombs_indireto", resultados[posCoombsIndireto]);
            }

        }
        else {
            equip.fireExcecaoEncontrada("Resultado inválido para a amostra " + fil_codigo + " " + req_codigo + " " + rec_codigo + "Resultado "
                + resultado);
        }

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Abnormal flags are stored only when non-empty, so no flag key is written otherwise.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        // A save failure is logged instead of thrown, and the pending exam is cleared either way
        // so that a stray later result finds nothing to attach to.
        try {
            salvaExame(exame_atual);
        }
        catch (Exception e) {

            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        exame_atual = null;
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // The identifiers and control codes are removed from the caller's map, so only result
        // fields such as typing values, rack position and flags reach atualizarDadosExame as data.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);

        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);

        String rec_codigo = (String) dados.remove(REC_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // Both statements are passed together, and the same two are reused for the panel update
        // below.
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        // verifica se o equipamento integra um exame de painel
        if (!Funcoes.textoVazio(config.getExamePai()) && !Funcoes.textoVazio(config.getExameFilho())) {
            // A malformed parent or child code only raises a warning, and processing continues to
            // the length check below.
            if (!config.getExamePai().contains("-")) {
                equip.fireExcecaoEncontrada("Código do exame pai deve ser informado corretamente. Exemplo: CÓDIGO EXAME-CÓDIGO MATERIAL");
            }
            if (!config.getExameFilho().contains("-")) {
                equip.fireExcecaoEncontrada("Código do exame filho deve ser informado corretamente. Exemplo: CÓDIGO EXAME-CÓDIGO MATERIAL");
            }

            // A code such as "HEMO-SG" splits into exam "HEMO" and material "SG"; when either code
            // has no "-", the split yields one element and the child update is skipped.
            String[] examePai = config.getExamePai().split("-");
            String[] exameFilho = config.getExameFilho().split("-");

            // configuracao sem material: o aviso ja foi emitido acima
            if (examePai.length > 1 && exameFilho.length > 1) {
                String codigoExamePai = examePai[0];
                String codigoMaterialPai = examePai[1];

                String codigoExameFilho = exameFilho[0];
                String codigoMaterialFilho = exameFilho[1];

                // The comparison ignores case; when the saved exam and material match the parent,
                // the same data map and interface code are written again under the child exam and
                // material.
                if (codigoExamePai.equalsIgnoreCase(exa_codigo) && codigoMaterialPai.equalsIgnoreCase(mco_codigo)) {
                    equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, codigoExameFilho, codigoMaterialFilho, int_codigo, dados);
                }
            }
        }

        Conexao.fecharStatement(st, st2);
    }

}
