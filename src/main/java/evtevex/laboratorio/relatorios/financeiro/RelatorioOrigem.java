/*
 * Lists the origins for cost centers or the chart of accounts that belong to the default branch,
 * as a report shown in the form. Setup in the constructor registers the form for print events, one
 * order filter and the module codes. imprimirPressionado runs a single select joined to branch,
 * city and neighborhood data and copies each row into a ModeloGridTable. It then fetches the
 * layout filed under getModuloAcesso() and lets Gerador preview it in panelCentro with the chosen
 * order as a variable.
 */
package evtevex.laboratorio.relatorios.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioOrigem extends FrmRelPadrao implements ImprimirRelatorioListener {
  /**
   * Only the "Nome" label changes the query; "Código" and anything else order by code.
   */
  private final String[] ordem              = { "Código", "Nome" };
  /**
   * Branch fields followed by the origin code and description. These names are matched against the
   * select aliases when rows are read, so the two lists must stay in step.
   */
  protected static final String[] campos             = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoOrigem", "descricaoOrigem" });
  private static final String FILTRO_ORDEM             = "ordemRelatorio";
  /**
   * Parsed to 840102401, one more than the access code.
   */
  private static final long   ACESSO_CONFIGURAR        = Long.parseLong("0840102401");

  /**
   * Also the layout key looked up in relatoriosistema when printing.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0840102400");
  }

  public RelatorioOrigem() {
    setName("RelatorioOrigem");
    montaBarraDescricao("Relatorio de Origem", "Listagem de origens cadastradas no sistema para uso " +
        "no centro de custo ou plano de contas", "relatorios/rel_exames_solicitados_origem.jpg");
    // Print presses are delivered to this same object.
    adicionaRelatorioListener(this);
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
    setModuloConfigurar(ACESSO_CONFIGURAR);
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }

  @Override
  public void imprimirPressionado() {
    try {
      // Set within the try; the reset below the catch runs whether or not an exception was caught.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select a.opc_codigo as codigoOrigem, a.opc_descricao as descricaoOrigem, ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("from origemplanocusto a ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                 "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                 "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      // Only origins of the default branch are listed. Left joins keep origins whose branch, city
      // or neighborhood is not found, with those fields null.
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      buf.append(" order by ");
      // Name order sorts on the raw description; any other selection sorts on the code column.
      if (getFiltroCombo(FILTRO_ORDEM).equals("Nome"))
        buf.append("a.opc_descricao");
      else
        buf.append("a.opc_codigo");
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // When the select returns nothing, a warning is shown and the method skips the layout
      // lookup.
      if (rs.next()) {
        ModeloGridTable modelo = new ModeloGridTable(campos);
        // The row from the preceding rs.next() is read first, so a do-while is used instead of a
        // while.
        do {
          Object[] o = new Object[campos.length];
          // Each value is fetched by its campos label and stored at the same index the grid
          // columns use.
          for (int i = 0; i < campos.length; i++)
            o[i] = rs.getObject(campos[i]);
          modelo.addLine(o);
        } while (rs.next());
        // Reuses builder and statement for the layout query. The grid already holds all rows, so
        // the first result set is no longer needed.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);
          // Closing the preview clears the central panel and re-enables printing; until then the
          // button stays as the base form left it.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });
          // Only the order label is passed to the layout, keyed as in the filter.
          Map<String, Object> var = new HashMap<String, Object>();
          var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          gerador.executar(rs.getString("rel_xml"), modelo, var);
          panelCentro.revalidate();
        } else {
          // No stored layout: the method gives up quietly and only re-enables the button.
          habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
      }
      rs.close();
      Conexao.fecharStatement(st);
    } catch (Exception ex) {
      // Errors from the query or the generator reach the user as a message, and the button is
      // re-enabled.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    setCursor(Cursor.getDefaultCursor());
  }
}
