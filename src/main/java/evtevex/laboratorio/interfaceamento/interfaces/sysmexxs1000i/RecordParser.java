/*
 * Parses ASTM order and result records from the Sysmex XS1000i into one pending exam map,
 * exame_atual, which both handlers share. An order record first saves the previous pending map. It
 * then resolves the branch, request and tube codes from the sample ID and looks up the interfacing
 * code and the LIS exam; a non-numeric code or a missing LIS exam clears the map. Result records
 * add one value per hemogram parameter. salvaExame writes the accumulated values to every exam of
 * the request's guide, so results stay buffered until the next order record triggers the save.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // Salva o exame anterior ainda pendente, se houver.
        if (exame_atual != null) {
            // This line is reached only when the previous order was accepted and not cancelled,
            // because every rejection path sets exame_atual to null.
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();

        // Obtem campos passiveis de configuração por instrumento.
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        String rec_codigo;
        String fil_codigo;
        String req_codigo;
        String int_codigo;

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // equip splits the system sample ID into its rack and position components.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        // The request number is taken from the rack-position component of the sample ID.
        String req_codigo_int = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        System.out.println(req_codigo_int);
        if (!Funcoes.textoVazio(req_codigo_int)) {
            req_codigo_int = req_codigo_int.trim();

        }
        System.out.println(req_codigo_int);


        // Only text that Long can parse is accepted. A null or non-numeric code throws, is
        // reported as an unknown request and leaves no pending exam, so the results that follow
        // are skipped.
        try {
            Long.parseLong(req_codigo_int);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisi\u00e7\u00e3o n\u00e3o existente ou n\u00e3o interfaceada: ");
            msg.append(req_codigo_int);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Total tube-code width from the configured branch, request and tube digit counts, for
        // example 2 + 6 + 2 = 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo_int, qtde);


        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Stored as "rack-pos" when both parts exist, otherwise as whichever part is present, or
        // null; for example, rack 0012 and position 3 give "0012-3".
        exame_atual.put("rack_position", rack_id != null ? rack_id + (rack_pos != null ? "-" + rack_pos : "") : rack_pos);

        // Decompõe n\u00famero da requisi\u00e7ao em seus componentes
        fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // With digits 2, 6 and 2, the padded code 0100012301 splits into branch 01, tube 01 and
        // request 000123. The request part is cut last because req_codigo is reused for it.
        rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        /*
         * Obtem o c\u00f3digo de interfaceamento (int_codigo) e o exame LIS da requisi\u00e7\u00e3o, necess\u00e1rios para
         * atualizar os resultados.
         */

        String emi_alternativo = ((InterfaceListener) equip).NOME_EXAME;

        // Both lookups use NOME_EXAME rather than an exam taken from the record, so every sample
        // is resolved as that single exam.
        int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // A missing LIS exam discards the map, so this sample's results are ignored and nothing is
        // saved for it.
        if (exame == null) {
            equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame " + emi_alternativo + " n\u00e3o encontrado para requisi\u00e7\u00e3o " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Como exame_atual j\u00e1 foi (deveria) resetado ao receber protocolo de
        // "cancelado", aborta.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Aborta se valores cancelados ou de leitura de barcode, por exemplo.
        if (action_code != null && action_code.equals("Q")) {
            // Clearing the map here drops the order's data, so trataOrderRecord has nothing to
            // save for it.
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
        // Field 3 carries the parameter identifier and field 4 carries its value.
        String campoHemog = result_fields.get(3);
        String resultado = result_fields.get(4);

        campoHemog = parseCampoHemograma(campoHemog);
        // Converts to a decimal comma: for example, "5.4" becomes "5,4", ".5" becomes "0,5" and
        // "12." becomes "12,0".
        resultado = resultado.replaceAll("\\.", ",");

        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if ((resultado.length() >= 1) && (resultado.charAt(resultado.length() - 1) == ',')) {
            resultado = resultado + "0";
        }

        // Each parameter gets its own key, so a repeated parameter overwrites the earlier value,
        // and unmapped parameters all share the key that parseCampoHemograma returns for them.
        exame_atual.put(campoHemog, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !flags.equals("") && !Funcoes.textoVazio(campoHemog)) {
            // Flags are stored under one key, so each flagged parameter overwrites the flag stored
            // before it.
            exame_atual.put("flag_alerta", flags);
        }
    }

    /**
     * Strips every "^1" and then every "^", so "^^^WBC^1" becomes "WBC". PDW, P-LCR and 5PCT
     * have no mapping and return "".
     */
    private String parseCampoHemograma(String campo) {

        System.out.println(campo);
        campo = campo.replaceAll("\\^1", "");
        System.out.println(campo);
        campo = campo.replaceAll("\\^", "");
        System.out.println(campo);

        // Matching ignores case. The returned names become the keys in the map that salvaExame
        // writes, and the ready tab's WBC, RBC and PLT columns read three of them.
        if (campo.equalsIgnoreCase("WBC")) {
            return "leucocitos";
        } else if (campo.equalsIgnoreCase("RBC")) {
            return "hemacias";
        } else if (campo.equalsIgnoreCase("HGB")) {
            return "hgb";
        } else if (campo.equalsIgnoreCase("HCT")) {
            return "hct";
        } else if (campo.equalsIgnoreCase("MCV")) {
            return "vcm";
        } else if (campo.equalsIgnoreCase("MCH")) {
            return "hcm";
        } else if (campo.equalsIgnoreCase("MCHC")) {
            return "chcm";
        } else if (campo.equalsIgnoreCase("PLT")) {
            return "plaquetas";
        } else if (campo.equalsIgnoreCase("NEUT%")) {
            return "neutrofilo_percentual";
        } else if (campo.equalsIgnoreCase("LYMPH%")) {
            return "linfocitos_tipicos_percentual";
        } else if (campo.equalsIgnoreCase("MONO%")) {
            return "monocitos_percentual";
        } else if (campo.equalsIgnoreCase("EO%")) {
            return "eosinofilos_percentual";
        } else if (campo.equalsIgnoreCase("BASO%")) {
            return "basofilos_percentual";
        } else if (campo.equalsIgnoreCase("NEUT#")) {
            return "neutrofilo_contagem";
        } else if (campo.equalsIgnoreCase("LYMPH#")) {
            return "linfocitos_tipicos_contagem";
        } else if (campo.equalsIgnoreCase("MONO#")) {
            return "monocitos_contagem";
        } else if (campo.equalsIgnoreCase("EO#")) {
            return "eosinofilos_contagem";
        } else if (campo.equalsIgnoreCase("BASO#")) {
            return "basofilos_contagem";
        } else if (campo.equalsIgnoreCase("RDW-SD")) {
            return "rdw_sd";
        } else if (campo.equalsIgnoreCase("RDW-CV")) {
            return "rdw_cv";
        } else if (campo.equalsIgnoreCase("MPV")) {
            return "vpm";
        } else {
            return "";
        }
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Removing the codes and control fields leaves only result values, rack_position and any
        // flag in dados, which is what atualizarDadosExame receives; the caller's map is changed
        // in place.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);

        // Remove os campos de controle

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two statements are opened for atualizarDadosExame and are closed together after the
        // loop.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // O resultado do XS \u00e9 gravado em todos os exames da guia da requisi\u00e7\u00e3o.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        // An empty list saves nothing for this sample.
        for (BDExame exame : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);
        }

        // Fecha statements
        Conexao.fecharStatement(st, st2);
    }
}
