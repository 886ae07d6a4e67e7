/*
 * Builds and shows a report of exam groupings of type 'R' for the default branch. Each row pairs a
 * parent exam (exa_codigo) with a child exam (exa_kodigo) under one insurance plan (convenio),
 * with material, deadline, method, sector and user details for both exams. The constructor
 * registers the form as its own print listener and sets up a convenio multi-select filter and an
 * ordering combo. imprimirPressionado reads those filters, runs one large SQL query and copies
 * each row into a ModeloGridTable keyed by the names in campos. It then loads the layout XML from
 * relatoriosistema using getModuloAcesso() and hands layout, data and filter values to Gerador for
 * preview inside panelCentro.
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

import javax.swing.JOptionPane;

/**
 * Classe para impressão de agrupamento de exames para requisição
 */
public class RelatorioAgrupaRequisicao extends FrmRelPadrao implements ImprimirRelatorioListener {
    /**
     * Key of the ordering combo. The same string is the parameter name under which the chosen
     * ordering is passed to the report layout in imprimirPressionado.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Key of the convenio selection filter. It is also the report parameter name that receives the
     * selected codes as a comma-separated string.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    /**
     * Options of the ordering combo, with index 0 as the default. imprimirPressionado compares the
     * chosen text with ordem[1], so reordering or renaming these entries changes which SQL sort is
     * used.
     */
    private final String[] ordem = {"C\u00f3digo", "Descri\u00e7\u00e3o"};
    /**
     * Long.parseLong drops the leading zero, so this holds 811901221. It is one more than the
     * value returned by getModuloAcesso() and is passed to setModuloConfigurar in the constructor.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901221");

    /**
     * Column names of the grid model and the fields offered to the report configurator. Every
     * name, including those taken from Constantes.CAMPOS_FILIAL, must exist as a column label in
     * the query, because imprimirPressionado reads each value with rs.getObject by label, and JDBC
     * throws for an unknown label. Columns the query selects but this list omits, such as the
     * solicitarPeso aliases, are simply never read.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoExamePai", "descricaoExamePai",
            "sexoExamePai", "materialPadraoExamePai", "horaEntradaExamePai", "horaSaidaExamePai", "filtroExamePai", "proibidoExamePai",
            "diagnosticoExamePai", "interferenciaExamePai", "sinonimoExamePai", "salvaParcialExamePai", "idadeMaximaExamePai", "idadeMinimaExamePai",
            "tipoIdadeMaximaExamePai", "tipoIdadeMinimaExamePai", "proibidoWebExamePai", "quantidadeAmostrasExamePai", "materialPadraoExamePai",
            "preparoExamePai", "inadequadaExamePai", "codigoPrazoEntregaPai", "codigoMetodologiaPai", "ordemExamePai", "paginaExamePai",
            "cbhpmExamePai", "ambExamePai", "conservacaoExamePai", "diasConservacaoExamePai", "temperaturaInicialExamePai", "temperaturaFinalExamePai",
            "referenciaExamePai", "procedimentoExamePai", "solicitarJejumExamePai", "solicitarMedicamentoExamePai", "solicitarDUMExamePai",
            "solicitarTempoDiureseExamePai", "instrucaoColetaExamePai", "marcarExternoExamePai", "descricaoPrazoEntregaPai", "rotinaPrazoEntregaPai",
            "diasPrazoEntregaPai", "horaEntradaPrazoEntregaPai", "horaSaidaPrazoEntregaPai", "descricaoMetodologiaPai", "descricaoMaterialColetadoPai",
            "solicitarMaterialMaterialColetadoPai", "abreviaturaMaterialColetadoPai", "codigoSetorPai", "descricaoSetorPai", "responsavelSetorPai",
            "corSetorPai", "siglaSetorPai", "codigoUsuarioPai", "nomeUsuarioPai",
            // filhos
            "codigoExameFilho", "descricaoExameFilho", "sexoExameFilho", "materialPadraoExameFilho",
            "horaEntradaExameFilho", "horaSaidaExameFilho", "filtroExameFilho", "proibidoExameFilho",
            "diagnosticoExameFilho", "interferenciaExameFilho", "sinonimoExameFilho", "salvaParcialExameFilho",
            "idadeMaximaExameFilho", "idadeMinimaExameFilho", "tipoIdadeMaximaExameFilho",
            "tipoIdadeMinimaExameFilho", "proibidoWebExameFilho", "quantidadeAmostrasExameFilho",
            "materialPadraoExameFilho", "preparoExameFilho", "inadequadaExameFilho",
            "codigoPrazoEntregaFilho", "codigoMetodologiaFilho", "ordemExameFilho", "paginaExameFilho",
            "cbhpmExameFilho", "ambExameFilho", "conservacaoExameFilho", "diasConservacaoExameFilho",
            "temperaturaInicialExameFilho", "temperaturaFinalExameFilho", "referenciaExameFilho",
            "procedimentoExameFilho", "solicitarJejumExameFilho", "solicitarMedicamentoExameFilho",
            "solicitarDUMExameFilho", "solicitarTempoDiureseExameFilho", "instrucaoColetaExameFilho",
            "marcarExternoExameFilho", "descricaoPrazoEntregaFilho", "rotinaPrazoEntregaFilho",
            "diasPrazoEntregaFilho", "horaEntradaPrazoEntregaFilho", "horaSaidaPrazoEntregaFilho",
            "descricaoMetodologiaFilho", "descricaoMaterialColetadoFilho",
            "solicitarMaterialMaterialColetadoFilho", "abreviaturaMaterialColetadoFilho",
            "codigoSetorFilho", "descricaoSetorFilho", "responsavelSetorFilho", "corSetorFilho",
            "siglaSetorFilho", "codigoUsuarioFilho", "nomeUsuarioFilho",
            // convenio
            "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio",
            "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio",
            "multaConvenio", "moraConvenio", "faturarFiliaisConvenio", "quantidade1ViaConvenio",
            "numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio",
            "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
            "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio",
            "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio",
            "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio",
            "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio",
            "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio",
            "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio",
            "percentualAcrescimoConvenio", "senhaWebConvenio", "proibidoWebConvenio",
            "obrigaValidadeGuiaConvenio", "obrigaGuiaConvenio", "diasValidadeGuia",
            "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoPrioridade",
            "descricaoPrioridade", "codigoTabela", "descricaoTabela", "valorCHTabela",
            "moedaTabela", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio",
            "codigoBairroConvenio", "descricaoBairroConvenio", "codigoModelo", "descricaoModelo",
            "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "tipoLogradouroConvenio",
            "tipoLogradouroCobrancaConvenio" });

	/**
	 * Sets up the form. Registering this as the print listener is what routes the print action to
	 * imprimirPressionado.
	 */
	public RelatorioAgrupaRequisicao() {
        setName("RelatorioAgrupaRequisicao");
        // Title, subtitle and image path shown in the form's description bar.
        montaBarraDescricao("Relat\u00f3rio de agrupamento de exames para requisi\u00e7\u00e3o",
                "Listagem dos agrupamentos de exames para requisi\u00e7\u00e3o cadastrados",
                "relatorios/rel_exm_requisicao.jpg");
        // Without this registration, pressing print would not reach imprimirPressionado.
        adicionaRelatorioListener(this);
        // Convenio picker restricted to the default branch through a SQL condition on fil_codigo.
        // It lists con_codigo and con_fantasia under the given headers with widths 70 and 0. Its
        // selections are read later through getSelecionadosFiltro(FILTRO_CONVENIO, 0).
        adicionaItemFiltro(FILTRO_CONVENIO, "Conv\u00eanio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[] { "con_codigo", "con_fantasia" }, new String[] { "C\u00f3digo", "Descri\u00e7\u00e3o" },
                new int[] { 70, 0 });
        // Ordering combo filled from ordem, with the first entry ("Código") selected initially.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The configure module and the access module receive different codes: 811901221 here and
        // 811901220 from getModuloAcesso().
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same access code is used later as rel_codigo when the layout XML is looked up, so
        // the access module and the stored report stay tied to one value.
        setModuloAcesso(getModuloAcesso());
        // Exposes the grid column names to the configurator, so a layout can refer to the same
        // names the grid model carries.
        setCamposConfigurador(campos);
	}

