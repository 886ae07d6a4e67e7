/*
 * Reads ASTM records sent by the instrument and turns them into exam result updates. An order
 * record checks the tube code, splits it into fil_codigo, req_codigo and rec_codigo, and keeps
 * these in the inherited exame_atual map. Each result record after it looks up the exam,
 * normalises the measured value and saves it. A request record switches on host-query mode, and
 * the termination record then answers it through equip.responderRequest. Setting exame_atual to
 * null after a lookup failure makes the remaining result records of that order be skipped.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * starting_range, ending_range and test_id are set by trataRequestRecord and read only by
     * trataTerminationRecord, which answers the query and clears modoHostQuery.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    private boolean modoHostQuery = false;
    private boolean exr_codigoapoiado = false;

    @Override
    protected void trataOrderRecord(String record) throws Exception {

        // Before a new order starts, the map left by the previous order is passed to salvaExame if
        // it is still set; a map already set to null after a lookup failure is not saved.
        if (exame_atual != null)
            salvaExame(exame_atual);
        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        //ação requisitada
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));

        //tipo do relatório
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        //SYSTEM SAMPLE ID
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The instrument object splits the system sample ID into components. They are used below
        // as the fallback tube code and as rack data.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        //identificador da requisicao (tubo)
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The sample ID field wins; only when it is null or empty does the code fall back to the
        // sample ID component of the system sample ID.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        //testa se o código da requisição é numérico
        try {
            // Long.parseLong rejects null, empty and non-numeric codes. Such an order raises an
            // exception event and leaves exame_atual null, so trataResultRecord skips every result
            // until the next order record.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // qtde is the full label length: with 2, 6 and 2 digits configured for filial, requisição
        // and tubo it is 10, and Funcoes.preencheZero fills the code with zeros to that length.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        //RACK
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack id 12 and position 3 give "12-3"; with no rack id only the position is stored, and
        // with no position only the rack id.
        exame_atual.put("rack_position", (rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos));

        //separa requisicao, filial, e tubo
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // With the 2/6/2 layout, "0100012301" splits into fil_codigo "01", rec_codigo "01" (the
        // last two characters) and req_codigo "000123" (the middle part).
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        //pega o descritor da etiqueta e corrige o código

        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo));
        // The descriptor gives the label's parts, which are zero-filled again to their configured
        // widths. Only this branch puts the codes in the map, so a label without a descriptor
        // drops the whole order.
        if (dce != null) {
            fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            exame_atual.put(FIL_CODIGO, fil_codigo);
            exame_atual.put(REC_CODIGO, rec_codigo);
            exame_atual.put(REQ_CODIGO, req_codigo);
        } else {
            equip.fireExcecaoEncontrada("Código da etiqueta " + String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo) + " não encontrado.");
            exame_atual = null;
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Results under an order rejected earlier, or under an order dropped by a previous result,
        // are ignored here.
        if (exame_atual == null)
            return;

        //limpa campos indevidos
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("resultado_quantitativo");

        //ignora consultas e pedidos sem resultado
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        //a-testa o action_code
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }
        //b-testa o report_type
        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        //dados da requisição
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        //parse result record
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        //TEST_ID
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        // The test item number in the test ID field is the instrument's exam code. It is first
        // mapped to int_codigo for this tube and then to the exam and material codes.
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        exame_atual.put(INT_CODIGO, int_codigo);

        System.out.println("emi_alternativo: " + emi_alternativo);
        //pega os códigos do exame de acordo com o tipo do código
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        //guarda os códigos do exame localizado
        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);

        //result status
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only statuses F, R and C, or a missing status, go on; any other status drops this result
        // and the rest of the order.
        if (result_status != null
                && (!result_status.equals("F")
                && !result_status.equals("R")
                && !result_status.equals("C"))) {
            exame_atual = null;
            return;
        }

        //pega o resultado
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        //troca o ponto por vírgula (resultados chegam com ponto)
        resultado = resultado.replaceAll("\\.", ",");
        // A measured value "12.5^x" becomes "12,5": dots are turned into commas, then everything
        // from the first caret on is cut.
        if (!Funcoes.textoVazio(resultado) && resultado.contains("^")) {
            int indice = resultado.indexOf("^");
            resultado = resultado.substring(0, indice);
        }
        String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // A < or > abnormal flag is put in front unless the value already starts with one, so flag
        // "<" and value "0,1" give "< 0,1".
        if (flag != null && (flag.equals("<") || flag.equals(">")) && !resultado.startsWith("<") && !resultado.startsWith(">"))
            resultado = flag + " " + resultado;

        //grava como resultado ou repetição conforme a situação do exame
        Statement st = Conexao.getStatement();
        // The exam's current situation picks the field. A value below 3, such as 2, stores the
        // value as resultado_quantitativo, while 3 or more stores it as repeticao_quantitativo.
        // The statement is closed right after the lookup.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        String campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
        exame_atual.put(campo, resultado);

        // Each result is saved as soon as it is parsed. A save failure is shown through
        // ErrorLogger, and parsing goes on with the next record.
        try {
            salvaExame(exame_atual);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: RecordParser:210");
        }
    }

    @Override
    protected void trataRequestRecord(String record) throws Exception {
        //STARTING_RANGE_ID
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        // A request record only stores the query range and test. Nothing is answered until a
        // termination record follows it.
        starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        modoHostQuery = true;
    }

    @Override
    protected void trataTerminationRecord() throws Exception {
        // In host-query mode the termination record sends the reply and resets the flag, so later
        // records are handled as results unless a new request record arrives.
        if (modoHostQuery) {
            equip.responderRequest(starting_range, ending_range, test_id);
            modoHostQuery = false;
            return;
        }

        if (exame_atual == null)
            return;
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String exa_codigo = (String) dados.get(EXA_CODIGO);
        String mco_codigo = (String) dados.get(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        // ACTION_CODE and REPORT_TYPE are removed so they are not passed on as exam data. Because
        // this is the shared exame_atual map, later result records of the same order find both
        // keys null and pass the action-code and report-type checks.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // atualizarDadosExame takes two separate statements; both are closed together once it
        // returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st, st2);
    }

    public void setPossuiCodigoApoiado(boolean exr_codigoapoiado) {
        this.exr_codigoapoiado = exr_codigoapoiado;
    }
}
