/*
 * Builds a report screen over examerequisicaosoroteca that lists stored tubes by fridge, rack and
 * position, or, for TIPO_TUBOS_VENCIDOS, only the tubes whose computed removal date has passed.
 * The constructor sets the header, the fridge and sector filters, the module codes and the shared
 * campos column list; imprimirPressionado, the print callback registered through
 * adicionaRelatorioListener, runs one joined query, turns each row into a grid line, and calls
 * preencheDadosTempoSoroteca per line for a second query that fills the storage-time columns and
 * the expired flag. Lines that pass are handed to Gerador with the layout read from
 * relatoriosistema, and a preview is shown in panelCentro.
 */
package evtevex.laboratorio.relatorios.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RelatorioSoroteca
    extends FrmRelPadrao
    implements ImprimirRelatorioListener {
  /**
   * Values accepted by the constructor, getModuloAcesso and getModuloConfigurar; any other value
   * leaves the header unset and makes both getters return -1.
   */
  public static final int TIPO_SOROTECA = 0;
  public static final int TIPO_TUBOS_VENCIDOS = 1;

  /**
   * Chooses the header and, in imprimirPressionado, whether every line is kept or only those
   * flagged tuboVencido.
   */
  private int tipoRelatorio = TIPO_SOROTECA;

  private static final String FILTRO_GELADEIRA = "filtroGeladeira";
  private static final String FILTRO_SETOR = "filtroSetor";

  /**
   * Grid columns from the examerequisicaosoroteca part of the query; etiqueta has no matching
   * alias in the SQL and is built in imprimirPressionado from the filial, requisition and
   * recipient codes.
   */
  private static final String[] CAMPOS_EXAME_REQUISICAO_RECIPIENTE = new String[] {
      "codigoRequisicao", "codigoRecipiente", "dataHoraSoroteca",
      "codigoUsuarioSoroteca", "codigoEstante", "linhaSoroteca",
      "colunaSoroteca", "etiqueta", "codigoFilialRequisicao"
  };

  private static final String[] CAMPOS_REQUISICAO = new String[] {
      "codigoConvenio", "codigoPaciente", "dataRequisicao", "horaRequisicao"};

  private static final String[] CAMPOS_CONVENIO = new String[] {
      "razaoSocialConvenio", "fantasiaConvenio"
  };

  private static final String[] CAMPOS_PACIENTE = new String[] {
      "nomePaciente", "fonePaciente", "enderecoPaciente",
      "tipoLogradouroPaciente", "numeroEnderecoPaciente",
      "complementoPaciente"
      , "cepPaciente", "codigoCidadePaciente", "nomeSocialPaciente"
  };

  /**
   * Columns with no alias in the main query; imprimirPressionado skips them and
   * preencheDadosTempoSoroteca fills them, setting tuboVencido in both of its branches so the
   * expired-only check can unbox it.
   */
  private static final String[] CAMPOS_EXAME_MAT_COLETA = new String[] {
      "tempoSoroteca", "tipoTempoSoroteca", "conservarSoroteca",
      "dataRetiradaSoroteca", "tuboVencido"
  };

  private static final String[] CAMPOS_ESTANTES = new String[] {
      "linhasEstante", "colunasEstante", "identificadorEstante",
      "pacoteEstante", "codigoGeladeira", "codigoPrateleira"
  };

  private static final String[] CAMPOS_GELADEIRAS = new String[] {
      "descricaoGeladeira", "codigoSetor"
  };

  private static final String[] CAMPOS_SETORES = new String[] {
      "descricaoSetor", "siglaSetor"
  };

  private static final String[] CAMPOS_RECIPIENTE = new String[] {
      "descricaoRecipiente"
  };

  /**
   * Static, so every instance shares one array; each constructor call rebuilds it and
   * imprimirPressionado reads it to size and fill the grid model.
   */
  private static String[] campos;

  public RelatorioSoroteca(int tipoRelatorio) {
    this.tipoRelatorio = tipoRelatorio;

    if (tipoRelatorio == TIPO_SOROTECA) {
      montaBarraDescricao("Relatório de Soroteca",
                          "Listagem de tubos nas geladeiras",
                          "relatorios/rel_soroteca.jpg");
    }
    else if (tipoRelatorio == TIPO_TUBOS_VENCIDOS) {
      montaBarraDescricao("Relatório de Tubos Vencidos",
                          "Listagem de tubos vencidos nas geladeiras",
                          "relatorios/rel_soroteca_vencidos.jpg");
    }

    adicionaRelatorioListener(this);

    // Offers only active fridges of Variaveis.filialPadrao; the chosen codes are read back in
    // imprimirPressionado through getSelecionadosFiltro and placed into an IN clause.
    adicionaItemFiltro(FILTRO_GELADEIRA, "Geladeira", "geladeiras",
                       " fil_codigo = " + Variaveis.filialPadrao +
                       " and gel_inativa = false ", 1,
                       new String[] {"gel_codigo", "gel_descricao"},
                       new String[] {"Código", "Descrição"}, new int[] {70, 0});

    adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
                       " fil_codigo = " + Variaveis.filialPadrao, 1,
                       new String[] {"set_codigo", "set_descricao", "set_sigla"},
                       new String[] {"Código", "Descrição", "Sigla"},
                       new int[] {70, 0, 30});

    // Both codes depend on tipoRelatorio, and getModuloAcesso is reused in imprimirPressionado as
    // the rel_codigo of the report layout.
    setModuloConfigurar(RelatorioSoroteca.getModuloConfigurar(tipoRelatorio));
    setModuloAcesso(RelatorioSoroteca.getModuloAcesso(tipoRelatorio));

    // The final order is the grid column order: filial fields first, then each group as listed.
    // Apart from etiqueta and CAMPOS_EXAME_MAT_COLETA, every name here is read from the result set
    // by that label, so a new field needs a matching alias in the select list.
    campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                                   CAMPOS_EXAME_REQUISICAO_RECIPIENTE);
    campos = ArraysUtil.concatenar(campos, CAMPOS_REQUISICAO);
    campos = ArraysUtil.concatenar(campos, CAMPOS_CONVENIO);
    campos = ArraysUtil.concatenar(campos, CAMPOS_PACIENTE);
    campos = ArraysUtil.concatenar(campos, CAMPOS_EXAME_MAT_COLETA);
    campos = ArraysUtil.concatenar(campos, CAMPOS_ESTANTES);
    campos = ArraysUtil.concatenar(campos, CAMPOS_GELADEIRAS);
    campos = ArraysUtil.concatenar(campos, CAMPOS_SETORES);
    campos = ArraysUtil.concatenar(campos, CAMPOS_RECIPIENTE);
    setCamposConfigurador(campos);
  }

  @Override
  public void imprimirPressionado() {
    // The wait cursor is reset at the end of the method, after the statement is closed, including
    // after a caught exception.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    Statement st = Conexao.getStatement();

    try {
      StringBuilder buf = new StringBuilder();
      // distinct collapses identical rows that the joins produce into one grid line.
      buf.append(" select distinct ");
      buf.append("       gel.gel_codigo\t\t\t\t\t\t\tas codigoGeladeira ");
      buf.append("       ,ett.gpa_codigo \t\t\t\t\t\tas codigoPrateleira ");
      buf.append("       ,ett.ett_codigo   \t\t\t\t\tas codigoEstante ");
      buf.append("       ,ett.ett_linhas \t\t\t\t\t\tas linhasEstante ");
      buf.append("       ,ett.ett_colunas \t\t\t\t\tas colunasEstante ");
      buf.append("       ,a.req_codigo   \t\t\t\t\t\tas codigoRequisicao ");
      buf.append("       ,a.rec_codigo              as codigoRecipiente");
      buf.append("       ,a.eso_datahorasoroteca \t  as dataHoraSoroteca ");
      buf.append("       ,a.usr_codsoroteca   \t    as codigoUsuarioSoroteca ");
      buf.append("       ,a.eso_linhasoroteca      \tas linhaSoroteca ");
      buf.append("       ,a.eso_colunasoroteca \t    as colunaSoroteca ");
      buf.append("       ,req.con_codigo \t\t\t\t\t\tas codigoConvenio ");
      buf.append("       ,req.pac_codigo \t\t\t\t\t\tas codigoPaciente ");
      buf.append("       ,req.req_data \t\t\t\t\t\t\tas dataRequisicao ");
      buf.append("       ,req.req_hora \t\t\t\t\t\t\tas horaRequisicao ");
      buf.append("       ,con.con_razao \t\t\t\t\t\tas razaoSocialConvenio ");
      buf.append("       ,con.con_fantasia \t\t\t\t\tas fantasiaConvenio ");
      buf.append("       ,pac.pac_nome \t\t\t\t\t\t\tas nomePaciente ");
      buf.append("       ,pac.pac_fone \t\t\t\t\t\t\tas fonePaciente ");
      buf.append("       ,pac.pac_endereco \t\t\t\t\tas enderecoPaciente ");
      buf.append("       ,pac.pac_numeroendereco\t\tas numeroEnderecoPaciente ");
      buf.append("       ,pac.pac_tipologradouroendereco as tipoLogradouroPaciente ");
      buf.append("       ,pac.pac_complemento \t\t\tas complementoPaciente ");
      buf.append("       ,pac.pac_cep \t\t\t\t\t\t\tas cepPaciente ");
      buf.append("       ,pac.cid_codigo \t\t\t\t\t\tas codigoCidadePaciente ");
      buf.append("       ,pac.pac_nomesocial        as nomeSocialPaciente ");
      buf.append("       ,ett.ett_identificador \t\tas identificadorEstante ");
      buf.append("       ,ett.ett_pacote \t\t\t\t\t\tas pacoteEstante ");
      buf.append("       ,gel.gel_descricao \t\t\t\tas descricaoGeladeira ");
      buf.append("       ,a.set_codigo\t\t\t\t\t  \tas codigoSetor ");
      buf.append("       ,set.set_descricao \t\t\t\tas descricaoSetor ");
      buf.append("       ,set.set_sigla \t\t\t\t\t\tas siglaSetor ");
      buf.append("       ,rec.rec_descricao\t\t\t\t\tas descricaoRecipiente ");
      buf.append("       ,a.eso_codigo ");
      buf.append("       ,a.fil_kodigo \t\t\t\t\t\t\tas codigoFilialRequisicao ");
      buf.append(" , ");
      // Filial columns come from left joins, so a missing filiais_postocoleta, cidades or bairro
      // row leaves them null instead of dropping the tube.
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("   from examerequisicaosoroteca a ");
      // Exam, requisition, sector and recipient joins key on a.fil_kodigo, while racks, fridges
      // and the filial join key on a.fil_codigo; excluded exams and requisitions and inactive
      // fridges drop the tube from the list.
      buf.append("   join examerequisicao exr \ton a.fil_kodigo \t= exr.fil_codigo and a.req_codigo \t= exr.req_codigo and a.exa_codigo\t\t= exr.exa_codigo and a.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
      buf.append("   join requisicao req \t\t\t\ton exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo and req.req_excluida = false ");
      buf.append("   join estantes ett \t\t\t\t\ton a.fil_codigo \t= ett.fil_codigo and a.ett_codigo \t= ett.ett_codigo ");
      buf.append("   join geladeiras gel \t\t\t\ton ett.fil_codigo = gel.fil_codigo and ett.gel_codigo = gel.gel_codigo and gel.gel_inativa = false ");
      buf.append("   join examesetor ese        on a.fil_kodigo   = ese.fil_codigo and a.set_codigo   = ese.set_codigo and a.exa_codigo = ese.exa_codigo ");
      buf.append("   join setores set\t\t\t\t\t\ton ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
      buf.append("   join recipientes rec \t\t\ton a.fil_kodigo   = rec.fil_codigo and a.rec_codigo   = rec.rec_codigo ");
      buf.append("   join convenios con \t\t\t\ton req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
      buf.append("   join paciente pac \t\t\t\t\ton req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      // Keeps only tubes of the current filial that have neither a discard date nor a discard
      // user, and only rows where the database function requisicaoEtiqColeta returns the row's own
      // req_codigo.
      buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append(" and a.eso_datahoradescarte is null and a.usr_coddescarte is null ");
      buf.append(
          " and requisicaoEtiqColeta(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) = a.req_codigo ");

      // A null result adds no restriction; otherwise the codes are joined unquoted with ", ", so
      // codes 3 and 7 yield " and ett.gel_codigo in (3, 7)".
      String[] geladeira = getSelecionadosFiltro(FILTRO_GELADEIRA, 0);
      if (geladeira != null) {
        buf.append(" and ett.gel_codigo in (");
        for (int i = 0; i < geladeira.length; i++) {
          buf.append(geladeira[i]);
          if (i < geladeira.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }

      // Same construction as the fridge filter, applied to set.set_codigo.
      String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
      if (setor != null) {
        buf.append(" and set.set_codigo in (");
        for (int i = 0; i < setor.length; i++) {
          buf.append(setor[i]);
          if (i < setor.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }

      // Groups the lines by fridge, shelf and rack, then sector, then position, so the report
      // follows the physical layout.
      buf.append(" order by gel.gel_codigo, ett.gpa_codigo, ett.ett_codigo, a.set_codigo, ");
      buf.append("          a.eso_linhasoroteca, a.eso_colunasoroteca ");

      ResultSet rs = Conexao.executeQuery(st, buf.toString());

      // With no row at all the outer else branch shows the no-data warning and re-enables the
      // print button.
      if (rs.next()) {
        ModeloGridTable modelo = new ModeloGridTable(campos);
        do {
          // Cells are placed by findColumn rather than by i, so the line matches the model's
          // column order.
          Object[] linha = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            // The stored street-type code is replaced by its description from Tipos.
            if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente")) {
              linha[modelo.findColumn(campos[i])] =
                  Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
            }
            else if (campos[i].equalsIgnoreCase("etiqueta")) {
              // The label is the filial, requisition and recipient codes, each padded with '0' by
              // StringUtil.preencheString to the digit counts set in ParametrosGerais and
              // concatenated in that order.
              linha[modelo.findColumn(campos[i])] =
                  StringUtil.preencheString(String.valueOf(rs.getInt("codigoFilialRequisicao")),
                                            ParametrosGerais.
                                            getDigitosTuboFilial(), '0',
                                            1) +
                  StringUtil.preencheString(String.valueOf(rs.getInt(
                      "codigoRequisicao")),
                                            ParametrosGerais.
                                            getDigitosTuboRequisicao(), '0',
                                            1) +
                  StringUtil.preencheString(String.valueOf(rs.getInt(
                      "codigoRecipiente")),
                                            ParametrosGerais.
                                            getDigitosTuboTubo(), '0',
                                            1);
            }
            else if (campos[i].equalsIgnoreCase("linhaSoroteca")) {
              // Ordinary racks show the zero-based row as a letter, 0 becoming 'A' and 2 becoming
              // 'C'; racks flagged pacoteEstante have no grid position and show " - ".
              if (!rs.getBoolean("pacoteEstante")) {
                linha[modelo.findColumn(campos[i])] =
                    (char) (rs.getInt(campos[i]) + 65);
              }
              else {
                linha[modelo.findColumn(campos[i])] = " - ";
              }
            }
            else if (campos[i].equalsIgnoreCase("colunaSoroteca")) {
              if (rs.getBoolean("pacoteEstante")) {
                linha[modelo.findColumn(campos[i])] = " - ";
              }
              else {
                // The zero-based column is shown one-based, so 0 prints as 1.
                linha[modelo.findColumn(campos[i])] =
                    rs.getInt(campos[i]) + 1;
              }
            }
            else if (!ArraysUtil.contem(CAMPOS_EXAME_MAT_COLETA, campos[i])) {
              if (campos[i].equalsIgnoreCase("dataHoraSoroteca")) {
                // Read as a Timestamp, which preencheDadosTempoSoroteca casts to Date to add the
                // storage days.
                linha[modelo.findColumn(campos[i])] = rs.getTimestamp(
                    campos[i]);
              }
              else {
                linha[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
              }
            }
          }
          // Must run after the loop, since the second query uses the filial, requisition,
          // recipient and sector codes and the storage date already placed in linha.
          preencheDadosTempoSoroteca(linha, modelo);

          // The expired-only report drops lines whose computed flag is false, so the model can end
          // with no rows even though the query returned some.
          if (tipoRelatorio == TIPO_TUBOS_VENCIDOS) {
            if ( (Boolean) linha[modelo.findColumn("tuboVencido")]) {
              modelo.addLine(linha);
            }
          }
          else {
            modelo.addLine(linha);
          }
        }
        while (rs.next());

        // No rows after filtering gives the same no-data warning as an empty query.
        if (modelo.getRowCount() > 0) {
          buf.delete(0, buf.length());
          buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
          // The layout row is looked up with the access module code of the report type as
          // rel_codigo.
          buf.append(getModuloAcesso(tipoRelatorio));
          rs = Conexao.executeQuery(st, buf.toString());
          // Without a layout row only the print button is re-enabled, with no message.
          if (rs.next()) {
            Gerador gerador =
                new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPai(panelCentro);
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(1f);
            // Closing the preview clears panelCentro and enables printing again.
            gerador.setAcaoFechar(new Runnable() {
              public void run() {
                panelCentro.removeAll();
                panelCentro.repaint();
                habilitaBotaoImprimir(true);
              }
            });

            Map<String, Object> parametros = new HashMap<String, Object>();

            // The selected filter codes are passed to the layout as comma-separated text, an empty
            // string when nothing was selected.
            buf.delete(0, buf.length());
            if (geladeira != null) {
              for (int i = 0; i < geladeira.length; i++) {
                buf.append(geladeira[i]);
                if (i < geladeira.length - 1) {
                  buf.append(", ");
                }
              }
            }
            parametros.put(FILTRO_GELADEIRA, buf.toString());

            buf.delete(0, buf.length());
            if (setor != null) {
              for (int i = 0; i < setor.length; i++) {
                buf.append(setor[i]);
                if (i < setor.length - 1) {
                  buf.append(", ");
                }
              }
            }
            parametros.put(FILTRO_SETOR, buf.toString());

            // rs now holds the layout query; the grid data comes from modelo, not from a result
            // set.
            gerador.executar(rs.getString("rel_xml"), modelo, parametros);
            panelCentro.revalidate();
          } else {
              habilitaBotaoImprimir(true);
          }
        }
        else {
          Funcoes.mensagem(this, "Não há dados para imprimir.",
                           Funcoes.MENSAGEM_AVISO);
          habilitaBotaoImprimir(true);
        }
      }
      else {
        Funcoes.mensagem(this, "Não há dados para imprimir.",
                         Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
    }
    catch (Exception ex) {
      // Any failure, including SQL errors from the per-line query, is shown to the user and
      // printing is re-enabled.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    }
    finally {
      // Runs on success and failure alike, so the statement from Conexao.getStatement is closed
      // each time.
      Conexao.fecharStatement(st);
    }

    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Returns the access module code for a report type, parsed from text so the leading zero is
   * dropped; unknown types give -1.
   */
  public static long getModuloAcesso(int tipoRelatorio) {
    if (tipoRelatorio == TIPO_SOROTECA) {
      return Long.parseLong("0890100200");
    }
    else if (tipoRelatorio == TIPO_TUBOS_VENCIDOS) {
      return Long.parseLong("0890100300");
    }
    return -1;
  }

  /**
   * Returns the configuration module code for a report type in the same way, also -1 for unknown
   * types.
   */
  public static long getModuloConfigurar(int tipoRelatorio) {
    if (tipoRelatorio == TIPO_SOROTECA) {
      return Long.parseLong("0890100201");
    }
    else if (tipoRelatorio == TIPO_TUBOS_VENCIDOS) {
      return Long.parseLong("0890100301");
    }
    return -1;
  }

  /**
   * Fills tempoSoroteca, tipoTempoSoroteca, conservarSoroteca, dataRetiradaSoroteca and
   * tuboVencido of one line from examematcoleta. The key values are taken from linha and appended
   * straight into the SQL, and the filter uses neither exam nor material code, so several rows can
   * come back, one per matching examerequisicaosoroteca and examematcoleta pair; the loop merges
   * them. Each call opens and closes its own statement.
   */
  private void preencheDadosTempoSoroteca(Object[] linha,
                                          ModeloGridTable modelo) throws
      SQLException {
    StringBuilder sql = new StringBuilder();
    // A missing time becomes 0 and a missing unit becomes D, so the equalsIgnoreCase calls on the
    // unit never see null.
    sql.append(" select COALESCE(emc.emc_temposoroteca, 0) as emc_temposoroteca ");
    sql.append("       ," +
               "COALESCE(emc.emc_tipotemposoroteca, '").append("D").append(
        "') as emc_tipotemposoroteca ");
    sql.append("       ,a.eso_datahorasoroteca    as dataHoraSoroteca ");
    sql.append("       ,emc.emc_conservarsoroteca ");
    sql.append("   from examerequisicaosoroteca a ");
    sql.append("   join examematcoleta emc on a.fil_kodigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
    sql.append("  where a.fil_kodigo = ").append(linha[modelo.findColumn(
        "codigoFilialRequisicao")]);
    sql.append("    and a.fil_codigo = ").append(linha[modelo.findColumn(
        "codigoFilial")]);
    sql.append("    and a.req_codigo = ").append(linha[modelo.findColumn(
        "codigoRequisicao")]);
    sql.append("    and a.rec_codigo = ").append(linha[modelo.findColumn(
        "codigoRecipiente")]);
    sql.append("    and a.set_codigo = ").append(linha[modelo.findColumn(
        "codigoSetor")]);

    Statement stmt = Conexao.getStatement();
    ResultSet rs = Conexao.executeQuery(stmt,
                                        sql.toString());
    try {
    if (rs.next()) {
      // auxMenor holds the shortest positive time found so far in days, while tempoSoroteca and
      // tipoTempoSoroteca keep that same time in its own unit.
      Integer auxMenor = null;
      Integer tempoSoroteca = null;
      String tipoTempoSoroteca = null;
      StringBuilder conservarSoroteca = new StringBuilder();
      Date dataHoraSoroteca = null;
      do {
        // Converte meses e anos em dias
        Integer mult = 1;
        if (rs.getString("emc_tipotemposoroteca").equalsIgnoreCase("M")) {
          mult = 30;
        }
        else if (rs.getString("emc_tipotemposoroteca").equalsIgnoreCase(
            "A")) {
          mult = 365;
        }

        // A row with 2 in unit M gives 60 days and one with 45 in unit D gives 45, so the latter
        // wins; rows with time 0 never replace the choice.
        Integer aux = rs.getInt("emc_temposoroteca") * mult;
        if ( (auxMenor == null || auxMenor > aux) &&
            rs.getInt("emc_temposoroteca") > 0) {
          tempoSoroteca = rs.getInt("emc_temposoroteca");
          tipoTempoSoroteca = rs.getString("emc_tipotemposoroteca");
          auxMenor = aux;
        }

        // Non-null notes from all rows are joined one per line.
        if (rs.getString("emc_conservarsoroteca") != null) {
          if (conservarSoroteca.length() > 0) {
            conservarSoroteca.append("\n");
          }
          conservarSoroteca.append(rs.getString("emc_conservarSoroteca"));
        }
      }
      while (rs.next());

      // When every row had time 0, tempoSoroteca and tipoTempoSoroteca stay null and no removal
      // date is set.
      linha[modelo.findColumn("tempoSoroteca")] = tempoSoroteca;
      linha[modelo.findColumn("tipoTempoSoroteca")] = tipoTempoSoroteca;
      linha[modelo.findColumn("conservarSoroteca")] = conservarSoroteca.
          toString();

      // The removal date is the storage date plus the chosen days with hour, minute and second set
      // to 0, so a tube stored at 14:30 with 45 days gets a removal date 45 days later at 00:00.
      if (auxMenor != null) {
        Date dataAux = Funcoes.somaDias( (Date) linha[modelo.findColumn(
            "dataHoraSoroteca")], auxMenor);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataAux);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        linha[modelo.findColumn("dataRetiradaSoroteca")] = new Date(
            calendar.getTimeInMillis());
      }

      // The line is expired once its removal date is at or before the current moment; when no
      // removal date was set, the null check stops evaluation before tempoSoroteca, then null, is
      // unboxed.
      if (linha[modelo.findColumn("dataRetiradaSoroteca")] != null &&
          tempoSoroteca > 0 && ( (Date) linha[modelo.findColumn(
          "dataRetiradaSoroteca")]).compareTo(new Date()) <= 0) {
        linha[modelo.findColumn("tuboVencido")] = true;
      }
      else {
        linha[modelo.findColumn("tuboVencido")] = false;
      }
    }
    else {
      // With no examematcoleta match the tube gets time 0 in days, no notes, a removal date equal
      // to its storage date, and is never flagged expired.
      linha[modelo.findColumn("tempoSoroteca")] = 0;
      linha[modelo.findColumn("tipoTempoSoroteca")] = "D";
      linha[modelo.findColumn("conservarSoroteca")] = "";
      linha[modelo.findColumn("dataRetiradaSoroteca")] = linha[modelo.
          findColumn("dataHoraSoroteca")];
      linha[modelo.findColumn("tuboVencido")] = false;
    }
    }
    finally {
      // Runs even when reading a row throws, and the exception then reaches the catch in
      // imprimirPressionado.
      Conexao.fecharStatement(stmt);
    }
  }
}
