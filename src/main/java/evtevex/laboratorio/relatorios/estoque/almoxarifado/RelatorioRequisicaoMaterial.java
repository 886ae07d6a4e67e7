/*
 * Builds and previews a stock requisition report, either one requisition or a filtered listing of
 * requisitions, depending on the type given to the constructor. The constructor registers the
 * filters for that type and fixes the ordered list of report field names. When printing, the
 * filter selections become one SQL query whose column aliases match those field names. Each row
 * goes into a grid model, the layout XML is loaded for the access code of the type, and the
 * generator renders a preview inside the central panel. The type and the optional requisition
 * code, kept as fields, steer the SQL, the checks and how the window closes.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRequisicaoMaterial extends FrmRelPadrao implements ImprimirRelatorioListener {
  
  private final String FILTRO_FILIAL = "filtroFilial";
  private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private final String FILTRO_DATA_FINAL = "filtroDataFinal";
  private final String FILTRO_USUARIO = "filtroUsuario";
  private final String FILTRO_CELULA_ESTOQUE = "filtroCelulaEstoque";
  private final String FILTRO_SITUACAO = "filtroSituacao";
  private final String FILTRO_REQUISICAO = "filtroRequisicao";
  private final String FILTRO_MATERIAL = "filtroMaterial";
  /**
   * Labels for the situation combo. Index 0 means no situation filter; indexes 1 to 3 hold the
   * labels for codes A, O and C, and the print method relies on this order to turn the chosen
   * label back into a code.
   */
  private final String[] SITUACAO = {"Todas",Tipos.getSituacaoRequisicaoEstoque("A"),Tipos.getSituacaoRequisicaoEstoque("O"),Tipos.getSituacaoRequisicaoEstoque("C")};

  /**
   * Requisition column aliases. Every name in these arrays must appear as an alias in the print
   * query, because rows are read by these names.
   */
  private static final String[] camposRequisicao = new String[]{
    "filialRequisicao",
    "codigoRequisicao",
    "dataHoraRequisicao",
    "observacaoRequisicao",
    "codigoUsuarioRequisicao",
    "codigoUsuarioCancelamentoRequisicao",
    "codigoUsuarioAlmoxarifeRequisicao",
    "situacaoRequisicao",
    "dataHoraCancelamentoRequisicao",
    "dataHoraAlmoxarifeRequisicao",
    "origemRequisicao",
    "codigoCelula",
    "codigoUnidadeMedida",
    "descricaoUnidadeMedida"
  };
  
  private static final String[] camposRequisicaoMaterial = new String[]{
    "codigoMaterialRequisicaoMaterial",
    "quantidadeRequisicaoMaterial"
  };
  
  private static final String[] camposMaterial = new String[]{
    "descricaoMaterial"
  };
  
  private static final String[] camposCelula = new String[]{
    "descricaoCelula", 
    "inativaCelula", 
    "padraoCelula"
  };
  
  /**
   * Ordered field list shared by the configurator and the grid model; it is filled once in the
   * constructor and read on every print.
   */
  private String[] camposRelatorio = null;
  
  public static final int TIPO_REQUISICAO = 1;
  public static final int TIPO_LISTAGEM = 2;
  
  /**
   * Chooses the filters, the module codes, the layout and the sort order; values other than
   * TIPO_REQUISICAO behave as a listing in the module-code methods.
   */
  private int tipoRelatorio = TIPO_REQUISICAO;
  /**
   * Set only through imprimirPressionado(Integer); when not null it selects that single
   * requisition and skips the selection and situation checks.
   */
  private Integer codigoRequisicao = null;
  
  public RelatorioRequisicaoMaterial(int tipoRelatorio) {
    this.tipoRelatorio = tipoRelatorio;
    
    // The title, subtitle and image of the description bar depend on the type.
    if (tipoRelatorio == TIPO_LISTAGEM) {
      montaBarraDescricao("Relatório de requisições de material","Listagem das requisições de material", "relatorios/rel_estoque_almoxarifado_rel_requisicoes_material.jpg");
    } else {
      montaBarraDescricao("Requisição de material","Impressão de requisição de material", "relatorios/rel_estoque_almoxarifado_rel_requisicao_material.jpg");
    }
    
    adicionaRelatorioListener(this);

    // The listing type adds filters for branch, user and stock cell; the single requisition type
    // shows only the requisition lookup.
    if (tipoRelatorio == TIPO_LISTAGEM) {
      adicionaItemFiltro(
        FILTRO_FILIAL, 
        "Filial", 
        "filiais_postocoleta", 
        "",
        1,
        new String[]{"fil_codigo","fil_descricao"}, 
        new String[]{"Código","Descrição"}, 
        new int[]{70, 0}
      );

      adicionaItemFiltro(
        FILTRO_USUARIO, 
        "Usuário", 
        "usuario", 
        " usr_inativo = false ",
        1,
        new String[]{"usr_codigo","usr_nome"}, 
        new String[]{"Código","Nome"}, 
        new int[]{70,0}
      );
      
      adicionaItemFiltro(
        FILTRO_CELULA_ESTOQUE, 
        "Célula Estoque", 
        "celulaestoque", 
        "",
        1,
        new String[]{"cel_codigo","cel_descricao"}, 
        new String[]{"Código","Descrição"}, 
        new int[]{70, 0}
      );
    }
    
    // The requisition lookup joins the stock cell to show its description, and it is limited to
    // the default branch for both report types.
    StringBuilder buf = new StringBuilder();
    buf.append("select a.ree_codigo, a.ree_datahora, a.usr_codigo, a.ree_observacao, a.cel_codigo, b.cel_descricao from requisicaoestoque a ");
    buf.append("left join celulaestoque b on a.fil_codigo = b.fil_codigo and a.cel_codigo = b.cel_codigo ");
    adicionaItemFiltro(
      FILTRO_REQUISICAO, 
      "Req. Estoque", 
      buf.toString(),
      "a.fil_codigo = "+Variaveis.filialPadrao,
      1,
      new String[]{"ree_codigo","ree_datahora","usr_codigo","cel_descricao","ree_observacao"}, 
      new String[]{"Código","Data","Usuário","Célula","Observação"}, 
      new int[]{60, 130, 70, 0, 80},
      true
    );

    // Material, date range and situation filters exist only in the listing; for the other type
    // their getters are expected to return nothing, so their SQL clauses are skipped.
    if (tipoRelatorio == TIPO_LISTAGEM) {
      adicionaItemFiltro(
        FILTRO_MATERIAL, 
        "Material", 
        "material", 
        "fil_codigo = "+Variaveis.filialPadrao,
        1,
        new String[]{"mat_codigo","mat_descricao"}, 
        new String[]{"Código","Descrição"}, 
        new int[]{70, 0}
      );

      adicionaFiltroData(
        FILTRO_DATA_INICIAL, 
        "Data Inicial:"
      );
      adicionaFiltroData(
        FILTRO_DATA_FINAL, 
        "Data Final:"
      );
      adicionaFiltroCombo(
        FILTRO_SITUACAO, 
        "Situação:", 
        SITUACAO,
        0
      );
    }
    
    // Both codes come from the static helpers, so the same type always maps to the same pair of
    // codes.
    setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
    setModuloAcesso(getModuloAcesso(tipoRelatorio));

    // Concatenation order sets the column order: branch fields, requisition fields,
    // requisition-material fields, material fields, then cell fields.
    camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,camposRequisicao);
    camposRelatorio = ArraysUtil.concatenar(camposRelatorio,camposRequisicaoMaterial);
    camposRelatorio = ArraysUtil.concatenar(camposRelatorio,camposMaterial);
    camposRelatorio = ArraysUtil.concatenar(camposRelatorio,camposCelula);
    
    setCamposConfigurador(camposRelatorio);
    
  }
  
  /**
   * Entry point for printing a known requisition directly. It hides the filter cards and the
   * configure button, makes the close button hide this form and its third ancestor container, and
   * then runs the normal print with the code stored.
   */
  public void imprimirPressionado(Integer codigoRequisicao) {
    this.codigoRequisicao = codigoRequisicao;
    panelCard.setVisible(false);
    buttonConfigurar.setVisible(false);
    buttonFechar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        getParent().getParent().getParent().setVisible(false);
      }
    });
    imprimirPressionado();
  }
  
  /**
   * Builds the filtered query, fills a grid model with the rows and opens a preview. Each failure
   * or empty case re-enables the print button, and the statements are closed in finally.
   */
  @Override
  public void imprimirPressionado() {
    // The wait cursor is reset at the end. It is also reset before the early return, because that
    // return skips the last line.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    try {
      StringBuilder buf = new StringBuilder();
      // Each alias below must match an entry of camposRelatorio. Branch, city and neighbourhood
      // aliases serve the branch fields added from Constantes.
      buf.append("select a.fil_codigo as filialRequisicao, ");
      buf.append("       a.ree_codigo as codigoRequisicao, ");
      buf.append("       a.ree_datahora as dataHoraRequisicao, ");
      buf.append("       a.ree_observacao as observacaoRequisicao, ");
      buf.append("       a.usr_codigo as codigoUsuarioRequisicao, ");
      buf.append("       a.usr_codcancelamento as codigoUsuarioCancelamentoRequisicao, ");
      buf.append("       a.usr_codalmoxarife as codigoUsuarioAlmoxarifeRequisicao, ");
      buf.append("       a.ree_datahoraalmoxarife as dataHoraAlmoxarifeRequisicao, ");
      buf.append("       a.ree_situacao as situacaoRequisicao, ");
      buf.append("       a.ree_datahoracancelamento as dataHoraCancelamentoRequisicao, ");
      buf.append("       a.ree_origem as origemRequisicao, ");
      buf.append("       a.cel_codigo as codigoCelula, ");
      buf.append("       rem.mat_codigo as codigoMaterialRequisicaoMaterial, ");
      buf.append("       rem.rem_quantidade as quantidadeRequisicaoMaterial, ");
      buf.append("       mat.mat_descricao as descricaoMaterial, ");
      buf.append("       cel.cel_descricao as descricaoCelula, ");
      buf.append("       cel.cel_inativa as inativaCelula, ");
      buf.append("       cel.cel_padrao as padraoCelula, ");
      buf.append("       unm.unm_codigo as codigoUnidadeMedida, ");
      buf.append("       unm.unm_descricao as descricaoUnidadeMedida ");
      buf.append(", ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("  from requisicaoestoque a ");
      // Left joins keep a requisition that has no materials as a single row with null material
      // columns.
      buf.append("  left join requisicaoestoquematerial rem on (a.fil_codigo = rem.fil_codigo and a.ree_codigo = rem.ree_codigo) ");
      buf.append("  left join material mat on (rem.fil_codigo = mat.fil_codigo and rem.mat_codigo = mat.mat_codigo) ");
      buf.append("  left join celulaestoque cel on (a.fil_codigo = cel.fil_codigo and a.cel_codigo = cel.cel_codigo) ");
      buf.append("  left join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      buf.append(" where a.fil_codigo ");
      // With a branch selection such as {"1","3"} the clause becomes "where a.fil_codigo in (1,
      // 3)". With null or empty it falls back to "= " plus the default branch.
      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      if (null != filiais && filiais.length != 0) {
        buf.append(" in (");
        for (int i = 0; i < filiais.length; i++) {
          buf.append(filiais[i]);
          if (i < filiais.length -1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      } else {
        buf.append(" = ").append(Variaveis.filialPadrao);
      }

      // User and material codes are wrapped in single quotes. Cell codes below are appended
      // without quotes.
      String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
      if (null != usuario) {
        buf.append(" and a.usr_codigo in (");
        for (int i = 0; i < usuario.length; i++) {
          buf.append("'");
          buf.append(usuario[i]);
          buf.append("'");
          if (i < usuario.length -1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }

      String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
      if (null != material) {
        buf.append(" and mat.mat_codigo in (");
        for (int i = 0; i < material.length; i++) {
          buf.append("'");
          buf.append(material[i]);
          buf.append("'");
          if (i < material.length -1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      
      String[] celulas = getSelecionadosFiltro(FILTRO_CELULA_ESTOQUE, 0);
      if (null != celulas) {
        buf.append(" and a.cel_codigo in (");
        for (int i = 0; i < celulas.length; i++) {
          buf.append(celulas[i]);
          if (i < celulas.length -1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      
      // For a single requisition print with no code set, exactly one requisition must be selected.
      // For example, two selections give the "only one" warning and none gives the "one must be
      // selected" warning. The method then returns, and finally still closes the statements.
      String[] requisicao = getSelecionadosFiltro(FILTRO_REQUISICAO, 0);
      if (tipoRelatorio == TIPO_REQUISICAO && null == codigoRequisicao && (null == requisicao || requisicao.length <= 0 || requisicao.length > 1)) {
        if (null != requisicao && requisicao.length > 0) {
          Funcoes.mensagem(this, "Somente uma requisição deve ser selecionada para o relatório.",Funcoes.MENSAGEM_AVISO);
        } else {
          Funcoes.mensagem(this, "Uma requisição deve ser selecionada para o relatório.",Funcoes.MENSAGEM_AVISO);
        }
        habilitaBotaoImprimir(true);
        setCursor(Cursor.getDefaultCursor());
        return;
      } else if (null != requisicao) {
        buf.append(" and a.ree_codigo in (");

        for (int i = 0; i < requisicao.length; i++) {
          buf.append("'");
          buf.append(requisicao[i]);
          buf.append("'");
          if (i < requisicao.length -1) {
            buf.append(", ");
          }
        }

        buf.append(")");
      }
      
      // Dates are compared against the date part of the requisition timestamp, so both bounds are
      // inclusive whole days.
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
        buf.append(" and cast(a.ree_datahora as date) >= '");
        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
        buf.append("'");
      }

      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
        buf.append(" and cast(a.ree_datahora as date) <= '");
        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
        buf.append("'");
      }
      
      // The chosen label is mapped back to its code by position in SITUACAO. "Todas" at index 0
      // matches no branch, so it adds no clause. The filter is ignored when a fixed requisition
      // code is set.
      if (null == codigoRequisicao && !Funcoes.textoVazio((String) getFiltroCombo(FILTRO_SITUACAO))) {
        if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1])) {
          buf.append(" and a.ree_situacao = '").append("A").append("' ");
        } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2])) {
          buf.append(" and a.ree_situacao = '").append("O").append("' ");
        } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3])) {
          buf.append(" and a.ree_situacao = '").append("C").append("' ");
        }
      }
      
      // A fixed code is added as an unquoted number, together with any clauses built above.
      if (null != codigoRequisicao) {
        buf.append(" and a.ree_codigo = ").append(codigoRequisicao);
      }
      
      // The single requisition sorts by branch and code, and by material description when a fixed
      // code is printed. The listing groups rows by stock cell before the requisition code.
      if (tipoRelatorio == TIPO_REQUISICAO) {
        buf.append(" order by a.fil_codigo, a.ree_codigo ");
        if (null != codigoRequisicao) {
          buf.append(", mat.mat_descricao ");
        }
      } else {
        buf.append(" order by a.fil_codigo, a.cel_codigo, a.ree_codigo ");
      }

      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      
      // An empty result shows the "no data" warning instead of a preview.
      if (rs.next()) {
        ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
        do {
          // Each value is placed by the column index of its name in the model, so the row layout
          // follows camposRelatorio. A name with no matching column label makes getObject throw,
          // which lands in the catch.
          Object[] o = new Object[camposRelatorio.length];
          for (int i = 0; i < camposRelatorio.length; i++) {
            // The situation code is turned into its readable label. A null code leaves the cell
            // null.
            if (camposRelatorio[i].equals("situacaoRequisicao")) {
              if (rs.getString("situacaoRequisicao") != null) {
                o[modelo.findColumn(camposRelatorio[i])] = Tipos.getSituacaoRequisicaoEstoque(rs.getString("situacaoRequisicao"));
              }
            } else {
              o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
            }
          }
          modelo.addLine(o);
        } while (rs.next());

        // The same statement is reused for the layout query, which is safe only because the row
        // loop above has already read every row.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        // The layout is looked up by the access module code of the current type. If no layout row
        // exists, the button is re-enabled and no preview appears.
        buf.append(getModuloAcesso(tipoRelatorio));
        rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar((float)1);
          // Closing the preview clears the central panel and re-enables printing. For a direct
          // print by code it also hides the outer container.
          gerador.setAcaoFechar( new Runnable() {
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
              if (codigoRequisicao != null) {
                getParent().getParent().getParent().setVisible(false);
              }
            }
          });
          // Report variables repeat the filter choices for display. Each list is joined with ", ",
          // and an unselected filter becomes an empty string. Dates and the situation label are
          // passed as returned by their getters.
          Map<String,Object> var = new HashMap<String, Object>();
          var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
          var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
          var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
          buf.delete(0, buf.length());
          if (null != filiais) {
            for (int i = 0; i < filiais.length; i++) {
              buf.append(filiais[i]);
              if (i < filiais.length -1) {
                buf.append(", ");
              }
            }
          }
          var.put(FILTRO_FILIAL, buf.toString());
          buf.delete(0, buf.length());
          if (null != requisicao) {
            for (int i = 0; i < requisicao.length; i++) {
              buf.append(requisicao[i]);
              if (i < requisicao.length -1) {
                buf.append(", ");
              }
            }
          }
          var.put(FILTRO_REQUISICAO,buf.toString());
          buf.delete(0, buf.length());
          if (null != usuario) {
            for (int i = 0; i < usuario.length; i++) {
              buf.append(usuario[i]);
              if (i < usuario.length -1) {
                buf.append(", ");
              }
            }
          }
          var.put(FILTRO_USUARIO, buf.toString());
          buf.delete(0, buf.length());
          if (null != celulas) {
            for (int i = 0; i < celulas.length; i++) {
              buf.append(celulas[i]);
              if (i < celulas.length -1) {
                buf.append(", ");
              }
            }
          }
          var.put(FILTRO_CELULA_ESTOQUE, buf.toString());
          buf.delete(0, buf.length());
          if (null != material) {
            for (int i = 0; i < material.length; i++) {
              buf.append(material[i]);
              if (i < material.length -1) {
                buf.append(", ");
              }
            }
          }
          var.put(FILTRO_MATERIAL, buf.toString());
          // The generator receives the layout XML, the filled model and the variables, and draws
          // into panelCentro. Revalidate then makes the new contents lay out.
          gerador.executar(rs.getString("rel_xml"), modelo, var);
          panelCentro.revalidate();
        } else {
            habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    } finally {
      // Both statements are closed here on every path, including the early return.
      Conexao.fecharStatement(st, st2);
    }
    setCursor(Cursor.getDefaultCursor());
  }
  
  /**
   * @return the moduloConfigurar
   */
  public static long getModuloConfigurar(int tipoRelatorio) {
    // Returns one fixed code for the single requisition type and another for anything else.
    // parseLong drops the leading zero, so "0801000101" becomes 801000101.
    if (tipoRelatorio == TIPO_REQUISICAO) {
      return Long.parseLong("0801000101");
    } else {
      return Long.parseLong("0801000501");
    }
  }

  /**
   * @return the moduloAcesso
   */
  public static long getModuloAcesso(int tipoRelatorio) {
    // Same mapping rule as getModuloConfigurar. The value is also used as the report layout key in
    // the print method, so changing it changes which layout is loaded.
    if (tipoRelatorio == TIPO_REQUISICAO) {
      return Long.parseLong("0801000100");
    } else {
      return Long.parseLong("0801000500");
    }
  }
  
}
