/*
 * Lists the cost centres of the default branch, optionally restricted to additions or subtractions
 * and sorted by account, short code or name. The two combos choose the extra where condition and
 * the sort column. Each row goes into a grid model, with its operation code turned into display
 * text on the way. The stored layout for this module then renders the model as a preview in
 * panelCentro, and both filter labels are passed to it as variables.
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

/**
 * Screen for the cost centre report; it is also its own print listener.
 */
public class RelatorioCentroCusto extends FrmRelPadrao implements ImprimirRelatorioListener {
  // Dados para os combos
  private final String[] tipo = {"Todos", "Adição", "Subtração"};
  private final String[] ordem = {"Conta", "Reduzido", "Nome"};
  /**
   * Parallel to ordem: the combo index chosen in ordem picks the database column at the same
   * position, so the two arrays must keep the same length and order.
   */
  private final String[] CAMPOSBANCO = {"ccu_conta", "ccu_reduzido", "ccu_descricao"};

  // Constantes do acesso ao módulo
  private final long ACESSO_CONFIGURAR = Long.parseLong("0840102801");

  // Constantes dos filtros
  private final String FILTRO_TIPO = "filtroTipoCentroCusto";
  private final String FILTRO_ORDEM = "ordemRelatorio";


  /**
   * codigoCentroCusto is filled from ccu_reduzido, not ccu_conta, which feeds contaCentroCusto.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoCentroCusto", "descricaoCentroCusto", "paiCentroCusto","contaCentroCusto", "tipoCentroCusto"});

  /**
   * Construtor da classe.
   */
  public RelatorioCentroCusto() {
    super();
    setName("RelatorioCentroCusto");
    montaBarraDescricao("Relatório de centro de custo", "Listagem dos centros de custos cadastrados", "relatorios/rel_centro_de_custo.jpg");
    adicionaRelatorioListener(this);

    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
    // Both combos start at index 0, giving account order and no operation filter.
    adicionaFiltroCombo(FILTRO_TIPO, "Operação:", tipo, 0);

    setModuloConfigurar(ACESSO_CONFIGURAR);
    // The access code returned by getModuloAcesso also selects the layout row in relatoriosistema.
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }


  /**
   * Implementação do evento.
   */
  public void imprimirPressionado() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select a.ccu_reduzido as codigoCentroCusto, ");
      buf.append("a.ccu_descricao as descricaoCentroCusto, ");
      buf.append("a.ccu_conta as contaCentroCusto, ");
      buf.append("a.ccu_operacao as tipoCentroCusto, ");
      buf.append("a.ccu_pai as paiCentroCusto, ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("from centrocusto a ");
       // Left joins keep cost centres that lack branch, city or district rows.
       buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      if (!getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
        buf.append(" and a.ccu_operacao = '");
        if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1]))
          buf.append("A");
        else
          buf.append("S");
        buf.append("' ");
      }
      buf.append(" order by ");
      // The index rather than the label is used here, so for "Nome" at index 2 the column is
      // ccu_descricao.
      final String filtroOrdem = CAMPOSBANCO[getFiltroComboIndice(FILTRO_ORDEM)];
      // Only the description is wrapped in upper(), which ranks names without regard to case; for
      // example, "caixa" and "Caixa" sort together. The account and short-code columns are sorted
      // as stored.
      buf.append(filtroOrdem.equals("ccu_descricao") ? "upper(a." + filtroOrdem + ")" : "a." + filtroOrdem);
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // The first next() both detects an empty result and positions on the first row, which the
      // do-while then reads.
      if (rs.next()) {
        // Obtém os dados do banco de dados
        ModeloGridTable modelo = new ModeloGridTable(campos);
        do {
          Object o[] = new Object[campos.length];
          for (int i = 0; i < campos.length; i ++)
             o[i] = campos[i].equals("tipoCentroCusto") ? Tipos.tipoCentroCusto(rs.getString(campos[i])) : rs.getObject(campos[i]);
          modelo.addLine(o);
        } while(rs.next());
        // Obtém o relatório a ser concluído
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());
        // If this module has no stored layout, only the print button is re-enabled.
        if (rs.next()) {
          // Chama o gerador de relatórios
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5F);
          // When the preview closes, the panel is cleared and repainted and printing is allowed
          // again.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
             panelCentro.removeAll();
             panelCentro.repaint();
             habilitaBotaoImprimir(true);
            }
          });
          Map<String, Object> var = new HashMap<String, Object>();
          // Both chosen labels reach the layout, under the same keys the combos use.
          var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO)); // Define variáveis globais
          var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM)); // Define variáveis globais
           gerador.executar(rs.getString("rel_xml"), modelo, var);         
          panelCentro.revalidate();
        } else {
          habilitaBotaoImprimir(true);
        }
      } else {
        // With no matching cost centre, the user is warned and no layout is read.
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
      rs.close();
      Conexao.fecharStatement(st);
    } catch (Exception ex) {
      // Any exception ends in the error dialog with the print button re-enabled; the cursor reset
      // below runs in either case.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Obtém o módulo deste relatório para acesso pelo gerenciador de recursos
   * do sistema.
   * @return Número do módulo deste relatório
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0840102800");
  }

}
