package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposImportacaoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JFileChooser;

/**
 * Monta os campos de importação de um exame do Lab. Maricondi. O resultado do Maricondi segue o
 * layout SuperExame do H. Pardini, então os campos são os de {@link CamposImportacaoHPardini}.
 */
public class CamposRelacionamentoMaricondiUtil {

  private static final String ABRE_SUPER_EXAME = "<SuperExame>";
  private static final String FECHA_SUPER_EXAME = "</SuperExame>";

  /**
   * Lê o SuperExame gravado em examesmatrix na importação dos exames. O código do exame pode ser o
   * código (mar_codexame) ou o código numérico (mar_codexamenumerico). Devolve null se o exame não
   * foi importado ou não tem SuperExame.
   */
  public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio,
      String codigoExamePai, Integer codigoMaterialPai) {
    if (Funcoes.textoVazio(codigoLabExterno) || Funcoes.textoVazio(codigoExameLabApoio)) {
      return null;
    }
    StringBuilder sql = new StringBuilder();
    sql.append("select mar_xml from examesmatrix ");
    sql.append(" where fil_codigo = ? and lae_codigo = ? ");
    sql.append("   and (mar_codexame = ? or cast(mar_codexamenumerico as varchar) = ?) ");
    PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
    if (prst == null) {
      return null;
    }
    try {
      prst.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
      prst.setInt(2, Integer.parseInt(codigoLabExterno.trim()));
      prst.setString(3, codigoExameLabApoio.trim());
      prst.setString(4, codigoExameLabApoio.trim());
      ResultSet rs = prst.executeQuery();
      if (rs.next()) {
        String xml = rs.getString("mar_xml");
        if (xml != null && xml.indexOf(ABRE_SUPER_EXAME) > -1 && xml.indexOf(FECHA_SUPER_EXAME) > -1) {
          xml = xml.substring(xml.indexOf(ABRE_SUPER_EXAME), xml.indexOf(FECHA_SUPER_EXAME) + FECHA_SUPER_EXAME.length());
          ElementoHPardini superExame = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xml.getBytes("ISO-8859-1")));
          if (superExame != null && superExame.getNome().equals("SuperExame")) {
            return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai, "");
          }
        }
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CamposRelacionamentoMaricondiUtil");
    } finally {
      Conexao.fecharStatement(prst);
    }
    return null;
  }

  /**
   * Pede um arquivo XML de resultados do Maricondi e devolve os campos do SuperExame do exame
   * informado. Null se o usuário cancelar ou o exame não estiver no arquivo.
   */
  public static CamposImportacao carregarCampos(String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
    JFileChooser chooser = ComponenteFactory.novoJFileChooser();
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Maricondi (*.xml)", "xml"));
    if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
      try {
        ElementoHPardini raiz = ParserResultadoHPardini.analisarXMLHPardini(chooser.getSelectedFile());
        ElementoHPardini superExame = localizarSuperExame(raiz, codigoExameLabApoio);
        if (superExame != null) {
          return new CamposImportacaoHPardini(superExame, codigoExamePai, codigoMaterialPai, "");
        }
      } catch (Exception e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CamposRelacionamentoMaricondiUtil");
      }
    }
    return null;
  }

  /**
   * Primeiro SuperExame, em profundidade, cujo CodExmApoio ("mnemônico|número") seja o código
   * informado ou tenha esse número.
   */
  private static ElementoHPardini localizarSuperExame(ElementoHPardini ele, String codigoExame) {
    if (ele == null) {
      return null;
    }
    if (ele.getNome().equals("SuperExame") && ele.contemFilho("CodExmApoio")) {
      String codExmApoio = ele.getFilho("CodExmApoio").getValor();
      String[] partes = codExmApoio == null ? new String[0] : codExmApoio.split("\\|");
      if (codigoExame != null
          && (codigoExame.equals(codExmApoio) || (partes.length > 1 && codigoExame.equals(partes[1].trim())))) {
        return ele;
      }
    }
    if (ele.contemFilhos()) {
      for (ElementoHPardini filho : ele.getFilhos()) {
        ElementoHPardini superExame = localizarSuperExame(filho, codigoExame);
        if (superExame != null) {
          return superExame;
        }
      }
    }
    return null;
  }
}
