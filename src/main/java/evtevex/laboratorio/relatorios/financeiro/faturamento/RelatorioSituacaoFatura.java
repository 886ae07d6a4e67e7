/*
 * Builds and previews one of seven invoice listings (checked, to check, per patient, without a
 * fiscal note, and detailed variants), chosen by the integer passed to the constructor. The
 * constructor fixes the grid columns in campos, the title bar, the filters and the access and
 * configuration codes. When print is pressed, imprimirPressionado reads the filters back by key
 * and assembles one SQL select whose joins, WHERE, GROUP BY and ORDER BY vary by the same type. It
 * copies each row into a grid model by alias name and hands the model to a report generator, whose
 * layout is read from relatoriosistema. The select aliases, the GROUP BY list and campos must stay
 * in step.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioSituacaoFatura extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * This array is static and not final, so every instance shares it. The constructor resets it
	 * to four entries and appends "Empresa" for patient reports, so at print time it reflects the
	 * most recently constructed screen. imprimirPressionado therefore tests "Empresa" by its text.
	 */
	private static String ORDEM[] = { "Código", "Fantasia", "Razão Social", "Vencimento" };

	/**
	 * Labels for the date combo. Its selected index picks the same position in CAMPOSDATABANCO, so
	 * both arrays must keep the same length and order: index 0 filters on emission date and index
	 * 1 on due date.
	 */
	private static final String[] CAMPOSDATA = { "Emissão","Vencimento" };

	/**
	 * Invoice columns used in the date range conditions, aligned by index with CAMPOSDATA.
	 */
	private static final String[] CAMPOSDATABANCO = { "a.fat_dtemis","a.fat_dtvenc" };

	/**
	 * Keys under which filters are registered and read back. The same keys name the variables
	 * passed to the report layout. FILTRO_FILIAL is only read here, and a null selection for it
	 * falls back to Variaveis.filialPadrao.
	 */
	private static final String FILTRO_FILIAL = "filtroFilial";

	private static final String FILTRO_PACIENTE = "filtroPaciente";

	private static final String FILTRO_CONVENIO = "filtroConvenio";

	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";

	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";

	private static final String FILTRO_ORDEM = "ordemRelatorio";

	private static final String FILTRO_CAMPO_DATA = "filtroCampoData";

	private static final String FILTRO_EMPRESA = "filtroEmpresa";

	/**
	 * Report type codes passed to the constructor and compared throughout. In the constructor and
	 * in both code lookups, a value not listed explicitly takes the 'to check' title and codes.
	 */
	public static final int TIPO_FATURA_CONFERIDA = 1;

	public static final int TIPO_FATURA_PARA_CONFERIR = 2;

	public static final int TIPO_FATURA_CONFERIDA_DETALHADO = 3;

	public static final int TIPO_FATURA_PARA_CONFERIR_DETALHADO = 4;

	public static final int TIPO_FATURA_POR_PACIENTE = 5;

	public static final int TIPO_FATURA_POR_PACIENTE_DETALHADO = 6;

	public static final int TIPO_FATURA_SEM_NF = 7;

	/**
	 * Column names of the grid model, built per instance in the constructor. Each result row is
	 * read by these names, so a name the select does not provide stays null in every row.
	 */
	public String[] campos;

	/**
	 * Exam-level columns appended for the three detailed types. Each name must match a select
	 * alias in imprimirPressionado letter for letter, including abreviatauraMaterialColetaPai and
	 * conselhoMedicoRequiscao.
	 */
	public static String[] camposDetalhado = { "codigoExame", "descricaoExame", "codigoMaterialColeta", "descricaoMaterialColeta", "abreviaturaMaterialColeta", "valorExame", "valorMaterialExame", "valorTotalExame", "ambExame", "cbhpmExame", "codigoExamePai", "descricaoExamePai", "codigoMaterialColetaPai", "descricaoMaterialColetaPai", "abreviatauraMaterialColetaPai", "codigoRequisicao", "dataFaturaRequisicao", "dataRequisicao", "titularRequisicao", "codigoConvenioRequisicao", "fantasiaConvenioRequisicao", "crmMedicoRequisicao", "ufMedicoRequisicao", "conselhoMedicoRequiscao", "nomeMedicoRequisicao", "quantidadeExameRequisicaoFatura" };

	/**
	 * Conference user and date columns, appended for every type except 'to check'.
	 */
	public static String[] camposUsuario = { "codigoUsuarioConferencia", "nomeUsuarioConferencia", "dataConferenciaFatura" };

	/**
	 * Selected report type. The default is replaced in the constructor, and the value decides
	 * every branch of the query.
	 */
	private int tipoRelatorio = TIPO_FATURA_CONFERIDA;
	

	/**
	 * Configures the screen for one report type: title bar, filters, order combo and access codes.
	 * Filters must be registered here because imprimirPressionado reads them back by key.
	 */
	public RelatorioSituacaoFatura(int tipoRelatorio) {
	
		super();
	
		this.tipoRelatorio = tipoRelatorio;
		// Base columns shared by all types: the branch columns from Constantes, followed by
		// invoice, agreement, user and patient fields. descontoFatura is not a select alias; it is
		// computed per row at print time.
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,new String[] {"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "codigoCidadeConvenio", "nomeCidadeConvenio", "estadoCidadeConvenio", "totalMateriaisFatura", "totalExamesFatura", "totalCHFatura", "totalFatura", "codigoFatura", "conferidaFatura", "quantidadeRequisicoesFatura", "quantidadeExamesFatura", "totalAdicionaisFatura", "totalDespesasCobrancaFatura", "codigoUsuario", "nomeUsuario", "codigoPaciente", "nomePaciente", "nomeSocialPaciente", "dataVencimentoFatura", "percDescontoFatura", "percAcrescimoFatura", "dataEmissaoFatura", "dataInicialPeriodoFatura", "dataFinalPeriodoFatura", "descontoFatura", "acrescimoFatura" });
		String[] campoEmpresa = {"codigoEmpresaPaciente", "empresaPaciente"};
		// Each branch sets the title bar and extends campos. The final else covers 'to check' and
		// keeps only the base columns.
		if (tipoRelatorio == TIPO_FATURA_CONFERIDA) {
			montaBarraDescricao("Relatório de faturas conferidas", "Listagem das faturas conferidas no período", "relatorios/rel_financeiro_faturamento_faturas_conferidas.jpg");
			campos = ArraysUtil.concatenar(campos, camposUsuario);
		} else if (tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO) {
			montaBarraDescricao("Relatório de faturas conferidas detalhado", "Listagem das faturas conferidas no período com detalhe dos exames", "relatorios/rel_financeiro_faturamento_faturas_conferidas_detalhado.jpg");
			campos = ArraysUtil.concatenar(ArraysUtil.concatenar(campos, camposUsuario), camposDetalhado);
		} else if (tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO) {
			montaBarraDescricao("Relatório de faturas para conferir detalhado", "Listagem das faturas não conferidas no período com detalhe dos exames", "relatorios/rel_financeiro_faturamento_faturas_para_conferir_detalhado.jpg");
			campos = ArraysUtil.concatenar(ArraysUtil.concatenar(campos, camposUsuario), camposDetalhado);
		} else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE) {
			montaBarraDescricao("Relatório de faturas por paciente", "Listagem das faturas no período agrupadas por paciente", "relatorios/rel_financeiro_faturamento_faturas_por_paciente.jpg");
			campos = ArraysUtil.concatenar(campos, camposUsuario);
			// Per-patient types also carry the patient's company. The select provides it under the
			// aliases codigoempresapaciente and empresapaciente.
			campos = ArraysUtil.concatenar(campos, campoEmpresa );
			
		} else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO) {
			montaBarraDescricao("Relatório de faturas por paciente detalhado", "Listagem das faturas no período agrupadas por paciente com detalhe dos exames", "relatorios/rel_financeiro_faturamento_faturas_paciente_detalhado.jpg");
			campos = ArraysUtil.concatenar(ArraysUtil.concatenar(campos, camposUsuario), camposDetalhado);
			campos = ArraysUtil.concatenar(campos, campoEmpresa );
			
		}else if (tipoRelatorio == TIPO_FATURA_SEM_NF) {
			montaBarraDescricao("Relatório de faturas sem nota fiscal", "Listagem das faturas sem nota fiscal", "relatorios/rel_financeiro_faturamento_faturas_sem_nota-fiscal.jpg");
			campos = ArraysUtil.concatenar(campos, camposUsuario);		
		}

		else {
			montaBarraDescricao("Relatório de faturas para conferir", "Listagem das faturas não conferidas no período", "relatorios/rel_financeiro_faturamento_faturas_para_conferir.jpg");
		}

		// Registers this screen as its own print listener, so pressing print calls
		// imprimirPressionado.
		adicionaRelatorioListener(this);
			
		// Agreement filter limited to the default branch. Its selected codes feed the a.con_codigo
		// IN condition and the convenio report variable.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,  new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		
		
		// The 'without fiscal note' type gets no patient filter. For branch types "A" or "V"
		// (compared ignoring case), the lookup shows code and name only; other branches also show
		// the social name.
		if (tipoRelatorio != RelatorioSituacaoFatura.TIPO_FATURA_SEM_NF) {
			if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[] { "pac_codigo", "pac_nome"}, new String[] { "Código", "Nome" }, new int[] { 70, 0 }, false, new int[] { 70, 0 });
			}else{
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[] { "pac_codigo", "pac_nome", "pac_nomesocial" }, new String[] { "Código", "Nome" , "Nome Social" }, new int[] { 70, 0 , 0 }, false, new int[] { 70, 0 });
			}
		}
		
		ORDEM = new String[] { "Código", "Fantasia", "Razão Social", "Vencimento" };
		
		// The company filter and the "Empresa" order exist only for per-patient types outside
		// branch type "A". At print time they drive the p.ent_codempresa condition and the
		// upper(ent_razaosocial) ordering.
		if(!isFilialTipoAlimento()){
			if (isTipoRelatorioPorPaciente()) {
				adicionaItemFiltro(FILTRO_EMPRESA, "Empresa", "entidade", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "ent_codigo", "ent_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
				
				// ORDEM was reset just above to four entries, so this appends "Empresa" once, at
				// index 4.
				if(ORDEM.length < 5){
					String [] ordemEmpresa = {"Empresa"};	
					ORDEM = ArraysUtil.concatenar(ORDEM, ordemEmpresa);	
				}
				
			}
		}
		
		// Filters are added in display order. Both combos start at index 0, which means emission
		// date and ordering by code.
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA , 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ORDEM, 0);
		
		// Access and configuration codes come from the static lookups below, keyed by the same
		// type.
		setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
		setModuloAcesso(getModuloAcesso(tipoRelatorio));
		setCamposConfigurador(campos);

	}
	
	/**
	 * Runs when print is pressed. It validates the per-patient requirement, builds and runs the
	 * query, fills a grid model and opens a half-zoom preview in panelCentro. Each path that does
	 * not reach the preview re-enables the print button itself; the preview re-enables it from its
	 * close action.
	 */
	public void imprimirPressionado() {
		// Per-patient types need at least one patient or a company. A null or empty patient
		// selection with no company stops here, before any statement is taken.
		if (isTipoRelatorioPorPaciente() && ((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) == null)
				|| ((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length <= 0))
				&& getSelecionadosFiltro(FILTRO_EMPRESA, 0) == null) {
			Funcoes.mensagem(this, "Paciente ou empresa deve ser selecionado", Funcoes.MENSAGEM_ERRO);
			habilitaBotaoImprimir(true);
			return;
		}
		// The wait cursor and both statements are released after the try/catch, on success and
		// failure alike. st runs the main query, the branch lookup and the layout lookup in turn.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
		
			StringBuilder buf = new StringBuilder();
			buf.append("select ");
			// DISTINCT is added when patients are selected or for the 'to check' type. It
			// collapses result rows that are identical after grouping.
			if (((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length > 0)) || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR)
				buf.append(" distinct ");
			
			// count(1) is the only aggregate, which is why every other column must appear in GROUP
			// BY. It counts the joined rows in each group, so exam-level joins raise it.
			buf.append(" count(1) as quantidadeExameRequisicaoFatura, ");
			buf.append("a.fat_totalmateriais as totalMateriaisFatura, ");
			buf.append("a.fat_codigo as codigoFatura, ");
			// Yields a boolean: true when a conference date exists.
			buf.append("a.fat_dtconferencia is not null as conferidaFatura, ");
			buf.append("a.fat_totalexames as totalExamesFatura, ");
			buf.append("a.fat_totalexamesch as totalCHFatura, ");
			// Invoice total is exams plus materials. Additions and collection expenses are
			// selected separately and are not included.
			buf.append("(a.fat_totalexames + a.fat_totalmateriais) as totalFatura, ");
			buf.append("a.fat_qtderequisicao as quantidadeRequisicoesFatura, ");
			buf.append("a.fat_qtdeexames as quantidadeExamesFatura, ");
			buf.append("a.fat_adicional as totalAdicionaisFatura, ");
			buf.append("a.fat_despcobranca as totalDespesasCobrancaFatura, ");
			buf.append("a.fat_dtvenc as dataVencimentoFatura, ");
			buf.append("a.fat_dtemis as dataEmissaoFatura, ");
			buf.append("a.fat_dtinicio as dataInicialPeriodoFatura, ");
			buf.append("a.fat_dtfim as dataFinalPeriodoFatura, ");
			buf.append("d.con_fantasia as fantasiaConvenio, ");
			buf.append("d.con_codigo as codigoConvenio, ");
			buf.append("d.con_razao as razaoSocialConvenio, ");
			buf.append("cid.cid_codigo as codigoCidadeConvenio, ");
			buf.append("cid.cid_nome as nomeCidadeConvenio, ");
			buf.append("cid.cid_uf as estadoCidadeConvenio, ");
			buf.append("usr.usr_codigo as codigoUsuario, ");
			buf.append("usr.usr_nome as nomeUsuario, ");
			buf.append("a.fat_percdesconto as percDescontoFatura, ");
			// acrescimoFatura reads the same fat_adicional column as totalAdicionaisFatura. For
			// the 'without fiscal note' type it is turned into a percentage per row.
			buf.append("a.fat_adicional as acrescimoFatura, ");
			
			// Patient columns come from the patient table only for per-patient or detailed types,
			// or when patients are selected. Otherwise empty literals keep the aliases present for
			// GROUP BY and the grid.
			if (!(isTipoRelatorioPorPaciente() || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO)	&& ((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) == null) || (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length <= 0))) {
				buf.append("'' as codigoPaciente, ");
				buf.append("'' as nomePaciente, ");
				buf.append("'' as nomeSocialPaciente ");
			} else {
				buf.append("p.pac_codigo as codigoPaciente, ");
				buf.append("p.pac_nome as nomePaciente, ");
				buf.append("p.pac_nomesocial as nomeSocialPaciente ");
			}
			
			// Conference columns are selected for types 1, 3, 4, 6 and 7. The GROUP BY below adds
			// the same aliases for exactly these types, so both conditions must change together.
			if (tipoRelatorio == TIPO_FATURA_CONFERIDA || tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO || tipoRelatorio == TIPO_FATURA_SEM_NF) {
				buf.append(", usrconf.usr_codigo as codigoUsuarioConferencia, ");
				buf.append("usrconf.usr_nome as nomeUsuarioConferencia, ");
				buf.append("a.fat_dtconferencia as dataConferenciaFatura ");
			}
			
			// Exam-level columns for the detailed types 3, 4 and 6, mirrored by the second GROUP
			// BY block. ambExame and cbhpmExame are empty strings.
			if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO) {
				buf.append(", fer.exa_codigo as codigoExame, exm.exa_descricao as descricaoExame, ");
				buf.append("mat.mco_codigo as codigoMaterialColeta, mat.mco_descricao as descricaoMaterialColeta, mat.mco_abreviatura as abreviaturaMaterialColeta, ");
				buf.append("fer.fer_total as valorExame, fer.fer_totalmateriais as valorMaterialExame, fer.fer_total + fer.fer_totalmateriais as valorTotalExame, ");
				buf.append("'' as ambExame, '' as cbhpmExame, ");
				buf.append("fer.exa_codfilho as codigoExamePai, exmpai.exa_descricao as descricaoExamePai, ");
				buf.append("matpai.mco_codigo as codigoMaterialColetaPai, matpai.mco_descricao as descricaoMaterialColetaPai, matpai.mco_abreviatura as abreviatauraMaterialColetaPai, ");
				buf.append("r.req_codigo as codigoRequisicao, r.req_dtfatura as dataFaturaRequisicao, r.req_data as dataRequisicao, r.req_titular as titularRequisicao, ");
				buf.append("conr.con_codigo as codigoConvenioRequisicao, conr.con_fantasia as fantasiaConvenioRequisicao, ");
				buf.append("med.med_crm as crmMedicoRequisicao, med.med_uf as ufMedicoRequisicao, med.med_conselho as conselhoMedicoRequiscao, med.med_nome as nomeMedicoRequisicao ");
			}
			
			// Branch columns are selected when no branch or a single branch is selected. The same
			// test guards the branch joins below.
			if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
				buf.append(",");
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
			}
			
			// Per-patient types add the patient's company. The upper() name expression is also
			// what the "Empresa" ordering sorts by.
			if (isTipoRelatorioPorPaciente()) {
				buf.append(" ,entidadepaciente.ent_codigo as codigoempresapaciente, entidadepaciente.ent_razaosocial as empresapaciente, upper(entidadepaciente.ent_razaosocial) ");
			}
			
			// All joins are left joins, so invoices without an agreement, city or user still
			// appear, with null columns.
			buf.append("from fatura a  ");
			buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
			buf.append("left join cidades cid on d.fil_codigo = cid.fil_codigo and d.cid_codigo = cid.cid_codigo ");
			buf.append("left join usuario usr on a.usr_codigo = usr.usr_codigo ");
			buf.append("left join usuario usrconf on a.usr_codconferencia = usrconf.usr_codigo ");
			
			// Requisition and patient joins are added whenever patient columns, the patient
			// condition or the company condition need them.
			if (isTipoRelatorioPorPaciente() || tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO || tipoRelatorio == TIPO_FATURA_POR_PACIENTE || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO || ((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length > 0)) || tipoRelatorio == TIPO_FATURA_SEM_NF) {
				buf.append("left join faturarequisicao f on a.fil_codigo = f.fil_codigo and a.fat_codigo = f.fat_codigo ");
				buf.append("left join requisicao r on f.fil_kodigo = r.fil_codigo and f.req_codigo = r.req_codigo ");
				buf.append("left join paciente p on r.fil_codigo = p.fil_codigo and r.pac_codigo = p.pac_codigo ");
			}
			// Joins exam lines per requisition with their exam, parent exam, materials,
			// requisition agreement and doctor. Each exam line adds result rows for its invoice.
			if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO) {
				buf.append("left join faturaexamerequisicao fer on f.fil_codigo = fer.fil_codigo and f.fat_codigo = fer.fat_codigo and f.fil_kodigo = fer.fil_kodigo and f.req_codigo = fer.req_codigo ");
				
				buf.append("left join exames exm on fer.fil_kodigo = exm.fil_codigo and fer.exa_codigo = exm.exa_codigo ");
				buf.append("left join exames exmpai on fer.fil_kodigo = exmpai.fil_codigo and fer.exa_codfilho = exmpai.exa_codigo ");
				buf.append("left join materialcoleta mat on fer.fil_kodigo = mat.fil_codigo and fer.mco_codigo = mat.mco_codigo ");
				buf.append("left join materialcoleta matpai on fer.fil_kodigo = matpai.fil_codigo and fer.mco_codfilho = matpai.mco_codigo ");
				buf.append("left join convenios conr on r.fil_codigo = conr.fil_codigo and r.con_codigo = conr.con_codigo ");
				buf.append("left join medico med on r.fil_codigo = med.fil_codigo and r.med_crm = med.med_crm and r.med_uf = med.med_uf and r.med_conselho = med.med_conselho ");
			}
			
			if(isTipoRelatorioPorPaciente()){
				// Company of each patient, used by the company filter, the company columns and the
				// "Empresa" ordering.
				buf.append("left join entidade entidadepaciente on p.fil_codigo = entidadepaciente.fil_codigo and p.ent_codempresa = entidadepaciente.ent_codigo ");
			}
			
			if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
				buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
				buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}
			StringBuilder bufWhere = new StringBuilder();
			// A null branch selection is replaced by the default branch. For example, branches 1
			// and 3 give "where a.fil_codigo in (1, 3)".
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) {
				filiais = new String[] { Variaveis.filialPadrao };
			}
			bufWhere.append(" where a.fil_codigo in (");
			for (int i = 0; i < filiais.length; i++) {
				bufWhere.append(filiais[i]);
				if (i < filiais.length - 1)
					bufWhere.append(", ");
			}
			bufWhere.append(") ");
			// Cancelled invoices are excluded for every type.
			bufWhere.append(" and a.fat_datacancelamento is null ");
			
			// The conference state is filtered only for types other than 5, 6 and 7. Checked types
			// require a conference date and the others require none; per-patient and 'without
			// fiscal note' list both states.
			if (tipoRelatorio != TIPO_FATURA_POR_PACIENTE && tipoRelatorio != TIPO_FATURA_POR_PACIENTE_DETALHADO && tipoRelatorio != TIPO_FATURA_SEM_NF) {
				if (tipoRelatorio == TIPO_FATURA_CONFERIDA || tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO)
					bufWhere.append(" and a.fat_dtconferencia is not null ");
				else
					bufWhere.append(" and a.fat_dtconferencia is null ");
			}
			
			// Drops an invoice if it is linked to a fiscal note that has a null nfi_numerorps and
			// situation "A" or "I", or a non-null nfi_numerorps and situation "A". Pairs are
			// compared as (fil_codigo, fat_codigo), and the subquery is correlated by branch.
			if (tipoRelatorio == TIPO_FATURA_SEM_NF) {
				bufWhere.append(" and (a.fil_codigo, a.fat_codigo) NOT IN ");
				bufWhere.append("        (select fat2.fil_codigo, ");
				bufWhere.append("                fat2.fat_codigo ");
				bufWhere.append("           from fatura fat2 ");
				bufWhere.append("           join faturanotafiscal fnf on fnf.fil_codigo = fat2.fil_codigo and fnf.fat_codigo = fat2.fat_codigo ");
				bufWhere.append("           join notafiscal nfi on nfi.fil_codigo = fnf.fil_codigo and nfi.nfi_codigo = fnf.nfi_codigo ");
				bufWhere.append("            and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('" + "A" + "', '" + "I" + "')) ");
				bufWhere.append("              or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = '" + "A" + "') ) ");
				bufWhere.append("          where fat2.fil_codigo = a.fil_codigo ");
				bufWhere.append("        ) ");
			}
			
			String[] paciente = null;
			// Selected patient codes restrict requisitions through r.pac_codigo. paciente stays
			// null when none are selected and is reused for the report variable.
			if ((getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length > 0)) {
				paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
				if (paciente != null) {
					bufWhere.append(" and r.pac_codigo in (");
					for (int i = 0; i < paciente.length; i++) {
						bufWhere.append(paciente[i]);
						if (i < paciente.length - 1)
							bufWhere.append(", ");
					}
					bufWhere.append(")");
				}
			}
			// convenio is kept for the report variable. A null value means no agreement
			// restriction.
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (convenio != null) {
				bufWhere.append(" and a.con_codigo in (");
				for (int i = 0; i < convenio.length; i++) {
					bufWhere.append(convenio[i]);
					if (i < convenio.length - 1)
						bufWhere.append(", ");
				}
				bufWhere.append(")");
			}	
			
			
			// The company condition refers to p, which the per-patient types join above.
			String[] empresa = getSelecionadosFiltro( FILTRO_EMPRESA , 0 );
			if( empresa  != null ){
				bufWhere.append(" and p.ent_codempresa in (");
				for( int i = 0; i < empresa.length; i++ ){
					bufWhere.append( empresa[i] );
					if( i < empresa.length - 1 ){
						bufWhere.append( ", " );
					}
				}
				bufWhere.append( ")" );
			}
			
			// Bounds are inclusive and apply to the column picked by the date combo. A date that
			// Funcoes.verificaData rejects leaves that side open. For example, with the combo on
			// Vencimento, both bounds compare a.fat_dtvenc with yyyy-MM-dd text.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				bufWhere.append(" and ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" >= '");
				bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				bufWhere.append("'");
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				bufWhere.append(" and ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" <= '");
				bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				bufWhere.append("'");
			}
			buf.append(bufWhere.toString());
			// GROUP BY lists every non-aggregate alias of the select. A new select column must be
			// added here under the same condition that selects it.
			buf.append(" group by totalMateriaisFatura, ");
			buf.append("          codigoFatura, ");
			buf.append("          conferidaFatura, ");
			buf.append("          totalExamesFatura, ");
			buf.append("          totalCHFatura, ");
			buf.append("\t\t \t\t\ttotalFatura, ");
			buf.append("          quantidadeRequisicoesFatura, ");
			buf.append("          quantidadeExamesFatura, ");
			buf.append("          totalAdicionaisFatura, ");
			buf.append("          totalDespesasCobrancaFatura, ");
			buf.append("          dataVencimentoFatura, ");
			buf.append("          dataEmissaoFatura, ");
			buf.append("          fantasiaConvenio, ");
			buf.append("          codigoConvenio, ");
			buf.append("          razaoSocialConvenio, ");
			buf.append("          codigoCidadeConvenio, ");
			buf.append("          nomeCidadeConvenio, ");
			buf.append("          estadoCidadeConvenio, ");
			buf.append("          codigoUsuario, ");
			buf.append("          nomeUsuario, ");
			buf.append("          codigoPaciente, ");
			buf.append("          nomePaciente, ");
			buf.append("          nomeSocialPaciente, ");
			buf.append("\t\t\t\t  dataInicialPeriodoFatura, ");
			buf.append("\t\t\t\t  dataFinalPeriodoFatura, ");
			buf.append("          percDescontoFatura, ");
			buf.append("          acrescimoFatura, ");
			
			if (tipoRelatorio != TIPO_FATURA_PARA_CONFERIR && tipoRelatorio != TIPO_FATURA_POR_PACIENTE) {
				buf.append("          codigoUsuarioConferencia, ");
				buf.append("          nomeUsuarioConferencia, ");
				buf.append("          dataConferenciaFatura, ");
			
				// Exam-level grouping applies to types 3, 4 and 6, the same types that select
				// those columns.
				if (tipoRelatorio != TIPO_FATURA_CONFERIDA && tipoRelatorio != TIPO_FATURA_SEM_NF) {
					buf.append("          codigoExame, ");
					buf.append("          descricaoExame, ");
					buf.append("          codigoMaterialColeta, ");
					buf.append("          descricaoMaterialColeta, ");
					buf.append("          abreviaturaMaterialColeta, ");
					buf.append("          valorExame, ");
					buf.append("          valorMaterialExame, ");
					buf.append("          valorTotalExame, ");
					buf.append("          ambExame, ");
					buf.append("          cbhpmExame, ");
					buf.append("          codigoExamePai, ");
					buf.append("          descricaoExamePai, ");
					buf.append("          codigoMaterialColetaPai, ");
					buf.append("          descricaoMaterialColetaPai, ");
					buf.append("          abreviatauraMaterialColetaPai, ");
					buf.append("          codigoRequisicao, ");
					buf.append("          dataFaturaRequisicao, ");
					buf.append("          dataRequisicao, ");
					buf.append("          titularRequisicao, ");
					buf.append("          codigoConvenioRequisicao, ");
					buf.append("          fantasiaConvenioRequisicao, ");
					buf.append("          crmMedicoRequisicao, ");
					buf.append("          ufMedicoRequisicao, ");
					buf.append("          conselhoMedicoRequiscao, ");
					buf.append("          nomeMedicoRequisicao, ");
				}
			}
			
			/* Dados da filial */
			buf.append(" codigoFilial, ");
			buf.append(" descricaoFilial, ");
			buf.append(" cnpjFilial, ");
			buf.append(" enderecoFilial, ");
			buf.append(" complementoFilial, ");
			buf.append(" cepFilial, ");
			buf.append(" foneFilial, ");
			buf.append(" faxFilial, ");
			buf.append(" razaoSocialFilial, ");
			buf.append(" CNESFilial, ");
			buf.append(" codigoCidadeFilial, ");
			buf.append(" descricaoCidadeFilial, ");
			buf.append(" estadoCidadeFilial,");
			buf.append("codigoBairroFilial, ");
			buf.append(" descricaoBairroFilial ");
			
			// Per-patient types also group by the company's name and code.
			if (isTipoRelatorioPorPaciente()) {
				buf.append(" ,entidadepaciente.ent_razaosocial,  entidadepaciente.ent_codigo ");
			}
			
			// ORDER BY is built from optional prefixes, followed by exactly one final key taken
			// from the order combo.
			buf.append(" order by ");
	
			// The 'to check' type sorts first by invoice code.
			if (tipoRelatorio == TIPO_FATURA_PARA_CONFERIR)
				buf.append(" a.fat_codigo, ");
	
			// Detailed checked and to-check types sort by invoice, patient, requisition and exam,
			// so exam lines stay under their invoice.
			if (tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO || tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO) {
				buf.append(" a.fat_codigo, p.pac_codigo, r.req_codigo, fer.exa_codigo, ");
			}
			
			// When "Empresa" is the chosen order, the patient-first prefix is skipped so the
			// entity name leads the sort.
			if (!"Empresa".equals(getFiltroCombo(FILTRO_ORDEM))){
				// With patients selected, the detailed per-patient type sorts by patient, invoice,
				// requisition and exam description; the per-patient and 'without fiscal note'
				// types sort by patient, then invoice.
				if(tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length > 0)){
					buf.append(" p.pac_codigo, a.fat_codigo, r.req_codigo, exm.exa_descricao, ");				
				}
				else if( ( tipoRelatorio == TIPO_FATURA_POR_PACIENTE || tipoRelatorio == TIPO_FATURA_SEM_NF ) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null) && (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length > 0)){
					buf.append(" p.pac_codigo, a.fat_codigo, ");
				}
			}

			// The final key comes from comparing the combo text with ORDEM entries: Fantasia,
			// Razão Social, Vencimento, or Empresa where available. Anything else, including
			// "Código", sorts by invoice code. Example: "Vencimento" appends a.fat_dtvenc.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[1])) {
				buf.append("d.con_fantasia ");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[2])) {
				buf.append("d.con_razao ");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[3])) {
				buf.append(" a.fat_dtvenc ");
			} else if( !isFilialTipoAlimento() && isTipoRelatorioPorPaciente() && "Empresa".equals(getFiltroCombo(FILTRO_ORDEM))){
				buf.append(" upper(entidadepaciente.ent_razaosocial)  ");
			} else {
				buf.append("a.fat_codigo ");
			}
		
			// The grid model is built only when the query returns at least one row; otherwise the
			// else branch warns and re-enables printing.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object[] o = new Object[campos.length];
					// Cells are filled by alias name. descontoFatura, and percAcrescimoFatura for
					// type 7, are computed here rather than read from the query.
					for (int i = 0; i < campos.length; i++) {
						if(campos[i].equalsIgnoreCase("descontoFatura")) {
							// Discount is the percentage of exams plus materials, rounded half up
							// to two decimals. Example: 150.00 + 50.00 = 200.00, and 200.00 × 10 /
							// 100 = 20.00. A null total or percentage throws, and the catch below
							// reports it.
							BigDecimal descontoFatura =  rs.getBigDecimal("totalExamesFatura").add(rs.getBigDecimal("totalMateriaisFatura"));
							descontoFatura = descontoFatura.multiply(rs.getBigDecimal("percDescontoFatura")).divide(new BigDecimal(100));
							descontoFatura = descontoFatura.setScale( 2, RoundingMode.HALF_UP );
							
							o[i] = descontoFatura ;
						}
						else if ( tipoRelatorio == TIPO_FATURA_SEM_NF && campos[i].equalsIgnoreCase("percAcrescimoFatura" )) {
							// Converts the addition amount into a percentage of exams plus
							// materials. Example: addition 15.00 on a total of 200.00 gives 15.00
							// × 100 / 200.00 = 7.50.
							BigDecimal total =  rs.getBigDecimal("totalExamesFatura").add(rs.getBigDecimal("totalMateriaisFatura"));
							BigDecimal percAcrescimoFatura = rs.getBigDecimal("acrescimoFatura");
							
							// A zero total yields 0, so the division never runs with a zero
							// divisor.
							if (total.compareTo(BigDecimal.ZERO) == 0) {
								percAcrescimoFatura = BigDecimal.ZERO;
							} else {
								percAcrescimoFatura  = percAcrescimoFatura .multiply(new BigDecimal(100));
								percAcrescimoFatura = percAcrescimoFatura.divide(total, 2, RoundingMode.HALF_UP);							
							}

							percAcrescimoFatura  = percAcrescimoFatura  .setScale( 2, RoundingMode.HALF_UP );
							
							o[i] = percAcrescimoFatura;
						}
						else  if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
							o[i] = rs.getObject(campos[i]);
						}
					}
					modelo.addLine(o);
				} while (rs.next());
				
				// Branch data comes from the single selected branch, or from the default branch
				// when zero or several are selected. preencheDadosFilial then adds it to the
				// model.
				String codigoFilial = Variaveis.filialPadrao;
				if(getSelecionadosFiltro(RelatorioSituacaoFatura.FILTRO_FILIAL, 0) != null
						&& getSelecionadosFiltro(RelatorioSituacaoFatura.FILTRO_FILIAL, 0).length == 1) {
					codigoFilial = getSelecionadosFiltro(RelatorioSituacaoFatura.FILTRO_FILIAL, 0)[0];
				}
				Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
				RelatorioUtil.preencheDadosFilial(regFilial, modelo);

				
				// buf is reused for the layout lookup. The type's access code is appended as a
				// long, so "0870100800" is written as 870100800.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso(tipoRelatorio));
			
				rs = Conexao.executeQuery(st, buf.toString());
				// Without a stored layout, the preview is skipped and printing is re-enabled with
				// no message.
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears panelCentro and re-enables printing.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// Variables for the layout: order text, date bounds, the date field label, and
					// comma-separated agreement and patient codes. The code lists are empty
					// strings when nothing was selected.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_CAMPO_DATA, CAMPOSDATA[ getFiltroComboIndice(FILTRO_CAMPO_DATA) ]);
					buf.delete(0, buf.length());
					if (convenio != null) {
						for (int i = 0; i < convenio.length; i++) {
							buf.append(convenio[i]);
							if (i < convenio.length - 1) {
								buf.append(", ");
							}
						}
					}
		
					var.put(FILTRO_CONVENIO, buf.toString());
					buf.delete(0, buf.length());
					if (paciente != null) {
						for (int i = 0; i < paciente.length; i++) {
							buf.append(paciente[i]);
							if (i < paciente.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_PACIENTE, buf.toString());
					
					// Precision and rounding of exam prices come from ParametrosGerais.
					Relatorio relatorio = new Relatorio(modelo, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame() );
					relatorio.setConfiguracao(rs.getString("rel_xml"));
					// Types 1, 2 and 7 without a patient selection drop the "GrupoPaciente" header
					// band, because their patient columns are empty literals.
					if( (tipoRelatorio == RelatorioSituacaoFatura.TIPO_FATURA_CONFERIDA 
							|| tipoRelatorio == RelatorioSituacaoFatura.TIPO_FATURA_PARA_CONFERIR
							|| tipoRelatorio == RelatorioSituacaoFatura.TIPO_FATURA_SEM_NF ) 
						&& ( (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) == null) || (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0).length <= 0))) {
						relatorio.removerBandaCabecalhoGrupo("GrupoPaciente");
					}
					gerador.executar(relatorio);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			// rs is the layout lookup result here, or the main result when that was empty.
			rs.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioSituacaoFatura (233)");
			habilitaBotaoImprimir(true);
		}

		// Runs after both success and failure, closing the statements and restoring the cursor.
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Access code per type, also used as the rel_codigo of the stored layout. Type 2 and any value
	 * not listed share the final code.
	 */
	public static long getModuloAcesso(int tipoRelatorio) {
		if (tipoRelatorio == TIPO_FATURA_CONFERIDA)
			return Long.parseLong("0870100800");
		else if (tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO)
			return Long.parseLong("0870101000");
		else if (tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO)
			return Long.parseLong("0870101100");
		else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE)
			return Long.parseLong("0870101200");
		else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO)
			return Long.parseLong("0870101300");
		else if (tipoRelatorio == TIPO_FATURA_SEM_NF)
			return Long.parseLong("0870101400");
		
		return Long.parseLong("0870100900");
	}
	
	/**
	 * Configuration code per type. Each equals the matching access code with its last digit set to
	 * 1, for example 0870100800 and 0870100801.
	 */
	public static long getModuloConfigurar(int tipoRelatorio) {
		if (tipoRelatorio == TIPO_FATURA_CONFERIDA)
			return Long.parseLong("0870100801");
		else if (tipoRelatorio == TIPO_FATURA_CONFERIDA_DETALHADO)
			return Long.parseLong("0870101001");
		else if (tipoRelatorio == TIPO_FATURA_PARA_CONFERIR_DETALHADO)
			return Long.parseLong("0870101101");
		else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE)
			return Long.parseLong("0870101201");
		else if (tipoRelatorio == TIPO_FATURA_POR_PACIENTE_DETALHADO)
			return Long.parseLong("0870101301");
		else if (tipoRelatorio == TIPO_FATURA_SEM_NF)
			return Long.parseLong("0870101401");
		return Long.parseLong("0870100901");
	}

	/**
	 * Exact, case-sensitive match on "A", whereas the constructor's patient filter compares "A"
	 * and "V" ignoring case.
	 */
	private boolean isFilialTipoAlimento() {
		return Variaveis.tipoFilialPadrao.equals( "A" );
	}
	
	/**
	 * True only for types 5 and 6. It controls the validation, the company filter and columns, and
	 * the ordering.
	 */
	private boolean isTipoRelatorioPorPaciente() {
		return this.tipoRelatorio == RelatorioSituacaoFatura.TIPO_FATURA_POR_PACIENTE || this.tipoRelatorio == RelatorioSituacaoFatura.TIPO_FATURA_POR_PACIENTE_DETALHADO ;
	}
}
