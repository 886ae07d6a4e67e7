/*
 * Loads the stored XML of a support-lab exam from the examesmercolab table and turns its formatos
 * into CamposImportacaoMercolab objects. Both public methods call buscaXMLExameLabApoio first and
 * do nothing more when it yields empty text. carregarListaCamposImportacaoPorVersao keeps only the
 * material named in the result XML and builds one object per format code, while
 * carregarCamposAutomaticamente walks every material and keeps a single object.
 */
package evtevex.laboratorio.util.parsers.mercolabws.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CamposRelacionamentoMercolabUtil {

    /**
     * <p>
     * Carrega os campos de importação de cada versão (formato) do material
     * em uso no resultado do exame.
     * </p>
     * 
     * @param codigoLabExterno
     * @param codigoExameLabApoio
     * @param codigoExamePai
     * @param materialPai
     * @param xmlLabExterno - XML do resultado do exame
     * @return Map<String, CamposImportacao> - campos por código de formato
     */
    public static Map<String, CamposImportacao> carregarListaCamposImportacaoPorVersao(String codigoLabExterno,
            String codigoExameLabApoio, String codigoExamePai, Integer materialPai, String xmlLabExterno) {

        // add cada XMl de cada versao para um mapeamento
        Map<String, CamposImportacao> mapCamposImportacaoVersao = new HashMap<String, CamposImportacao>();

        // An empty or null result means no material is inspected and the returned map is empty.
        String xmlExameMercolab = buscaXMLExameLabApoio(codigoLabExterno, codigoExameLabApoio, codigoExamePai);

        String descricaoMaterialEmUso = StringUtil.getValor(xmlLabExterno,
                                                            CamposImportacaoMercolab.LINHA_DESCRICAO_MATERIAL);

        if (!Funcoes.textoVazio(xmlExameMercolab)) {
            String[] materiais = StringUtil.getValores(xmlExameMercolab, "material");

            for (String material : materiais) {
                String materialExame = StringUtil.getValor(material, "descricaoMaterial");

                // Exact, case-sensitive match against the material read from the result XML; the
                // catalog exam's other materials are ignored.
                if (descricaoMaterialEmUso.equals(materialExame)) {

                    String[] formatos = StringUtil.getValores(material, "formato");

                    for (String formato : formatos) {
                        String versaoFormato = StringUtil.getValor(formato,
                                                                   CamposImportacaoMercolab.LINHA_COD_FORMATO);

                        // Each object is built from the result XML, not from the catalog XML, so
                        // it only gets campos when the result XML has a formato with the same
                        // code; a repeated code replaces the earlier map entry.
                        mapCamposImportacaoVersao.put(versaoFormato, new CamposImportacaoMercolab(xmlLabExterno,
                                                                                                  codigoLabExterno,
                                                                                                  codigoExameLabApoio,
                                                                                                  codigoExamePai,
                                                                                                  versaoFormato,
                                                                                                  materialPai));

                    }
                }
            }
        }
        return mapCamposImportacaoVersao;
    }

    
    /**
     * <p>
     * Busca dados de exame de laboratórios de apoio
     * </p>
     * 
     * @param codigoLabExterno
     *            codigo do lab apoio
     * @param codigoExameLabApoio
     *            codigo do exame no laboratorio de apoio, antes do caractere '|'
     * @param codigoExamePai
     * @return String XML do exame do laboratório de apoio, ou null caso não encontre nada
     */
    private static String buscaXMLExameLabApoio(String codigoLabExterno,
            String codigoExameLabApoio, String codigoExamePai)

    {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet res = null;

        // The exam code must contain '|'; when any precondition fails the statement is closed here
        // and null is returned without querying.
        if (st != null && codigoLabExterno != null && codigoExameLabApoio != null &&
            codigoExameLabApoio.indexOf('|') > -1) {
            try {

                // Only the text before the first '|' is used, e.g. "ABC|2" gives "ABC"; single
                // quotes in it are doubled for the SQL literal, and the filial comes from
                // Variaveis.filialPadrao.
                String exa = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));

                sql.append(" SELECT eml_xml ");
                sql.append(" FROM examesmercolab ");
                sql.append(" WHERE fil_codigo = " + Variaveis.filialPadrao);
                sql.append(" AND lae_codigo = " + codigoLabExterno);
                sql.append(" AND eml_codexame = '" + exa.replace("'", "''") + "'");

                // A code starting with '|' gives an empty prefix and returns null before the query
                // runs; the finally block still closes the statement.
                if (Funcoes.textoVazio(exa)) {
                    return null;
                }

                res = Conexao.executeQuery(st, sql);

                // Only the first matching row is read; no row and an empty eml_xml both give null.
                if (!res.next()) {
                    return null;
                }
                String tmp = res.getString("eml_xml");

                if (Funcoes.textoVazio(tmp)) {
                    return null;
                }

                return tmp;

            } catch (SQLException e) {
                // The error is logged with the SQL text and the method falls through to return
                // null.
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql, e.getStackTrace());
            } finally {
                // Runs on every exit from the try, including the early returns, so the result set
                // and statement are closed there.
                if (res != null) {
                    Conexao.fecharResultSet(res);
                }
                if (st != null) {
                    Conexao.fecharStatement(st);
                }
            }
        } else if (st != null) {
            Conexao.fecharStatement(st);
        }
        return null;
    }

    /**
     * Carrega os campos de importação a partir do XML do exame; prevalece o
     * último formato encontrado.
     */
    public static CamposImportacao carregarCamposAutomaticamente(
            String codigoLabExterno, String codigoExameLabApoio,
            String codigoExamePai, Integer codigoMaterialPai) {

        // This empty instance is returned when there is no XML or no formato, so callers get an
        // object with null version and an empty map instead of null.
        CamposImportacaoMercolab cim = new CamposImportacaoMercolab();

        String xmlExameMercolab = buscaXMLExameLabApoio(
                codigoLabExterno, codigoExameLabApoio, codigoExamePai);
        
        if (!Funcoes.textoVazio(xmlExameMercolab)) {
            String[] materiais = StringUtil.getValores(xmlExameMercolab, "material");

            for (String material : materiais) {
                @SuppressWarnings("unused")
                String materialExame = StringUtil.getValor(material, "descricaoMaterial");
                String[] formatos = StringUtil.getValores(material, "formato");

                for (String formato : formatos) {
                    String versaoFormato = StringUtil.getValor(formato, CamposImportacaoMercolab.LINHA_COD_FORMATO);

                    // Unlike the per-version method, this parses the catalog XML itself and does
                    // not filter by material, so each iteration overwrites cim and only the last
                    // formato of the last material survives.
                    cim = new CamposImportacaoMercolab(xmlExameMercolab,
                                                       codigoLabExterno,
                                                       codigoExameLabApoio,
                                                       codigoExamePai, versaoFormato,
                                                       codigoMaterialPai);
                }
            }
        }
        return cim;
    }

}
