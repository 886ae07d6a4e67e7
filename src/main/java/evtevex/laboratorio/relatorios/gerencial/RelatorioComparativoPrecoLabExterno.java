/*
 * Builds a report screen that compares each exam's price in a convênio's price table with the
 * price an outside laboratory charges for the same exam and material, then hands the rows to the
 * report generator. The constructor only declares the filters. imprimirPressionado first checks
 * that exactly one convênio and one outside laboratory are chosen. It then assembles two SQL texts
 * that differ only in the price detail table, runs both with the same bound filter values and
 * merges their rows into a ListaDados. ListaDados keeps one Dados per exam and material, or per
 * exam, material and methodology when methodology pricing is on, and sorts them by the chosen
 * order. The sorted rows fill a ModeloGridTable, which is printed with a layout XML read from
 * relatoriosistema by the access module code, with the filter choices passed as report parameters.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class passes itself to adicionaRelatorioListener and overrides imprimirPressionado, where
 * all querying, merging and printing happen. Its two inner classes hold and sort the rows between
 * the database reads and the grid model.
 */
public class RelatorioComparativoPrecoLabExterno extends FrmRelPadrao {

    /**
     * The filter keys are also used as the names of the parameters handed to the report layout in
     * imprimirPressionado. Renaming one therefore also changes the parameter name the layout
     * receives.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_LAB_EXTERNO = "filtroLabExterno";
    private final String FILTRO_ORDEM = "filtroOrdem";
    /**
     * When this filter is checked, the WHERE clause keeps only rows whose table value is below the
     * outside lab's value. The layout receives it as "Sim" or "Não".
     */
    private final String FILTRO_VALOR_MENOR = "filtroValorMenor";
    private final String FILTRO_EXAME = "filtroExameSelecionado";

    /**
     * These are the combo labels. The sort is chosen by comparing the selected label with these
     * same entries: index 0 sorts by code and material, 1 by description, 2 by AMB code. Because
     * both sides read this array, a label can change without breaking the choice, but the order of
     * the entries matters.
     */
    private final String ordem[]
            = {"C\u00f3digo", "Descri\u00e7\u00e3o", "C\u00f3digo AMB"
    };

    /**
     * These column names are used in three ways: as configurator fields, as labels read with
     * getObject from both query results, and as grid model columns in the same order. Each name
     * must match an alias in the select, because JDBC getObject with an unknown label throws
     * SQLException, which the catch then reports. Label lookup is case-insensitive, so lowercase
     * aliases such as prazoexamelabexterno still match.
     */
    protected static final String[] campos
            = ArraysUtil.concatenar(
                    Constantes.CAMPOS_FILIAL,
                    new String[]{
                        "codigoExame",
                        "descricaoExame",
                        "sexoExame",
                        "materialPadraoExame",
                        "horaEntradaExame",
                        "horaSaidaExame",
                        "filtroExame",
                        "proibidoExame",
                        "diagnosticoExame",
                        "interferenciaExame",
                        "sinonimoExame",
                        "salvaParcialExame",
                        "idadeMaximaExame",
                        "idadeMinimaExame",
                        "tipoIdadeMaximaExame",
                        "tipoIdadeMinimaExame",
                        "proibidoWebExame",
                        "quantidadeAmostrasExame",
                        "materialPadraoExame",
                        "preaparoExame",
                        "inadequadaExame",
                        "codigoPrazoEntrega",
                        "codigoMetodologia",
                        "ordemExame",
                        "paginaExame",
                        "cbhpmExame",
                        "ambExame",
                        "conservacaoExame",
                        "diasConservacaoExame",
                        "temperaturaInicialExame",
                        "temperaturaFinalExame",
                        "referenciaExame",
                        "procedimentoExame",
                        "solicitarJejumExame",
                        "solicitarMedicamentoExame",
                        "solicitarDUMExame",
                        "solicitarTempoDiureseExame",
                        "instrucaoColetaExame",
                        "marcarExternoExame",
                        "descricaoPrazoEntrega",
                        "rotinaPrazoEntrega",
                        "diasPrazoEntrega",
                        "horaEntradaPrazoEntrega",
                        "horaSaidaPrazoEntrega",
                        "descricaoMetodologia",
                        "codigoMaterialColetado",
                        "descricaoMaterialColetado",
                        "solicitarMaterialMaterialColetado",
                        "abreviaturaMaterialColetado",
                        "codigoSetor",
                        "descricaoSetor",
                        "responsavelSetor",
                        "corSetor",
                        "siglaSetor",
                        "codigoUsuario",
                        "nomeUsuario",
                        "codigoTabelaPreco",
                        "descricaoTabelaPreco",
                        "valorCHTabelaPreco",
                        "moedaTabelaPreco",
                        "codigoAmbTabelaPrecoExame",
                        "valorCHTabelaPrecoExame",
                        "valorTabelaPrecoExame",
                        "percentualTabelaPrecoExame",
                        "custoTabelaPrecoExame",
                        "porteTabelaPrecoExame",
                        "valorPorteTabelaPrecoExame",
                        "valorUCOTabelaPrecoExame",
                        "proibidoTabelaPrecoExame",
                        "codigoConvenio",
                        "razaoSocialConvenio",
                        "fantasiaConvenio",
                        "cnpjConvenio",
                        "tipoPagamentoConvenio",
                        "faturarFaltaMaterialConvenio",
                        "habilitarDescontoConvenio",
                        "multaConvenio",
                        "moraConvenio",
                        "faturarFiliaisConvenio",
                        "quantidade1ViaConvenio",
                        "numeroExamesConvenio",
                        "viasFaturaConvenio",
                        "imprimirBloquetoConvenio",
                        "quantidade2ViaConvenio",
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
                        "reajusteConvenio",
                        "foneConvenio",
                        "valorFilmeConvenio",
                        "valorCHConvenio",
                        "siteConvenio",
                        "email2Convenio",
                        "email1Convenio",
                        "tipoCalculoCHConvenio",
                        "inscricaoMunicipalConvenio",
                        "percentualBonusConvenio",
                        "senhaWebConvenio",
                        "percentualAcrescimoConvenio",
                        "proibidoWebConvenio",
                        "obrigaValidadeGuiaConvenio",
                        "obrigaGuiaConvenio",
                        "diasValidadeGuia",
                        "ordemFaturaConvenio",
                        "cobrarMateriaisConvenio",
                        "valorExameLabExterno",
                        "prazoExameLabExterno",
                        "codigoLabExterno",
                        "descricaoLabExterno",
                        "codigoMetodologia",
                        "numeroEnderecoConvenio",
                        "numeroEnderecoCobrancaConvenio",
                        "tipoLogradouroConvenio",
                        "tipoLogradouroCobrancaConvenio",
                        "valorCustoSimplesExameAtual"});

