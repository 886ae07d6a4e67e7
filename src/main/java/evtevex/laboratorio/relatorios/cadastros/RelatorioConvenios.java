/*
 * Builds a filterable listing of convênios for the default branch and shows it as a report
 * preview. The constructor picks one of two variants, a register listing or a mailing list,
 * registers the filter widgets, and sets the access and configurator codes. When print is pressed,
 * imprimirPressionado reads those filters and builds one SQL select that joins each convênio with
 * its related tables. It fills a ModeloGridTable with one column per entry of campos, then loads
 * the layout XML stored under the variant's access code and runs Gerador. The campos array is
 * shared between the configurator and row reading, so each entry must match a column alias
 * returned by the select or be handled specially.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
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
 * Report form that acts as its own print listener, so the base form's print action lands in
 * imprimirPressionado of the same instance.
 */
public class RelatorioConvenios extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Variant selector passed to the constructor and to getModuloAcesso; any value other than
	 * TIPO_CADASTRO is treated as the mailing-list variant.
	 */
	public static int TIPO_CADASTRO = 1;
	public static int TIPO_MALADIRETA = 2;
	
	/**
	 * Kept so imprimirPressionado can look up the layout row belonging to the variant chosen at
	 * construction.
	 */
	private int tipoRelatorio = TIPO_CADASTRO;
	/**
	 * Labels of the order combo; imprimirPressionado compares the selected label against indexes 1
	 * to 3, and index 0 or anything else orders by code.
	 */
	private final String[] ordem = {"C\u00f3digo", "Raz\u00e3o social", "Fantasia", "Cidade"};
	
	// configurador
	private final long ACESSO_CONFIGURAR_CADASTRO = Long.parseLong("0811700301");
	/**
	 * Configurator access codes for each variant; the constructor passes one of them to
	 * setModuloConfigurar.
	 */
	private final long ACESSO_CONFIGURAR_MALADIRETA = Long.parseLong("0890400201");
	
	// filtros
	private final String FILTRO_ESTADO = "filtroEstado";
	/**
	 * Each filter key names both the widget registered in the constructor and the entry put into
	 * the variables map handed to the report layout, so a layout refers to filters by these
	 * strings.
	 */
	private final String FILTRO_CIDADE = "filtroCidade"; 
	private final String FILTRO_ROTA = "filtroRota"; 
	private final String FILTRO_PRIORIDADE = "filtroPrioridade";
	private final String FILTRO_TABELA = "filtroTabela";
	private final String FILTRO_MODELO = "filtroModelo";
	private final String FILTRO_APOIO = "filtroApoio";
	private final String FILTRO_PROIBIDO = "filtroProibido";
	private final String FILTRO_NAO_PROIBIDO = "filtroNaoProibido";
	private final String FILTRO_PROIBIDO_WEB = "filtroProibidoWeb";
	private final static String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final static String FILTRO_DATA_FINAL = "filtroDataFinal";
	/**
	 * The key string differs from the field name; the layout receives the chosen order under
	 * "ordemRelatorio".
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";

	private final String[] estados = ArraysUtil.concatenar(new String[] {"Todos"}, ConstantesGerais.ESTADOS);
	
	// campos disponiveis para o relatorio
	private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
			"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "observacaoConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "normaConvenio", "multaConvenio", "moraConvenio",
			"faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "proibidoConvenio",
			"tipoCalculoFaturaConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
			"titularDependenteConvenio", "vencimentosConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio", "complementoConvenio",
			"enderecoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio",
			"valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio", "percentualAcrescimoConvenio", "inscricaoMunicipalConvenio",
			"percentualBonusConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio",	"obrigaGuiaConvenio", "diasValidadeGuia",
			"ordemFaturaConvenio", "cobrarMateriaisConvenio", "dataCadastroConvenio",
			"codigoUsuarioCadastro", "nomeUsuarioCadastro", 
			"codigoPrioridade", "descricaoPrioridade", 
			"codigoTabela", "descricaoTabela", "valorCHTabela", "moedaTabela", 
			"codigoCidadeCobrancaConvenio", "descricaoCidadeCobrancaConvenio", "estadoCidadeCobrancaConvenio", 
			"codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio",
			"codigoBairroCobrancaConvenio", "descricaoBairroCobrancaConvenio", 
			"codigoBairroConvenio", "descricaoBairroConvenio", 
			"codigoModelo", "descricaoModelo",
			"codigoDestino", "descricaoDestino", "cepDestino", "complementoDestino", "enderecoDestino", "foneDestino", "enviarWebDestino", "naoImprimirDestino", "impressoraDestino", 
			"codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", 
			"codigoBairroDestino", "descricaoBairroDestino", 
			"codigoColeta", "descricaoColeta", "cepColeta", "complementoColeta", "enderecoColeta", "foneColeta", 
			"codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta", 
			"codigoBairroColeta", "descricaoBairroColeta", 
			"codigoRota", "descricaoRota", "responsavelRota", 
			"codigoCelulaEstoque", "descricaoCelulaEstoque",
			"numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio"
	});

	/**
	 * Sets up one variant: the description bar, the extra ceiConvenio field for the register
	 * variant, the filters and the access codes. Filter registration must come before any print,
	 * since imprimirPressionado reads every key registered here.
	 */
	public RelatorioConvenios(int tipo) {
		setName("RelatorioConvenios");
		tipoRelatorio = tipo;
		if(tipo == TIPO_CADASTRO) {
			montaBarraDescricao("Relat\u00f3rio de conv\u00eanios", "Listagem dos conv\u00eanios cadastrados", "relatorios/rel_convenio.jpg");
			// Only the register variant reads the CEI column; the select returns ceiConvenio for
			// both variants, and the mailing variant simply never reads it.
			campos = ArraysUtil.concatenar(campos, new String[] {
					"ceiConvenio"
			});
		}
		else 
			montaBarraDescricao("Mala-direta de conv\u00eanios", "Listagem dos conv\u00eanios cadastrados para mala-direta", "relatorios/mala_direta_convenio.jpg");
		// Registering this instance routes the print button to imprimirPressionado.
		adicionaRelatorioListener(this);

		// Lookup filters list rows of the default branch only; the first listed column is the
		// code, which the print code later fetches with getSelecionadosFiltro(..., 0) and places
		// into IN clauses.
		adicionaItemFiltro(FILTRO_PRIORIDADE, "Prioridade", "prioridade", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"pri_codigo", "pri_descricao"}, new String[] {"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[] {70, 0});
		adicionaItemFiltro(FILTRO_TABELA, "Tabela", "tabelaprecoexames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"tpe_codigo", "tpe_descricao"}, new String[] {"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[] {70, 0});
		adicionaItemFiltro(FILTRO_MODELO, "Modelo", "layout", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"lay_codigo", "lay_descricao"}, new String[] {"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[] {70, 0});
		adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"cid_codigo", "cid_nome"}, new String[] {"C\u00f3digo", "Nome"}, new int[] {70, 0});
		adicionaItemFiltro(FILTRO_ROTA, "Rota", "rota", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"rot_codigo", "rot_descricao"}, new String[] {"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[] {70, 0});
		
		// Date filters bound the registration date; the print code ignores a value that is null or
		// fails Funcoes.verificaData.
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Cad. inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Cad. final:");
		adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_APOIO, "Somente apoio", false);
		adicionaFiltroCheck(FILTRO_PROIBIDO, "Somente proibidos", false);
		adicionaFiltroCheck(FILTRO_PROIBIDO_WEB, "Somente proibidos web", false);
		adicionaFiltroCheck(FILTRO_NAO_PROIBIDO, "Somente liberados", false);

		// The configurator code follows the same variant choice as the description bar and the
		// access code below.
		if(tipo == TIPO_CADASTRO)
			setModuloConfigurar(ACESSO_CONFIGURAR_CADASTRO);
		else
			setModuloConfigurar(ACESSO_CONFIGURAR_MALADIRETA);
		// The access code also serves as rel_codigo when the print code fetches the report layout,
		// so both must stay in step.
		setModuloAcesso(getModuloAcesso(tipo));
		// Called after ceiConvenio may have been appended, so the configurator sees the variant's
		// final field list.
		setCamposConfigurador(campos);
	}
	
    /**
     * Runs the whole report: builds and executes the filtered query, converts each row into grid
     * values, then loads the layout and opens the preview. Every exit path either opens the
     * preview or re-enables the print button, and the cursor is reset at the end.
     */
    @Override
	public void imprimirPressionado() {
    	// Wait cursor covers the database work; it is reset after the statements are closed at the
    	// end of the method.
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	
		// Two statements are needed: st carries the main query and later the layout lookup, while
		// st2 runs the per-row due-day query. JDBC closes a statement's open ResultSet when that
		// statement executes again, so st2 keeps the main rows readable.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			// Column aliases must match the names in campos, because rows are read by alias. Every
			// join is a left join, so a convênio whose priority, table, city, route or other
			// reference is missing still appears, with null in those columns.
			StringBuilder buf = new StringBuilder(
						   // convenios
						   "select a.con_codigo as codigoConvenio, a.con_razao as razaoSocialConvenio, a.con_fantasia as fantasiaConvenio, " +
						   "a.con_cnpjcpf as cnpjConvenio, a.con_observ as observacaoConvenio, a.con_tppgto as tipoPagamentoConvenio, " +
						   "a.con_fatfmaterial as faturarFaltaMaterialConvenio, a.con_descexame as habilitarDescontoConvenio, a.con_norma as normaConvenio," +
						   "a.con_multa as multaConvenio, a.con_mora as moraConvenio, a.con_fatfiliais as faturarFiliaisConvenio," +
						   "a.con_nr1via as quantidade1ViaConvenio, a.con_nrexames as numeroExamesConvenio, a.con_viasfatura as viasFaturaConvenio," +
						   "a.con_impbloqueto as imprimirBloquetoConvenio, a.con_nr2via as quantidade2ViaConvenio," +
						   "a.con_tpcalcfatu as tipoCalculoFaturaConvenio, a.con_percpgto as percentualBalcaoConvenio, a.con_cobrexame as cobrarExameBalcaoConvenio," +
						   "a.con_inscrest as inscricaoEstadualConvenio, a.con_titdep as titularDependenteConvenio," +
						   "a.con_maskcart as mascaraCarteiraConvenio, a.con_contato as contatoConvenio, a.con_informarmat as obrigaMatriculaConvenio," +
						   "a.con_cep as cepConvenio, a.con_complemento as complementoConvenio, a.con_endereco as enderecoConvenio, a.con_cepcobranca as cepCobrancaConvenio," +
						   "a.con_numeroendereco as numeroEnderecoConvenio, a.con_tipologradouroendereco as tipoLogradouroConvenio, " +
						   "a.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, a.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, " +
						   "a.con_complcobranca as complementoCobrancaConvenio, a.con_endcobranca as enderecoCobrancaConvenio, a.con_fax as faxConvenio," +
						   "a.con_fone as foneConvenio, a.con_valorfilme as valorFilmeConvenio, a.con_valorch as valorCHConvenio, a.con_site as siteConvenio," +
						   "a.con_email2 as email2Convenio, a.con_email1 as email1Convenio, a.con_tpcalcch as tipoCalculoCHConvenio," +
						   "a.con_inscmunic as inscricaoMunicipalConvenio, a.con_bonus as percentualBonusConvenio, a.con_senhaweb as senhaWebConvenio," +
						   "a.con_acrescimo as percentualAcrescimoConvenio, a.con_proibido as proibidoConvenio, " +
						   "a.con_proibidoweb as proibidoWebConvenio, a.con_validadeguia as obrigaValidadeGuiaConvenio, a.con_codigoguia as obrigaGuiaConvenio," +
						   "a.con_diasvalidade as diasValidadeGuia, a.con_ordemfatura as ordemFaturaConvenio, a.con_cobrmaterial as cobrarMateriaisConvenio, " +

						   // prioridade
						   "p.pri_codigo as codigoPrioridade, p.pri_descricao as descricaoPrioridade," +

						   // tabela
						   "t.tpe_codigo as codigoTabela, t.tpe_descricao as descricaoTabela, t.tpe_valorch as valorCHTabela, t.tpe_moeda as moedaTabela," +

						   // cidade cobranca convenio
						   "cidcob.cid_codigo as codigoCidadeCobrancaConvenio, cidcob.cid_nome as descricaoCidadeCobrancaConvenio," +
						   "cidcob.cid_uf as estadoCidadeCobrancaConvenio," +

						   // datacadastro
						   "a.con_datacadastro as dataCadastroConvenio, " +

						   // usuario
						   "a.usr_codigo as codigoUsuarioCadastro, usuario.usr_nome as nomeUsuarioCadastro, " +

						   // cidade convenio
						   "cid.cid_codigo as codigoCidadeConvenio, cid.cid_nome as descricaoCidadeConvenio, cid.cid_uf as estadoCidadeConvenio," +

						   // bairro cobranca convenio
						   "baicob.bai_codigo as codigoBairroCobrancaConvenio, baicob.bai_descricao as descricaoBairroCobrancaConvenio," +

						   // bairro convenio
						   "bai.bai_codigo as codigoBairroConvenio, bai.bai_descricao as descricaoBairroConvenio," +

						   // modelo
						   "l.lay_codigo as codigoModelo, l.lay_descricao as descricaoModelo," + 

						   // destino
						   "d.des_codigo as codigoDestino, d.des_descricao as descricaoDestino, d.des_cep as cepDestino," + 
						   "d.des_complemento as complementoDestino, d.des_endereco as enderecoDestino, d.des_fone as foneDestino," +
						   "d.des_enviarweb as enviarWebDestino, d.des_naoimprimir as naoImprimirDestino, d.des_impressora as impressoraDestino," +

						   // cidade destino
						   "ciddes.cid_codigo as codigoCidadeDestino, ciddes.cid_nome as descricaoCidadeDestino, ciddes.cid_uf as estadoCidadeDestino," +

						   // bairro destino
						   "baides.bai_codigo as codigoBairroDestino, baides.bai_descricao as descricaoBairroDestino," +

						   // coleta convenio
						   "c.col_codigo as codigoColeta, c.col_descricao as descricaoColeta, c.col_cep as cepColeta," +
						   "c.col_complemento as complementoColeta, c.col_endereco as enderecoColeta, c.col_fone as foneColeta," + 

						   // cidade coleta convenio
						   "cidcol.cid_codigo as codigoCidadeColeta, cidcol.cid_nome as descricaoCidadeColeta, cidcol.cid_uf as estadoCidadeColeta," +

						   // bairro coleta convenio
						   "baicol.bai_codigo as codigoBairroColeta, baicol.bai_descricao as descricaoBairroColeta," +

						   // rota convenio
						   "rot.rot_codigo as codigoRota, rot.rot_descricao as descricaoRota, rot.rot_responsavel as responsavelRota, " +

						   // estoque
						   "cel.cel_codigo as codigoCelulaEstoque, cel.cel_descricao as descricaoCelulaEstoque, " +

						   // cei
						   "a.con_cei as ceiConvenio, " +
						   
							// filial
						   	"filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
							+ "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
							+ "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
							+ "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
							+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "
						   
						   // from
						   + "from convenios a "
						   + "left join prioridade p on a.fil_codigo = p.fil_codigo and a.pri_codigo = p.pri_codigo "
						   + "left join tabelaprecoexames t on a.fil_codigo = t.fil_codigo and a.tpe_codigo = t.tpe_codigo "
						   + "left join layout l on a.fil_codigo = l.fil_codigo and a.lay_codigo = l.lay_codigo "
						   + "left join cidades cidcob on a.fil_codigo = cidcob.fil_codigo and a.cid_codcobranca = cidcob.cid_codigo "
						   + "left join bairro baicob on a.fil_codigo = baicob.fil_codigo and a.bai_codcobranca = baicob.bai_codigo "
						   + "left join bairro bai on a.fil_codigo = bai.fil_codigo and a.bai_codigo = bai.bai_codigo "
						   + "left join cidades cid on a.fil_codigo = cid.fil_codigo and a.cid_codigo = cid.cid_codigo "
						   + "left join destino d on a.fil_codigo = d.fil_codigo and a.des_codigo = d.des_codigo "
						   + "left join cidades ciddes on d.fil_codigo = ciddes.fil_codigo and d.cid_codigo = ciddes.cid_codigo "
						   + "left join bairro baides on d.fil_codigo = baides.fil_codigo and d.bai_codigo = baides.bai_codigo "
						   + "left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo "
						   + "left join cidades cidcol on c.fil_codigo = cidcol.fil_codigo and c.cid_codigo = cidcol.cid_codigo "
						   + "left join bairro baicol on c.fil_codigo = baicol.fil_codigo and c.bai_codigo = baicol.bai_codigo "
						   + "left join usuario on a.usr_codigo = usuario.usr_codigo "
						   + "left join rota rot on a.fil_codigo = rot.fil_codigo and a.rot_codigo = rot.rot_codigo "
						   + "left join celulaestoque cel on a.fil_codigo = cel.fil_codigo and a.cel_codigo = cel.cel_codigo " 
						   + "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
						   + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
						   + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
						   + 
						   
						   // where
						   "where a.fil_codigo = "
			);
			// Completes the leading where clause; every later filter is appended with " and ".
			buf.append(Variaveis.filialPadrao);

			// filtro data
			String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
			// The raw strings are kept so they can be passed unchanged to the layout variables.
			String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
			// A date that fails verificaData is skipped silently. A valid date is rewritten to
			// month-first form before it is compared against the cast registration date.
			if(dataInicial != null) {
				if(Funcoes.verificaData(dataInicial)) {
					buf.append(" and cast(con_datacadastro as date) >= '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
					buf.append("'");
				}
			}
			if(dataFinal != null) {
				if(Funcoes.verificaData(dataFinal)) {
					buf.append(" and cast(con_datacadastro as date) <= '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
					buf.append("'");
				}
			}

			// filtro prioridade
			String[] prioridades = getSelecionadosFiltro(FILTRO_PRIORIDADE, 0);
			// Null means nothing is selected, and no clause is added. Otherwise the codes are
			// joined with ", " into an IN list, for example {"3", "7"} becomes " and a.pri_codigo
			// in (3, 7)".
			if(prioridades != null) {
				buf.append(" and a.pri_codigo in (");
				for(int i = 0; i < prioridades.length; i++) {
					buf.append(prioridades[i]);
					if(i < prioridades.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}
			
			// filtro tabela
			String[] tabelas = getSelecionadosFiltro(FILTRO_TABELA, 0);
			// Same IN-list construction, applied to the price table code.
			if(tabelas != null) {
				buf.append(" and a.tpe_codigo in (");
				for(int i = 0; i < tabelas.length; i++) {
					buf.append(tabelas[i]);
					if(i < tabelas.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}

			// filtro modelo
			String[] modelos = getSelecionadosFiltro(FILTRO_MODELO, 0);
			// Same IN-list construction, applied to the layout (modelo) code.
			if(modelos != null) {
				buf.append(" and a.lay_codigo in (");
				for(int i = 0; i < modelos.length; i++) {
					buf.append(modelos[i]);
					if(i < modelos.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}
			
			// filtro cidade
			String[] cidade = getSelecionadosFiltro(FILTRO_CIDADE, 0);
			// Filters on the convênio's own city code, not on its billing city.
			if(cidade != null) {
				buf.append(" and a.cid_codigo in (");
				for(int i = 0; i < cidade.length; i++) {
					buf.append(cidade[i]);
					if(i < cidade.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}

			// filtro rota
			String[] rota = getSelecionadosFiltro(FILTRO_ROTA, 0);
			// Same IN-list construction, applied to the route code.
			if(rota != null) {
				buf.append(" and a.rot_codigo in (");
				for(int i = 0; i < rota.length; i++) {
					buf.append(rota[i]);
					if(i < rota.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}

			// filtro estado
			if(!getFiltroCombo("filtroEstado").equals(estados[0])) {
				buf.append(" and cid.cid_uf = '");
				buf.append(getFiltroCombo("filtroEstado"));
				buf.append("'");
			}

			// filtro estado
			if(!getFiltroCombo("filtroEstado").equals(estados[0])) {
				buf.append(" and cid.cid_uf = '");
				buf.append(getFiltroCombo("filtroEstado"));
				buf.append("'");
			}

			// filtro apoio
			if(getFiltroCheck(FILTRO_APOIO))
				buf.append(" and a.con_apoiado  = true ");
			
			// filtro proibido
			if(getFiltroCheck(FILTRO_PROIBIDO))
				buf.append(" and a.con_proibido  = true ");
			// The checks add independent conditions; ticking both "Somente proibidos" and "Somente
			// liberados" requires con_proibido to be both true and false, so no rows match and the
			// no-data message appears.
			if(getFiltroCheck(FILTRO_NAO_PROIBIDO))
				buf.append(" and a.con_proibido  = false ");
			if(getFiltroCheck(FILTRO_PROIBIDO_WEB))
				buf.append(" and a.con_proibidoweb  = true ");

			// The selected order label is mapped by its position in ordem. The city order sorts by
			// city name and then UF.
			buf.append(" order by ");
			if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.con_razao");
			else if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))
				buf.append("a.con_fantasia");
			else if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[3]))
				buf.append("cid.cid_nome, cid.cid_uf");
			else
				buf.append("a.con_codigo");
			// Executed on st; the first next() doubles as the empty check that leads to the
			// no-data message.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if(rs.next()) {
				// The grid has exactly one column per campos entry, in the same order, and each
				// row array is filled to match.
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object[] o = new Object[campos.length];
					for(int i = 0; i < campos.length; i++) {
						// Coded columns are translated into descriptions through Tipos; every
						// other field is copied as the raw JDBC object.
						if(campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio"))
							o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
						else if(campos[i].equals("tipoPagamentoConvenio"))
							o[i] = Tipos.tipoPagamento(rs.getString("tipoPagamentoConvenio"));
						else if(campos[i].equals("tipoCalculoFaturaConvenio"))
							o[i] = Tipos.tipoCalculoFatura(rs.getString("tipoCalculoFaturaConvenio"));
						else if(campos[i].equals("tipoCalculoCHConvenio"))
							o[i] = Tipos.tipoCalculoCH(rs.getString("tipoCalculoCHConvenio"));
						else if(campos[i].equals("titularDependenteConvenio"))
							o[i] = Tipos.tipoTitularDependente(rs.getString("titularDependenteConvenio"));
						else if(campos[i].equals("ordemFaturaConvenio"))
							o[i] = Tipos.tipoOrdemFatura(rs.getString("ordemFaturaConvenio"));
						else if(campos[i].equals("vencimentosConvenio")) {
							// vencimentosConvenio has no column in the main select, so it is built
							// per row from conveniosvencimento. buf can be reused because the main
							// SQL has already been sent.
							buf.delete(0, buf.length());
							buf.append("select cpv_diavenc from conveniosvencimento where fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and con_codigo = ");
							buf.append(rs.getString("codigoConvenio"));
							ResultSet query = Conexao.executeQuery(st2,  buf.toString());
							if(query != null) {
								String dias = "";
								// Days are joined with commas, with no comma before the first; for
								// example, rows 5 and 20 give "5,20". A convênio with no rows gets
								// an empty string.
								while(query.next()) {
									if(dias.trim().length() > 0)
										dias += ",";
									dias += query.getString("cpv_diavenc");
								}
								o[i] = dias; 
							}
							query.close();
						}
						else
							o[i] = rs.getObject(campos[i]);
					}
					// One grid line is added per result row, in the order set by the order by
					// clause.
					modelo.addLine(o);
				} while(rs.next());
				
				// The layout lookup reuses st; the main ResultSet is already exhausted, and rs now
				// points at the layout row.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso(tipoRelatorio));
				rs = Conexao.executeQuery(st, buf.toString());
				if(rs.next()) {
				    // The printer comes from a local parameter; the report opens as a preview
				    // inside panelCentro at half zoom.
				    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio")); 
				    gerador.setPai(panelCentro);
				    gerador.setPreVisualizar(true);
				    gerador.setZoomPreVisualizar(0.50f);
				    // When the preview closes, the panel is cleared and the print button is
				    // re-enabled. This is the only place the successful path re-enables it, so the
				    // button stays disabled while a preview is shown.
				    gerador.setAcaoFechar(new Runnable() {
				    	public void run() {
				    		panelCentro.removeAll();
				    		panelCentro.repaint();
				    		habilitaBotaoImprimir(true);
				    	}
				    });
				    
				    // Variables passed to the layout are keyed by the filter keys. Checkboxes
				    // become "Sim" or "Não", the order and state pass as their labels, and the
				    // dates pass as typed, possibly null.
				    Map<String, Object> var = new HashMap<String, Object>();
				    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
				    var.put(FILTRO_APOIO, getFiltroCheck(FILTRO_APOIO) ? "Sim" : "N\u00e3o");
				    var.put(FILTRO_PROIBIDO, getFiltroCheck(FILTRO_PROIBIDO) ? "Sim" : "N\u00e3o");
				    var.put(FILTRO_NAO_PROIBIDO, getFiltroCheck(FILTRO_NAO_PROIBIDO) ? "Sim" : "N\u00e3o");
				    var.put(FILTRO_PROIBIDO_WEB, getFiltroCheck(FILTRO_PROIBIDO_WEB) ? "Sim" : "N\u00e3o");
				    var.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));
				    var.put(FILTRO_DATA_INICIAL, dataInicial);
				    var.put(FILTRO_DATA_FINAL, dataFinal);
				    // The selected codes are joined again for display, without the IN wrapper. A
				    // filter with nothing selected yields an empty string rather than null.
				    buf.delete(0, buf.length());
				    if(prioridades != null) {
				    	for(int i = 0; i < prioridades.length; i++) {
				    		buf.append(prioridades[i]);
				    		if(i < prioridades.length - 1)
				    			buf.append(", ");
				    	}
				    }
				    var.put(FILTRO_PRIORIDADE, buf.toString());
				    
				    buf.delete(0, buf.length());
				    if(tabelas != null) {
				    	for(int i = 0; i < tabelas.length; i++) {
				    		buf.append(tabelas[i]);
				    		if(i < tabelas.length - 1)
				    			buf.append(", ");
				    	}
				    }
				    var.put(FILTRO_TABELA, buf.toString());
				    
				    buf.delete(0, buf.length());
				    if(modelos != null) {
				    	for(int i = 0; i < modelos.length; i++) {
				    		buf.append(modelos[i]);
				    		if(i < modelos.length - 1)
				    			buf.append(", ");
				    	}
				    }
				    var.put(FILTRO_MODELO, buf.toString());
				    
				    buf.delete(0, buf.length());
				    if(cidade != null) {
				    	for(int i = 0; i < cidade.length; i++) {
				    		buf.append(cidade[i]);
				    		if(i < cidade.length - 1)
				    			buf.append(", ");
				    	}
				    }
				    var.put(FILTRO_CIDADE, buf.toString());
				    
				    buf.delete(0, buf.length());
				    if(rota != null) {
				    	for(int i = 0; i < rota.length; i++) {
				    		buf.append(rota[i]);
				    		if(i < rota.length - 1)
				    			buf.append(", ");
				    	}
				    }
				    var.put(FILTRO_ROTA, buf.toString());
				    
				    // Renders the stored layout XML using the grid rows and the variables.
				    gerador.executar(rs.getString("rel_xml"), modelo, var);
				    // Revalidate lets panelCentro lay out the preview component that Gerador
				    // added.
				    panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else {
				// Reached when the filtered query returns no rows.
				Funcoes.mensagem(this,  "N\u00e3o h\u00e1 dados para imprimir.", Funcoes.MENSAGEM_AVISO);
			    habilitaBotaoImprimir(true);
			}
			// Closes whichever result set rs last held: the layout lookup when rows existed, the
			// main query otherwise.
			rs.close();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// These close calls sit after the try/catch, so they also run after an exception that the
		// catch has handled.
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		setCursor(Cursor.getDefaultCursor());
    }
    
	/**
	 * Static so the access code can be obtained without building the form; any tipo other than
	 * TIPO_CADASTRO gets the mailing-list code.
	 */
	public static long getModuloAcesso(int tipo) {
		if(tipo == TIPO_CADASTRO)
			return Long.parseLong("0811700300");
		return Long.parseLong("0890400200");
	}
	
}
