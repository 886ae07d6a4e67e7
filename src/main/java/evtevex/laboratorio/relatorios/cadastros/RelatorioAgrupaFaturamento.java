/*
 * Builds a report that lists exam groupings for billing, each pairing a parent exam with a child
 * exam under a convênio, and sends it to the report generator. The constructor sets up the
 * screen's description, the convênio picker and the order combo, and registers this object as the
 * print listener. On print, imprimirPressionado builds one large join query from the filters and
 * copies each row into a ModeloGridTable whose columns are named by campos. It then loads the
 * report layout stored under getModuloAcesso() and hands the layout, the grid and the filter
 * values to Gerador for preview.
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

/**
 * Acts both as the filter screen and as its own print callback, so all of its state lives in the
 * filter widgets that the base class keeps.
 */
public class RelatorioAgrupaFaturamento extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key of the order combo; the same key names the generator parameter that carries the chosen
     * order.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Key of the convênio picker; it is also the generator parameter name that carries the picked
     * codes, joined with commas.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    /**
     * Combo choices; only the value at index 1 changes the child sort to description, and anything
     * else sorts by the child exam code.
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * Long.parseLong drops the leading zero, so this holds 811901211, which is one above the value
     * returned by getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901211");
    /**
     * Column names of the grid passed to the report, with the shared branch fields from Constantes
     * placed in front. Every name here is read from the result set by that label, so each one
     * needs a matching alias in the select. A missing alias makes getObject throw, and the catch
     * block then reports it. Aliases that are selected but not listed here never reach the report.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoExamePai",
        "descricaoExamePai", 
        "sexoExamePai", 
        "materialPadraoExamePai", 
        "horaEntradaExamePai", 
        "horaSaidaExamePai", 
        "filtroExamePai", 
        "proibidoExamePai", 
        "diagnosticoExamePai", 
        "interferenciaExamePai", 
        "sinonimoExamePai", 
        "salvaParcialExamePai", 
        "idadeMaximaExamePai", 
        "idadeMinimaExamePai", 
        "tipoIdadeMaximaExamePai", 
        "tipoIdadeMinimaExamePai", 
        "proibidoWebExamePai", 
        "quantidadeAmostrasExamePai",
        
        "materialPadraoExamePai",
        "preparoExamePai",
        "inadequadaExamePai",
        "codigoPrazoEntregaPai",
        "codigoMetodologiaPai",
        "ordemExamePai",
        "paginaExamePai",
        "cbhpmExamePai",
        "ambExamePai",
        "conservacaoExamePai",
        "diasConservacaoExamePai",
        "temperaturaInicialExamePai",
        "temperaturaFinalExamePai",
        "referenciaExamePai",
        "procedimentoExamePai",
        "solicitarJejumExamePai",
        "solicitarMedicamentoExamePai",
        "solicitarDUMExamePai",
        "solicitarTempoDiureseExamePai",
        "instrucaoColetaExamePai",
        "marcarExternoExamePai",
        
        "descricaoPrazoEntregaPai",
        "rotinaPrazoEntregaPai",
        "diasPrazoEntregaPai",
        "horaEntradaPrazoEntregaPai",
        "horaSaidaPrazoEntregaPai",
        
        "descricaoMetodologiaPai",
        
        "descricaoMaterialColetadoPai",
        "solicitarMaterialMaterialColetadoPai",
        "abreviaturaMaterialColetadoPai",
        
        "codigoSetorPai",
        "descricaoSetorPai",
        "responsavelSetorPai",
        "corSetorPai",
        "siglaSetorPai",
        
        "codigoUsuarioPai",
        "nomeUsuarioPai",
        
        "codigoExameFilho",
        "descricaoExameFilho", 
        "sexoExameFilho", 
        "materialPadraoExameFilho", 
        "horaEntradaExameFilho", 
        "horaSaidaExameFilho", 
        "filtroExameFilho", 
        "proibidoExameFilho", 
        "diagnosticoExameFilho", 
        "interferenciaExameFilho", 
        "sinonimoExameFilho", 
        "salvaParcialExameFilho", 
        "idadeMaximaExameFilho", 
        "idadeMinimaExameFilho", 
        "tipoIdadeMaximaExameFilho", 
        "tipoIdadeMinimaExameFilho", 
        "proibidoWebExameFilho", 
        "quantidadeAmostrasExameFilho",
        
        "materialPadraoExameFilho",
        "preparoExameFilho",
        "inadequadaExameFilho",
        "codigoPrazoEntregaFilho",
        "codigoMetodologiaFilho",
        "ordemExameFilho",
        "paginaExameFilho",
        "cbhpmExameFilho",
        "ambExameFilho",
        "conservacaoExameFilho",
        "diasConservacaoExameFilho",
        "temperaturaInicialExameFilho",
        "temperaturaFinalExameFilho",
        "referenciaExameFilho",
        "procedimentoExameFilho",
        "solicitarJejumExameFilho",
        "solicitarMedicamentoExameFilho",
        "solicitarDUMExameFilho",
        "solicitarTempoDiureseExameFilho",
        "instrucaoColetaExameFilho",
        "marcarExternoExameFilho",

        "descricaoPrazoEntregaFilho",
        "rotinaPrazoEntregaFilho",
        "diasPrazoEntregaFilho",
        "horaEntradaPrazoEntregaFilho",
        "horaSaidaPrazoEntregaFilho",

        "descricaoMetodologiaFilho",

        "descricaoMaterialColetadoFilho",
        "solicitarMaterialMaterialColetadoFilho",
        "abreviaturaMaterialColetadoFilho",

        "codigoSetorFilho",
        "descricaoSetorFilho",
        "responsavelSetorFilho",
        "corSetorFilho",
        "siglaSetorFilho",
        
        "codigoUsuarioFilho",
        "nomeUsuarioFilho",
        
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
        "foneConvenio",
        "valorFilmeConvenio",
        "valorCHConvenio",
        "siteConvenio",
        "email2Convenio",
        "email1Convenio",
        "tipoCalculoCHConvenio",
        "inscricaoMunicipalConvenio",
        "percentualBonusConvenio",
        "percentualAcrescimoConvenio",
        "senhaWebConvenio",
        "proibidoWebConvenio",
        "obrigaValidadeGuiaConvenio",
        "obrigaGuiaConvenio",
        "diasValidadeGuia",
        "ordemFaturaConvenio",
        "cobrarMateriaisConvenio",
        
        "codigoPrioridade",
        "descricaoPrioridade",
        
        "codigoTabela",
        "descricaoTabela",
        "valorCHTabela",
        "moedaTabela",
        
        "codigoCidadeConvenio",
        "descricaoCidadeConvenio",
        "estadoCidadeConvenio",
        
        "codigoBairroConvenio",
        "descricaoBairroConvenio",
        
        "codigoModelo",
        "descricaoModelo",
        
        "numeroEnderecoConvenio",
        "numeroEnderecoCobrancaConvenio",
        "tipoLogradouroConvenio",
        "tipoLogradouroCobrancaConvenio"
    });
    
    /**
     * Only sets up the screen; no query runs until print is pressed.
     */
    public RelatorioAgrupaFaturamento() {
        setName("RelatorioAgrupaFaturamento");
        montaBarraDescricao("Relatório de agrupamento de exames para fatura", "Listagem dos agrupamentos de exames para faturamento cadastrados", "relatorios/rel_exm_faturamento.jpg");
        adicionaRelatorioListener(this);
        // Picker over the convenios table, limited to the default branch, with code and
        // fantasy-name columns shown at widths 70 and 0. Column 0, the code, is what
        // imprimirPressionado later reads back.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Starts at index 0, so ordering by code is the default.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The access module is also the rel_codigo key used to fetch the stored report layout, so
        // both must stay the same value.
        setModuloAcesso(RelatorioAgrupaFaturamento.getModuloAcesso());
        // Gives the configurer the same field list the grid is built from, so configured layouts
        // can refer to these names.
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is restored at the end of the method, after the try/catch, so it is
        // reset on success and on failure alike.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // One statement serves both the data query and the layout query that follow.
            Statement st = Conexao.getStatement();
            // The alias i is the grouping table. Its exa_codigo side is the parent exam, joined as
            // a to e and then h. Its exa_kodigo side is the child, joined as a2 to h2.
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
            
            // Material-specific settings of the parent exam, taken from the examematcoleta row
            // that matches the grouping's own material.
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
            
            // The parent's delivery deadline, reached through the prazo code on the material row
            // b; it is null when b is missing.
            buf.append("c.prz_descricao as descricaoPrazoEntregaPai, ");
            buf.append("c.prz_prazo as rotinaPrazoEntregaPai, ");
            buf.append("c.prz_dias as diasPrazoEntregaPai, ");
            buf.append("c.prz_horaentrada as horaEntradaPrazoEntregaPai, ");
            buf.append("c.prz_horasaida as horaSaidaPrazoEntregaPai, ");
            
            buf.append("d.met_descricao as descricaoMetodologiaPai, ");
            
            buf.append("e.mco_descricao as descricaoMaterialColetadoPai, ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetadoPai, ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetadoPai, ");
            
            // The sector code comes from the exam's default examesetor row f, and its details come
            // from setores g.
            buf.append("f.set_codigo as codigoSetorPai, "); 
            buf.append("g.set_descricao as descricaoSetorPai, ");
            buf.append("g.set_responsavel as responsavelSetorPai, ");
            buf.append("g.set_cor as corSetorPai, ");
            buf.append("g.set_sigla as siglaSetorPai, ");
            
            // The user linked to the parent's sector, taken from the usuario table through
            // g.usr_codigo.
            buf.append("h.usr_codigo as codigoUsuarioPai, ");
            buf.append("h.usr_nome as nomeUsuarioPai, ");
            
            // Convênio fields, together with its city, neighbourhood, layout, priority and price
            // table, all reached through the grouping's con_codigo.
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

            // The child exam block mirrors the parent block column for column, with the suffix
            // Filho and the aliases a2 to h2.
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
            
            // Branch columns come from the parent exam's branch, which the where clause pins to
            // the default branch.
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
            // Each result row is one row of exameagrupaexameconvenio, joined out to its parent and
            // child details.
            buf.append(" from exameagrupaexameconvenio i ");
            // Inner join: grouping rows whose parent exam is missing from exames are dropped
            // rather than shown with blank fields.
            buf.append(" join exames a on i.fil_codigo = a.fil_codigo and i.exa_codigo = a.exa_codigo ");
            // Left joins from here on keep the row when optional data is absent, so the matching
            // grid cells are null.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                       "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                       "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Joined on i.mco_codigo as well as the exam, so the parent's material settings come
            // from the grouping's material and not from any other material of that exam.
            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and i.mco_codigo = b.mco_codigo");
            
            buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo "); 
            buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            // The ese_default = true condition sits in the join, not the where clause, so an exam
            // without a default sector still appears with null sector fields.
            buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true"); 
            buf.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo "); 
            // Joined on user code alone, with no branch column, unlike the other lookups.
            buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            
            // Inner join on the child exam, so grouping rows pointing at an unknown child are
            // dropped as well.
            buf.append(" join exames a2 on i.fil_codigo = a2.fil_codigo and i.exa_kodigo = a2.exa_codigo ");
            // The child's material settings are matched on the grouping's child material, i.mco_kodigo.
            buf.append(" left join examematcoleta b2 on a2.fil_codigo = b2.fil_codigo and a2.exa_codigo = b2.exa_codigo and i.mco_kodigo = b2.mco_codigo"); 
            buf.append(" left join prazoentrega c2 on a2.fil_codigo = c2.fil_codigo and b2.prz_codigo = c2.prz_codigo ");
            buf.append(" left join metodologia d2 on a2.fil_codigo = d2.fil_codigo and b2.met_codigo = d2.met_codigo "); 
            buf.append(" left join materialcoleta e2 on a2.fil_codigo = e2.fil_codigo and b2.mco_codigo = e2.mco_codigo ");
            buf.append(" left join examesetor f2 on a2.fil_codigo = f2.fil_codigo and a2.exa_codigo = f2.exa_codigo and f2.ese_default = true"); 
            buf.append(" left join setores g2 on a2.fil_codigo = g2.fil_codigo and f2.set_codigo = g2.set_codigo "); 
            buf.append(" left join usuario h2 on g2.usr_codigo = h2.usr_codigo ");
            
            // The convênio is matched on the grouping's branch and code; a grouping with no
            // matching convênio is kept and its convênio fields are null.
            buf.append(" left join convenios convenio on i.fil_codigo = convenio.fil_codigo and i.con_codigo = convenio.con_codigo ");

            buf.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
            
            buf.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
            
            buf.append(" left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
            
            buf.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
            
            // The default branch is concatenated straight into the SQL text, as in the
            // constructor's picker filter.
            buf.append("where i.fil_codigo = ").append(Variaveis.filialPadrao);
            // Keeps only grouping rows whose aec_tipo is F.
            buf.append(" and i.aec_tipo = '").append("F").append("'");

            // A null result adds no convênio condition, so every convênio of the branch is listed.
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // With the codes 3 and 7 picked, the loop produces " and i.con_codigo in (3, 7)", with
            // a comma after every element except the last.
            if (convenios != null) {
                buf.append(" and i.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    buf.append(convenios[i]);
                    if (i < convenios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            
            // Rows are grouped by parent exam code first, whatever order the user picks.
            buf.append(" order by i.exa_codigo, ");

            // With "Descrição" picked the clause is "order by i.exa_codigo, a2.exa_descricao,
            // i.mco_kodigo"; with "Código" the middle key is i.exa_kodigo.
            if (getFiltroCombo(this.FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a2.exa_descricao");
            } else {
                buf.append("i.exa_kodigo");
            }
            
            // mco_kodigo is a sort tiebreaker here and is not selected.
            buf.append(", i.mco_kodigo");

            // The first rs.next() both tests for an empty result and moves to the first row, which
            // is why the do-while that follows does not call next before reading.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            int pos;
            // Every row must be copied into the model before the layout query runs on the same
            // Statement. Under JDBC, executing a new query on a Statement closes its current
            // ResultSet.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                // A fresh array is built for each row, because the model keeps the array it is
                // given.
                do {
                    o = new Object[campos.length];
                    pos = -1;
                    for (int i = 0; i < campos.length; i++) {
                        // The slot is looked up by name, so the array follows the model's column
                        // order even if it differs from the order of campos.
                        pos = modelo.findColumn(campos[i]);
                        // The two street-type columns are turned from their stored code into a
                        // description through Tipos; every other value is copied as the driver
                        // returns it.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")) {
                            o[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else {
                            o[pos] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The buffer is reused for the layout lookup; clearing it first stops the new SQL
                // from being appended to the data query.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // When no stored layout exists for this module, nothing is shown and only the
                // print button is re-enabled.
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio, and the
                    // preview is drawn inside panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(this.panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Runs when the preview is closed. It empties and repaints the centre panel
                    // and only then re-enables print, so a second preview can't be started while
                    // one is open.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            RelatorioAgrupaFaturamento.this.panelCentro.removeAll();
                            RelatorioAgrupaFaturamento.this.panelCentro.repaint();
                            RelatorioAgrupaFaturamento.this.habilitaBotaoImprimir(true);
                        }
                    });
                    // Parameters the layout can show: the order text as picked, and the convênio
                    // codes.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(this.FILTRO_ORDEM, getFiltroCombo(this.FILTRO_ORDEM));
                    // The codes are rebuilt here without the "in (...)" wrapper. For codes 3 and 7
                    // the parameter is "3, 7", and it is an empty string when no convênio was
                    // picked.
                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(this.FILTRO_CONVENIO, buf.toString());
                    // Gives the generator the layout XML, the filled grid model and the
                    // parameters.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    // Revalidates the centre panel after the generator has run, so it lays out
                    // whatever the generator placed in it.
                    this.panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // An empty result shows a warning and does not query for the layout.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // At this point rs refers to the layout result when data was found, or to the empty
            // data result otherwise; the statement is closed afterwards.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Returns 811901210, since parseLong ignores the leading zero. The constructor uses it as the
     * access module, and imprimirPressionado uses it as the rel_codigo of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901210");
    }
}
