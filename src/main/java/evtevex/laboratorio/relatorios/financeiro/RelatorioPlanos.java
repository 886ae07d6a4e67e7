/*
 * Prints the chart of accounts of the default branch, filtered by type and sorted by one of three
 * columns, as a preview in the form. The constructor adds a type combo and an order combo and sets
 * the module codes and report columns. imprimirPressionado turns the combos into a WHERE clause
 * and an ORDER BY column and runs the query. It fills a ModeloGridTable, converting the type code
 * on the way, then loads the layout stored under getModuloAcesso() and passes rows and both filter
 * labels to Gerador.
 */
package evtevex.laboratorio.relatorios.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioPlanos extends FrmRelPadrao implements ImprimirRelatorioListener {
  /**
   * Index 0 means no type filter, index 1 gives plc_tipo 'R', and any other label gives 'D'.
   */
  private final String[] tipo            = { "Todos", "Receitas", "Despesas" };
  /**
   * Position matters: the selected index picks the same position in CAMPOSBANCO. For example,
   * "Conta" at index 1 sorts by plc_conta.
   */
  private final String[] ordem           = { "Código", "Conta", "Descrição" };
  /**
   * Must stay the same length and order as ordem, since it is indexed by the order combo's index
   * without a bounds check.
   */
  private final String[] CAMPOSBANCO     = { "plc_reduzido", "plc_conta", "plc_descricao" };
  /**
   * Parses to 840102101, the access code with its last digit changed to 1.
   */
  private final long   ACESSO_CONFIGURAR = Long.parseLong("0840102101");
  private final String FILTRO_TIPO       = "filtroTipoPlanoConta";
  private final String FILTRO_ORDEM      = "ordemRelatorio";
  /**
   * Branch fields first, then the six account fields. Each name is also the select alias used to
   * read the row, and the trailing comma in the initializer is legal Java and adds no element.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoPlanoConta",
      "descricaoPlanoConta", "contaPlanoConta", "tipoPlanoConta", "apropriarPlanoConta", "nivelPlanoConta", });

  /**
   * Doubles as the rel_codigo of the stored layout read at print time.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0840102100");
  }

  public RelatorioPlanos() {
    setName("RelatorioPlanos");
    montaBarraDescricao("Relatório de planos de contas", "Listagem dos planos de contas cadastrados",
        "relatorios/rel_plano_contas.jpg");
    adicionaRelatorioListener(this);
    // The type combo is added before the order combo.
    adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
    setModuloConfigurar(ACESSO_CONFIGURAR);
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }

  @Override
  public void imprimirPressionado() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select a.plc_reduzido as codigoPlanoConta, ");
      buf.append("a.plc_descricao as descricaoPlanoConta, ");
      buf.append("a.plc_conta as contaPlanoConta, ");
      buf.append("a.plc_tipo as tipoPlanoConta, ");
      buf.append("a.plc_apropriar as apropriarPlanoConta, ");
      buf.append("a.plc_nivel as nivelPlanoConta, ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("from planoconta a ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                 "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                 "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      if (!getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
        buf.append(" and a.plc_tipo = '");
        if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
          buf.append("R");
        } else
          buf.append("D");
        buf.append("' ");
      }
      // The column comes from CAMPOSBANCO by position, not from the label text, so renaming a
      // label does not change the sort.
      buf.append(" order by a.");
      buf.append(CAMPOSBANCO[getFiltroComboIndice(FILTRO_ORDEM)]);
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // An empty result warns the user and skips both the layout and the preview.
      if (rs.next()) {
        ModeloGridTable modelo = new ModeloGridTable(campos);
        // The first row is already current after the rs.next() test, so a do-while reads it before
        // moving on.
        do {
          Object[] o = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            // Only tipoPlanoConta is read as a string and passed through Tipos.tipoPlanoContas.
            // Every other column is stored as the raw object.
            o[i] = campos[i].equals("tipoPlanoConta") ? Tipos.tipoPlanoContas(rs.getString(campos[i])) : rs.getObject(campos[i]);
          }
          modelo.addLine(o);
        } while (rs.next());
        // Emptied and reused for the layout lookup on the same statement, after every account row
        // has been copied.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);
          // Closing the preview empties panelCentro and re-enables printing. On this path the
          // button stays off until then.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });
          // Both filter labels go to the layout under their filter keys, so it can show the chosen
          // type and order.
          Map<String, Object> var = new HashMap<String, Object>();
          var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
          var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          gerador.executar(rs.getString("rel_xml"), modelo, var);
          panelCentro.revalidate();
        } else {
          // With no stored layout nothing is shown, but the button is re-enabled.
          habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
      }
      rs.close();
      Conexao.fecharStatement(st);
    } catch (Exception ex) {
      // Failures in building, querying or generating end here with a message and printing
      // re-enabled.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    // Reached after both the normal path and any caught exception, so the wait cursor set before
    // the try is undone.
    setCursor(Cursor.getDefaultCursor());
  }
}
