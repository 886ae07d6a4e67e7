/*
 * Converts one JSON result message from the instrument into exam results stored against a lab
 * requisition. parse reads the tube label, pads it to the configured length and decodes it into
 * branch, requisition and tube codes. It then looks for the requisition among not-sent rows and,
 * failing that, among pending rows, and resolves the LIS exam. Each known analyte value is copied
 * into a map keyed by its storage field name, and H/L flags are collected as readable labels; both
 * go to atualizarDadosExame, followed by fireAtualizarTabela. The two static maps, filled by the
 * constructor, share the same analyte keys.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icounter5d;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.json.InterfaceJSONListener;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceListener extends InterfaceJSONListener {
    /**
     * JSON key holding the tube label read at the start of parse.
     */
    private static String tagEtiqueta = "identifier";
    /**
     * Maps the instrument's analyte keys to the field names used when storing results; both "hgb"
     * and "hib" map to "hgb". It is static, so every instance shares it.
     */
    private static HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Maps the same analyte keys to display labels used to build flag entries such as "Hemoglobina
     * - HIGH".
     */
    private static HashMap<String, String> flags = new HashMap<String, String>();
    /**
     * Key of the result value inside each analyte's nested JSON object.
     */
    private static String tagValor = "value";
    private static String tagUnidade = "unit";
    /**
     * Abnormality markers: "flag" is read first, and "flai" only when "flag" is missing or empty.
     */
    private static String tagFlag = "flag";
    private static String tagFlagFlai = "flai";

    /**
     * Fills the shared static maps; put replaces existing entries, so creating further instances
     * rewrites the same contents.
     */
    public InterfaceListener() {
        parametros.put("wbc", "leucocitos");
        parametros.put("lyn", "linfocitos_tipicos_contagem");
        parametros.put("lynp", "linfocitos_tipicos_percentual");
        parametros.put("neu", "neutrofilo_contagem");
        parametros.put("neup", "neutrofilo_percentual");
        parametros.put("rbc", "hemacias");
        parametros.put("hgb", "hgb");
        parametros.put("hib", "hgb");
        parametros.put("hct", "hct");
        parametros.put("mcv", "vcm");
        parametros.put("mch", "hcm");
        parametros.put("mchc", "mchc");
        parametros.put("rdw_cv","rdw_cv");
        parametros.put("rdw_sd", "rdw_sd");
        parametros.put("plt", "plaquetas");
        parametros.put("mpv", "vpm");
        parametros.put("pct","pct");
        parametros.put("pdw","pdw");
        parametros.put("plcr","plaquetas_lcr");
        parametros.put("bas", "basofilos_contagem");
        parametros.put("basp", "basofilos_percentual");
        parametros.put("mon", "monocitos_contagem");
        parametros.put("monp", "monocitos_percentual");
        parametros.put("eos", "eosinofilos_contagem");
        parametros.put("eosp", "eosinofilos_percentual");
        parametros.put("aly", "linfocitos_atipicos_contagem");
        parametros.put("alyp","linfocitos_atipicos_percentual");

        flags.put("wbc", "Leucócitos");
        flags.put("lyn", "Linf. Típicos");
        flags.put("lynp", "% Linf. Típicos");
        flags.put("neu", "Neutrófilos (Segmentados)");
        flags.put("neup", "% Neutrófilos (Segmentados)");
        flags.put("rbc", "Hemácias (Eritrócitos)");
        flags.put("hgb", "Hemoglobina");
        flags.put("hib", "Hemoglobina");
        flags.put("hct", "Hematócrito");
        flags.put("mcv", "V.C.M.");
        flags.put("mch", "H.C.M.");
        flags.put("mchc", "M.C.H.C.");
        flags.put("rdw_cv","R.D.W. CV");
        flags.put("rdw_sd", "R.D.W. SD");
        flags.put("plt", "Plaquetas");
        flags.put("mpv", "V.P.M.");
        flags.put("pct","P.C.T.");
        flags.put("pdw","P.D.W.");
        flags.put("plcr","Plaquetas - Rácio celular");
        flags.put("bas", "Basófilos");
        flags.put("basp", "% Basófilos");
        flags.put("mon", "Monócitos");
        flags.put("monp", "% Monócitos");
        flags.put("eos", "Eosinófilos");
        flags.put("eosp", "% Eosinófilos");
        flags.put("aly", "Linf. Atípicos");
        flags.put("alyp","% Linf. Atípicos");
    }

    /**
     * Returns an empty string when results are stored, and also on two silent or reported skips;
     * the other failure paths return a message text, with some also passing it to
     * fireExcecaoEncontrada.
     */
    @Override
    public String parse(String message) {
        StringBuilder mensagem = new StringBuilder();
        // Both statements are handed to atualizarDadosExame and closed together in the finally
        // block.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // A malformed message throws JSONException here, which leads to the processing-error
            // catch below.
            JSONObject jsonObject = new JSONObject(message);

            String codigoEtiqueta = null;
            // With org.json, a missing key makes get throw JSONException, while an explicit JSON
            // null prints as "null"; in that case codigoEtiqueta stays null and is passed on to
            // getDescritor.
            if (!Funcoes.objectIsNull(jsonObject.get(tagEtiqueta)) &&
                !jsonObject.get(tagEtiqueta).toString().equals("null")) {
                codigoEtiqueta = String.valueOf(jsonObject.get(tagEtiqueta));
                // Example: with 2 branch, 6 requisition and 2 tube digits the expected length is
                // 10, so a label "12345" becomes "0000012345" before decoding.
                int tamanhoCodigoEtiquetaPadrao = ParametrosGerais.getDigitosTuboFilial()
                        + ParametrosGerais.getDigitosTuboRequisicao()
                        + ParametrosGerais.getDigitosTuboTubo();

                if (codigoEtiqueta.length() < tamanhoCodigoEtiquetaPadrao) {//coloca zeros a esquerda na etiqueta se necessário
                    codigoEtiqueta = Funcoes.preencheZero(codigoEtiqueta, tamanhoCodigoEtiquetaPadrao);
                }
            }


            // A null descriptor means the label could not be decoded; the label text, which may
            // print as "null", is echoed in the message.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(codigoEtiqueta);
            if (Funcoes.objectIsNull(etiqueta)) {
                mensagem.setLength(0);
                mensagem.append("Código da requisição '");
                mensagem.append(codigoEtiqueta);
                mensagem.append("' invalida.");
                fireExcecaoEncontrada(mensagem.toString());
                return mensagem.toString();
            }

            //formando codigoFilial, codigoRequisicao e codigoTubo para ter o tamanho padrão
            String codigoFilial = Funcoes.preencheZero(etiqueta.getFilial(),
                    ParametrosGerais.getDigitosTuboFilial());
            String codigoRequisicao = Funcoes.preencheZero(etiqueta.getRequisicao(),
                    ParametrosGerais.getDigitosTuboRequisicao());
            String codigoTubo = Funcoes.preencheZero(etiqueta.getTubo(),
                    ParametrosGerais.getDigitosTuboTubo());

            // Not-sent rows are searched before pending ones, so a tube present in both is matched
            // to its not-sent row.
            Object[] requisicao = getRequisicaoAba(codigoFilial, codigoRequisicao, codigoTubo, ABA_NAOENVIADOS);
            if (requisicao == null) {
                requisicao = getRequisicaoAba(codigoFilial, codigoRequisicao, codigoTubo, ABA_PENDENTES);
            }

            // This case is reported through fireExcecaoEncontrada, but it returns an empty string
            // rather than the message.
            if (requisicao == null) {
                mensagem.setLength(0);
                mensagem.append("Código tubo não encontrado '");
                mensagem.append(codigoFilial);
                mensagem.append(" ");
                mensagem.append(codigoRequisicao);
                mensagem.append(" ");
                mensagem.append(codigoTubo);
                mensagem.append("'");
                fireExcecaoEncontrada(mensagem.toString());
                return "";
            }

            // The loop runs once for each space-separated token in the row entry at index 7.
            String exames = (String) requisicao[7];
            String[] listaExames = exames.split(" ");
            String codigoInterface = (String) requisicao[14];

            for (int i = 0; i < listaExames.length; i++) {
                // The exam code comes from index 16 first, and from index 15 only when
                // getReqExameLIS returns null for it.
                String codigoAlternativo = (String) requisicao[16];

                // An empty interface code ends parsing with an empty string and no report.
                if (Funcoes.textoVazio(codigoInterface)) return "";

                if (Funcoes.textoVazio(codigoInterface)) {
                    mensagem.setLength(0);
                    mensagem.append("Código Interface não encontrado para o exame '");
                    mensagem.append(codigoAlternativo);
                    mensagem.append("' não encontrado na interface para requisição '");
                    mensagem.append(codigoFilial);
                    mensagem.append(" ");
                    mensagem.append(codigoRequisicao);
                    mensagem.append(" ");
                    mensagem.append(codigoTubo);
                    mensagem.append("'");
                    fireExcecaoEncontrada(mensagem.toString());
                    return mensagem.toString();
                }

                ExameMaterial exame = getReqExameLIS(codigoFilial, codigoInterface, codigoRequisicao, codigoTubo,  codigoAlternativo);

                // After this retry, any message below names the index-15 code.
                if (exame == null) {
                    codigoAlternativo = (String) requisicao[15];
                    exame = getReqExameLIS(codigoFilial, codigoInterface, codigoRequisicao, codigoTubo, codigoAlternativo);
                }

                if (Funcoes.objectIsNull(exame)) {
                    mensagem.setLength(0);
                    mensagem.append("Código LIS do exame '");
                    mensagem.append(codigoAlternativo);
                    mensagem.append("' não encontrado para requisição '");
                    mensagem.append(codigoFilial);
                    mensagem.append(" ");
                    mensagem.append(codigoRequisicao);
                    mensagem.append(" ");
                    mensagem.append(codigoTubo);
                    mensagem.append("'");
                    fireExcecaoEncontrada(mensagem.toString());
                    return mensagem.toString();
                }

                // The result and flag collections are new for each exam, so values from one pass
                // never carry into the next.
                Map<String, Object> dados = new HashMap<String, Object>();
                List<String> listFlags = new ArrayList<String>();

                // Each analyte is optional: when getJSONObject or getString fails, the exception
                // is swallowed and that analyte is skipped. As a result, only analytes present in
                // the message reach dados.
                for (String tagExame : parametros.keySet()) {
                    try {
                        JSONObject jsonExame = jsonObject.getJSONObject(tagExame);

                        // Values are stored in decimal-comma form with percent signs removed; for
                        // example, "12.5%" becomes "12,5".
                        dados.put(parametros.get(tagExame),
                                jsonExame.getString(tagValor).replaceAll("\\.", ",").replace("%", "").trim());

                        String flag = "";

                        // Each read has its own try block, so a missing "flag" key still lets the
                        // "flai" fallback run.
                        try { flag = jsonExame.getString(tagFlag); } catch (Exception e) {}
                        try { if (Funcoes.textoVazio(flag)) { flag = jsonExame.getString(tagFlagFlai); } } catch (Exception e) {}

                        // Only H or L, in either letter case, produces an entry; for example, flag
                        // "h" on "plt" yields "Plaquetas - HIGH". Any other flag value is ignored.
                        if (flag.toUpperCase().equals("H") || flag.toUpperCase().equals("L")) {
                            StringBuilder sb = new StringBuilder(flags.get(tagExame)).append(" - ");
                            if (flag.toUpperCase().equals("H")) {
                                sb.append("HIGH");
                            } else {
                                sb.append("LOW");
                            }
                            listFlags.add(sb.toString());
                        }

                    } catch (Exception e) {}
                }

                // Reached when none of the mapped analyte keys produced a value, so nothing is
                // written for this exam.
                if (dados.isEmpty()){
                    mensagem.setLength(0);
                    mensagem.append("Nenhum resultado foi lançado para o exame '");
                    mensagem.append(codigoAlternativo);
                    mensagem.append("' da requisição '");
                    mensagem.append(codigoFilial);
                    mensagem.append(" ");
                    mensagem.append(codigoRequisicao);
                    mensagem.append(" ");
                    mensagem.append(codigoTubo);
                    mensagem.append("'");
                    fireExcecaoEncontrada(mensagem.toString());
                    return mensagem.toString();
                }

                // The collected values and flags are written through the two shared statements,
                // and fireAtualizarTabela is fired after each exam is written.
                atualizarDadosExame(st, st2, codigoFilial, codigoRequisicao, codigoTubo,
                exame.getNomeExame(), exame.getCodigoMaterial(), codigoInterface, dados, listFlags);

                fireAtualizarTabela();
            }
        } catch (JSONException e) {
            // Raised by parsing the message or reading the label key; unlike the two catches
            // below, this one also calls fireExcecaoEncontrada.
            mensagem.setLength(0);
            mensagem.append("Erro ao processar a informação recebida do equipamento.");
            fireExcecaoEncontrada(mensagem.toString());
            return mensagem.toString();
        } catch (SQLException e) {
            // SQL failures are returned as text only, without calling fireExcecaoEncontrada.
            mensagem.setLength(0);
            mensagem.append("Erro ao buscar o codigo da interface.");
            return mensagem.toString();
        } catch (Exception e) {
            // Any other exception, such as a ClassCastException from the row casts, ends parsing
            // with a generic message and no report.
            mensagem.setLength(0);
            mensagem.append("Erro ao lançar o resultado do exame.");
            return mensagem.toString();
        } finally {
            // Runs on every exit path, including the early returns inside the loop.
            Conexao.fecharStatement(st, st2);
        }

        // Reached only after every exam token has been processed without an early return.
        return "";
    }

}
