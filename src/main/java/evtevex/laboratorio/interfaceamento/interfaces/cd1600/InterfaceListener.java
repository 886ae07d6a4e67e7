/*
 * Turns one result record from the instrument into blood count values and stores them for each
 * exam of the matching request, inheriting the rest of its listener behaviour from the cd1700
 * package. parseResults consumes the field list from the front: five header fields first, then
 * eighteen values in a fixed order. The sample code yields fil_codigo, req_codigo and rec_codigo,
 * which together with the exam name give the interface code used to fetch the exams. It returns
 * null when nothing is stored and an empty string after the updates.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd1600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.cd1700.InterfaceListener {

    @Override
    public String parseResults(ArrayList<String> fields) throws SQLException {
        // Both statements are opened before the try, so the finally block closes them on every
        // exit, including the early null returns.
        Statement st = Conexao.getStatement();Statement st2 = Conexao.getStatement();
        try {
            // Each remove(0) takes the current head of the list, so these calls read the fields
            // strictly in record order.
            String ier_rackpos = fields.remove(0).trim();
            String id = fields.remove(0).replaceAll("\"", "").trim();
            fields.remove(0);//sample type
            fields.remove(0).replaceAll("\"", "");//date
            fields.remove(0).replaceAll("\"", "");//time
            // The sample code must parse as a long. A BACKGROUND record is dropped silently, and
            // any other non-numeric code is reported as an exception.
            try {
                Long.parseLong(id);
            } catch (Exception ex) {
                //TODO: Pensar o que fazer com resultados que n\u00e3o possuem requisicao, ou seja background, qc, etc.
                if (id.equals("BACKGROUND")) {
                    return null;
                }
                fireExcecaoEncontrada("Resultados recebidos para requisi\u00e7\u00e3o inv\u00e1lida ou n\u00e3o interfaceada: " + id);
                return null;
            }

            // With getDigitosTuboFilial 2 and getDigitosTuboRequisicao 6, the code "0112345601"
            // gives fil_codigo "01", req_codigo "123456" and rec_codigo "01".
            fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);


            if (int_codigo == null) {
                fireExcecaoEncontrada("N\u00e3o foi poss\u00edvel encontrar a interface! Verifique configura\u00e7\u00e3o do exame!");
                return null;
            }

            // These calls must stay in the record's field order, because each one consumes the
            // next field; swapping two lines stores values under the wrong keys.
            Map<String, Object> hemograma = new HashMap<>();
            hemograma.put("rack_position", ier_rackpos);
            hemograma.put("leucocitos", parseValor(fields));//WBC
            hemograma.put("linfocitos_tipicos_contagem", parseValor(fields));//Lymp #
            hemograma.put("monocitos_contagem", parseValor(fields));//Mid #
            hemograma.put("eosinofilos_contagem", parseValor(fields));//Grans #
            // RBC gets its comma after three characters instead of four, so "4521" becomes
            // "452,1".
            hemograma.put("hemacias", parseValor(fields, 3));//RBC
            hemograma.put("hgb", parseValor(fields));//Hgb
            hemograma.put("hct", parseValor(fields));//Hct
            hemograma.put("vcm", parseValor(fields));//MCV
            hemograma.put("hcm", parseValor(fields));//MCH
            hemograma.put("chcm", parseValor(fields));//MCHC
            hemograma.put("rdw", parseValor(fields));//RDW
            // PLT only has its first dot replaced and gets no inserted comma.
            hemograma.put("plaquetas", fields.remove(0).replaceFirst("\\.", ","));//PLT
            hemograma.put("vpm", parseValor(fields));//MPV
            hemograma.put("pct", parseValor(fields));//PCT
            hemograma.put("pdw", parseValor(fields));//PDW
            hemograma.put("linfocitos_tipicos_percentual", parseValor(fields));//Lymp %
            hemograma.put("monocitos_percentual", parseValor(fields));//Mid %
            hemograma.put("eosinofilos_percentual", parseValor(fields)); //Grans %

            // Differential values that this record does not carry are put in as "0" instead of
            // being left out of the map.
            hemograma.put("segmentados_percentual", "0");
            hemograma.put("segmentados_contagem", "0");
            hemograma.put("basofilos_contagem", "0");
            hemograma.put("basofilos_percentual", "0");
            hemograma.put("promielocitos_contagem", "0");
            hemograma.put("promielocitos_percentual", "0");
            hemograma.put("mielocitos_contagem", "0");
            hemograma.put("mielocitos_percentual", "0");
            hemograma.put("metamielocitos_contagem", "0");
            hemograma.put("metamielocitos_percentual", "0");
            hemograma.put("bastonados_contagem", "0");
            hemograma.put("bastonados_percentual", "0");
            hemograma.put("linfocitos_atipicos_contagem", "0");
            hemograma.put("linfocitos_atipicos_percentual", "0");

            // Each exam of the request under this interface code receives the same map, written
            // through the shared pair of statements.
            BDExame[] exames = BDUtil.getReqExames(fil_codigo, int_codigo, req_codigo, rec_codigo);
            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, hemograma);
            }

        } catch (Exception ex) {
            // Qualquer falha, como a lista de campos curta ou o código mais curto que os dígitos, é
            // mostrada e repassada ao parse, que anula as gravações do bloco.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            throw new SQLException(ex.toString(), ex);
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        return "";
    }

    /**
     * At the default position 4, "00752" becomes "0075,2". A field shorter than the position
     * throws, and the catch in parseResults turns that into an SQLException.
     */
    private String parseValor(ArrayList<String> fields) {
        return parseValor(fields, 4);
    }

    // Replaces the first dot with a comma and inserts a decimal comma at the given position
    private String parseValor(ArrayList<String> fields, int pos) {
        String result = fields.remove(0).replaceFirst("\\.", ",");
        result = result.substring(0, pos) + "," + result.substring(pos);
        return result;
    }
}