	/**
	 * Runs when print is pressed. It builds and runs the query, fills the grid model, fetches the
	 * layout and starts the preview. On no data, no stored layout, or any exception, it calls
	 * habilitaBotaoImprimir(true) directly; on a successful preview, that call waits until the
	 * preview is closed.
	 */
	public void imprimirPressionado() {
		// Wait cursor for the whole query-and-render sequence. It is reset at the end of the
		// method on every path, because the catch block does not rethrow.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// One Statement serves both queries below and is closed only after the last result
			// set.
			Statement st = Conexao.getStatement();
			// The select list aliases each column to a name in campos. Parent exam data comes from
			// a, b, c, d, e, f, g and h; child exam data comes from a2 through h2; the remaining
			// columns come from convenio, its lookups and the branch.
			StringBuilder buf = new StringBuilder("select i.exa_codigo as codigoExamePai, ");
            buf.append("a.exa_descricao as descricaoExamePai, ");
            buf.append("a.exa_sexo as sexoExamePai, ");
            buf.append("a.exa_horaentrada as horaEntradaExamePai, ");
            buf.append("a.exa_horasaida as horaSaidaExamePai, ");
            buf.append("a.exa_filtro as filtroExamePai, ");
            buf.append("a.exa_proibido as proibidoExamePai, ");
            buf.append("a.exa_diagnostico as diagnosticoExamePai, ");
            buf.append("a.exa_interferencia as interferenciaExamePai, ");
            buf.append("a.exa_sinonimo as sinonimoExamePai, ");
            buf.append("a.exa_salvaparcial as salvaParcialExamePai, ");
            buf.append("a.exa_idademax as idadeMaximaExamePai, ");
            buf.append("a.exa_idademin as idadeMinimaExamePai, ");
            buf.append("a.exa_idademaxtipo as tipoIdadeMaximaExamePai, ");
            buf.append("a.exa_idademintipo as tipoIdadeMinimaExamePai, ");
            buf.append("a.exa_proibidoweb as proibidoWebExamePai, ");
            buf.append("a.exa_qtdeamostras as quantidadeAmostrasExamePai, ");
            buf.append("b.emc_default as materialPadraoExamePai, ");
            buf.append("b.emc_preparo as preparoExamePai, ");
            buf.append("b.emc_inadequada as inadequadaExamePai, ");
            buf.append("b.prz_codigo as codigoPrazoEntregaPai, ");
            buf.append("b.met_codigo as codigoMetodologiaPai, ");
            buf.append("b.emc_ordem as ordemExamePai, ");
            buf.append("b.emc_pagina as paginaExamePai, ");
            buf.append("b.emc_codigocbhpm as cbhpmExamePai, ");
            buf.append("b.emc_codigoamb as ambExamePai, ");
            buf.append("b.emc_conservacao as conservacaoExamePai, ");
            buf.append("b.emc_diasconserva as diasConservacaoExamePai, ");
            buf.append("b.emc_temperaturainicial as temperaturaInicialExamePai, ");
            buf.append("b.emc_temperaturafinal as temperaturaFinalExamePai, ");
            buf.append("b.emc_referencia as referenciaExamePai, ");
            buf.append("b.emc_procedimento as procedimentoExamePai, ");
            buf.append("b.emc_solicitarjejum as solicitarJejumExamePai, ");
            buf.append("b.emc_obrigamedicamento as solicitarMedicamentoExamePai, ");
            buf.append("b.emc_obrigadum as solicitarDUMExamePai, ");
            buf.append("b.emc_obrigapeso as solicitarPesoExamePai, ");
            buf.append("b.emc_obrigaaltura as solicitarAlturaExamePai, ");
            buf.append("b.emc_obrigavolume as solicitarVolumeExamePai, ");
            buf.append("b.emc_obrigatempodiurese as solicitarTempoDiureseExamePai, ");
            buf.append("b.emc_instrcoleta as instrucaoColetaExamePai, ");
            buf.append("b.emc_marcarexterno as marcarExternoExamePai, ");
            buf.append("c.prz_descricao as descricaoPrazoEntregaPai, ");
            buf.append("c.prz_prazo as rotinaPrazoEntregaPai, ");
            buf.append("c.prz_dias as diasPrazoEntregaPai, ");
            buf.append("c.prz_horaentrada as horaEntradaPrazoEntregaPai, ");
            buf.append("c.prz_horasaida as horaSaidaPrazoEntregaPai, ");
            buf.append("d.met_descricao as descricaoMetodologiaPai, ");
            buf.append("e.mco_descricao as descricaoMaterialColetadoPai, ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetadoPai, ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetadoPai, ");
            buf.append("f.set_codigo as codigoSetorPai, ");
            buf.append("g.set_descricao as descricaoSetorPai, ");
            buf.append("g.set_responsavel as responsavelSetorPai, ");
            buf.append("g.set_cor as corSetorPai, ");
            buf.append("g.set_sigla as siglaSetorPai, ");
            buf.append("h.usr_codigo as codigoUsuarioPai, ");
            buf.append("h.usr_nome as nomeUsuarioPai, ");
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
            buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
            buf.append("convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
            buf.append("convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, ");
            buf.append("convenio.con_complcobranca as complementoCobrancaConvenio, ");
            buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, ");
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

            // Child exam columns start here. exa_kodigo in the grouping table identifies the child
            // exam, and mco_kodigo identifies its material.
            buf.append("i.exa_kodigo as codigoExameFilho, ");
            buf.append("a2.exa_descricao as descricaoExameFilho, ");
            buf.append("a2.exa_sexo as sexoExameFilho, ");
            buf.append("a2.exa_horaentrada as horaEntradaExameFilho, ");
            buf.append("a2.exa_horasaida as horaSaidaExameFilho, ");
            buf.append("a2.exa_filtro as filtroExameFilho, ");
            buf.append("a2.exa_proibido as proibidoExameFilho, ");
            buf.append("a2.exa_diagnostico as diagnosticoExameFilho, ");
            buf.append("a2.exa_interferencia as interferenciaExameFilho, ");
            buf.append("a2.exa_sinonimo as sinonimoExameFilho, ");
            buf.append("a2.exa_salvaparcial as salvaParcialExameFilho, ");
            buf.append("a2.exa_idademax as idadeMaximaExameFilho, ");
            buf.append("a2.exa_idademin as idadeMinimaExameFilho, ");
            buf.append("a2.exa_idademaxtipo as tipoIdadeMaximaExameFilho, ");
            buf.append("a2.exa_idademintipo as tipoIdadeMinimaExameFilho, ");
            buf.append("a2.exa_proibidoweb as proibidoWebExameFilho, ");
            buf.append("a2.exa_qtdeamostras as quantidadeAmostrasExameFilho, ");
            buf.append("b2.emc_default as materialPadraoExameFilho, ");
            buf.append("b2.emc_preparo as preparoExameFilho, ");
            buf.append("b2.emc_inadequada as inadequadaExameFilho, ");
            buf.append("b2.prz_codigo as codigoPrazoEntregaFilho, ");
            buf.append("b2.met_codigo as codigoMetodologiaFilho, ");
            buf.append("b2.emc_ordem as ordemExameFilho, ");
            buf.append("b2.emc_pagina as paginaExameFilho, ");
            buf.append("b2.emc_codigocbhpm as cbhpmExameFilho, ");
            buf.append("b2.emc_codigoamb as ambExameFilho, ");
            buf.append("b2.emc_conservacao as conservacaoExameFilho, ");
            buf.append("b2.emc_diasconserva as diasConservacaoExameFilho, ");
            buf.append("b2.emc_temperaturainicial as temperaturaInicialExameFilho, ");
            buf.append("b2.emc_temperaturafinal as temperaturaFinalExameFilho, ");
            buf.append("b2.emc_referencia as referenciaExameFilho, ");
            buf.append("b2.emc_procedimento as procedimentoExameFilho, ");
            buf.append("b2.emc_solicitarjejum as solicitarJejumExameFilho, ");
            buf.append("b2.emc_obrigamedicamento as solicitarMedicamentoExameFilho, ");
            buf.append("b2.emc_obrigadum as solicitarDUMExameFilho, ");
            buf.append("b2.emc_obrigapeso as solicitarPesoExameFilho, ");
            buf.append("b2.emc_obrigaaltura as solicitarAlturaExameFilho, ");
            buf.append("b2.emc_obrigavolume as solicitarVolumeExameFilho, ");
            buf.append("b2.emc_obrigatempodiurese as solicitarTempoDiureseExameFilho, ");
            buf.append("b2.emc_instrcoleta as instrucaoColetaExameFilho, ");
            buf.append("b2.emc_marcarexterno as marcarExternoExameFilho, ");
            buf.append("c2.prz_descricao as descricaoPrazoEntregaFilho, ");
            buf.append("c2.prz_prazo as rotinaPrazoEntregaFilho, ");
            buf.append("c2.prz_dias as diasPrazoEntregaFilho, ");
            buf.append("c2.prz_horaentrada as horaEntradaPrazoEntregaFilho, ");
            buf.append("c2.prz_horasaida as horaSaidaPrazoEntregaFilho, ");
            buf.append("d2.met_descricao as descricaoMetodologiaFilho, ");
            buf.append("e2.mco_descricao as descricaoMaterialColetadoFilho, ");
            buf.append("e2.mco_solicitarmat as solicitarMaterialMaterialColetadoFilho, ");
            buf.append("e2.mco_abreviatura as abreviaturaMaterialColetadoFilho, ");
            buf.append("f2.set_codigo as codigoSetorFilho, ");
            buf.append("g2.set_descricao as descricaoSetorFilho, ");
            buf.append("g2.set_responsavel as responsavelSetorFilho, ");
            buf.append("g2.set_cor as corSetorFilho, ");
            buf.append("g2.set_sigla as siglaSetorFilho, ");
            buf.append("h2.usr_codigo as codigoUsuarioFilho, ");
            buf.append("h2.usr_nome as nomeUsuarioFilho, ");

            // Branch data, joined through a.fil_codigo. Since the where clause fixes a.fil_codigo
            // to the default branch, every row carries the same branch values.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // Each row of exameagrupaexameconvenio becomes one report row. The outer joins below
            // only add detail and do not drop rows.
            buf.append(" from exameagrupaexameconvenio i ");
			// An inner join, so a grouping whose parent exam is not found in exames for the same
			// branch is left out of the report.
			buf.append(" join exames a on i.fil_codigo = a.fil_codigo");
			buf.append(" and i.exa_codigo = a.exa_codigo ");
            // Branch, city and neighbourhood lookups, all matched on the branch code as well as
            // their own code.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The parent's material row is chosen by the grouping's own mco_codigo, not by any
            // default flag. If no match exists, all b, c, d and e columns come back null.
            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo ");
			buf.append(" and a.exa_codigo = b.exa_codigo and i.mco_codigo = b.mco_codigo");
			buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo ");
			buf.append(" and b.prz_codigo = c.prz_codigo ");
			buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo ");
			buf.append(" and b.met_codigo = d.met_codigo ");
			buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo ");
			buf.append(" and b.mco_codigo = e.mco_codigo ");
			// Only the sector marked ese_default = true is joined. If an exam had more than one
			// default sector, its grouping row would repeat once per sector.
			buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo ");
			buf.append(" and a.exa_codigo = f.exa_codigo ");
			// The deadline, method, material and sector joins depend on b and f, so they only
			// yield values when those rows matched.
			buf.append(" and f.ese_default = true");
			buf.append(" left join setores g on a.fil_codigo = g.fil_codigo ");
			buf.append(" and f.set_codigo = g.set_codigo ");
			buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            // Inner join on the child exam, so a grouping whose child exa_kodigo has no matching
            // exam is dropped just like one with a missing parent.
            buf.append(" join exames a2 on i.fil_codigo = a2.fil_codigo");
			buf.append(" and i.exa_kodigo = a2.exa_codigo ");
			buf.append(" left join examematcoleta b2 on a2.fil_codigo = b2.fil_codigo ");
			buf.append(" and a2.exa_codigo = b2.exa_codigo and i.mco_kodigo = b2.mco_codigo");
			buf.append(" left join prazoentrega c2 on a2.fil_codigo = c2.fil_codigo ");
			buf.append(" and b2.prz_codigo = c2.prz_codigo ");
			buf.append(" left join metodologia d2 on a2.fil_codigo = d2.fil_codigo ");
			buf.append(" and b2.met_codigo = d2.met_codigo ");
			buf.append(" left join materialcoleta e2 on a2.fil_codigo = e2.fil_codigo ");
			buf.append(" and b2.mco_codigo = e2.mco_codigo ");
			buf.append(" left join examesetor f2 on a2.fil_codigo = f2.fil_codigo ");
			buf.append(" and a2.exa_codigo = f2.exa_codigo ");
			buf.append(" and f2.ese_default = true");
			buf.append(" left join setores g2 on a.fil_codigo = g2.fil_codigo ");
			buf.append(" and f2.set_codigo = g2.set_codigo ");
			buf.append(" left join usuario h2 on g2.usr_codigo = h2.usr_codigo ");
            // Convenio and its city, neighbourhood, layout, priority and price-table lookups are
            // all outer joins, so a grouping without a matching convenio still appears, with those
            // columns null.
            buf.append(" left join convenios convenio on i.fil_codigo = convenio.fil_codigo ");
            buf.append(" and i.con_codigo = convenio.con_codigo ");
            buf.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo ");
            buf.append(" and convenio.cid_codigo = cidconvenio.cid_codigo ");
            buf.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo ");
            buf.append(" and convenio.bai_codigo = baiconvenio.bai_codigo ");
            buf.append(" left join layout on convenio.fil_codigo = layout.fil_codigo ");
            buf.append(" and convenio.lay_codigo = layout.lay_codigo ");
            buf.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo ");
            buf.append(" and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo ");
            buf.append(" and convenio.tpe_codigo = tabela.tpe_codigo ");
			// Restricts rows to the default branch and to groupings of type 'R'.
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			// The type literal is written out as its own quoted string, giving " and i.aec_tipo =
			// 'R'".
			buf.append(" and i.aec_tipo = '");
			buf.append("R");
			buf.append("'");
			
			// Codes picked in the convenio filter. A null result means nothing was selected, and
			// then no convenio restriction is added.
			String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			// The codes are written into the SQL as they are. For example, selecting 3 and 7
			// appends " and i.con_codigo in (3, 7)".
			if (convenios != null) {
				buf.append(" and i.con_codigo in (");
				for (int i = 0; i < convenios.length; i++) {
					buf.append(convenios[i]);
					if (i < convenios.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}
			// Rows are always grouped by parent exam first. The combo only chooses the second key,
			// and the child material code breaks remaining ties.
			buf.append(" order by i.exa_codigo, ");
			// "Descrição" sorts children by child description; any other choice sorts by child
			// code. For example, with "Código" the clause ends "order by i.exa_codigo,
			// i.exa_kodigo, i.mco_kodigo".
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a2.exa_descricao");
            } else {
                buf.append("i.exa_kodigo");
            }
			// Final tiebreaker, so a child exam grouped with several materials keeps a stable row
			// order.
			buf.append(", i.mco_kodigo");
			
			// Only the first call to rs.next() separates the empty case from the filled case; the
			// do-while below then consumes the already-positioned first row.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// An empty result skips both the layout lookup and the preview and shows a warning
			// instead.
			if (rs.next()) {
                // Column names come from campos. findColumn below maps each name back to its index
                // in this model.
                ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					// One array per row, sized to the full campos list. Each value is stored at
					// the model's index for its name rather than at the loop index.
					Object[] o = new Object[campos.length];
					int pos = -1;
					for (int i = 0; i < campos.length; i++) {
						// Looked up on every row for every column; the mapping itself does not
						// change between rows.
						pos = modelo.findColumn(campos[i]);
						// Only the two street-type columns are converted from the stored value to
						// a description through Tipos.tipoLogradouroDescricao. All other columns
						// keep the raw JDBC object.
						if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio"))
							o[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        else
							o[pos] = rs.getObject(campos[i]);
					}
					// The row is added only after all columns are filled, so any exception while
					// reading a column stops the whole report before a partial row is added.
					modelo.addLine(o);
				} while (rs.next());
				
				// The buffer is reused, so it must be emptied before the second query is written.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				
				// Running a new query on the same Statement closes the previous ResultSet under
				// JDBC, which is why the data must be fully copied into modelo beforehand.
				rs = Conexao.executeQuery(st, buf.toString());
				// Without a stored layout for this access code, nothing is shown; the method only
				// calls habilitaBotaoImprimir(true).
				if (rs.next()) {
                    // The printer name comes from the local parameter "impressoraRelatorio". The
                    // preview is embedded in panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Runs when the preview is closed. It clears panelCentro and calls
					// habilitaBotaoImprimir(true), which on the success path happens only here.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

                    // Parameters for the layout: the ordering text and the convenio codes. The
                    // codes are rebuilt here in the same comma-separated form used in the SQL.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    buf.delete(0, buf.length());
                    // When no convenio was selected, the buffer stays empty and the layout
                    // receives an empty string for FILTRO_CONVENIO.
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    // For example, selecting 3 and 7 passes "3, 7".
                    var.put(FILTRO_CONVENIO, buf.toString());
					// Renders the stored layout with the filled grid model and the parameter map
					// into the preview.
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// A layout row was not found for this access code.
					habilitaBotaoImprimir(true);
				}
			} else {
				// No grouping rows matched the branch, type and convenio filter.
				Funcoes.mensagem(this, "N\u00e3o h\u00e1 dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
			// Closes whichever result set was read last: the data set when no rows were found,
			// otherwise the layout lookup.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			// Any exception from building, querying, filling or rendering is shown to the user,
			// and the method then calls habilitaBotaoImprimir(true).
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		
		// Reached after both the normal path and the catch block, so the wait cursor set at the
		// start is always cleared.
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Access module code, also used as rel_codigo to find the layout XML. Long.parseLong drops the
	 * leading zero, so it returns 811901220.
	 */
	public static long getModuloAcesso() {
        return Long.parseLong("0811901220");
	}
}
