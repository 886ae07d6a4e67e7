/*
 * Builds one exam's results, kept in exame_atual, from an instrument's record stream, reusing the
 * parent parser from the urisys1800 package but swapping its field table for numeric codes.
 * recordFound prefixes a space to records that do not start with a digit. It then sends
 * manufacturer records to trataManufacturerRecord and all others to the parent. trataOrderRecord
 * saves any pending exam, then splits the tube code into branch, requisition and tube parts and
 * looks up the LIS exam; any failure is reported through equip and clears exame_atual, so later
 * result records are skipped. trataResultRecord maps each result's code to a field name,
 * normalises the value and stores it, plus a numeric copy for fields listed in camposDecimais.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys2400;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.urisys1800.RecordParser {

    /**
     * Links a field name from campos to a second key that receives a numeric copy of the result;
     * COL and ASP have no entry, so their results never get one.
     */
    Map<String, String> camposDecimais = new HashMap<String, String>(); //Map para fazer a conversão do campo para seu equivalente decimal

    public RecordParser(InterfaceASTMListener equip, boolean enviarMontandoRack) {
        super(equip, enviarMontandoRack, false);

        // Drops these mnemonic keys so that trataResultRecord finds its field names under the
        // numeric codes put below.
        campos.remove("SG");
        campos.remove("pH");
        campos.remove("LEU");
        campos.remove("NIT");
        campos.remove("PRO");
        campos.remove("GLU");
        campos.remove("KET");
        campos.remove("UBG");
        campos.remove("BIL");
        campos.remove("ERY");
        campos.remove("COL");
        campos.remove("CLA");

        // Keys are the text after the first three characters of result field 3; a code ending in
        // 10, for example, is stored as SAN.
        campos.put("1", "DEN");
        campos.put("2", "p.H");
        campos.put("3", "LEU");
        campos.put("4", "NIT");
        campos.put("5", "PRO");
        campos.put("6", "GLI");
        campos.put("7", "CET");
        campos.put("8", "URO");
        campos.put("9", "BIL");
        campos.put("10", "SAN");
        campos.put("11", "COL");
        campos.put("12", "ASP");

        // SG2 is the one target exempt from the dot-to-comma conversion in trataResultRecord.
        camposDecimais.put("DEN", "SG2");
        camposDecimais.put("p.H", "PH2");
        camposDecimais.put("LEU", "LEU2");
        camposDecimais.put("NIT", "NIT2");
        camposDecimais.put("PRO", "PRO2");
        camposDecimais.put("GLI", "GLU2");
        camposDecimais.put("CET", "KET2");
        camposDecimais.put("URO", "URO2");
        camposDecimais.put("BIL", "BIL2");
        camposDecimais.put("SAN", "BLD2");

        // Decides in trataOrderRecord whether the requisition comes from the rack position instead
        // of the tube code.
        envioMontandoRack = enviarMontandoRack;
    }

    @Override
    public void recordFound(String record) throws Exception {

        //Se o registro não começar com dígito, adiciona um espaço no início
        String c =String.valueOf(record.charAt(0));
        String rec=record;
        if (!Funcoes.isNumeric(c))
            rec = String.format(" %s", record);

        String record_type = ASTMStandard.getRecordTypeIdentifier(rec);

        // The null check keeps records with no recognisable type on the parent path.
        if (record_type != null && record_type.equals(ASTMStandard.RECORD_TYPE_MANUFACTURER)) {
            trataManufacturerRecord(rec);
        } else {
            super.recordFound(rec);
        }
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {

        // Results accumulate in exame_atual until the next order record, so the previous exam is
        // saved before it is replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        //Número do tubo
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // Falls back to the sample id inside the system SID field when the specimen field is
        // empty.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID); //Pegando do identificador de amostra do sistema
        }

        // Only numeric codes go on; parseLong also throws on null, so a missing code ends here
        // too, and the null exame_atual makes trataResultRecord skip the results that follow.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());

            exame_atual = null;

            return;
        }

        // The padded length is the sum of the branch, requisition and tube digit counts configured
        // in ParametrosGerais.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        //Busca dados do equipamento
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Yields "rack-pos", rack alone when pos is null, or pos alone when rack is null; rack
        // "R1" and pos "3" give "R1-3", shown in the Rack column of the tabs.
        exame_atual.put("rack_position", (rack_id != null ? (new StringBuilder(rack_id)).append(rack_pos != null ? ("-" + rack_pos) : "").toString() : rack_pos));

        //Se for requisição for enviada montando por rack.
        if (envioMontandoRack) {
            // The tube code is discarded and replaced by the requisition mapped to "rack^pos"; a
            // null part is formatted as the text "null".
            req_codigo = equip.getRequisicaoRack(String.format("%s^%s", rack_id, rack_pos));
            if (Funcoes.textoVazio(req_codigo)) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para rack não existente ou não interfaceada: ");
                msg.append(String.format("%s^%s", rack_id, rack_pos));

                equip.fireExcecaoEncontrada(msg.toString());

                exame_atual = null;

                return;
            }
        }

        //Se o código da requisição não for vazio e tiver tamanho diferente do padrão
        int tam = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // Guards the substrings below, which assume exactly tam characters.
        if (!Funcoes.textoVazio(req_codigo) && req_codigo.trim().length() != tam) {

            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos requisição com tamanho diferente do padrão: ");
            msg.append(String.format("%s (%s^%s)", req_codigo, rack_id, rack_pos));

            equip.fireExcecaoEncontrada(msg.toString());

            exame_atual = null;

            return;
        }

        // With 2, 6 and 2 digits configured, "0100012301" gives branch "01", tube "01" and, after
        // the next step, requisition "000123".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        //Retira a filial e o tubo do código da requisição
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // Emitter code passed to both LIS lookups below.
        String emi_alternativo = "URI";

        //Mnemônico do exame recebido
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        // A null code means the LIS has no exam for this tube under that emitter.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {

            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " amostra não interfaciada ou já exportada");

            exame_atual = null;

            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        // Keys are stored before the exam check, but a null exam clears the whole map anyway.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);

        exame_atual.put(REQ_CODIGO, req_codigo);

        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Null when the order was rejected or discarded, so its results are ignored.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Action code Q or report type X drops the exam; with exame_atual null, later results are
        // skipped and the next order has nothing to save.
        if (action_code != null && action_code.equals("Q")) {
            //Não envia dados do resultado para o laboratório.
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Field 3 carries the test code and field 4 the value.
        String campoUrina = result_fields.get(3);
        String Idcampo; //Código URI que faz referencia ao campo

        String resultado = result_fields.get(4);

        // substring(3) throws on codes shorter than three characters; an unknown code makes
        // campos.get return null, and the value is then stored under a null key.
        Idcampo = campoUrina.substring(3);
        System.out.println(Idcampo);
        campoUrina = campos.get(Idcampo); //Nome do campo da urina correspondente ao código recebido

        // For p.H, "6.5" becomes "6,5"; DEN keeps its dot.
        if (camposDecimais.containsKey(campoUrina) && !camposDecimais.get(campoUrina).equals("SG2")) //Troca ponto por vírgula, exceto na densidade
        {
            resultado = resultado.replaceAll("\\.", ",");
        }

        //adiciona 0 antes da vírgula
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }

        //adiciona 0 depois da vírgula
        if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
            resultado = resultado + "0";
        }

        //Extrai a parte numérica do resultado
        String resultadoDecimal = new String(resultado.trim());
        // Strips a leading qualifier: "TR-0,3" leaves "0,3", and "1+ 25mg" leaves " 25mg", which
        // becomes "25" once letters are removed and trimmed.
        if (resultadoDecimal.startsWith("TR-")) {
            resultadoDecimal = resultadoDecimal.substring(3);
        } else if (resultadoDecimal.length() >= 2 && resultadoDecimal.charAt(1) == '+') {
            resultadoDecimal = resultadoDecimal.substring(2);
        }

        //remove letras
        resultadoDecimal = resultadoDecimal.replaceAll("[a-zA-Z]", "").trim();

        //se o resultado for numérico, grava também no campo decimal correspondente
        if (Funcoes.isNumeric(resultadoDecimal) && camposDecimais.containsKey(campoUrina)) {
            if (camposDecimais.get(campoUrina).equals("SG2")) {
                exame_atual.put(camposDecimais.get(campoUrina), resultadoDecimal);
            } else {
                exame_atual.put(camposDecimais.get(campoUrina), resultadoDecimal.replace('.', ','));
            }
        }

        
        // The formatted value, not the stripped one, is stored under the field name.
        exame_atual.put(campoUrina, resultado);

        System.out.println(String.format("%s = %s", campoUrina, resultado));

        lastField = campoUrina;

    }
}
