/*
 * Turns incoming ASTM records into one map of hematology results per sample and stores them in the
 * database. An order record starts a new sample in exame_atual, saving the previous one first, and
 * decodes the requisition from the rack-position part of the system SID. Each result record adds
 * one parameter to that map. salvaExame then writes the collected values to every exam of the
 * requisition. A null exame_atual means the current sample is skipped, so order records must come
 * before their results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hecoplus;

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
    /**
     * Inicia um novo exame a partir do order record, salvando o exame anterior.
     * 
     * @param record
     *            Record a ser tratado.
     */
    protected void trataOrderRecord(String record) throws Exception {
        // Saves the sample that was collected earlier. Nothing is saved if that sample was
        // discarded (null).
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

        // The requisition code is taken from the rack-position component, not from a sample-id
        // field. It is trimmed only when it is not empty.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        System.out.println(req_codigo);
        if (!Funcoes.textoVazio(req_codigo)) {
            req_codigo = req_codigo.trim();
        }
        System.out.println(req_codigo);

        // The code must be numeric. A non-numeric or null code causes an exception event and
        // discards the sample, so the results that follow are ignored.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();

            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // The code is brought to the full tube length. For example, with 2 branch, 6 requisition
        // and 2 tube digits, qtde is 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Builds "rackId-rackPos", for example "001" and "3" give "001-3". If the position is null
        // it stores the rack id alone, and if the rack id is null it stores the position alone.
        exame_atual.put("rack_position", 
        		rack_id != null ?
        				new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        // Splits the padded code by digit counts. With 2/6/2 digits, "0100123401" gives branch
        // "01", tube "01" and requisition "001234".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()); 
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        
        // The cast requires equip to be this package's InterfaceListener. Every sample is matched
        // against that single exam code.
        String emi_alternativo = ((InterfaceListener)equip).NOME_EXAME;
        
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // If the requisition has no LIS exam for that code, an exception is reported and the
        // sample is dropped.
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição "
                    + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    /**
     * @param record
     *            Record a ser tratado.
     */
    protected void trataResultRecord(String record) throws SQLException {
        // Results for a sample that was discarded or never started are ignored.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Action code Q (quality control in ASTM) and report type X (results that cannot be done)
        // discard the whole sample. Later results are dropped too and nothing is saved for it.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String int_codigo = (String)exame_atual.get(INT_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String)exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String)exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);
        
        // Field 3 holds the test id and field 4 holds the value.
        String campoHemog = result_fields.get(3);
        String resultado = result_fields.get(4);

        campoHemog = parseCampoHemograma (campoHemog);

        // Changes the value to a decimal comma and pads a bare comma: ".5" becomes "0,5", "12."
        // becomes "12,0" and "4.56" becomes "4,56".
        resultado = resultado.replaceAll("\\.", ",");

        if (resultado.startsWith(","))
        	resultado = "0" + resultado;

        if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',')
        	resultado += "0";

        // Parameters with no mapping are all stored under the empty key, each one replacing the
        // last.
        exame_atual.put(campoHemog, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Only results with a mapped name give flags, and each flagged result overwrites the
        // flag_alerta value of the one before.
        if (flags != null && !flags.equals("") && !Funcoes.textoVazio(campoHemog)) {
            exame_atual.put("flag_alerta", flags);
        }
    }

    /**
     * Reduces an ASTM test id to a result column key, for example "^^^^WBC^1" becomes "^^^^WBC"
     * and then "WBC", which maps to "leucocitos". Any name not listed returns "".
     */
    private String parseCampoHemograma(String campo) {
        System.out.println(campo);
        campo = campo.replaceAll("\\^1", "");
        System.out.println(campo);
        campo = campo.replaceAll("\\^", "");
        System.out.println(campo);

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
        }

        return "";
    }

    /**
     * Salva os dados de fato no Banco de Dados.
     * 
     * @param dados
     *            dados lidos e a serem salvos
     */
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Removes the identity and control keys from the caller's map, so only result columns,
        // rack_position and flag_alerta are passed on as the data to store.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

        // The same result map is written to every exam on this requisition and tube, not only to
        // the exam matched in the order record.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

        for (BDExame exame : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(),
                    int_codigo, dados);
        }

        Conexao.fecharStatement(st, st2);
    }
}
