/*
 * Builds a report form that lists user login sessions filtered by a date range on login or logout
 * time, by user and by station, then renders them through an XML layout stored in the database.
 * The constructor registers the filter widgets. imprimirPressionado reads those filters and builds
 * SQL over usuariologin joined to usuario and estacoes. It copies each row, followed by the
 * default branch's header fields, into a ModeloGridTable and passes that model, the layout and a
 * parameter map to Gerador for preview. The print button is re-enabled on each early exit and on
 * error; after a successful preview it is re-enabled when the preview is closed.
 */
package evtevex.laboratorio.relatorios.log;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class RelatorioLoginsUsuario extends FrmRelPadrao {
  /**
   * Each key identifies one filter widget, and the same strings are reused as parameter names
   * handed to the report layout.
   */
  private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
  private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private static final String FILTRO_USUARIO = "filtroUsuario";
  private static final String FILTRO_ESTACAO = "filtroEstacao";
  private static final String FILTRO_CAMPO = "filtroCampo";

  /**
   * These names are the model's leading columns and also the SQL column aliases that rs.getObject
   * reads, so they must match the select list exactly.
   */
  private String[] campos = new String[]{"dataHoraLogin", "dataHoraLogout", "codigoUsuario", "codigoEstacao",
      "nomeUsuario", "descricaoEstacao"};
  /**
   * This array is indexed by the date combo's selection index: 0 ("Login") maps to
   * ulo_datahoralogin and 1 ("Logout") to ulo_datahoralogout, so its order must follow the combo
   * options.
   */
  private String[] camposData = new String[]{"ulo_datahoralogin", "ulo_datahoralogout"};
  private String[] camposFilial = Constantes.CAMPOS_FILIAL;
  /**
   * The field starts with an instance so that apagar has a non-null target if an exception occurs
   * before imprimirPressionado replaces it.
   */
  private SplashMensagem mensagem = new SplashMensagem();

  public RelatorioLoginsUsuario() {
    try {
      montaBarraDescricao("Relatório logins por usuários", "Listagem de usuários que acessaram o sistema.",
          "relatorios/rel_ger_log_login.jpg");
      adicionaRelatorioListener(this);
      // The user lookup only offers rows where usr_inativo is false; column 0 (usr_codigo) is what
      // getSelecionadosFiltro later returns.
      adicionaItemFiltro(RelatorioLoginsUsuario.FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
          new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
      adicionaItemFiltro(RelatorioLoginsUsuario.FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo",
          "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      adicionaFiltroCombo(RelatorioLoginsUsuario.FILTRO_CAMPO, "Campo data:", new String[]{"Login", "Logout"}, 0);
      adicionaFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL, "Data Inicial:");
      adicionaFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_FINAL, "Data Final:");
      setModuloAcesso(getModuloAcesso());
      setModuloConfigurar(getModuloConfigurar());
      // Passing a copy means changes the configurator makes to its array do not alter campos,
      // which drives the query mapping.
      setCamposConfigurador(campos.clone());

    } catch (Exception e) {
      // Errors are shown rather than rethrown, so the form may open with only part of its filters
      // registered.
      ErrorLogger.mostraMensagem(this, "", e.getStackTrace());
    }
  }

  public void imprimirPressionado() {

    // The wait cursor is reset on the missing-date return and at the end of the method.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The model's columns are campos followed by camposFilial, which is the same order in which
    // each row is concatenated below.
    ModeloGridTable modelo = new ModeloGridTable(ArraysUtil.concatenar(this.campos, this.camposFilial));

    try {
      StringBuilder sql = new StringBuilder();

      sql.append("select ulo.usr_codigo as codigoUsuario ");
      sql.append("      ,ulo.ulo_datahoralogin as dataHoraLogin ");
      sql.append("			,ulo.ulo_datahoralogout as dataHoraLogout ");
      sql.append("			,ulo.est_codigo as codigoEstacao ");
      sql.append("			,est.est_descricao as descricaoEstacao ");
      sql.append("			,usr.usr_nome as nomeUsuario ");
      sql.append("  from usuariologin ulo ");
      sql.append("  join usuario usr on ulo.usr_codigo = usr.usr_codigo ");
      sql.append("  join estacoes est on ulo.est_codigo = est.est_codigo ");
      // "where" is appended before validation because the mandatory start-date condition always
      // follows it; every other condition is prefixed with "and".
      sql.append("where ");

      // Without a start date the query would end in a bare "where", so the method stops here with
      // a warning and re-enables printing.
      if (Funcoes.textoVazio(this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL))) {
        setCursor(Cursor.getDefaultCursor());
        Funcoes.mensagem(this, "Informe a data inicial.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
        return;
      }

      mensagem = SplashMensagem.getInstancia(this);
      // The yyyy-MM-dd form is compared as a literal against the column cast to date. The cast
      // drops the time, so a session at any hour of the final day still matches.
      String dataInicial = Funcoes.formataData("yyyy-MM-dd", this
          .getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL));
      String dataFinal = Funcoes.textoVazio(this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_FINAL)) ? null
          : Funcoes.formataData("yyyy-MM-dd", this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_FINAL));

      // The same combo index selects the column for both bounds, so the start and end dates always
      // filter the same field.
      sql.append(" cast(ulo." + camposData[this.getFiltroComboIndice(RelatorioLoginsUsuario.FILTRO_CAMPO)] + " as date) >= '")
          .append(dataInicial).append("' ");

      if (!Funcoes.textoVazio(dataFinal)) {
        sql.append(" and cast(ulo." + camposData[this.getFiltroComboIndice(RelatorioLoginsUsuario.FILTRO_CAMPO)]
            + " as date) <= '").append(dataFinal).append("' ");
      }

      // Station codes are inserted unquoted. For example, selecting 3 and 7 yields "and
      // ulo.est_codigo in (3, 7)". When the result is null, no station condition is added.
      String[] estacoes = this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_ESTACAO, 0);
      if (estacoes != null) {
        sql.append(" and ulo.est_codigo in (");
        for (int i = 0; i < estacoes.length; i++) {
          sql.append(estacoes[i]);
          if (i < estacoes.length - 1) {
            sql.append(", ");
          }
        }
        sql.append(")");
      }

      String[] usuarios = this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_USUARIO, 0);
      if (usuarios != null) {
        sql.append(" and ulo.usr_codigo in (");
        for (int i = 0; i < usuarios.length; i++) {
          // User codes pass through textoDBEscape before being placed in the list, unlike station
          // codes.
          sql.append(StringUtil.textoDBEscape(usuarios[i]));
          if (i < usuarios.length - 1) {
            sql.append(", ");
          }
        }
        sql.append(")");
      }

      // Sorting by upper(usr_codigo) groups users regardless of case, then orders each user's
      // sessions by ulo_codigo.
      sql.append(" order by upper(ulo.usr_codigo), ulo.ulo_codigo ");
      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

      // This call already moves to the first row, which is why the loop below is a do-while: it
      // consumes that row before advancing, so none is skipped.
      if (rs.next()) {
        Statement stFilial = Conexao.getStatement();
        sql.setLength(0);
        sql.append("select  ");
        sql.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, ");
        sql.append("filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
        sql.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
        sql.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ");
        sql.append("cidadefilial.cid_uf as estadoCidadeFilial," );
        sql.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        sql.append("from filiais_postocoleta filial ");
        sql.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        sql.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        sql.append("where filial.fil_codigo = ").append(Variaveis.filialPadrao);

        ResultSet rsFilial = Conexao.executeQuery(stFilial, sql.toString());
        // If the default branch is not found, every entry stays null and rows still print with
        // empty header fields.
        Object[] oFilial = new Object[camposFilial.length];
        if (rsFilial.next()) {
          for (int i = 0; i < camposFilial.length; i++) {
            // Values are read by the camposFilial names, so these must equal the aliases in the
            // branch select above.
            oFilial[i] = rsFilial.getObject(camposFilial[i]);
          }
        }
        do {
          Object[] o = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            o[i] = rs.getObject(campos[i]);
          }

          // The same branch values are appended to every row so the layout can print header data
          // from any row.
          o = ArraysUtil.concatenar(o, oFilial);
          modelo.addLine(o);
        } while (rs.next());
        sql.delete(0, sql.length());
        sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
        // The layout is looked up under the access module code, so getModuloAcesso also selects
        // which report design is used.
        sql.append(getModuloAcesso());
        ResultSet resultSetRelatorio = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
        if (resultSetRelatorio.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(1f);
          // On success the print button stays disabled until the user closes the preview; this
          // action clears the panel and re-enables it.
          gerador.setAcaoFechar(new Runnable() {
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });

          // Station and date entries are always present, as "" when unset, while the user and
          // field entries are added only when non-null. Dates use the dd/MM/yyyy display form here
          // rather than the SQL form.
          Map<String, Object> parametros = new HashMap<String, Object>();
          if (this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_USUARIO, 0) != null) {
                parametros.put(RelatorioLoginsUsuario.FILTRO_USUARIO,
                        this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_USUARIO, 0));
            }
          if (this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_ESTACAO, 0) != null) {
                parametros.put(RelatorioLoginsUsuario.FILTRO_ESTACAO,
                        this.getSelecionadosFiltro(RelatorioLoginsUsuario.FILTRO_ESTACAO, 0));
            } else {
                parametros.put(RelatorioLoginsUsuario.FILTRO_ESTACAO, "");
            }
          if (this.getFiltroCombo(RelatorioLoginsUsuario.FILTRO_CAMPO) != null) {
                parametros.put(RelatorioLoginsUsuario.FILTRO_CAMPO,
                        this.getFiltroCombo(RelatorioLoginsUsuario.FILTRO_CAMPO));
            }
          if (!Funcoes.textoVazio(this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL))) {
              parametros.put(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL, Funcoes.formataData("dd/MM/yyyy",
                      this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL)));
            } else {
                parametros.put(RelatorioLoginsUsuario.FILTRO_DATA_INICIAL, "");
            }
          if (!Funcoes.textoVazio(this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_FINAL))) {
              parametros.put(RelatorioLoginsUsuario.FILTRO_DATA_FINAL, Funcoes.formataData("dd/MM/yyyy",
                      this.getFiltroData(RelatorioLoginsUsuario.FILTRO_DATA_FINAL)));
            } else {
                parametros.put(RelatorioLoginsUsuario.FILTRO_DATA_FINAL, "");
            }

          gerador.executar(resultSetRelatorio.getString("rel_xml"), modelo, parametros);
          panelCentro.revalidate();
          resultSetRelatorio.close();
          mensagem.apagar();
        } else {
          Funcoes.mensagem(this, "Relatório não possui layout.", JOptionPane.WARNING_MESSAGE);
          habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
      }

    } catch (Exception e) {
      // After handling the error, control falls through to the closing statements, so the cursor
      // is still restored.
      habilitaBotaoImprimir(true);
      mensagem.apagar();
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }
    // This runs after every path that reaches the end of the try, whether it succeeded or failed.
    mensagem.apagar();
    this.setCursor(Cursor.getDefaultCursor());
  }

  public static long getModuloAcesso() {
    // parseLong drops the leading zero, so the value is 880500102.
    return Long.parseLong("0880500102");
  }

  public static long getModuloConfigurar() {
    return Long.parseLong("0880500103");
  }

}