    /**
     * Only the description bar, filters and module codes are set up here; no query runs until
     * print is pressed.
     */
    public RelatorioComparativoPrecoLabExterno() {
        montaBarraDescricao(
                "Relatório comparativo de preços de laboratório externo",
                "Listagem das diferenças de preços entre exames do laboratorio e de laboratórios externos",
                "relatorios/rel_ger_analitico_preco_labexterno.jpg");
        adicionaRelatorioListener(this);
        // The filial lookup has an empty condition, so every filial is offered. The three lookups
        // that follow are limited to Variaveis.filialPadrao as it stands when the screen is built,
        // because the value is concatenated into their condition text here.
        adicionaItemFiltro(
                FILTRO_FILIAL,
                "Filial",
                "filiais_postocoleta",
                "",
                1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(
                FILTRO_CONVENIO,
                "Convênio",
                "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        adicionaItemFiltro(
                FILTRO_LAB_EXTERNO,
                "Lab. Externo",
                "labexterno",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"lae_codigo", "lae_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(
                FILTRO_EXAME,
                "Exame",
                "exames",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // The combo starts at index 0, so the default order is by exam code and then material.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The check starts unchecked, so by default rows are not limited by the price difference.
        adicionaFiltroCheck(FILTRO_VALOR_MENOR, "Exames acima da tabela", false);
        // The campos list becomes the configurator's field set. The module codes come from the
        // static getters at the end of the class.
        setCamposConfigurador(campos);
        setModuloAcesso(getModuloAcesso());
        setModuloConfigurar(getModuloConfigurar());
    }

    /**
     * Printing is re-enabled on each early return, on an empty result, on a missing layout and in
     * the catch. When the preview opens, the button stays disabled until the generator's close
     * action re-enables it.
     */
    @Override
    public void imprimirPressionado() {
        // A null selection means no convênio was picked. More than one is refused, and later only
        // convenios[0] is sent to the layout as the convênio parameter.
        if (getSelecionadosFiltro(FILTRO_CONVENIO, 0) == null) {
            Funcoes.mensagem(this, "O convênio deve ser informado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        } else if (getSelecionadosFiltro(FILTRO_CONVENIO, 0).length > 1) {
            Funcoes.mensagem(this, "Selecione apenas um convênio.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        // The outside laboratory follows the same rule. Its presence also matters to the SQL,
        // because the lae filter in the WHERE clause then drops rows without a matching lab.
        if (getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0) == null) {
            Funcoes.mensagem(this, "O laboratório externo deve ser informado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        } else if (getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0).length > 1) {
            Funcoes.mensagem(this, "Selecione apenas um laboratório externo.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        // The wait cursor is set before the try. The reset after the catch restores it on both the
        // normal path and a caught failure.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // One Statement is shared: its connection prepares both parameterized queries, and it
            // runs the layout lookup directly.
            Statement st = Conexao.getStatement();
            StringBuilder bufNormal = new StringBuilder();
            StringBuilder bufMetodologia = new StringBuilder();
            // buf first holds the shared select list. It is then cleared and reused for the WHERE
            // text, and later for the layout lookup and the joined report parameter strings.
            StringBuilder buf = new StringBuilder();

            // Each alias in this select list must match a name in campos, since rows are copied
            // into ListaDados by those names.
            buf.append(" select ele.ele_valorexame AS valorExameLabExterno ");
            buf.append("       ,ele.ele_diasprazo AS prazoexamelabexterno ");
            buf.append("       ,lae.lae_codigo AS codigolabexterno ");
            buf.append("       ,lae.lae_descricao AS descricaolabexterno ");
            buf.append("       ,d.met_codigo AS codigometodologia ");
            buf.append("       ,d.met_descricao as descricaometodologia ");
            buf.append("       ,a.exa_codigo as codigoExame ");
            buf.append("       ,a.exa_descricao as descricaoExame ");
            buf.append("       ,a.exa_sexo as sexoExame ");
            buf.append("       ,a.exa_horaentrada as horaEntradaExame ");
            buf.append("       ,a.exa_horasaida as horaSaidaExame ");
            buf.append("       ,a.exa_filtro as filtroExame ");
            buf.append("       ,a.exa_proibido as proibidoExame ");
            buf.append("       ,a.exa_diagnostico as diagnosticoExame ");
            buf.append("       ,a.exa_interferencia as interferenciaExame ");
            buf.append("       ,a.exa_sinonimo as sinonimoExame ");
            buf.append("       ,a.exa_salvaparcial as salvaParcialExame ");
            buf.append("       ,a.exa_idademax as idadeMaximaExame ");
            buf.append("       ,a.exa_idademin as idadeMinimaExame ");
            buf.append("       ,a.exa_idademaxtipo as tipoIdadeMaximaExame ");
            buf.append("       ,a.exa_idademintipo as tipoIdadeMinimaExame ");
            buf.append("       ,a.exa_proibidoweb as proibidoWebExame ");
            buf.append("       ,a.exa_qtdeamostras as quantidadeAmostrasExame ");
            buf.append("       ,b.emc_default as materialPadraoExame ");
            buf.append("       ,b.emc_preparo as preaparoExame ");
            buf.append("       ,b.emc_inadequada as inadequadaExame ");
            buf.append("       ,b.prz_codigo as codigoPrazoEntrega ");
            buf.append("       ,b.met_codigo as codigoMetodologia ");
            buf.append("       ,b.emc_ordem as ordemExame ");
            buf.append("       ,b.emc_pagina as paginaExame ");
            buf.append("       ,b.emc_codigocbhpm as cbhpmExame ");
            buf.append("       ,b.emc_codigoamb as ambExame ");
            buf.append("       ,b.emc_conservacao as conservacaoExame ");
            buf.append("       ,b.emc_diasconserva as diasConservacaoExame ");
            buf.append("       ,b.emc_temperaturainicial as temperaturaInicialExame ");
            buf.append("       ,b.emc_temperaturafinal as temperaturaFinalExame ");
            buf.append("       ,b.emc_referencia as referenciaExame ");
            buf.append("       ,b.emc_procedimento as procedimentoExame");
            buf.append("       ,b.emc_solicitarjejum as solicitarJejumExame ");
            buf.append("       ,b.emc_obrigamedicamento as solicitarMedicamentoExame ");
            buf.append("       ,b.emc_obrigadum as solicitarDUMExame ");
            buf.append("       ,b.emc_obrigapeso as solicitarPesoExame");
            buf.append("       ,b.emc_obrigaaltura as solicitarAlturaExame");
            buf.append("       ,b.emc_obrigavolume as solicitarVolumeExame ");
            buf.append("       ,b.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
            buf.append("       ,b.emc_instrcoleta as instrucaoColetaExame ");
            buf.append("       ,b.emc_marcarexterno as marcarExternoExame ");
            buf.append("       ,b.emc_custosimples as valorCustoSimplesExameAtual ");
            buf.append("       ,c.prz_descricao as descricaoPrazoEntrega ");
            buf.append("       ,c.prz_prazo as rotinaPrazoEntrega ");
            buf.append("       ,c.prz_dias as diasPrazoEntrega ");
            buf.append("       ,c.prz_horaentrada as horaEntradaPrazoEntrega ");
            buf.append("       ,c.prz_horasaida as horaSaidaPrazoEntrega ");
            buf.append("       ,d.met_descricao as descricaoMetodologia ");
            buf.append("       ,e.mco_codigo as codigoMaterialColetado ");
            buf.append("       ,e.mco_descricao as descricaoMaterialColetado ");
            buf.append("       ,e.mco_solicitarmat as solicitarMaterialMaterialColetado ");
            buf.append("       ,e.mco_abreviatura as abreviaturaMaterialColetado ");
            buf.append("       ,f.set_codigo as codigoSetor ");
            buf.append("       ,g.set_descricao as descricaoSetor ");
            buf.append("       ,g.set_responsavel as responsavelSetor ");
            buf.append("       ,g.set_cor as corSetor ");
            buf.append("       ,g.set_sigla as siglaSetor ");
            buf.append("       ,h.usr_codigo as codigoUsuario ");
            buf.append("       ,h.usr_nome as nomeUsuario ");
            buf.append("       ,j.tpe_codigo as codigoTabelaPreco ");
            buf.append("       ,j.tpe_descricao as descricaoTabelaPreco ");
            buf.append("       ,j.tpe_valorch as valorCHTabelaPreco ");
            buf.append("       ,j.tpe_moeda as moedaTabelaPreco ");
            // When the convênio has differentiated prices and a conveniospreco row with a value
            // exists, that row prices the exam; otherwise the table detail row does. For a
            // non-CBHPM table the value is taken as is. For a CBHPM table it is percentual times
            // porte value plus value times UCO: percentual 1.5, tpp_valor 20, valor 10 and tpe_uco
            // 2 give 30 + 20 = 50.
            buf.append("       ,case when i.con_precosdiferenciados = true and cpr.cpr_valor is not null then ");
            buf.append("             case when j.tpe_tipocbhpm = false then cpr.cpr_valor ");
            buf.append("                  else ((cpr.cpr_percentual * p.tpp_valor) + (cpr.cpr_valor * j.tpe_uco)) end ");
            buf.append("        else case when j.tpe_tipocbhpm = false then dtp.dtp_valor ");
            buf.append("                  else ((dtp.dtp_percentual * p.tpp_valor) + (dtp.dtp_valor * j.tpe_uco)) end ");
            buf.append("        end as valorCHTabelaPrecoExame ");
            // dtp_valor is returned under two aliases, valorTabelaPrecoExame and
            // custoTabelaPrecoExame, so both columns show the same number.
            buf.append("       ,dtp.dtp_valor as valorTabelaPrecoExame ");
            buf.append("       ,dtp.dtp_codamb as codigoAmbTabelaPrecoExame ");
            buf.append("       ,dtp.dtp_valor as custoTabelaPrecoExame ");
            buf.append("       ,dtp.dtp_percentual as percentualTabelaPrecoExame ");
            buf.append("       ,dtp.tpp_porte as porteTabelaPrecoExame ");
            buf.append("       ,j.tpe_uco as valorUCOTabelaPrecoExame");
            buf.append("       ,p.tpp_valor as valorPorteTabelaPrecoExame ");
            buf.append("       ,dtp.dtp_proibido as proibidoTabelaPrecoExame ");
            buf.append("       ,i.con_codigo as codigoConvenio ");
            buf.append("       ,i.con_razao as razaoSocialConvenio ");
            buf.append("       ,i.con_fantasia as fantasiaConvenio ");
            buf.append("       ,i.con_cnpjcpf as cnpjConvenio ");
            buf.append("       ,i.con_tppgto as tipoPagamentoConvenio ");
            buf.append("       ,i.con_fatfmaterial as faturarFaltaMaterialConvenio ");
            buf.append("       ,i.con_descexame as habilitarDescontoConvenio  ");
            buf.append("       ,i.con_multa as multaConvenio ");
            buf.append("       ,i.con_mora as moraConvenio ");
            buf.append("       ,i.con_fatfiliais as faturarFiliaisConvenio ");
            buf.append("       ,i.con_nr1via as quantidade1ViaConvenio ");
            buf.append("       ,i.con_nrexames as numeroExamesConvenio  ");
            buf.append("       ,i.con_viasfatura as viasFaturaConvenio ");
            buf.append("       ,i.con_impbloqueto as imprimirBloquetoConvenio ");
            buf.append("       ,i.con_nr2via as quantidade2ViaConvenio ");
            buf.append("       ,i.con_tpcalcfatu as tipoCalculoFaturaConvenio ");
            buf.append("       ,i.con_percpgto as percentualBalcaoConvenio ");
            buf.append("       ,i.con_cobrexame as cobrarExameBalcaoConvenio ");
            buf.append("       ,i.con_inscrest as inscricaoEstadualConvenio ");
            buf.append("       ,i.con_titdep as titularDependenteConvenio ");
            buf.append("       ,i.con_maskcart as mascaraCarteiraConvenio ");
            buf.append("       ,i.con_contato as contatoConvenio ");
            buf.append("       ,i.con_informarmat as obrigaMatriculaConvenio ");
            buf.append("       ,i.con_cep as cepConvenio  ");
            buf.append("       ,i.con_complemento as complementoConvenio ");
            buf.append("       ,i.con_endereco as enderecoConvenio  ");
            buf.append("       ,i.con_numeroendereco as numeroEnderecoConvenio ");
            buf.append("       ,i.con_numeroendcobranca as numeroEnderecoCobrancaConvenio ");
            buf.append("       ,i.con_tipologradouroendereco as tipoLogradouroConvenio ");
            buf.append("       ,i.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio ");
            buf.append("       ,i.con_cepcobranca as cepCobrancaConvenio ");
            buf.append("       ,i.con_complcobranca as complementoCobrancaConvenio ");
            buf.append("       ,i.con_endcobranca as enderecoCobrancaConvenio ");
            buf.append("       ,i.con_fax as faxConvenio ");
            buf.append("       ,i.con_fone as foneConvenio ");
            buf.append("       ,i.con_valorfilme as valorFilmeConvenio ");
            buf.append("       ,i.con_valorch as valorCHConvenio ");
            buf.append("       ,i.con_site as siteConvenio ");
            buf.append("       ,i.con_email2 as email2Convenio ");
            buf.append("       ,i.con_email1 as email1Convenio ");
            buf.append("       ,i.con_tpcalcch as tipoCalculoCHConvenio ");
            buf.append("       ,i.con_inscmunic as inscricaoMunicipalConvenio ");
            buf.append("       ,i.con_bonus as percentualBonusConvenio ");
            buf.append("       ,i.con_senhaweb as senhaWebConvenio ");
            buf.append("       ,i.con_acrescimo as percentualAcrescimoConvenio ");
            buf.append("       ,i.con_reajuste as reajusteConvenio ");
            buf.append("       ,i.con_proibidoweb as proibidoWebConvenio ");
            buf.append("       ,i.con_validadeguia as obrigaValidadeGuiaConvenio ");
            buf.append("       ,i.con_codigoguia as obrigaGuiaConvenio ");
            buf.append("       ,i.con_diasvalidade as diasValidadeGuia ");
            buf.append("       ,i.con_ordemfatura as ordemFaturaConvenio ");
            buf.append("       ,i.con_cobrmaterial as cobrarMateriaisConvenio ");
            buf.append("       , ");
            // The filial, city and neighbourhood columns come from the joins appended last in both
            // FROM clauses, and all three are keyed on the exam's filial.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // The methodology query's select is copied before buf is cleared for the WHERE text.
            // replaceAll swaps every "dtp" substring for "dtm", changing both the alias and the
            // column prefix: dtp.dtp_valor becomes dtm.dtm_valor, and dtp.tpp_porte becomes
            // dtm.tpp_porte. Any new text added above that contains "dtp" is rewritten the same
            // way.
            bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));

            bufNormal.append(buf.toString());

            // Both FROM clauses start from convenios and left join the rest, keyed by filial, with
            // the price detail driving which exam and material rows appear. The later WHERE
            // conditions on a, lae, dtp and b columns reject NULLs. Rows whose left joins found
            // nothing are therefore dropped, so those joins behave like inner joins.
            bufNormal.append("from convenios i ");
            bufNormal.append(" left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
            bufNormal.append(" left join detalhetabelapreco dtp on i.fil_codigo = dtp.fil_codigo and j.tpe_codigo = dtp.tpe_codigo ");
            // The outside lab price row is matched by filial, exam and material from the price
            // detail. An exam offered by several labs yields one row per lab until the lab filter
            // narrows it.
            bufNormal.append(" left join examematcoletalabexterno ele on i.fil_codigo = ele.fil_codigo and dtp.exa_codigo = ele.exa_codigo and dtp.mco_codigo = ele.mco_codigo ");
            bufNormal.append(" left join labexterno lae on i.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
            bufNormal.append(" left join examematcoleta b on dtp.fil_codigo = b.fil_codigo and dtp.exa_codigo = b.exa_codigo and dtp.mco_codigo = b.mco_codigo");
            bufNormal.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
            bufNormal.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            bufNormal.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            bufNormal.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            // Only the exam's default sector link is joined, through ese_default = true.
            bufNormal.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            bufNormal.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            bufNormal.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            // The porte row supplies tpp_valor for the CBHPM branch of the price expression.
            bufNormal.append(" left join tabelaprecoexamesporte p on dtp.fil_codigo = p.fil_codigo and dtp.tpe_codigo = p.tpe_codigo and dtp.tpp_porte = p.tpp_porte ");
            // The convênio-specific price row, read by the valorCHTabelaPrecoExame expression when
            // the convênio uses differentiated prices.
            bufNormal.append(" left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and dtp.exa_codigo = cpr.exa_codigo and dtp.mco_codigo = cpr.mco_codigo ");
            bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // These joins are written out in full: replacing "dtp" in the normal FROM would give
            // the right alias but the wrong table.
            bufMetodologia.append("from convenios i ");
            bufMetodologia.append(" left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
            bufMetodologia.append(" left join detalhetabelaprecometodologia dtm on i.fil_codigo = dtm.fil_codigo and j.tpe_codigo = dtm.tpe_codigo ");
            bufMetodologia.append(" left join examematcoletalabexterno ele on i.fil_codigo = ele.fil_codigo and dtm.exa_codigo = ele.exa_codigo and dtm.mco_codigo = ele.mco_codigo ");
            bufMetodologia.append(" left join labexterno lae on i.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
            bufMetodologia.append(" left join examematcoleta b on dtm.fil_codigo = b.fil_codigo and dtm.exa_codigo = b.exa_codigo and dtm.mco_codigo = b.mco_codigo");
            bufMetodologia.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
            bufMetodologia.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            bufMetodologia.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            bufMetodologia.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            bufMetodologia.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            bufMetodologia.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            bufMetodologia.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            bufMetodologia.append(" left join tabelaprecoexamesporte p on dtm.fil_codigo = p.fil_codigo and dtm.tpe_codigo = p.tpe_codigo and dtm.tpp_porte = p.tpp_porte ");
            bufMetodologia.append(" left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and dtm.exa_codigo = cpr.exa_codigo and dtm.mco_codigo = cpr.mco_codigo ");
            bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // buf is cleared and now collects the WHERE text that both queries share. Its
            // placeholders and valoresFiltro must stay in the same order, because executarConsulta
            // binds the values by position.
            buf.setLength(0);
            buf.append("where ");
            // Values are bound to the ? marks in the order they appear. Filial, convênio and lab
            // codes go in as Long, exam codes as String. A non-numeric code makes Long.parseLong
            // throw NumberFormatException, which the catch reports.
            ArrayList<Object> valoresFiltro = new ArrayList<>();
            //Filtro Filial
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // With filiais {"1","3"} the clause becomes "a.fil_codigo in (?, ?)" with 1L and 3L
            // bound. With no filial chosen, the default filial is written into the SQL text
            // instead of being bound, so it adds nothing to valoresFiltro.
            if (filiais != null) {
                buf.append(" a.fil_codigo in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append("?");
                    valoresFiltro.add(Long.parseLong(filiais[i].trim()));
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            } else {
                buf.append("a.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
            }
            //Filtro Convênio
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // After validation this clause always runs. It starts with "and" because the filial
            // clause before it is always present.
            if (convenios != null) {
                buf.append("and i.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    buf.append("?");
                    valoresFiltro.add(Long.parseLong(convenios[i].trim()));
                    if (i < convenios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            //Filtro Lab. Externo
            String[] labexterno = getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0);
            // After validation exactly one lab code is bound here. It also drops rows whose lab
            // join found nothing, because a NULL never passes the in test.
            if (labexterno != null) {
                buf.append(" and lae.lae_codigo in (");
                for (int i = 0; i < labexterno.length; i++) {
                    buf.append("?");
                    valoresFiltro.add(Long.parseLong(labexterno[i].trim()));
                    if (i < labexterno.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            //Filtro Exame
            String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
            // Exam codes are bound untrimmed as strings.
            if (exame != null) {
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    buf.append("?");
                    valoresFiltro.add(exame[i]);
                    if (i < exame.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            
            //Filtro valor Tabela É menor do que o Lab. Externo
            if (getFiltroCheck(FILTRO_VALOR_MENOR)) {
                // This keeps only rows where the outside lab charges more than the table, which
                // matches the check's label. In the methodology query it becomes dtm.dtm_valor.
                buf.append("and dtp.dtp_valor < ele.ele_valorexame ");
            }
                        
            // Blocked exams, blocked price lines and blocked exam-material pairs are excluded
            // whatever the other filters are.
            buf.append("and a.exa_proibido = false ");
            buf.append("and dtp.dtp_proibido = false ");
            buf.append("and b.emc_proibido = false ");

            bufNormal.append(buf.toString());
            // The same replacement is applied to the WHERE text, so both SQL texts carry identical
            // placeholders and can share valoresFiltro.
            bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));

            // This holds the merged rows. The methodology pass fills it first, so its rows win
            // over normal-table rows for the same exam and material.
            ListaDados listaDados = new ListaDados();

            // Methodology rows are read only when methodology pricing is on, and each is keyed by
            // exam code, material and methodology. getInt returns 0 for a SQL NULL, so a missing
            // material or methodology becomes key 0. A later row with the same three keys
            // overwrites the earlier values column by column.
            if (ParametrosGerais.getPrecoMetodologia()) {
                ResultSet rsMetodologia = executarConsulta(st, bufMetodologia.toString(), valoresFiltro);
                while (rsMetodologia.next()) {
                    listaDados.addExame(
                            rsMetodologia.getString("codigoExame"),
                            rsMetodologia.getInt("codigoMaterialColetado"),
                            rsMetodologia.getInt("codigoMetodologia"));
                    // Every campos column of the current row is copied into the entry that
                    // addExame just selected.
                    for (int i = 0; i < campos.length; i++) {
                        listaDados.addValor(
                                rsMetodologia.getString("codigoExame"),
                                rsMetodologia.getInt("codigoMaterialColetado"),
                                rsMetodologia.getInt("codigoMetodologia"),
                                campos[i],
                                rsMetodologia.getObject(campos[i]));
                    }
                }
            }

            // Here addExame returns false when an entry with the same exam and material already
            // exists, whatever its methodology, and the row is then skipped. Methodology prices
            // therefore take precedence, and among duplicate normal rows only the first is kept.
            ResultSet rsNormal = executarConsulta(st, bufNormal.toString(), valoresFiltro);
            while (rsNormal.next()) {
                if (listaDados.addExame(
                        rsNormal.getString("codigoExame"),
                        rsNormal.getInt("codigoMaterialColetado"))) {
                    for (int i = 0; i < campos.length; i++) {
                        listaDados.addValor(
                                rsNormal.getString("codigoExame"),
                                rsNormal.getInt("codigoMaterialColetado"),
                                campos[i],
                                rsNormal.getObject(campos[i]));
                    }
                }
            }

            //Filtro Ordem
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[ 0])) {
                // This sorts by exam code and then material. When the stored code is a String the
                // comparison is lexicographic, so "A10" sorts before "A2".
                listaDados.ordenarDados(new String[]{"codigoExame", "codigoMaterialColetado"});
            }
            // The first check is a separate if, but the three labels differ, so at most one sort
            // runs.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[ 1])) {
                listaDados.ordenarDados(new String[]{"descricaoExame"});
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[ 2])) {
                listaDados.ordenarDados(new String[]{"codigoAmbTabelaPrecoExame"});
            }
            // The grid columns follow campos order. Each Dados becomes one line with values looked
            // up by column name, and a column never set for an entry reads as null.
            ModeloGridTable modelo = new ModeloGridTable(campos);
            Iterator<Dados> it = listaDados.getIterator();
            // With no entries, a warning is shown and nothing is printed.
            if (it.hasNext()) {
                while (it.hasNext()) {
                    Dados dados = it.next();
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Logradouro type codes are turned into descriptions. The value is cast to
                        // String, so the stored object must be a String or null, or a
                        // ClassCastException reaches the catch.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")) {
                            o[i] = Tipos.tipoLogradouroDescricao((String) dados.getValor(campos[i]));
                        } else {
                            // Every other column whose name contains "tipoIdade" is converted
                            // through Tipos.tipoIdade, which reads a null as "ano(s)". Keep this in
                            // mind when adding column names with "tipoIdade".
                            o[i] = (campos[i].indexOf("tipoIdade") >= 0) ? Tipos.tipoIdade((String) dados.getValor(campos[i])) : dados.getValor(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                }
                buf.setLength(0);
                // The report layout is looked up by the access module code, written as a number
                // into the SQL text. If no layout row exists, only printing is enabled again.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // When a layout is found, the generator previews it in panelCentro at 50% zoom,
                // using the printer named by the local parameter impressoraRelatorio.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // The close action clears the preview panel and re-enables printing. This is
                    // the only path that restores the button after a successful preview.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Report parameters are keyed by the filter names. Exam codes and filiais are
                    // joined with ", ", so filiais {"1","3"} gives "1, 3". With no exam chosen the
                    // exam parameter is an empty string, and with no filial chosen the default
                    // filial is sent.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    buf.setLength(0);
                    // Only the first convênio is sent, which matches the single-selection check at
                    // the start.
                    if (convenios != null) {
                        parametros.put(FILTRO_CONVENIO, convenios[0]);
                    }
                    buf.setLength(0);
                    if (exame != null) {
                        for (int i = 0; i < exame.length; i++) {
                            buf.append(exame[i]);
                            if (i < exame.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_EXAME, buf.toString());
                    buf.setLength(0);
                    if (labexterno != null) {
                        parametros.put(FILTRO_LAB_EXTERNO, labexterno[0]);
                    }
                    buf.setLength(0);
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(Variaveis.filialPadrao);
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    // The check is sent as display text rather than a boolean.
                    parametros.put(FILTRO_VALOR_MENOR, getFiltroCheck(FILTRO_VALOR_MENOR) ? "Sim" : "Não");
                    
                    // The layout XML runs over the grid model and parameters. revalidate then
                    // makes Swing lay out the preview added to panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // The Statement is closed only when the try completes.
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any exception from querying, parsing or report generation is shown through
            // ErrorLogger, and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The SQL is prepared on the connection behind st, and each value is bound with setObject at
     * positions 1 to n in list order. The list order must therefore match the order of ? in the
     * text. The prepared statement and its result set are returned open to the caller.
     */
    private ResultSet executarConsulta(Statement st, String sql, ArrayList<Object> valores) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        for (int i = 0; i < valores.size(); i++) {
            ps.setObject(i + 1, valores.get(i));
        }
        return ps.executeQuery();
    }

    /**
     * This code is also the rel_codigo used to find the layout. Parsing the text as a long drops
     * its leading zero, so the SQL receives the number without it.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880400700");
    }

    /**
     * The configurator module code is registered in the constructor through setModuloConfigurar.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880400701");
    }

    /**
     * An ordered list of report rows with a cursor, auxExame, that points to the entry last added
     * or found. The addValor calls that follow an addExame can then write to that entry without
     * searching the list.
     */
    class ListaDados {

        /**
         * Entries stay in insertion order until ordenarDados sorts them.
         */
        ArrayList<Dados> exames = null;
        Dados auxExame = null;

        public ListaDados() {
            exames = new ArrayList<Dados>();
        }

        public Iterator<Dados> getIterator() {
            return exames.iterator();
        }

        /**
         * An entry is appended, with methodology -1, and true returned only if no entry matches
         * the exam and material. Otherwise the cursor moves to the match and false is returned.
         * The exam code is compared case-insensitively, and the search is linear, so each row
         * scans the whole list.
         */
        public boolean addExame(String codigoExame, Integer codigoMaterial) {
            for (Dados aux : exames) {
                if (aux.equals(codigoExame, codigoMaterial)) {
                    auxExame = aux;
                    return false;
                }
            }
            exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null));
            return true;
        }

        /**
         * This three-key version only selects or creates an entry. Its caller copies values in
         * every case, which is how repeated methodology rows merge.
         */
        public void addExame(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia) {
            for (Dados aux : exames) {
                if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia)) {
                    auxExame = aux;
                    return;
                }
            }
            exames.add(auxExame = new Dados(codigoExame, codigoMaterial, codigoMetodologia));
        }

        /**
         * The fast path writes to the cursor when it matches all three keys. Otherwise the list is
         * scanned, the value is written to every match, and the cursor ends on the last match. A
         * value put under an existing column replaces the earlier one.
         */
        public void addValor(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia, String coluna, Object valor) {
            if (auxExame != null
                    && auxExame.codigoExame.equalsIgnoreCase(codigoExame)
                    && auxExame.codigoMaterial.equals(codigoMaterial)
                    && auxExame.codigoMetodologia.equals(codigoMetodologia)) {
                auxExame.put(coluna, valor);
            } else {
                for (Dados aux : exames) {
                    if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia)) {
                        auxExame = aux;
                        auxExame.put(coluna, valor);
                    }
                }
            }
        }

        /**
         * This two-key version ignores methodology in both the fast path and the scan.
         */
        public void addValor(String codigoExame, Integer codigoMaterial, String coluna, Object valor) {
            if (auxExame != null
                    && auxExame.codigoExame.equalsIgnoreCase(codigoExame)
                    && auxExame.codigoMaterial.equals(codigoMaterial)) {
                auxExame.put(coluna, valor);
            } else {
                for (Dados aux : exames) {
                    if (aux.equals(codigoExame, codigoMaterial)) {
                        auxExame = aux;
                        auxExame.put(coluna, valor);
                    }
                }
            }
        }

        /**
         * Each entry gets the column list before sorting, because compareTo reads its own
         * colunasOrdenacao; sorting without this step fails on a null array. Collections.sort is
         * stable, so entries that compare equal keep their insertion order.
         */
        public void ordenarDados(String[] colunasOrdenacao) {
            for (int i = 0; i < exames.size(); i++) {
                exames.get(i).colunasOrdenacao = colunasOrdenacao;
            }
            Collections.sort(exames);
        }
    }

    /**
     * One report row: the key fields plus a map from each column name to the value read from the
     * result set. It implements the raw Comparable, so compareTo receives an Object.
     */
    class Dados implements Comparable {

        /**
         * These are set by ordenarDados just before sorting.
         */
        String[] colunasOrdenacao = null;
        String codigoExame = null;
        Integer codigoMaterial = null;
        Integer codigoMetodologia = null;
        HashMap<String, Object> dados = null;

        public Dados(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia) {
            this.codigoExame = codigoExame;
            this.codigoMaterial = codigoMaterial;
            // A null methodology is stored as -1. Entries made by the two-key addExame therefore
            // match a three-key lookup only for methodology -1.
            this.codigoMetodologia = (codigoMetodologia == null) ? -1 : codigoMetodologia;
            dados = new HashMap<String, Object>();
        }

        public void put(String coluna, Object valor) {
            dados.put(coluna, valor);
        }

        /**
         * These overloads do not override Object.equals. A null in any key gives false, so rows
         * with a null exam code are never merged, and each becomes its own entry.
         */
        public boolean equals(String codigoExame, Integer codigoMaterial) {
            if (this.codigoExame != null
                    && this.codigoMaterial != null
                    && codigoExame != null
                    && codigoMaterial != null) {
                return this.codigoExame.equalsIgnoreCase(codigoExame)
                        && this.codigoMaterial.equals(codigoMaterial);
            }
            return false;
        }

        public boolean equals(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia) {
            if (this.codigoExame != null
                    && this.codigoMaterial != null
                    && codigoExame != null
                    && codigoMaterial != null
                    && this.codigoMetodologia != null
                    && codigoMetodologia != null) {
                return this.codigoExame.equalsIgnoreCase(codigoExame)
                        && this.codigoMaterial.equals(codigoMaterial)
                        && this.codigoMetodologia.equals(codigoMetodologia);
            }
            return false;
        }

        public Object getValor(String coluna) {
            return dados.get(coluna);
        }

        /**
         * Entries are compared column by column, using the type of this entry's value. String,
         * Integer and BigDecimal use their natural order, and the other entry's value is cast to
         * that same type. Any other type, including null, counts as equal. The first non-zero
         * result is returned, or the last column's result if all are zero. For example, "X1"/3
         * against "X1"/5 ties on the code, and the material comparison then gives a negative
         * result.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof Dados) {
                Dados aux = (Dados) o;
                int resultado = 0;
                for (int i = 0; i < colunasOrdenacao.length; i++) {
                    if (dados.get(colunasOrdenacao[i]) instanceof String) {
                        String valor1 = (String) dados.get(colunasOrdenacao[i]);
                        String valor2 = (String) aux.dados.get(colunasOrdenacao[i]);
                        resultado = valor1.compareTo(valor2);
                    } else if (dados.get(colunasOrdenacao[i]) instanceof Integer) {
                        Integer valor1 = (Integer) dados.get(colunasOrdenacao[i]);
                        Integer valor2 = (Integer) aux.dados.get(colunasOrdenacao[i]);
                        resultado = valor1.compareTo(valor2);
                    } else if (dados.get(colunasOrdenacao[i]) instanceof BigDecimal) {
                        BigDecimal valor1 = (BigDecimal) dados.get(colunasOrdenacao[i]);
                        BigDecimal valor2 = (BigDecimal) aux.dados.get(colunasOrdenacao[i]);
                        resultado = valor1.compareTo(valor2);
                    }
                    if (resultado == 0 && i < colunasOrdenacao.length - 1) {
                        continue;
                    }
                    return resultado;
                }
            }
            // An object that is not a Dados compares as equal.
            return 0;
        }
    }
}
