/*
 * Turns a stored exam result record into a field-to-value map, and builds the import field
 * definitions for an exam on an external lab. atualizaXmlResultadoAtual splits the record's
 * exr_resultado text into componente blocks and keeps only those whose campoImportacao names a
 * protocolo. carregarCampos hands straight to carregarCamposAutomaticamente, which fetches the
 * exam XML through ExameSaoMarcosService and wraps it in a CampoImportacaoSaoMarcos. Every member
 * is static and no state is shared between calls.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CamposRelacionamentoSaoMarcosUtil {

    public static Map<String, Object> getMapCampoValor(StringBuilder resultadoAtual, Registro reg) {
        return atualizaXmlResultadoAtual(reg, resultadoAtual);
    }

    /**
     * Each kept component adds its campo name as the key and its valorResultado as the value; a
     * component whose protocolo is empty is skipped. When two components name the same campo, the
     * later one overwrites the earlier, so component order decides which value is kept.
     */
    private static Map<String, Object> atualizaXmlResultadoAtual(Registro reg, StringBuilder resultadoAtual) {
        String[] componentes = StringUtil.getValores(reg.getString("exr_resultado"), "componente");
        Map<String, Object> mapa = new HashMap<>();
        for (String componente : componentes) {
            String campoImportacao = StringUtil.getValor(StringUtil.getValor(componente, "atributos"), "campoImportacao");
            String labExterno = StringUtil.getValor(campoImportacao, "protocolo");
            if (!Funcoes.textoVazio(labExterno)) {
                String campo = StringUtil.getValor(campoImportacao, "campo");
                mapa.put(campo, StringUtil.getValor(componente, "valorResultado"));
            }
        }
        return mapa;
    }

    /**
     * Returns null when either code is null or when the service gives back empty text, so callers
     * must handle a null result. The fetched XML is passed as both of the first two constructor
     * arguments.
     */
    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai) throws SQLException {
        CampoImportacaoSaoMarcos campoImportacao = null;
        ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();
        String tmp = "";
        if (possuiLabExternoConfigurado(codigoLabExterno, codigoExameLabApoio)) {
            // The lookup always uses the global default branch from Variaveis, never a branch
            // chosen by the caller.
            tmp = serviceExameSaoMarcos.getXml(codigoLabExterno, codigoExameLabApoio, Variaveis.filialPadrao);
            if (!Funcoes.textoVazio(tmp)) {
                campoImportacao = new CampoImportacaoSaoMarcos(tmp, tmp, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
            }
        }
        return campoImportacao;
    }

    private static boolean possuiLabExternoConfigurado(String codigoLabExterno, String codigoExameLabApoio) {
        return codigoLabExterno != null && codigoExameLabApoio != null;
    }

    public static CamposImportacao carregarCampos(String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPai) throws SQLException {
        return CamposRelacionamentoSaoMarcosUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
    }
}
