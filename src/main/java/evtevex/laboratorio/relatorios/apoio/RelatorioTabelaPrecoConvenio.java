/*
 * Builds and previews a price-list report of exams for exactly one selected convênio. The
 * constructor registers the filter widgets. imprimirPressionado then builds two SQL queries that
 * share one select list and one WHERE/ORDER BY tail: one over the methodology price detail table,
 * run only when ParametrosGerais.getPrecoMetodologia() is true, and one over the plain detail
 * table. Rows from both are merged into ListaDados, keyed by exam and material (plus methodology),
 * with methodology rows taking precedence. Each kept entry becomes an Object[] in campos order,
 * with codes translated, prices recomputed and convênio-specific deadlines overlaid, and is passed
 * with the filter values to a Gerador that uses an XML layout read from relatoriosistema.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own print listener: the base form calls imprimirPressionado when printing is
 * requested, because the constructor registers this instance through adicionaRelatorioListener.
 */
public class RelatorioTabelaPrecoConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys name the filter widgets registered in the constructor and are used again to read
     * them back. Several of them also become keys of the variable map handed to the report
     * generator, so renaming one changes what the report layout receives.
     */
    private static final String FILTRO_APENAS_MATERIAL_PADRAO = "filtroApenasMaterialPadrao";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_FILTRO = "filtroFiltro";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_PROIBIDOS = "filtroProibidos";
    private final String FILTRO_APENAS_PROIBIDOS = "filtroApenasProibidos";
    private final String FILTRO_APOIO = "filtroApoio";
    private final String FILTRO_VALOR = "filtroValorZero";
    /**
     * These flags mirror the two proibido checkboxes and are written only by their change
     * listeners. The WHERE clause reads them, while the later in-memory proibido check reads the
     * checkboxes directly through getFiltroCheck.
     */
    boolean isCheckIncluirProibido = false;
    boolean isCheckApenasProibido = false;
    /**
     * The combo index selects the value filter: 0 adds no condition, 1 keeps rows with dtp_valor
     * greater than zero, and 2 keeps rows with dtp_valor exactly zero.
     */
    private final String[] valor = {"Todos", "Exceto Zerados", "Somente Zerados"};
    /**
     * The chosen label is compared with equals against entries 1 to 3 to pick the ORDER BY. Any
     * other choice, which means entry 0, falls through to ordering by exam code and then material
     * code.
     */
    private final String[] ordem = {"C\u00f3digo", "Descri\u00e7\u00e3o", "C\u00f3digo AMB", "Setor + Descri\u00e7\u00e3o"};
    /**
     * The configuration module code passed to setModuloConfigurar. It differs from the access code
     * returned by getModuloAcesso, and parseLong drops the leading zero of the string.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0860100301");
    /**
     * Defines the report columns; their order fixes the column order of the ModeloGridTable and
     * the slot positions in each Object[] row. Every name is read with getObject from both query
     * result sets, so each must appear as a column alias in the shared select list. The filial
     * names come from Constantes.CAMPOS_FILIAL and match the filial aliases appended to that list.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                "codigoExame", "descricaoExame", "sexoExame", "materialPadraoExame", "horaEntradaExame",
                "horaSaidaExame", "filtroExame", "proibidoExame", "diagnosticoExame", "interferenciaExame",
                "sinonimoExame", "salvaParcialExame", "idadeMaximaExame", "idadeMinimaExame", "tipoIdadeMaximaExame",
                "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", "materialPadraoExame",
                "preaparoExame", "inadequadaExame", "codigoPrazoEntrega", "codigoMetodologia", "ordemExame", "paginaExame",
                "cbhpmExame", "ambExame", "conservacaoExame", "diasConservacaoExame", "temperaturaInicialExame",
                "temperaturaFinalExame", "referenciaExame", "procedimentoExame", "solicitarJejumExame",
                "solicitarMedicamentoExame", "solicitarDUMExame", "solicitarTempoDiureseExame", "instrucaoColetaExame",
                "marcarExternoExame", "descricaoPrazoEntrega", "rotinaPrazoEntrega", "diasPrazoEntrega",
                "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega", "descricaoMetodologia", "codigoMaterialColetado",
                "descricaoMaterialColetado", "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado",
                "codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor", "siglaSetor", "codigoUsuario",
                "nomeUsuario", "codigoTabelaPreco", "descricaoTabelaPreco", "valorCHTabelaPreco", "moedaTabelaPreco",
                "codigoAmbTabelaPrecoExame", "valorCHTabelaPrecoExame", "valorTabelaPrecoExame",
                "percentualTabelaPrecoExame", "custoTabelaPrecoExame", "porteTabelaPrecoExame",
                "valorPorteTabelaPrecoExame", "valorUCOTabelaPrecoExame", "proibidoTabelaPrecoExame", "codigoConvenio",
                "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio",
                "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio", "moraConvenio",
                "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio",
                "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio",
                "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
                "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio",
                "cepConvenio", "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio",
                "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "reajusteConvenio",
                "foneConvenio", "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio",
                "email1Convenio", "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio",
                "senhaWebConvenio", "percentualAcrescimoConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio",
                "obrigaGuiaConvenio", "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio",
                "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio",
                "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio"
            }
    );

    /**
     * Registers the filters in the order they are shown, wires the two mutually exclusive proibido
     * checkboxes, and sets the module codes that the base form uses for access and configuration.
     */
    public RelatorioTabelaPrecoConvenio() {
        setName("RelatorioTabelaPrecoConvenio");

        montaBarraDescricao(
                "Relat\u00f3rio de tabela de pre\u00e7os para conv\u00eanio",
                "Listagem dos exames com os pre\u00e7os",
                "relatorios/rel_tab_preco_convenio.jpg");

        //adiciona{Tipo de Filtro}(Função, Nome/Label do Filtro, Opções...)
        adicionaRelatorioListener(this);
        // The convênio picker lists convenios of the default filial only. Column 0 (con_codigo) is
        // what getSelecionadosFiltro(FILTRO_CONVENIO, 0) later returns, and its codes are placed
        // unquoted into the SQL IN list.
        adicionaItemFiltro(FILTRO_CONVENIO, "Conv\u00eanio",
                "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"C\u00f3digo", "Fantasia"}, new int[]{70, 0});
        // The sector picker works the same way over setores, and its codes later filter on the
        // exam's default sector (f.set_codigo).
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"},
                new int[]{70, 0});
        // Free text matched case-insensitively as a substring of exa_filtro; an empty text adds no
        // condition.
        adicionaFiltroTexto(FILTRO_FILTRO, "Filtro", 50);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCombo(FILTRO_VALOR, "Valor:", valor, 0);

        JCheckBox checkIncluirProibidos = adicionaRetornaFiltroCheck(FILTRO_PROIBIDOS, "Incluir proibidos",
                false);
        JCheckBox checkApenasProibido = adicionaRetornaFiltroCheck(FILTRO_APENAS_PROIBIDOS, "Listar apenas proibidos",
                false);
        // Keeps the two proibido options exclusive. Checking this box unchecks the other one,
        // whose own listener then clears its flag. This listener then sets both flags explicitly,
        // so they end up as include=true and only=false whatever order the events fire in.
        checkIncluirProibidos.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (checkIncluirProibidos.isSelected()) {
                    checkApenasProibido.setSelected(false);
                    isCheckIncluirProibido = true;
                    isCheckApenasProibido = false;
                } else {
                    isCheckIncluirProibido = false;
                }
            }
        });

        // Mirror of the listener above. Checking "only forbidden" clears "include forbidden", so
        // at most one of the two flags is true after any change.
        checkApenasProibido.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (checkApenasProibido.isSelected()) {
                    checkIncluirProibidos.setSelected(false);
                    isCheckApenasProibido = true;
                    isCheckIncluirProibido = false;
                } else {
                    isCheckApenasProibido = false;
                }
            }
        });
        adicionaFiltroCheck(FILTRO_APOIO, "Listar apenas apoio", false);
        adicionaFiltroCheck(FILTRO_APENAS_MATERIAL_PADRAO, "Apenas material padr\u00e3o", false);

        //Define o número do módulo para configurá-lo.
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code is used as rel_codigo when the report layout is looked up in
        // relatoriosistema, so the access module and the stored layout stay tied together.
        setModuloAcesso(getModuloAcesso());
        // Hands the campos names to the base form's configurator, which makes the same names
        // available for the layout that receives this column set.
        setCamposConfigurador(campos);
    }

    /**
     * Requires exactly one selected convênio: with none, or with more than one, it shows a warning
     * and re-enables the print button. On every path that does not open a preview the button is
     * re-enabled here; when a preview opens, the preview's close action re-enables it instead.
     */
    @Override
    public void imprimirPressionado() {
        if (getSelecionadosFiltro(FILTRO_CONVENIO, 0) != null && getSelecionadosFiltro(FILTRO_CONVENIO, 0).length != 0) {
            if (getSelecionadosFiltro(FILTRO_CONVENIO, 0).length > 1) {//Não permitir mais de um convênio
                Funcoes.mensagem(this, "Apenas um conv\u00eanio deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }

            // The wait cursor is restored after the try/catch, so it is reset both after success
            // and after any exception.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // st runs the two main queries and then the layout lookup, one after another. JDBC
                // closes a statement's previous result set when it executes again, and each result
                // set is fully read before st is reused. st2 and st3 serve the per-row proibido
                // and deadline lookups inside the output loop.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                Statement st3 = Conexao.getStatement();
                StringBuilder bufMetodologia = new StringBuilder();
                StringBuilder bufNormal = new StringBuilder();
                StringBuilder buf = new StringBuilder();

                // Shared select list. Every alias here that is also in campos is copied into the
                // report, so a campos name without a matching alias makes getObject fail for the
                // whole report.
                buf.append(" select a.exa_codigo as codigoExame ");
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
                buf.append("       ,d.met_codigo as codigoMetodologia");
                buf.append("       ,b.emc_ordem as ordemExame ");
                buf.append("       ,b.emc_pagina as paginaExame ");
                buf.append("       ,b.emc_codigocbhpm as cbhpmExame ");
                buf.append("       ,b.emc_codigoamb as ambExame ");
                buf.append("       ,b.emc_conservacao as conservacaoExame ");
                buf.append("       ,b.emc_diasconserva as diasConservacaoExame ");
                buf.append("       ,b.emc_temperaturainicial as temperaturaInicialExame ");
                buf.append("       ,b.emc_temperaturafinal as temperaturaFinalExame ");
                buf.append("       ,b.emc_referencia as referenciaExame ");
                buf.append("       ,b.emc_procedimento as procedimentoExame ");
                buf.append("       ,b.emc_solicitarjejum as solicitarJejumExame ");
                buf.append("       ,b.emc_obrigamedicamento as solicitarMedicamentoExame ");
                buf.append("       ,b.emc_obrigadum as solicitarDUMExame ");
                buf.append("       ,b.emc_obrigapeso as solicitarPesoExame ");
                buf.append("       ,b.emc_obrigaaltura as solicitarAlturaExame ");
                buf.append("       ,b.emc_obrigavolume as solicitarVolumeExame ");
                buf.append("       ,b.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
                buf.append("       ,b.emc_instrcoleta as instrucaoColetaExame ");
                buf.append("       ,b.emc_marcarexterno as marcarExternoExame ");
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
                // The convênio price wins when con_precosdiferenciados is true and a
                // conveniospreco row exists; otherwise the table detail k is used. For a non-CBHPM
                // table the raw valor is taken. For a CBHPM table the value is percentual times
                // porte value plus valor times UCO, for example 1.5 × 20 + 10 × 2 = 50.
                buf.append("       ,case when i.con_precosdiferenciados = true and cpr.cpr_valor is not null then ");
                buf.append("             case when j.tpe_tipocbhpm = false then cpr.cpr_valor ");
                buf.append("             else ((cpr.cpr_percentual * p.tpp_valor) + (cpr.cpr_valor * j.tpe_uco)) end ");
                buf.append("        else case when j.tpe_tipocbhpm = false then k.dtp_valor ");
                buf.append("             else ((k.dtp_percentual * p.tpp_valor) + (k.dtp_valor * j.tpe_uco)) end ");
                buf.append("        end as valorCHTabelaPrecoExame ");
                // valorTabelaPrecoExame and custoTabelaPrecoExame both read k.dtp_valor here. Only
                // the first is later replaced by the price computed per row, so custo keeps the
                // raw table value.
                buf.append("       ,k.dtp_valor as valorTabelaPrecoExame ");
                buf.append("       ,k.dtp_codamb as codigoAmbTabelaPrecoExame ");
                buf.append("       ,k.dtp_valor as custoTabelaPrecoExame ");
                buf.append("       ,k.dtp_percentual as percentualTabelaPrecoExame ");
                buf.append("       ,k.tpp_porte as porteTabelaPrecoExame ");
                buf.append("       ,j.tpe_uco as valorUCOTabelaPrecoExame");
                buf.append("       ,p.tpp_valor as valorPorteTabelaPrecoExame");
                buf.append("       ,k.dtp_proibido as proibidoTabelaPrecoExame");
                buf.append("       ,i.con_codigo as codigoConvenio ");
                buf.append("       ,i.con_razao as razaoSocialConvenio ");
                buf.append("       ,i.con_fantasia as fantasiaConvenio ");
                buf.append("       ,i.con_cnpjcpf as cnpjConvenio ");
                buf.append("       ,i.con_tppgto as tipoPagamentoConvenio ");
                buf.append("       ,i.con_fatfmaterial as faturarFaltaMaterialConvenio ");
                buf.append("       ,i.con_descexame as habilitarDescontoConvenio ");
                buf.append("       ,i.con_multa as multaConvenio ");
                buf.append("       ,i.con_mora as moraConvenio ");
                buf.append("       ,i.con_fatfiliais as faturarFiliaisConvenio ");
                buf.append("       ,i.con_nr1via as quantidade1ViaConvenio ");
                buf.append("       ,i.con_nrexames as numeroExamesConvenio ");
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
                buf.append("       ,i.con_cep as cepConvenio ");
                buf.append("       ,i.con_complemento as complementoConvenio ");
                buf.append("       ,i.con_endereco as enderecoConvenio ");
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
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

                // The methodology query reuses the select list with every "dtp" replaced by "dtm",
                // so each k.dtp_* column becomes k.dtm_* of detalhetabelaprecometodologia. The
                // replacement is plain text, so any other text containing "dtp" added to this list
                // would be rewritten too.
                bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
                bufNormal.append(buf.toString());

                // Starts from the convênio and left joins down to its price table, the price
                // details, exam-material, exam and so on. Because the WHERE clause requires
                // a.fil_codigo to equal the filial, any row without a matching exam is dropped, so
                // the exam joins behave as inner joins.
                bufNormal.append("  from convenios i ");
                bufNormal.append("  left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
                bufNormal.append("  left join detalhetabelapreco k on j.fil_codigo = k.fil_codigo and j.tpe_codigo = k.tpe_codigo ");
                bufNormal.append("  left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
                bufNormal.append("  left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
                bufNormal.append("  left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
                bufNormal.append("  left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
                bufNormal.append("  left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
                // Only the exam's default sector row (ese_default = true) is joined; the sector
                // columns and the sector filter both refer to it.
                bufNormal.append("  left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
                bufNormal.append("  left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
                bufNormal.append("  left join usuario h on g.usr_codigo = h.usr_codigo ");
                bufNormal.append("  left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
                // conveniospreco holds convênio-specific prices per exam and material, and it
                // feeds the CASE that computes valorCHTabelaPrecoExame.
                bufNormal.append("  left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and k.exa_codigo = cpr.exa_codigo and k.mco_codigo = cpr.mco_codigo ");
                bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

                // The methodology variant reads details from detalhetabelaprecometodologia. It
                // resolves the methodology through examelayoutmetodo, matching the convênio's
                // lay_codigo and the detail's met_codigo, instead of through b.met_codigo as the
                // plain query does.
                bufMetodologia.append("  from convenios i ");
                bufMetodologia.append("  left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
                bufMetodologia.append("  left join detalhetabelaprecometodologia k on j.fil_codigo = k.fil_codigo and j.tpe_codigo = k.tpe_codigo ");
                bufMetodologia.append("  left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
                bufMetodologia.append("  left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
                bufMetodologia.append("  left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
                bufMetodologia.append("  left join examelayoutmetodo elm on a.fil_codigo = elm.fil_codigo and a.exa_codigo = elm.exa_codigo and b.mco_codigo = elm.mco_codigo and i.lay_codigo = elm.lay_codigo and k.met_codigo = elm.met_codigo ");
                bufMetodologia.append("  left join metodologia d on elm.fil_codigo = d.fil_codigo and elm.met_codigo = d.met_codigo ");
                bufMetodologia.append("  left join materialcoleta e on b.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
                bufMetodologia.append("  left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
                bufMetodologia.append("  left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
                bufMetodologia.append("  left join usuario h on g.usr_codigo = h.usr_codigo ");
                bufMetodologia.append("  left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
                bufMetodologia.append("  left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and k.exa_codigo = cpr.exa_codigo and k.mco_codigo = cpr.mco_codigo ");
                bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

                // buf is reused for the WHERE and ORDER BY tail, which is appended to both
                // queries.
                buf.setLength(0);
                buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);

                // At this point the selection is known to hold exactly one code, so the IN list
                // contains a single convênio.
                String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                if (convenios != null) {
                    buf.append(" and i.con_codigo in (");
                    for (int i = 0; i < convenios.length; i++) {
                        buf.append(convenios[i]);
                        if (i < convenios.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(") ");
                }

                // No sector selected (null) means no sector condition at all; otherwise rows are
                // limited to exams whose default sector is in the list.
                String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
                if (setor != null) {
                    buf.append(" and f.set_codigo in (");
                    for (int i = 0; i < setor.length; i++) {
                        buf.append(setor[i]);
                        if (i < setor.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(") ");
                }

                // With neither proibido box checked, a row is excluded when it is forbidden at the
                // exam, price-detail or exam-material level.
                if ((!isCheckIncluirProibido) && (!isCheckApenasProibido)) {
                    buf.append(" and a.exa_proibido = false and k.dtp_proibido = false and b.emc_proibido = false ");
                }

                // With "only forbidden" checked, a row is kept when it is forbidden at any of
                // these levels, including the exam-material apoio flag, which the exclusion above
                // does not test.
                if (isCheckApenasProibido) {
                    buf.append(" and (a.exa_proibido = true or k.dtp_proibido = true or b.emc_proibido = true or b.emc_proibidoapoio = true) ");
                }

                // "Listar apenas apoio" keeps only exam-materials whose emc_proibidoapoio is
                // false. It is independent of the proibido boxes, so it can combine with "only
                // forbidden" and leave rows forbidden at some other level.
                if (getFiltroCheck(FILTRO_APOIO)) {
                    buf.append(" and b.emc_proibidoapoio = false ");
                }

                if (getFiltroComboIndice(FILTRO_VALOR) == 1) {
                    buf.append(" and k.dtp_valor > 0 ");
                } else if (getFiltroComboIndice(FILTRO_VALOR) == 2) {
                    buf.append(" and k.dtp_valor = 0 ");
                }

                // The text goes through StringUtil.textoDB before being embedded in the ILIKE
                // pattern between % signs, which makes this a case-insensitive substring match.
                if (getFiltroTexto(FILTRO_FILTRO).length() > 0) {
                    buf.append(" and a.exa_filtro ILIKE '%").append(StringUtil.textoDB(getFiltroTexto(FILTRO_FILTRO))).append("%' ");
                }

                if (getFiltroCheck(FILTRO_APENAS_MATERIAL_PADRAO)) {
                    buf.append(" and b.emc_default = true ");
                }

                buf.append(" order by ");
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {//DESCRICAO
                    // Descriptions are sorted after TO_ASCII and UPPER, so accents and letter case
                    // do not change the order.
                    buf.append(" UPPER(TO_ASCII(a.exa_descricao)) ");
                } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {//AMB
                    buf.append(" k.dtp_codamb ");
                } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                    buf.append(" f.set_codigo, a.exa_descricao ");
                } else {
                    // The default order, used for "Código" or any unmatched label.
                    buf.append(" a.exa_codigo, b.mco_codigo ");
                }

                // The same tail goes to both queries, and the methodology copy again gets dtp
                // renamed to dtm, so the proibido, value and AMB-order conditions refer to that
                // query's own detail table.
                bufNormal.append(buf.toString());
                bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));

                // Methodology rows are loaded first. The plain query then adds an exam/material
                // pair only when no entry for that pair exists yet, so a methodology entry always
                // takes precedence over the plain row for the same exam and material.
                ListaDados listaDados = new ListaDados();

                /**
                 * ***************BUSCANDO EXAMES TABELAS QUE POSSUI
                 * METODOLOGIA******************
                 */
                if (ParametrosGerais.getPrecoMetodologia()) {
                    ResultSet rsMetodologia
                            = Conexao.executeQuery(st, bufMetodologia.toString());

                    // getInt returns 0 for SQL NULL, so a row without a resolved methodology is
                    // keyed with methodology 0. Several methodologies for the same exam and
                    // material become separate entries. A repeated exact key reuses the existing
                    // entry, and its values are overwritten by the later row.
                    while (rsMetodologia.next()) {
                        listaDados.addExame(rsMetodologia.getString("codigoExame"),
                                rsMetodologia.getInt("codigoMaterialColetado"),
                                rsMetodologia.getInt("codigoMetodologia"));

                        // Copies every campos column from the current row into the entry just
                        // added or found; addValor reaches it through the cached auxExame without
                        // scanning the list.
                        for (int i = 0; i < campos.length; i++) {
                            listaDados.addValor(rsMetodologia.getString("codigoExame"),
                                    rsMetodologia.getInt("codigoMaterialColetado"),
                                    rsMetodologia.getInt("codigoMetodologia"),
                                    campos[i],
                                    rsMetodologia.getObject(campos[i]));
                        }
                    }
                }
                /**
                 * ***************BUSCANDO EXAMES TABELA SEM
                 * METODOLOGIA******************
                 */
                ResultSet rsNormal
                        = Conexao.executeQuery(st, bufNormal.toString());

                // addExame returns false when the exam/material pair is already present. In that
                // case the row's values are skipped entirely, so for duplicates in the plain query
                // the first row read wins.
                while (rsNormal.next()) {
                    if (listaDados.addExame(rsNormal.getString("codigoExame"),
                            rsNormal.getInt("codigoMaterialColetado"))) {
                        for (int i = 0; i < campos.length; i++) {
                            listaDados.addValor(rsNormal.getString("codigoExame"),
                                    rsNormal.getInt("codigoMaterialColetado"),
                                    campos[i],
                                    rsNormal.getObject(campos[i]));
                        }
                    }
                }

                // Entries stay in insertion order, because no sorting happens here. With
                // methodology pricing on, the report therefore lists the methodology rows in their
                // SQL order, followed by the plain-only rows in theirs.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Iterator<Dados> it = listaDados.getIterator();

                //Lançando os valores para a tabela...
                if (it.hasNext()) {
                    while (it.hasNext()) {
                        // verifica se deve mostrar o exame proibido para convênio.
                        Dados dados = it.next();
                        // A row is shown when either proibido box is checked. Otherwise it is
                        // shown only when the convênio-specific lookup does not mark it forbidden,
                        // and that lookup uses st2 so that it does not disturb st.
                        if (getFiltroCheck(FILTRO_PROIBIDOS) || getFiltroCheck(FILTRO_APENAS_PROIBIDOS) || !verificaProibidoParaConvenio(st2, (String) dados.getValor("codigoExame"),
                                (Integer) dados.getValor("codigoMaterialColetado"), (Integer) dados.getValor("codigoConvenio"))) {
                            Object[] o = new Object[campos.length];
                            for (int i = 0; i < campos.length; i++) {

                                // Address-type codes of both convênio addresses are replaced by
                                // their description through Tipos.tipoLogradouroDescricao.
                                if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")) {
                                    o[i] = Tipos.tipoLogradouroDescricao((String) dados.getValor(campos[i]));
                                } else {
                                    // Matching uses indexOf, so "tipoIdade" catches both
                                    // tipoIdadeMaximaExame and tipoIdadeMinimaExame; the other
                                    // checks each match exactly one campos name.
                                    if (campos[i].indexOf("tipoIdade") >= 0) {
                                        o[i] = Tipos.tipoIdade((String) dados.getValor(campos[i]));
                                    } else if (campos[i].indexOf("tipoPagamentoConvenio") >= 0) {
                                        o[i] = Tipos.tipoPagamentoConvenio((String) dados.getValor(campos[i]));
                                    } else if (campos[i].indexOf("tipoCalculoFaturaConvenio") >= 0) {
                                        o[i] = Tipos.tipoCalculoFatura((String) dados.getValor(campos[i]));
                                    } else if (campos[i].indexOf("tipoCalculoCHConvenio") >= 0) {
                                        o[i] = Tipos.tipoCalculoCH((String) dados.getValor(campos[i]));
                                    } else if (campos[i].indexOf("valorCHTabelaPrecoExame") >= 0) {
                                        // The computed CH value is turned into a double and
                                        // compounded by the convênio's reajuste text. A null value
                                        // becomes 0.0 inside calculaReajusteConvenio.
                                        BigDecimal aux = ((BigDecimal) dados.getValor("valorCHTabelaPrecoExame"));
                                        o[i] = calculaReajusteConvenio(aux == null ? null : aux.doubleValue(), (String) dados.getValor("reajusteConvenio"));
                                    } else if (campos[i].indexOf("valorTabelaPrecoExame") >= 0) {

                                        // Loads material, convênio and exam data for the row's own
                                        // filial and recomputes the exam price instead of showing
                                        // the stored k.dtp_valor. With methodology pricing on, the
                                        // stored codigoMetodologia (or null) is set on the exam
                                        // first and passed as an Integer to the calculation.
                                        DadosMaterial m = ExameUtil.getDadosMaterial(dados.getValor("codigoFilial").toString(), (Integer) dados.getValor("codigoMaterialColetado"));
                                        DadosConvenios c = ConvenioUtil.getDadosConvenios(dados.getValor("codigoFilial").toString(), (Integer) dados.getValor("codigoConvenio"));
                                        DadosExames e = ExameUtil.getDadosExame(dados.getValor("codigoFilial").toString(), (String) dados.getValor("codigoExame"), m);
                                        if (ParametrosGerais.getPrecoMetodologia()) {
                                            e.setCodMetodo(dados.getValor("codigoMetodologia") == null ? null : dados.getValor("codigoMetodologia").toString());
                                        }
                                        int calculo = ExameUtil.calculaPrecoExame(dados.getValor("codigoFilial").toString(), e, m, c, true, true, false, null, null, e.getCodMetodo() == null ? null : Integer.parseInt(e.getCodMetodo()));
                                        // For result codes 1, 6, 7 and 8 the price cell is left as
                                        // an empty string; any other result shows e.getValor() as
                                        // read after the calculation.
                                        if (calculo == 1 || calculo == 6 || calculo == 7 || calculo == 8) {
                                            o[i] = "";
                                        } else {
                                            o[i] = e.getValor();
                                        }
                                    } else {
                                        o[i] = dados.getValor(campos[i]);
                                    }
                                }
                            }

                            // Runs after all conversions, so a convênio-specific deadline found in
                            // examematconvenioprazo overwrites the exam-level deadline columns
                            // already placed in o. If none is found, o is left unchanged.
                            buscaDadosPrazoConvenio(o, st3, Variaveis.filialPadrao, (String) dados.getValor("codigoExame"),
                                    (Integer) dados.getValor("codigoMaterialColetado"), (Integer) dados.getValor("codigoConvenio"));

                            modelo.addLine(o);
                        }
                    }

                    // The layout is stored as XML in relatoriosistema under the access module
                    // code. If there is no such row, the rows built above are discarded and only
                    // the print button is re-enabled.
                    buf.delete(0, buf.length());
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        // The preview is drawn inside panelCentro at half zoom. The close action
                        // clears that panel and re-enables printing, which is the only re-enable
                        // on the successful path.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoImprimir(true);
                            }
                        });

                        /**
                         * LANCANDO FILTROS (VAR) PARA O RELATORIO *
                         */
                        Map<String, Object> var = new HashMap<String, Object>();
                        var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                        var.put(FILTRO_FILTRO, getFiltroTexto(FILTRO_FILTRO));
                        var.put(FILTRO_PROIBIDOS, getFiltroCheck(FILTRO_PROIBIDOS));
                        var.put(FILTRO_APENAS_PROIBIDOS, getFiltroCheck(FILTRO_APENAS_PROIBIDOS));
                        var.put(FILTRO_VALOR, getFiltroCombo(FILTRO_VALOR));

                        buf.delete(0, buf.length());
                        if (convenios != null) {
                            for (int i = 0; i < convenios.length; i++) {
                                buf.append(convenios[i]);
                                if (i < convenios.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }

                        var.put(FILTRO_CONVENIO, buf.toString());

                        buf.delete(0, buf.length());
                        if (setor != null) {
                            for (int i = 0; i < setor.length; i++) {
                                buf.append(setor[i]);
                                if (i < setor.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }

                        // With no sector selected this is the empty string.
                        var.put(FILTRO_SETOR, buf.toString());

                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelCentro.revalidate();
                    } else {
                        habilitaBotaoImprimir(true);
                    }//Fim de - if(rs.next())...

                } else {
                    Funcoes.mensagem(this, "N\u00e3o h\u00e1 dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
                Conexao.fecharStatement(st);
                Conexao.fecharStatement(st2);
                Conexao.fecharStatement(st3);
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                habilitaBotaoImprimir(true);
            }
            setCursor(Cursor.getDefaultCursor());
        } else {
            Funcoes.mensagem(this, "Conv\u00eanio n\u00e3o selecionado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        }

    }

    /**
     * Applies each "+"-separated part of the reajuste text as a percentage, compounding in order.
     * For example 100 with "10+5" becomes 110 and then 115.5. Parts that Funcoes.isNumeric rejects
     * are skipped, and a reajuste text that Funcoes.textoVazio reports as empty leaves the value
     * unchanged.
     */
    private double calculaReajusteConvenio(Double valorTabela, String reajuste) {
        if (valorTabela == null) {
            return 0.0;
        }
        double retorno = valorTabela;
        if (!Funcoes.textoVazio(reajuste)) {
            String[] indices = reajuste.split("\\+");
            for (String indice : indices) {
                if (Funcoes.isNumeric(indice)) {
                    // Each accepted part goes through Funcoes.limpaDecimal before parseDouble, and
                    // it is then added as a percentage of the running total, not of the original
                    // value.
                    double percentualIndice = Double.parseDouble(Funcoes.limpaDecimal(indice));

                    retorno += (retorno * percentualIndice) / 100.0;
                }
            }
        }

        return retorno;
    }

    /**
     * Retorna o código do módulo de acesso deste relatório.
     *
     * @return long
     */
    public static long getModuloAcesso() {

        // Besides identifying the access module, this value is the rel_codigo used to fetch the
        // report layout, so both uses change together.
        return Long.parseLong("0860100300");
    }

    /**
     * Looks up the deadline that the convênio assigns to this exam and material. Only the first
     * row is used, and each result column whose name appears in campos overwrites that slot of o
     * with its string value, so numeric deadline fields end up as strings. When there is no row, o
     * keeps the exam-level values.
     */
    private void buscaDadosPrazoConvenio(Object[] o, Statement st, String filial, String exame, Integer material, Integer convenio) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select a.prz_codigo as codigoPrazoEntrega,  ");
        buf.append("b.prz_descricao as descricaoPrazoEntrega, ");
        buf.append("b.prz_prazo as rotinaPrazoEntrega, ");
        buf.append("b.prz_dias as diasPrazoEntrega, ");
        buf.append("b.prz_horaentrada as horaEntradaPrazoEntrega, ");
        buf.append("b.prz_horasaida as horaSaidaPrazoEntrega from examematconvenioprazo a ");
        buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append(" and a.exa_codigo = '").append(exame);
        buf.append("' and a.mco_codigo = ").append(material);
        buf.append(" and a.con_codigo = ").append(convenio);

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            for (int i = 1; i
                    <= rs.getMetaData().getColumnCount(); i++) {
                String coluna = rs.getMetaData().getColumnName(i);
                // A column name missing from campos gives -1 and is ignored, so extra selected
                // columns do no harm.
                int posicao = ArraysUtil.indice(campos, coluna);
                if (posicao
                        > -1) {
                    o[posicao] = rs.getString(coluna);
                }
            }

        }
    }

    /**
     * Returns true, meaning the exam is hidden, only when examesmatconvenio has a row for this
     * filial, exam, material and convênio whose eco_tipo is not "P", ignoring case. With no row
     * the result is false and the exam is shown. A null eco_tipo throws NullPointerException,
     * which reaches the catch in imprimirPressionado.
     */
    private boolean verificaProibidoParaConvenio(Statement st, String exame, Integer material, Integer convenio) throws SQLException {
        boolean retorno = false;
        StringBuilder buf = new StringBuilder("select eco_tipo from examesmatconvenio ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        buf.append(" and mco_codigo = ").append(material);
        buf.append(" and con_codigo = ").append(convenio);

        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            retorno = !rs.getString("eco_tipo").equalsIgnoreCase("P");
        }

        return retorno;
    }

    /**
     * An ordered list of report entries found by linear search. auxExame caches the entry last
     * added or matched, so the addValor calls that follow an addExame for the same key skip the
     * scan.
     */
    class ListaDados {

        ArrayList<Dados> exames = null;
        Dados auxExame = null;

        public ListaDados() {
            exames = new ArrayList<Dados>();
        }

        public Iterator<Dados> getIterator() {
            return exames.iterator();
        }

        /**
         * Tenta adicionar o exame à lista; se o exame já existir, não é adicionado.
         *
         * Retorna true se adicionado e false caso não tenha sido, pois já existe o
         * exame.
         *
         * @param codigoExame
         * @param codigoMaterial
         * @return
         */
        public boolean addExame(String codigoExame, Integer codigoMaterial) {
            // The match ignores methodology, so any existing entry for this exam and material,
            // including a methodology entry, blocks the addition and becomes the cached entry.
            for (Dados aux : exames) {
                if (aux.equals(codigoExame, codigoMaterial)) {
                    auxExame = aux;
                    return false;
                }
            }
            // A plain entry is created with a null methodology, which Dados stores as -1.
            exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null));
            return true;
        }

        /**
         * Finds or creates the entry for the exact exam, material and methodology triple and makes
         * it the cached entry. Unlike the two-argument form, it reports nothing about whether it
         * was new.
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
         * The fast path writes to the cached entry when its key matches. Otherwise the list is
         * scanned and the value is stored in every matching entry, because the loop does not stop
         * at the first match, and the last match becomes the cached entry.
         */
        public void addValor(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia, String coluna, Object valor) {
            if ((auxExame != null)
                    && (auxExame.codigoExame.equalsIgnoreCase(codigoExame))
                    && (auxExame.codigoMaterial.equals(codigoMaterial))
                    && (auxExame.codigoMetodologia.equals(codigoMetodologia))) {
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
         * Same as above but matching only exam and material. Here it always follows a successful
         * two-argument addExame, so the cached entry matches.
         */
        public void addValor(String codigoExame, Integer codigoMaterial, String coluna, Object valor) {
            if ((auxExame != null)
                    && (auxExame.codigoExame.equalsIgnoreCase(codigoExame))
                    && (auxExame.codigoMaterial.equals(codigoMaterial))) {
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
         * Necessita chamar este método para ordenar todos os dados.
         *
         * @param colunasOrdenacao
         */
        public void ordenarDados(String[] colunasOrdenacao) {
            for (int i = 0; i < exames.size(); i++) {
                exames.get(i).colunasOrdenacao = colunasOrdenacao;
            }
            Collections.sort(exames);
        }
    }

    /**
     * One report row: the key (exam code, material, methodology) plus a map from column name to
     * value, filled from one query row.
     */
    class Dados implements Comparable {

        /**
         * Define quais colunas e em qual ordem elas deverão ser
         * ordenadas.
         */
        String[] colunasOrdenacao = null;
        String codigoExame = null;
        Integer codigoMaterial = null;
        Integer codigoMetodologia = null;
        /**
         * Mapa para conter os valores do quadro de resultados
         */
        HashMap<String, Object> dados = null;

        public Dados(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia) {
            this.codigoExame = codigoExame;
            this.codigoMaterial = codigoMaterial;
            // A null methodology becomes -1. Entries from the plain query therefore never match a
            // methodology key read with getInt, which yields 0 or a real code.
            this.codigoMetodologia = codigoMetodologia == null ? -1 : codigoMetodologia;
            dados = new HashMap<String, Object>();
        }

        public void put(String coluna, Object valor) {
            dados.put(coluna, valor);
        }

        /**
         * Any null in either key gives false; exam codes are compared ignoring case and materials
         * by Integer equality.
         */
        public boolean equals(String codigoExame, Integer codigoMaterial) {
            if ((this.codigoExame == null) || (this.codigoMaterial == null)
                    || (codigoExame == null) || (codigoMaterial == null)) {
                return false;
            }
            return (this.codigoExame.equalsIgnoreCase(codigoExame))
                    && (this.codigoMaterial.equals(codigoMaterial));
        }

        /**
         * Same as the two-key match, but the methodology must also be equal.
         */
        public boolean equals(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia) {
            if ((this.codigoExame == null) || (this.codigoMaterial == null)
                    || (codigoExame == null) || (codigoMaterial == null)
                    || (this.codigoMetodologia == null) || (codigoMetodologia == null)) {
                return false;
            }
            return (this.codigoExame.equalsIgnoreCase(codigoExame))
                    && (this.codigoMaterial.equals(codigoMaterial))
                    && (this.codigoMetodologia.equals(codigoMetodologia));
        }

        public Object getValor(String coluna) {
            return dados.get(coluna);
        }

        /**
         * Walks the ordering columns in sequence and skips any column whose value on this side is
         * null. Strings, Integers and BigDecimals are compared by their natural order, and other
         * types leave the result at its previous value. The first non-zero result is returned, or
         * the result at the last column. A null on the other side throws NullPointerException, and
         * a non-Dados argument compares as equal.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof Dados) {
                Dados aux = (Dados) o;
                int resultado = 0;
                for (int i = 0; i < colunasOrdenacao.length; i++) {//Percorrendo todas as colunas para ordenação
                    if (dados.get(colunasOrdenacao[i]) != null) {
                        if (dados.get(colunasOrdenacao[i]) instanceof String) {
                            String valor1 = (String) dados.get(colunasOrdenacao[i]);
                            String valor2 = (String) aux.dados.get(colunasOrdenacao[i]);
                            resultado = (valor1).compareTo(valor2);

                        } else if (dados.get(colunasOrdenacao[i]) instanceof Integer) {
                            Integer valor1 = (Integer) dados.get(colunasOrdenacao[i]);
                            Integer valor2 = (Integer) aux.dados.get(colunasOrdenacao[i]);
                            resultado = (valor1).compareTo(valor2);

                        } else if (dados.get(colunasOrdenacao[i]) instanceof BigDecimal) {
                            BigDecimal valor1 = (BigDecimal) dados.get(colunasOrdenacao[i]);
                            BigDecimal valor2 = (BigDecimal) aux.dados.get(colunasOrdenacao[i]);
                            resultado = (valor1).compareTo(valor2);
                        }
                        // Example with columns {"descricaoExame", "codigoExame"}: equal
                        // descriptions give 0, which is not yet the last column, so the codes
                        // decide. If this side's last column is null the loop ends and 0 is
                        // returned.
                        if ((resultado != 0) || (i == colunasOrdenacao.length - 1)) {
                            return resultado;
                        }
                    }
                }
            }
            return 0;
        }
    }
}
