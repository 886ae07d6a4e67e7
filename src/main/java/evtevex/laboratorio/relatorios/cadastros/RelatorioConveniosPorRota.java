/*
 * Prints convenios grouped by route: one row per convenio linked to a route, with the convenio's
 * city and the branch header data. imprimirPressionado assembles the SQL from the optional branch
 * and route filters and the order combo. It fills a ModeloGridTable whose columns are the campos
 * labels, converting the two street-type columns on the way. It then reads the layout XML from
 * relatoriosistema, keyed by getModuloAcesso(), and passes the model and the filter values to a
 * Gerador that previews in panelCentro. The campos labels double as the aliases each cell is read
 * by, so the list and the select must stay in step.
 */
package evtevex.laboratorio.relatorios.cadastros;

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

public class RelatorioConveniosPorRota extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys register the filters on the base form and are reused as variable names in the map
     * handed to the report layout, so they tie the filter panel to the layout.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Index 1, "Descrição", switches the sort to route description and then trade name; any other
     * choice sorts by route code and then convenio code.
     */
    private final String ordem[] = {"Código", "Descrição"};
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_ROTA = "filtroRota";
    /**
     * Branch labels from Constantes.CAMPOS_FILIAL come first, then the route and convenio labels.
     * Each entry has to be an alias in the select, because rows are read by these names, and the
     * order here fixes the grid's column order.
     */
    private String campos[] = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
                    "codigoRota",
                    "descricaoRota",
                    "responsavelRota",
                    "codigoConvenio",
                    "razaoSocialConvenio",
                    "fantasiaConvenio",
                    "cnpjConvenio",
                    "observacaoConvenio",
                    "tipoPagamentoConvenio",
                    "faturarFaltaMaterialConvenio",
                    "habilitarDescontoConvenio",
                    "normaConvenio",
                    "multaConvenio",
                    "moraConvenio",
                    "faturarFiliaisConvenio",
                    "quantidade1ViaConvenio",
                    "numeroExamesConvenio",
                    "viasFaturaConvenio",
                    "imprimirBloquetoConvenio",
                    "quantidade2ViaConvenio",
                    "proibidoConvenio",
                    "tipoCalculoFaturaConvenio",
                    "percentualBalcaoConvenio",
                    "cobrarExameBalcaoConvenio",
                    "inscricaoEstadualConvenio",
                    "titularDependenteConvenio",
                    "mascaraCarteiraConvenio",
                    "contatoConvenio",
                    "obrigaMatriculaConvenio",
                    "cepConvenio",
                    "complementoConvenio",
                    "enderecoConvenio",
                    "cepCobrancaConvenio",
                    "complementoCobrancaConvenio",
                    "enderecoCobrancaConvenio",
                    "faxConvenio",
                    "foneConvenio",
                    "valorFilmeConvenio",
                    "valorCHConvenio",
                    "siteConvenio",
                    "email2Convenio",
                    "email1Convenio",
                    "tipoCalculoCHConvenio",
                    "percentualAcrescimoConvenio",
                    "inscricaoMunicipalConvenio",
                    "percentualBonusConvenio",
                    "senhaWebConvenio",
                    "proibidoWebConvenio",
                    "obrigaValidadeGuiaConvenio",
                    "obrigaGuiaConvenio",
                    "diasValidadeGuia",
                    "ordemFaturaConvenio",
                    "cobrarMateriaisConvenio",
                    "dataCadastroConvenio",
                    "codigoCidadeConvenio",
                    "descricaoCidadeConvenio",
                    "estadoCidadeConvenio",
                    "numeroEnderecoConvenio",
                    "numeroEnderecoCobrancaConvenio",
                    "tipoLogradouroConvenio",
                    "tipoLogradouroCobrancaConvenio",
                    "ceiConvenio"
        });

    /**
     * Registers this form as its own print listener, then declares the two list filters and the
     * order combo, whose selections imprimirPressionado reads back by key.
     */
    public RelatorioConveniosPorRota() {
        setName("RelatorioConveniosPorRota");
        montaBarraDescricao("Relatório de convênios por rota", "Listagem dos convênios por rota", "relatorios/rel_convenio_rota.jpg");
        adicionaRelatorioListener(this);
        // The branch picker lists every row of filiais_postocoleta (its condition is empty), while
        // the route picker below lists only routes of the default branch.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ROTA, "Rota", "rota", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"rot_codigo", "rot_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The configurator and access codes come from the static getters; the access code later
        // also keys the layout lookup.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);     
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset after the try/catch, on success and on caught exceptions alike.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            // Each selected column is renamed to a camelCase alias, and the row copy loop reads
            // values only through the aliases named in campos.
            StringBuilder buf = new StringBuilder("select con.con_codigo as codigoConvenio, ");
            buf.append("                                  con.con_razao as razaoSocialConvenio, ");
            buf.append("                                  con.con_fantasia as fantasiaConvenio, ");
            buf.append("                                  con.con_cnpjcpf as cnpjConvenio, ");
            buf.append("                                  con.con_observ as observacaoConvenio, ");
            buf.append("                                  con.con_tppgto as tipoPagamentoConvenio, ");
            buf.append("                                  con.con_fatfmaterial as faturarFaltaMaterialConvenio, ");
            buf.append("                                  con.con_descexame as habilitarDescontoConvenio, ");
            buf.append("                                  con.con_norma as normaConvenio, ");
            buf.append("                                  con.con_multa as multaConvenio, ");
            buf.append("                                  con.con_mora as moraConvenio, ");
            buf.append("                                  con.con_fatfiliais as faturarFiliaisConvenio, ");
            buf.append("                                  con.con_impbloqueto as imprimirBloquetoConvenio, ");
            buf.append("                                  con.con_nr2via as quantidade2ViaConvenio, ");
            buf.append("                                  con.con_nr1via as quantidade1ViaConvenio, ");
            buf.append("                                  con.con_nrexames as numeroExamesConvenio, ");
            buf.append("                                  con.con_viasfatura as viasFaturaConvenio, ");
            buf.append("                                  con.con_inscrest as inscricaoEstadualConvenio, ");
            buf.append("                                  con.con_titdep as titularDependenteConvenio, ");
            buf.append("                                  con.con_tpcalcfatu as tipoCalculoFaturaConvenio, ");
            buf.append("                                  con.con_percpgto as percentualBalcaoConvenio, ");
            buf.append("                                  con.con_cobrexame as cobrarExameBalcaoConvenio,");
            buf.append("                                  con.con_maskcart as mascaraCarteiraConvenio, ");
            buf.append("                                  con.con_contato as contatoConvenio, ");
            buf.append("                                  con.con_informarmat as obrigaMatriculaConvenio, ");
            buf.append("                                  con.con_complcobranca as complementoCobrancaConvenio, ");
            buf.append("                                  con.con_endcobranca as enderecoCobrancaConvenio, ");
            buf.append("                                  con.con_fax as faxConvenio, ");
            buf.append("                                  con.con_fone as foneConvenio, ");
            buf.append("                                  con.con_valorfilme as valorFilmeConvenio, ");
            buf.append("                                  con.con_valorch as valorCHConvenio, ");
            buf.append("                                  con.con_site as siteConvenio,");
            buf.append("                                  con.con_email2 as email2Convenio, ");
            buf.append("                                  con.con_email1 as email1Convenio, ");
            buf.append("                                  con.con_tpcalcch as tipoCalculoCHConvenio, ");
            buf.append("                                  con.con_inscmunic as inscricaoMunicipalConvenio, ");
            buf.append("                                  con.con_bonus as percentualBonusConvenio, ");
            buf.append("                                  con.con_senhaweb as senhaWebConvenio, ");
            buf.append("                                  con.con_cep as cepConvenio, ");
            buf.append("                                  con.con_complemento as complementoConvenio, ");
            buf.append("                                  con.con_endereco as enderecoConvenio, ");
            buf.append("                                  con.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("                                  con.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
            buf.append("                                  con.con_tipologradouroendereco as tipoLogradouroConvenio, ");
            buf.append("                                  con.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("                                  con.con_cepcobranca as cepCobrancaConvenio, ");
            buf.append("                                  con.con_proibidoweb as proibidoWebConvenio, ");
            buf.append("                                  con.con_validadeguia as obrigaValidadeGuiaConvenio, ");
            buf.append("                                  con.con_codigoguia as obrigaGuiaConvenio, ");
            buf.append("                                  con.con_diasvalidade as diasValidadeGuia, ");
            buf.append("                                  con.con_ordemfatura as ordemFaturaConvenio, ");
            buf.append("                                  con.con_cobrmaterial as cobrarMateriaisConvenio, ");
            buf.append("                                  con.con_acrescimo as percentualAcrescimoConvenio, ");
            buf.append("                                  con.con_proibido as proibidoConvenio, ");
            buf.append("                                  con.con_datacadastro as dataCadastroConvenio, ");
            buf.append("                                  con.usr_codigo as codigoUsuarioCadastro, ");
            buf.append("                                  a.rot_codigo as codigoRota, ");
            buf.append("                                  a.rot_descricao as descricaoRota, ");
            buf.append("                                  a.rot_responsavel as responsavelRota, ");
            buf.append("                                  cid.cid_codigo as codigoCidadeConvenio, ");
            buf.append("                                  cid.cid_nome as descricaoCidadeConvenio, ");
            buf.append("                                  cid.cid_uf as estadoCidadeConvenio, ");
            buf.append("                                  con.con_cei as ceiConvenio, ");
            // Branch header columns, with the branch's city and neighbourhood, appended after the
            // convenio and route columns.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from rota a ");
            // This is an inner join: a route with no convenio of the same branch and route code
            // produces no rows at all, so only routes that have convenios appear.
            buf.append("join convenios con on a.rot_codigo is not null and a.fil_codigo = con.fil_codigo and a.rot_codigo = con.rot_codigo ");
            // Left joins leave the convenio's city and the branch columns null when there is no
            // match, rather than dropping the convenio.
            buf.append("left join cidades cid on con.fil_codigo = cid.fil_codigo and con.cid_codigo = cid.cid_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // The column is written here and the operator is chosen below: either an in list of
            // the picked branches or equality with the default branch.
            buf.append(" where a.fil_codigo ");

            // For example, filiais = {"1","2"} gives "where a.fil_codigo  in (1, 2)"; null or an
            // empty array gives "where a.fil_codigo  = " followed by Variaveis.filialPadrao.
            String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais != null && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");

            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }

            // A non-null route selection narrows the result further; for example, rota = {"5","9"}
            // appends " and a.rot_codigo in (5, 9)".
            String rota[] = getSelecionadosFiltro(FILTRO_ROTA, 0);
            if (rota != null) {
                buf.append(" and a.rot_codigo in (");
                for (int i = 0; i < rota.length; i++) {
                    buf.append(rota[i]);
                    if (i < rota.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            buf.append(" order by ");

            // The sort uses the output aliases, so rows are grouped by route first and then
            // ordered by convenio within each route.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append(" descricaoRota, fantasiaConvenio ");
            } else {
                buf.append(" codigoRota, codigoConvenio ");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            if (rs.next()) {

                // Each row is copied in campos order, so grid column i holds the value aliased
                // campos[i].
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    Object[] o = new Object[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        // The two street-type columns are read as strings and replaced by what
                        // Tipos.tipoLogradouroDescricao returns; every other column is stored
                        // exactly as the driver returns it.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The buffer is reused for the layout query; under JDBC, running it on the same
                // Statement closes the data ResultSet, which is no longer needed once modelo holds
                // the rows.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());

                // When a layout exists, the preview opens inside panelCentro at half zoom; on this
                // path printing is re-enabled only by the close action, after the user leaves the
                // preview.
                if (rs.next()) {
                    // The output printer comes from the local parameter impressoraRelatorio.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    // The order combo text is passed unchanged under the FILTRO_ORDEM key.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    // Branch codes are joined with ", " for the report, e.g. "1, 2"; when no
                    // branch was picked the value is an empty string, even though the query used
                    // the default branch.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    // Routes are joined the same way; when no route was picked the value is an
                    // empty string.
                    buf.delete(0, buf.length());
                    if (rota != null) {
                        for (int i = 0; i < rota.length; i++) {
                            buf.append(rota[i]);
                            if (i < rota.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    var.put(FILTRO_ROTA, buf.toString());

                    // executar receives the layout XML, the row model and the variable map
                    // together.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    panelCentro.revalidate();
                } else {
                    // When no layout row exists for this access code, printing is re-enabled with
                    // no message.
                    habilitaBotaoImprimir(true);
                }

            } else {
                // The data query returned no rows, so the user is warned, printing is re-enabled
                // and the layout lookup is skipped.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Closes the ResultSet assigned last: the layout one when data existed, otherwise the
            // empty data one.
            rs.close();

            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // An exception from either query or from the generator is shown to the user, and the
            // button is re-enabled so the print can be tried again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Serves as the form's access module and as the rel_codigo for the layout lookup;
     * Long.parseLong drops the leading zero.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811700400");
    }

    /**
     * Passed to setModuloConfigurar in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0811700401");
    }
}
