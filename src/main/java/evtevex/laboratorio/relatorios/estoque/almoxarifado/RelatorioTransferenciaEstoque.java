/*
 * Builds a stock-transfer report form: the constructor registers the lookup filters, date range
 * and field list, and imprimirPressionado turns the current selections into one SQL query. The
 * query joins each transfer to its branch, material lines, origin and destination cells, material
 * data and latest balance, then copies the rows into a ModeloGridTable. It loads the report layout
 * XML stored under getModuloAcesso() and hands layout, rows and filter values to a Gerador for
 * preview. The static campos array set in the constructor names the columns copied, so the
 * constructor must run before printing.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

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

/**
 * Relatório de Transferência de estoque.
 */
public class RelatorioTransferenciaEstoque
    extends FrmRelPadrao
    implements ImprimirRelatorioListener {


  /**
   * Identificação do campo Filial para o Filtro.
   */
  public static final String FILTRO_FILIAL = "filtroFilial";
  /**
   * Identificação do campo Celula Origem para o Filtro.
   */
  public static final String FILTRO_CELULA_ORIGEM = "filtroCelulaOrigem";
  /**
   * Identificação do campo Celula Destino para o Filtro.
   */
  public static final String FILTRO_CELULA_DESTINO = "filtroCelulaDestino";
  /**
   * Identificação do campo Material para o Filtro.
   */
  public static final String FILTRO_MATERIAL = "filtroMaterial";
  /**
   * Identificação do campo Tipo Material para o Filtro.
   */
  public static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
  /**
   * Identificação do campo Data Inicial para o Filtro.
   */
  public static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  /**
   * Identificação do campo Data Final para o Filtro.
   */
  public static final String FILTRO_DATA_FINAL = "filtroDataFinal";

  /**
   * Lista de campos usados na hora de gerar o relatório.
   */
  protected static String[] campos = null;

  /**
   * Campos do Material.
   */
  public static final String[] camposMaterial = {
      "codigoMaterial",
      "descricaoMaterial",
      "observacaoMaterial",
      "inativoMaterial",
      "codigoUnidadeMedida",
      "descricaoUnidadeMedida",
      "valorUltimaCompraMaterial",
      "dataUltimaCompraMaterial"
  };

  /**
   * Campos da Celula.
   */
  public static final String[] camposCelula = {
      "codigoCelulaDestino",
      "codigoCelulaOrigem",
      "descricaoCelulaDestino",
      "descricaoCelulaOrigem",
      "inativaCelulaOrigem",
      "inativaCelulaDestino",
      "baixaAutomaticaCelulaDestino",
      "baixaAutomaticaCelulaOrigem"
  };

  /**
   * Campos da Transferência.
   */
  public static final String[] camposTransferenciaEstoque = {
      "codigoTransferencia",
      "dataHoraTransferencia",
      "codigoUsuarioTransferencia",
      "quantidadeTransferencia"
  };

  /**
   * Campos do Saldo.
   */
  public static final String[] camposSaldoEstoque = {
      "totalPeps",
      "totalUeps",
      "totalCmc"
  };

  /**
   * Cria um novo objeto RelatorioTransferenciaEstoque. Preenche todas as informações referentes ao
   * relatório, incluindo os filtros disponíveis.
   */
  public RelatorioTransferenciaEstoque() {
    // Sets the title, subtitle and image shown in the form's description bar.
    montaBarraDescricao(
        "Relatório de transferência entre estoques",
        "Listagem de transferência entre estoques",
        "relatorios/rel_estoque_almoxarifado_transf_estoque.jpg");

    // Adiciona as listas para o Filtro do Relatório.
    adicionaItemFiltro(
        FILTRO_FILIAL,
        "Filial",
        "filiais_postocoleta",
        "",
        1,
        new String[] {
            "fil_codigo",
            "fil_descricao"
        },
        new String[] {
            "Código",
            "Descrição"
        },
        new int[] {
            70, 0
        });

    // Each adicionaItemFiltro call passes parallel arrays with one database column, one header and
    // one int per entry. The origin-cell lookup is restricted to the default branch's rows, unlike
    // the branch lookup, whose condition is empty.
    adicionaItemFiltro(
        FILTRO_CELULA_ORIGEM,
        "Célula Origem",
        "celulaestoque",
        " fil_codigo = " + Variaveis.filialPadrao,
        1,
        new String[] {
            "cel_codigo",
            "cel_descricao",
            "cel_inativa",
            "cel_padrao"
        },
        new String[] {
            "Código",
            "Descrição",
            "Inativa",
            "Padrão"
        },
        new int[] {
            60,
            0,
            60,
            60
        });

    // Same table, columns and restriction as the origin list, registered under a separate key so
    // the two selections are read independently.
    adicionaItemFiltro(
        FILTRO_CELULA_DESTINO,
        "Célula Destino",
        "celulaestoque",
        " fil_codigo = " + Variaveis.filialPadrao,
        1,
        new String[] {
            "cel_codigo",
            "cel_descricao",
            "cel_inativa",
            "cel_padrao"
        },
        new String[] {
            "Código",
            "Descrição",
            "Inativa",
            "Padrão"
        },
        new int[] {
            60,
            0,
            60,
            60
        });

    // Material lookup, also limited to the default branch; its first column supplies the codes
    // later placed in the mat.mat_codigo list.
    adicionaItemFiltro(
        FILTRO_MATERIAL,
        "Material",
        "material",
        "fil_codigo = " + Variaveis.filialPadrao,
        1,
        new String[] {
            "mat_codigo",
            "mat_descricao"
        },
        new String[] {
            "Código",
            "Descrição"
        },
        new int[] {
            70, 0
        });

    // Material-type lookup; its selected codes filter on tpm.tpm_codigo, a column that comes
    // through the material join.
    adicionaItemFiltro(
        FILTRO_TIPO_MATERIAL,
        "Tipo Material",
        "tipomaterial",
        "fil_codigo = " + Variaveis.filialPadrao,
        1,
        new String[] {
            "tpm_codigo",
            "tpm_descricao"
        },
        new String[] {
            "Código",
            "Descrição"
        },
        new int[] {
            70, 0
        });

    // Adiciona um intervalo de datas.
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
    // Both dates are optional; imprimirPressionado adds each bound only when Funcoes.verificaData
    // accepts the entered value.
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");

    // Registers this form as its own print listener so that pressing print leads to
    // imprimirPressionado.
    adicionaRelatorioListener(this);
    // The access and configuration codes come from the static getters below; the access code is
    // also the rel_codigo used to fetch the layout XML.
    setModuloAcesso(getModuloAcesso());
    setModuloConfigurar(getModuloConfigurar());

    // Concatena todos os campos para formar a lista e define esta lista para usar no configurador.
    campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);
    // The order of concatenation fixes the column order of campos: branch fields, then material,
    // cell, transfer and balance fields. campos is static, so each new instance rebuilds it.
    campos = ArraysUtil.concatenar(campos, camposCelula);
    campos = ArraysUtil.concatenar(campos, camposTransferenciaEstoque);
    campos = ArraysUtil.concatenar(campos, camposSaldoEstoque);
    setCamposConfigurador(campos);
  } // Construtor.

  /**
   * Monta a consulta com os filtros selecionados e gera o relatório.
   */
  @Override
  public void imprimirPressionado() {
    // The wait cursor is restored at the end of the method, including after an exception, because
    // the catch block does not rethrow.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // One Statement serves both queries, the data query and then the layout lookup.
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();

    // Column aliases match the names in campos, because rows are copied by looking up each campos
    // name in the result set. Selected columns missing from campos, such as codigoTipoMaterial,
    // are not copied into the model.
    buf.append("Select ");
    buf.append("  a.tra_codigo as codigoTransferencia, ");
    buf.append("  a.tra_datahora as dataHoraTransferencia, ");
    buf.append("  a.usr_codigo as codigoUsuarioTransferencia, ");
    buf.append("  a.cel_codorigem as codigoCelulaOrigem, ");
    buf.append("  a.cel_coddestino as codigoCelulaDestino,");
    buf.append("  trm.trm_quantidade as quantidadeTransferencia, ");
    buf.append("  celorigem.cel_descricao as descricaoCelulaOrigem, ");
    buf.append("  celorigem.cel_inativa as inativaCelulaOrigem, ");
    buf.append("  celorigem.cel_baixarautomatico as baixaAutomaticaCelulaOrigem, ");
    buf.append("  celdestino.cel_descricao as descricaoCelulaDestino, ");
    buf.append("  celdestino.cel_inativa as inativaCelulaDestino, ");
    buf.append("  celdestino.cel_baixarautomatico as baixaAutomaticaCelulaDestino, ");
    buf.append("  mat.mat_codigo as codigoMaterial, " );
    buf.append("  mat.mat_descricao as descricaoMaterial, " );
    buf.append("  mat.mat_inativo as inativoMaterial, ");
    buf.append("  mat.mat_observacao as observacaoMaterial, ");
    buf.append("  tpm.tpm_codigo as codigoTipoMaterial, " );
    buf.append("  tpm.tpm_descricao as descricaoTipoMaterial, " );
    buf.append("  unm.unm_codigo as codigoUnidadeMedida, ");
    buf.append("  unm.unm_descricao as descricaoUnidadeMedida, ");
    buf.append("  mat.mat_valorultcompra as valorUltimaCompraMaterial, ");
    buf.append("  mat.mat_dataultcompra as dataUltimaCompraMaterial, ");
    buf.append("  saldoest.sde_totalpeps as totalpeps,");
    buf.append("  saldoest.sde_totalueps as totalueps,");
    buf.append("  saldoest.sde_totalcmc as totalcmc,");
    // The branch, city and neighbourhood aliases are meant to match the names in
    // Constantes.CAMPOS_FILIAL, which heads the campos array.
    buf.append("filial.fil_codigo as codigoFilial, ");
    buf.append("filial.fil_descricao as descricaoFilial, ");
    buf.append("filial.fil_cnpj as cnpjFilial, ");
    buf.append("filial.fil_endereco as enderecoFilial, ");
    buf.append("filial.fil_complemento as complementoFilial, ");
    buf.append("filial.fil_cep as cepFilial, ");
    buf.append("filial.fil_fone as foneFilial, ");
    buf.append("filial.fil_fax as faxFilial, ");
    buf.append("filial.fil_razaosocial as razaoSocialFilial, ");
    buf.append("filial.fil_cnes as CNESFilial, ");
    buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, ");
    buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, ");
    buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");
    buf.append("bairrofilial.bai_codigo as codigoBairroFilial, ");
    buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");
    // Every join is a left join, so a transfer with no material rows still yields a row, with null
    // material and balance columns.
    buf.append(" from transfestoque a ");
    buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
        "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
        "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
    // Material lines are matched on both branch and transfer code, so each transfer produces one
    // row per material line.
    buf.append(" left join transfestoquematerial trm  on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo ");
    // celulaestoque is joined twice under different aliases so origin and destination descriptions
    // can appear in the same row.
    buf.append(" left join celulaestoque celorigem  \ton a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");
    buf.append(" left join celulaestoque celdestino   on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
    buf.append(" left join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
    buf.append(" left join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
    buf.append(" left join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
    // The subquery keeps only the balance row with the greatest sde_data for the material, so
    // every row shows the most recent stored totals instead of one row per balance date.
    buf.append(" left join saldoestoque saldoest on (mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo) " +
        "and (saldoest.sde_data = (select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo)) ");
    // The branch condition is always emitted first, either the selected list or the default
    // branch, so every later condition can safely begin with " and".
    buf.append("where ");

    // Filiais selecionadas no filtro.
    String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
    // A selection is joined with commas into an IN list, for example {"1","3"} gives "
    // filial.fil_codigo in (1,3)". The codes are appended as they are, without quotes.
    if (filiais != null) {
      buf.append(" filial.fil_codigo in (");
      for (int i = 0; i < filiais.length; i++) {
        buf.append(filiais[i]);
        if (i < filiais.length - 1) {
          buf.append(",");
        }
      }
      buf.append(")");
    }
    else {
      // When no branch is picked, the report falls back to Variaveis.filialPadrao instead of
      // listing every branch.
      buf.append(" filial.fil_codigo = ").append(Variaveis.filialPadrao);
    }

    // Celula Origem selecionada no filtro.
    String[] celulaOrigem = getSelecionadosFiltro(FILTRO_CELULA_ORIGEM, 0);
    // Unlike the branch filter, no cell, material or type condition is added when nothing is
    // selected, so all values pass.
    if (celulaOrigem != null) {
      buf.append(" and a.cel_codorigem in (");
      for (int i = 0; i < celulaOrigem.length; i++) {
        buf.append(celulaOrigem[i]);
        if (i < celulaOrigem.length - 1) {
          buf.append(",");
        }
      }
      buf.append(")");
    }

    // Celula Destino selecionada no filtro.
    String[] celulaDestino = getSelecionadosFiltro(FILTRO_CELULA_DESTINO, 0);
    if (celulaDestino != null) {
      buf.append(" and a.cel_coddestino in (");
      for (int i = 0; i < celulaDestino.length; i++) {
        buf.append(celulaDestino[i]);
        if (i < celulaDestino.length - 1) {
          buf.append(",");
        }
      }
      buf.append(")");
    }

    // Material selecionado no filtro.
    String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
    // This filters on the joined material, so transfers without material lines are dropped once
    // any material is selected.
    if (material != null) {
      buf.append(" and mat.mat_codigo in (");
      for (int i = 0; i < material.length; i++) {
        buf.append(material[i]);
        if (i < material.length - 1) {
          buf.append(",");
        }
      }
      buf.append(")");
    }

    // Tipo Material selecionado no filtro.
    String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
    // The type filter goes through mat, so only lines whose material has a matching type stay.
    if (tipoMaterial != null) {
      buf.append(" and tpm.tpm_codigo in (");
      for (int i = 0; i < tipoMaterial.length; i++) {
        buf.append(tipoMaterial[i]);
        if (i < tipoMaterial.length - 1) {
          buf.append(",");
        }
      }
      buf.append(")");
    }

    // Data inicial inserida no filtro.
    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
      // Truncating and casting to date drops the time, so both bounds include whole days: a
      // transfer late on the final day still passes the <= test.
      buf.append("  and cast(date_trunc('minute',a.tra_datahora) as date) >= '");
      buf.append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_INICIAL)));
      buf.append("'");
    }

    // Data final inserida no filtro.
    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
      // The bound is written as a yyyy/MM/dd literal inside single quotes and compared with the
      // cast date.
      buf.append("  and cast(date_trunc('minute',a.tra_datahora) as date) <= '");
      buf.append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_FINAL)));
      buf.append("'");
    }

    // A row passes this check when trm has no match, because the left join leaves
    // trm_datacancelamento null. Cancelled lines and cancelled transfers are left out.
    buf.append(" and trm.trm_datacancelamento IS NULL ");
    buf.append(" and a.tra_datacancelamento IS NULL ");
    // Sorting by branch, transfer and material groups the rows in the order the layout receives
    // them.
    buf.append(" order by filial.fil_codigo, a.tra_codigo, mat.mat_codigo ");

    // Any failure in running the query, building the model or generating the report ends in the
    // catch, which shows the error and re-enables printing.
    try {
      ResultSet rs = Conexao.executeQuery(st, buf.toString());

      // The first next() both tests for an empty result and moves to the first row, which is why
      // the loop below is a do-while.
      if (rs.next()) {
        // Monta o modelo para o JTable.
        ModeloGridTable modelo = new ModeloGridTable(campos);

        // Each row becomes an Object array of campos.length, filled by name through findColumn, so
        // the result set's column order does not matter.
        do {
          Object[] o = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
          }
          modelo.addLine(o);
        } while (rs.next());

        // Pega o XML do relatório.
        buf.delete(0, buf.length());
        // buf is cleared and reused; the layout is stored in relatoriosistema under the same code
        // returned by getModuloAcesso.
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());

        // If no layout row exists and data was found, nothing is shown and the print button is not
        // re-enabled here.
        if (rs.next()) {
          // The printer comes from the local parameter impressoraRelatorio; the report opens in
          // preview at zoom 1.0 inside panelCentro.
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(1.0f);
          // Closing the preview clears panelCentro and re-enables printing; on success that is the
          // only place printing is turned back on.
          gerador.setAcaoFechar(new Runnable() {
            @Override
            public void run() {
            	RelatorioTransferenciaEstoque.this.panelCentro.removeAll();
            	RelatorioTransferenciaEstoque.this.panelCentro.repaint();
            	RelatorioTransferenciaEstoque.this.habilitaBotaoImprimir(true);
            }
          });

          // Seta os parâmetros do relatório.
          Map<String, Object> var = new HashMap<>();
          // The date parameters are passed as returned by getFiltroData, even when they were not
          // valid enough to filter the query.
          var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
          var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

          // Each list parameter holds the selected codes joined with commas, or an empty string
          // when nothing was chosen. With no branch selected the parameter is empty even though
          // the query used the default branch.
          buf.delete(0, buf.length());
          if (filiais != null) {
            for (int i = 0; i < filiais.length; i++) {
              buf.append(filiais[i]);
              if (i < filiais.length - 1) {
                buf.append(",");
              }
            }
          }
          var.put(FILTRO_FILIAL, buf.toString());

          buf.delete(0, buf.length());
          if (celulaOrigem != null) {
            for (int i = 0; i < celulaOrigem.length; i++) {
              buf.append(celulaOrigem[i]);
              if (i < celulaOrigem.length - 1) {
                buf.append(",");
              }
            }
          }
          var.put(FILTRO_CELULA_ORIGEM, buf.toString());

          buf.delete(0, buf.length());
          if (celulaDestino != null) {
            for (int i = 0; i < celulaDestino.length; i++) {
              buf.append(celulaDestino[i]);
              if (i < celulaDestino.length - 1) {
                buf.append(",");
              }
            }
          }
          var.put(FILTRO_CELULA_DESTINO, buf.toString());

          buf.delete(0, buf.length());
          if (material != null) {
            for (int i = 0; i < material.length; i++) {
              buf.append(material[i]);
              if (i < material.length - 1) {
                buf.append(",");
              }
            }
          }
          var.put(FILTRO_MATERIAL, buf.toString());

          buf.delete(0, buf.length());
          if (tipoMaterial != null) {
            for (int i = 0; i < tipoMaterial.length; i++) {
              buf.append(tipoMaterial[i]);
              if (i < tipoMaterial.length - 1) {
                buf.append(",");
              }
            }
          }
          var.put(FILTRO_TIPO_MATERIAL, buf.toString());

          // The layout XML, the filled model and the parameter map are handed to the generator,
          // and revalidate refreshes the panel so the preview lays out.
          gerador.executar(rs.getString("rel_xml"), modelo, var);
          panelCentro.revalidate();
        }
        else if (modelo.getRowCount() == 0) {
          Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        }
      }
      else {
        // Empty result: warn and re-enable printing at once, since no preview will be shown.
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }

      // The result set and statement are closed only when no exception occurred before this point.
      rs.close();
      Conexao.fecharStatement(st);
    }
    catch (Exception e) {
      // The message and stack trace are shown to the user instead of being thrown to the caller.
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
      habilitaBotaoImprimir(true);
    }

    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Método para obter o código do módulo de Acesso.
   * @return o código do módulo.
   */
  public static long getModuloAcesso() {
    // Parsing drops the leading zero, so this returns 801000800.
    return Long.parseLong("0801000800");
  }

  /**
   * Método para obter o código do módulo de Configuração.
   * @return o código do módulo de Configuração.
   */
  public static long getModuloConfigurar() {
    // Parsed the same way, this gives 801000801.
    return Long.parseLong("0801000801");
  }
}
