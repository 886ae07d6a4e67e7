/*
 * Builds a count of patients grouped by city and neighborhood and shows it as a report preview.
 * The constructor registers filial, city and neighborhood lookup filters, an ordering combo and
 * the access codes. imprimirPressionado reads those filters and assembles one SQL query. It copies
 * the rows into a grid model keyed by the campos aliases, then fetches the layout XML stored under
 * getModuloAcesso() and hands both to Gerador inside panelCentro. The print button is turned back
 * on by each early exit, by an empty result or an error, and, after a successful preview, only
 * when the preview's close action runs.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioPacientesPorBairro extends FrmRelPadrao {

  /**
   * Keys under which the filters are registered and later read back; the city, neighborhood and
   * order keys also name the parameters passed to the layout.
   */
  private final String FILTRO_FILIAL = "filtroFilial";
  private final String FILTRO_CIDADE = "filtroCidade";
  private final String FILTRO_BAIRRO = "filtroBairro";
  private final String FILTRO_ORDEM = "filtroOrdem";

  /**
   * Parsed once into the number given to setModuloConfigurar; it differs from the getModuloAcesso
   * value used for access and for the layout lookup.
   */
  private final long ACESSO_CONFIGURAR = Long.parseLong("0880101401");
  /**
   * Labels of the ordering combo; imprimirPressionado compares the selected item with entries 0
   * and 1 by text, so renaming one changes the sort it maps to.
   */
  private final String[] ordem = {"Código", "Descrição", "Quantidade"};
  // campos do relatório (usados pelo configurador)
  protected static final String campos[] = {"codigoBairro", "nomeBairro", "codigoCidade", "nomeCidade", "estadoCidade", "quantidadePaciente"};

  public RelatorioPacientesPorBairro() {
    montaBarraDescricao("Relatório de pacientes/bairro", "Listagem da quantidade de pacientes por bairro",
            "relatorios/rel_paciente_por_bairro.jpg");
    // adiciona os listeners necessário ao funcionamento do relatório
    adicionaRelatorioListener(this);
    // define os filtros para o relatório
    adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
            new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

    // The city and neighborhood lookups are limited to Variaveis.filialPadrao as read at
    // construction, so they do not follow the filial chosen in the first filter.
    adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"cid_codigo", "cid_nome", "cid_uf"}, new String[]{"Código", "Nome", "UF"}, new int[]{70, 0, 30});

    adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"bai_codigo", "bai_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
    setModuloConfigurar(ACESSO_CONFIGURAR);
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }

  /**
   * Requires at least one city, runs the grouped count and opens the preview; any exception is
   * shown through ErrorLogger and the button is turned back on.
   */
  @Override
  public void imprimirPressionado() {

    // verifica se foi selecionada pelo menos uma cidade
    if ((getSelecionadosFiltro(FILTRO_CIDADE, 0) == null)
            || (getSelecionadosFiltro(FILTRO_CIDADE, 0).length == 0)) {
      Funcoes.mensagem(this, "Cidade não selecionada, pelo menos uma cidade deve ser selecionada",
              Funcoes.MENSAGEM_AVISO);
      habilitaBotaoImprimir(true);
      return;
    }

    // The wait cursor is restored at the end of the method whether the query succeeds, finds
    // nothing or throws, because the reset sits after the catch.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {

      java.sql.Statement st = Conexao.getStatement();

      StringBuilder buf = new StringBuilder();

      // monta select para recuperar dados
      buf.append("select a.cid_codigo as codigoCidade, a.bai_codigo as codigoBairro, ");
      buf.append("b.cid_nome as nomeCidade, b.cid_uf as estadoCidade, c.bai_descricao as nomeBairro, ");
      buf.append("count(a.pac_codigo) as quantidadePaciente ");
      buf.append("from paciente a ");
      buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
      buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");

      // código de todas as filiais selecionadas
      String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      // caso nenhuma filial foi selecionada recupera o código da filial padrão do sistema
      if (filiais == null) {
        filiais = new String[]{Variaveis.filialPadrao};
      }

      // Codes are joined with ", " and no quotes, so {"1","3"} gives "where a.fil_codigo in (1,
      // 3)".
      buf.append(" where a.fil_codigo in (");
      for (int i = 0; i < filiais.length; i++) {
        buf.append(filiais[i]);
        if (i < filiais.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(") ");

      // recupera os códigos de todas as cidades selecionadas
      String[] cidades = getSelecionadosFiltro(FILTRO_CIDADE, 0);

      // The check at the top of the method means this array holds at least one code here, so the
      // city restriction is always applied.
      if (cidades != null) {
        buf.append(" and a.cid_codigo in (");
        for (int i = 0; i < cidades.length; i++) {
          buf.append(cidades[i]);
          if (i < cidades.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(") ");
      }

      // recupera os códigos de todos os bairros selecionados
      String[] bairros = getSelecionadosFiltro(FILTRO_BAIRRO, 0);

      // Neighborhood codes, unlike filial and city codes, are wrapped in single quotes, e.g. "in
      // ('01', '07')". With no selection no clause is added, and every neighborhood of the chosen
      // cities is counted.
      if (bairros != null) {
        buf.append(" and a.bai_codigo in (");
        for (int i = 0; i < bairros.length; i++) {
          buf.append("'").append(bairros[i]).append("'");
          if (i < bairros.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(") ");
      }

      // Each non-aggregated select column is listed, so each city/neighborhood pair yields one row
      // holding its patient count.
      buf.append(" group by a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, c.bai_descricao ");

      // Rows are always sorted by city name first; the combo only picks the second key.
      buf.append(" order by b.cid_nome, ");
      String tmp = getFiltroCombo(FILTRO_ORDEM).toString();
      if (tmp.equals(ordem[0])) {
        buf.append("a.bai_codigo");
      } else if (tmp.equals(ordem[1])) {
        buf.append("c.bai_descricao");
      } else {
        // Any label other than the first two lands here; column 6 of the select list is
        // count(a.pac_codigo).
        buf.append("6 ");// ordena pela sexta coluna (quantidade)
      }

      // Executa o comando montado e recupera os dados de retorno
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // existe informação para imprimir no relátorio
      if (rs.next()) {
        // Each value is fetched by its alias from campos, so the select aliases must match those
        // names exactly, and the model columns follow the campos order.
        ModeloGridTable modelo = new ModeloGridTable(campos);
        Object linha[];
        do {
          // recupera os dados do resultset e inclui no objeto "linha" para adicionar ao modelo
          linha = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            linha[i] = rs.getObject(campos[i]);
          }
          modelo.addLine(linha);
        } while (rs.next());

        buf.delete(0, buf.length());
        // The layout is looked up by the getModuloAcesso code, not by the configuration code.
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());

        // executa o comando para recuperar o arquivo xml do layout do relatório
        rs = Conexao.executeQuery(st, buf.toString());
        // Running this query on st closes the patient result set under JDBC rules; its rows were
        // already copied into modelo.
        if (rs.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);
          // The close action clears the preview from panelCentro and is the only place the button
          // is turned back on after a successful run.
          gerador.setAcaoFechar(new Runnable() {

            @Override
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });

          // parâmetro do relatório
          Map<String, Object> parametros = new HashMap<String, Object>();
          
          // Joins the selected codes with ", " as plain text for the layout to display; with no
          // selection the parameter is an empty string.
          buf.delete(0, buf.length());
          if (cidades != null) {
            for (int i = 0; i < cidades.length; i++) {
              buf.append(cidades[i]);
              if (i < cidades.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_CIDADE, buf.toString());
          buf.delete(0, buf.length());
          if (bairros != null) {
            for (int i = 0; i < bairros.length; i++) {
              buf.append(bairros[i]);
              if (i < bairros.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_BAIRRO, buf.toString());
          
          // Passes the selected combo item itself, not its text.
          parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          
          gerador.executar(rs.getString("rel_xml"), modelo, parametros);
          panelCentro.revalidate();
        } else {
            // When no layout row is found, no message is shown; only the button is turned back on.
            habilitaBotaoImprimir(true);
        }

      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }

      rs.close();
      Conexao.fecharStatement(st);

    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    setCursor(Cursor.getDefaultCursor());

  }

  /**
   * Access module code, also used as the rel_codigo key of the layout in relatoriosistema.
   */
  public static long getModuloAcesso() {
    return new Long("0880101400");
  }

}
