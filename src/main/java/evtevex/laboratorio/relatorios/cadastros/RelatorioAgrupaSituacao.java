/*
 * Builds a report of the exam groupings per situation stored in exameagrupasituacao, on a report
 * form whose filters pick convênios, situações and an ordering. The constructor registers the
 * filters, access codes and field list with the FrmRelPadrao base and registers this object as its
 * own print listener, so imprimirPressionado runs when printing is requested. That method builds
 * one large SQL select whose aliases match the names in campos, limited to the default branch and
 * the chosen filters, and copies every row into a ModeloGridTable. It then loads the report layout
 * XML from relatoriosistema under the code from getModuloAcesso and hands the model and the filter
 * text to Gerador for an on-screen preview.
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

public class RelatorioAgrupaSituacao extends FrmRelPadrao implements ImprimirRelatorioListener {
    /**
     * The three filter keys serve twice: they identify the filters registered with the base form,
     * and they are also the parameter names put into the map passed to Gerador, so the report
     * layout sees the filter values under these same strings.
     */
    private final String FILTRO_ORDEM     = "ordemRelatorio";
    private final String FILTRO_CONVENIO  = "filtroConvenio";
    private final String FILTRO_SITUACAO  = "filtroSituacao";

    /**
     * Combo labels for the ordering filter; imprimirPressionado compares the chosen label with
     * ordem[1] to sort by description, and any other value, including the default index 0, sorts
     * by exam code.
     */
    private final String[] ordem = new String[] {"Código", "Descrição"};

    /**
     * Access code handed to setModuloConfigurar in the constructor; it is a separate value from
     * the one returned by getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR =  Long.parseLong("0811901231");

    /**
     * Column names of the grid model built in imprimirPressionado and the field list given to the
     * report configurator; the branch fields come first from Constantes.CAMPOS_FILIAL. Every name
     * here is read from the ResultSet by column label, so each must appear as an alias in the
     * select, otherwise JDBC throws SQLException and the report ends in the catch block. Aliases
     * in the select that are absent here, such as solicitarPesoExame, are fetched but never copied
     * into the model.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
            "codigoExame", "descricaoExame", "sexoExame", "materialPadraoExame", "horaEntradaExame",
            "horaSaidaExame", "filtroExame", "proibidoExame", "diagnosticoExame", "interferenciaExame",
            "sinonimoExame", "salvaParcialExame", "idadeMaximaExame", "idadeMinimaExame", "tipoIdadeMaximaExame",
            "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", "materialPadraoExame", "preparoExame",
            "inadequadaExame", "codigoPrazoEntrega", "codigoMetodologia", "ordemExame", "paginaExame",
            "cbhpmExame", "ambExame", "conservacaoExame", "diasConservacaoExame", "temperaturaInicialExame",
            "temperaturaFinalExame", "referenciaExame", "procedimentoExame", "solicitarJejumExame", "solicitarMedicamentoExame",
            "solicitarDUMExame", "solicitarTempoDiureseExame", "instrucaoColetaExame", "marcarExternoExame", "descricaoPrazoEntrega",
            "rotinaPrazoEntrega", "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega", "descricaoMetodologia",
            "descricaoMaterialColetado", "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado", "codigoSetor", "descricaoSetor",
            "responsavelSetor", "corSetor", "siglaSetor", "codigoUsuario", "nomeUsuario",
            "codigoSituacao", "descricaoSituacao", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
            "cnpjConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio",
            "moraConvenio", "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio",
            "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio",
            "inscricaoEstadualConvenio", "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio",
            "cepConvenio", "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio",
            "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio",
            "siteConvenio", "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio",
            "percentualBonusConvenio", "percentualAcrescimoConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio",
            "obrigaGuiaConvenio", "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoPrioridade",
            "descricaoPrioridade", "codigoTabela", "descricaoTabela", "valorCHTabela", "moedaTabela",
            "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoBairroConvenio", "descricaoBairroConvenio",
            "codigoModelo", "descricaoModelo", "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "tipoLogradouroConvenio",
            "tipoLogradouroCobrancaConvenio"
    });

    /**
     * Sets up the form header and image, then registers the filters and access codes; the listener
     * registration makes the base form call imprimirPressionado on this instance.
     */
    public RelatorioAgrupaSituacao() {
        setName ("RelatorioAgrupaSituacao");
        this.montaBarraDescricao("Relatório de agrupamento de exames para situação",
                   "Listagem dos agrupamentos de exames para situação cadastrados",
                   "relatorios/rel_exm_situacao.jpg");
        this.adicionaRelatorioListener (this);

         // Convênio lookup, limited to rows of the default branch; the first returned column,
         // con_codigo, supplies the values that imprimirPressionado places in the con_codigo
         // in-list.
         this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio",
                 "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                 1, new String[] {"con_codigo", "con_fantasia"},  // ítens retornados
                 new String[] {"Código", "Descrição"},   // títulos dos ítens
                 new int[] {70, 0});

        // cria os filtros de situação para o agrupamento
        this.adicionaItemFiltro (FILTRO_SITUACAO, "Situação",
                 "situacao", "fil_codigo = " + Variaveis.filialPadrao,
                 1, new String[] {"sit_codigo", "sit_descricao"},  // ítens retornados
                 new String[] {"Código", "Descrição"},   // títulos dos ítens
                 new int[] {70, 0});

        // The ordering combo starts at index 0, so the report sorts by exam code unless the user
        // picks "Descrição".
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        this.setModuloConfigurar(ACESSO_CONFIGURAR);
        this.setModuloAcesso(this.getModuloAcesso());
        // Gives the configurator the same field names that make up the grid model's columns.
        this.setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report: query, copy into the grid model, layout lookup and preview. The wait
     * cursor set at the start is reset at the end on both the normal and the exception path,
     * because every Exception is caught before the reset.
     */
    @Override
    public void imprimirPressionado() {

        setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

        try {
            // One Statement is used for both the data query and the layout query, and it is closed
            // only after both have run.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select i.exa_codigo as codigoExame, " );
            buf.append("a.exa_descricao as descricaoExame, ");
            buf.append("a.exa_sexo as sexoExame, ");
            buf.append("a.exa_horaentrada as horaEntradaExame, ");
            buf.append("a.exa_horasaida as horaSaidaExame, ");
            buf.append("a.exa_filtro as filtroExame, ");
            buf.append("a.exa_proibido as proibidoExame, ");
            buf.append("a.exa_diagnostico as diagnosticoExame, ");
            buf.append("a.exa_interferencia as interferenciaExame, ");
            buf.append("a.exa_sinonimo as sinonimoExame, ");
            buf.append("a.exa_salvaparcial as salvaParcialExame, ");
            buf.append("a.exa_idademax as idadeMaximaExame, ");
            buf.append("a.exa_idademin as idadeMinimaExame, ");
            buf.append("a.exa_idademaxtipo as tipoIdadeMaximaExame, ");
            buf.append("a.exa_idademintipo as tipoIdadeMinimaExame, ");
            buf.append("a.exa_proibidoweb as proibidoWebExame, ");
            buf.append("a.exa_qtdeamostras as quantidadeAmostrasExame, ");
            buf.append("b.emc_default as materialPadraoExame, ");
            buf.append("b.emc_preparo as preparoExame, ");
            buf.append("b.emc_inadequada as inadequadaExame, ");
            buf.append("b.prz_codigo as codigoPrazoEntrega, ");
            buf.append("b.met_codigo as codigoMetodologia, ");
            buf.append("b.emc_ordem as ordemExame, ");
            buf.append("b.emc_pagina as paginaExame, ");
            buf.append("b.emc_codigocbhpm as cbhpmExame, ");
            buf.append("b.emc_codigoamb as ambExame, ");
            buf.append("b.emc_conservacao as conservacaoExame, ");
            buf.append("b.emc_diasconserva as diasConservacaoExame, ");
            buf.append("b.emc_temperaturainicial as temperaturaInicialExame, ");
            buf.append("b.emc_temperaturafinal as temperaturaFinalExame, ");
            buf.append("b.emc_referencia as referenciaExame, ");
            buf.append("b.emc_procedimento as procedimentoExame, ");
            buf.append("b.emc_solicitarjejum as solicitarJejumExame, ");
            buf.append("b.emc_obrigamedicamento as solicitarMedicamentoExame, ");
            buf.append("b.emc_obrigadum as solicitarDUMExame, ");
            buf.append("b.emc_obrigapeso as solicitarPesoExame, ");
            buf.append("b.emc_obrigaaltura as solicitarAlturaExame, ");
            buf.append("b.emc_obrigavolume as solicitarVolumeExame, ");
            buf.append("b.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
            buf.append("b.emc_instrcoleta as instrucaoColetaExame, ");
            buf.append("b.emc_marcarexterno as marcarExternoExame, ");
            buf.append("c.prz_descricao as descricaoPrazoEntrega, ");
            buf.append("c.prz_prazo as rotinaPrazoEntrega, ");
            buf.append("c.prz_dias as diasPrazoEntrega, ");
            buf.append("c.prz_horaentrada as horaEntradaPrazoEntrega, ");
            buf.append("c.prz_horasaida as horaSaidaPrazoEntrega, ");
            buf.append("d.met_descricao as descricaoMetodologia, ");
            buf.append("e.mco_descricao as descricaoMaterialColetado, ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetado, ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetado, ");
            buf.append("f.set_codigo as codigoSetor, ");
            buf.append("g.set_descricao as descricaoSetor, ");
            buf.append("g.set_responsavel as responsavelSetor, ");
            buf.append("g.set_cor as corSetor, ");
            buf.append("g.set_sigla as siglaSetor, ");
            buf.append("h.usr_codigo as codigoUsuario, ");
            buf.append("h.usr_nome as nomeUsuario, ");
            buf.append("j.sit_codigo as codigoSituacao, ");
            buf.append("j.sit_descricao as descricaoSituacao, ");
            buf.append("convenio.con_codigo as codigoConvenio, ");
            buf.append("convenio.con_razao as razaoSocialConvenio, ");
            buf.append("convenio.con_fantasia as fantasiaConvenio, ");
            buf.append("convenio.con_cnpjcpf as cnpjConvenio, ");
            buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
            buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, ");
            buf.append("convenio.con_descexame as habilitarDescontoConvenio, ");
            buf.append("convenio.con_multa as multaConvenio, ");
            buf.append("convenio.con_mora as moraConvenio, ");
            buf.append("convenio.con_fatfiliais as faturarFiliaisConvenio, ");
            buf.append("convenio.con_nr1via as quantidade1ViaConvenio, ");
            buf.append("convenio.con_nrexames as numeroExamesConvenio, ");
            buf.append("convenio.con_viasfatura as viasFaturaConvenio, ");
            buf.append("convenio.con_impbloqueto as imprimirBloquetoConvenio, ");
            buf.append("convenio.con_nr2via as quantidade2ViaConvenio, ");
            buf.append("convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio, ");
            buf.append("convenio.con_percpgto as percentualBalcaoConvenio, ");
            buf.append("convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
            buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, ");
            buf.append("convenio.con_titdep as titularDependenteConvenio, ");
            buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, ");
            buf.append("convenio.con_contato as contatoConvenio, ");
            buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, ");
            buf.append("convenio.con_cep as cepConvenio, ");
            buf.append("convenio.con_complemento as complementoConvenio, ");
            buf.append("convenio.con_endereco as enderecoConvenio, ");
            buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, ");
            buf.append("convenio.con_complcobranca as complementoCobrancaConvenio, ");
            buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, ");
            buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
            buf.append("convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
            buf.append("convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("convenio.con_fax as faxConvenio, ");
            buf.append("convenio.con_fone as foneConvenio, ");
            buf.append("convenio.con_valorfilme as valorFilmeConvenio, ");
            buf.append("convenio.con_valorch as valorCHConvenio, ");
            buf.append("convenio.con_site as siteConvenio, ");
            buf.append("convenio.con_email2 as email2Convenio, ");
            buf.append("convenio.con_email1 as email1Convenio, ");
            buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, ");
            buf.append("convenio.con_inscmunic as inscricaoMunicipalConvenio, ");
            buf.append("convenio.con_bonus as percentualBonusConvenio, ");
            buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
            buf.append("convenio.con_senhaweb as senhaWebConvenio, ");
            buf.append("convenio.con_proibidoweb as proibidoWebConvenio, ");
            buf.append("convenio.con_validadeguia as obrigaValidadeGuiaConvenio, ");
            buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, ");
            buf.append("convenio.con_diasvalidade as diasValidadeGuia, ");
            buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, ");
            buf.append("convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");
            buf.append("prioridade.pri_codigo as codigoPrioridade, ");
            buf.append("prioridade.pri_descricao as descricaoPrioridade, ");
            buf.append("tabela.tpe_codigo as codigoTabela, ");
            buf.append("tabela.tpe_descricao as descricaoTabela, ");
            buf.append("tabela.tpe_valorch as valorCHTabela, ");
            buf.append("tabela.tpe_moeda as moedaTabela, ");            
            buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, ");
            buf.append("cidconvenio.cid_nome as descricaoCidadeConvenio, ");
            buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
            buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, ");
            buf.append("baiconvenio.bai_descricao as descricaoBairroConvenio, ");           
            buf.append("layout.lay_codigo as codigoModelo, ");
            buf.append("layout.lay_descricao as descricaoModelo, ");
            
            // Branch columns, joined from filiais_postocoleta through the exam's fil_codigo, so
            // every row carries the same branch data for the report header.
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
            
            // Rows start from exameagrupasituacao; each row there gives one line of the report,
            // with exam, material, situation and convênio resolved by the joins below.
            buf.append(" from exameagrupasituacao i ");
            // Inner join: a grouping row whose exam is missing from exames for the same branch is
            // dropped, and every later join also matches on fil_codigo so no data crosses
            // branches.
            buf.append(" join exames a on i.fil_codigo = a.fil_codigo and i.exa_codigo = a.exa_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Left join on the grouping's own mco_codigo, so only that material's settings are
            // used; a missing material row leaves the b, c, d and e columns null without dropping
            // the line.
            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and i.mco_codigo = b.mco_codigo");
            buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            // The ese_default test sits in the join condition rather than in the where clause, so
            // exams with no default sector are kept with null sector and user columns instead of
            // being filtered out.
            buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            buf.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            // Inner join on situacao: a grouping row pointing to a situation not registered in the
            // branch is left out of the report.
            buf.append(" join situacao j on i.fil_codigo = j.fil_codigo and i.sit_codigo = j.sit_codigo ");
            // The convênio is a left join, so a grouping row with no matching convênio still
            // appears, with every convênio, city, district, layout, priority and price table
            // column null.
            buf.append(" left join convenios convenio on i.fil_codigo = convenio.fil_codigo and i.con_codigo = convenio.con_codigo ");
            buf.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
            buf.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
            buf.append(" left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
            buf.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
            // Base restriction to the default branch; the filter clauses below are appended with
            // "and" and rely on this where clause already being present.
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            // A null result means no convênio was selected, and then no convênio restriction is
            // added. With codes 3 and 7 selected, the loop appends " and i.con_codigo in (3, 7)",
            // separators only between items.
            String[] convenios = this.getSelecionadosFiltro (FILTRO_CONVENIO, 0);
            if (convenios != null) {
                buf.append(" and i.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    buf.append(convenios[i]);
                    if (i < convenios.length - 1) {
                        buf.append (", ");
                    }
                }
                buf.append (")");
            }

            // Same construction for situations: selecting 1 and 4 appends " and i.sit_codigo in
            // (1, 4)"; null leaves every situation in.
            String[] situacoes = this.getSelecionadosFiltro (FILTRO_SITUACAO, 0);
            if (situacoes != null) {
                buf.append(" and i.sit_codigo in (");
                for (int i = 0; i < situacoes.length; i++) {
                    buf.append(situacoes[i]);
                    if (i < situacoes.length - 1) {
                        buf.append (", ");
                    }
                }
                buf.append (")");
            }
            // Situation is always the first sort key so the report can group by it; the combo only
            // chooses the second key and mco_codigo breaks ties. Choosing "Descrição" gives "order
            // by i.sit_codigo, a.exa_descricao, i.mco_codigo".
            buf.append(" order by i.sit_codigo, ");
            if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.exa_descricao");
            } else {
                buf.append("i.exa_codigo");
            }
            buf.append(", i.mco_codigo");

            // The first next() both tests for data and moves onto the first row, which is why the
            // copy loop is a do-while rather than a while.
            ResultSet rs = Conexao.executeQuery (st, buf.toString());
            if (rs.next()) {
                // The model is created only when there is at least one row, so an empty result
                // goes straight to the warning message.
                ModeloGridTable modelo = new ModeloGridTable (campos);

                do {
                    // The array is sized to campos and filled by the model's column index, so
                    // values land in the model's column order whatever order the select uses.
                    Object[] o = new Object[campos.length];
                    int pos = -1;
                    for (int i = 0; i < campos.length; i++) {
                        pos = modelo.findColumn(campos[i]);
                        // The two street-type fields are read as strings and passed through
                        // Tipos.tipoLogradouroDescricao instead of being copied raw; every other
                        // field keeps the JDBC object type of its column.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")) {
                            o[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else {
                            o[pos] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);

                } while (rs.next());

                // The builder is cleared and reused for the layout query; the data rows are
                // already held in modelo, so losing the first ResultSet when rs is reassigned does
                // no harm.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout row is found with the same code that getModuloAcesso returns and that
                // the constructor sets as the access module.
                buf.append(this.getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                // Without a layout row nothing is shown and no message is given; only the print
                // button is re-enabled.
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio; with preview
                    // on, output goes into panelCentro at half zoom rather than straight to the
                    // printer.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    // Closing the preview clears panelCentro and re-enables printing; on this path
                    // the button stays off until the preview is closed, unlike the other exits,
                    // which re-enable it at once.
                    gerador.setAcaoFechar(new Runnable() {
                         @Override
                         public void run() {
                             panelCentro.removeAll();
                             panelCentro.repaint();
                             habilitaBotaoImprimir(true);
                         }
                    });

                    // Report parameters: the chosen ordering label and the selected convênio and
                    // situation codes as comma-separated text.
                    Map<String, Object> var = new HashMap<>();
                        var.put (FILTRO_ORDEM, getFiltroCombo (FILTRO_ORDEM));

                    // Rebuilds the convênio list as plain text for display, for example "3, 7";
                    // with no selection the parameter is an empty string rather than being left
                    // out of the map.
                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append (convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append (", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (situacoes != null) {
                        for (int i = 0; i < situacoes.length; i++) {
                            buf.append (situacoes[i]);
                            if (i < situacoes.length - 1) {
                                buf.append (", ");
                            }
                        }
                    }
                    var.put(FILTRO_SITUACAO, buf.toString());                    
                    
                    // The layout XML, the filled model and the parameters go to the generator
                    // together; revalidate makes panelCentro lay out the preview just added to it.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Empty query result: the user is warned and printing is re-enabled, and the
                // layout is never loaded.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir (true);
            }
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            // Any failure, from SQL, a missing column label or the generator, is shown to the user
            // and printing is re-enabled so the report can be tried again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor (Cursor.getDefaultCursor());

    }

    
    /**
     * Static so it can serve as the access code set in the constructor and as the rel_codigo key
     * of the layout query; Long.parseLong drops the leading zero of the text.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901230");
    }

}
