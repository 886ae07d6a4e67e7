package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form for the monthly billing report per médico, optionally broken down by exam. It restores and
 * saves the last filters the user chose.
 */
public class RelatorioEvolucaoFaturamentoMedico extends FrmRelPadrao implements ImprimirRelatorioListener {
	/**
	 * Nome do parâmetro salvo com os últimos filtros
	 */
	public static final String PARAMETROS_EVOLUCAO_FATURAMENTO_MEDICO = "RelatorioEvolucaoFaturamentoMedico.ultimoFiltro";

	private String[] ordem = {"Código", "Nome","Qtde Req.", "Qtde. Exames", "Total Fat."};
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_VENCIMENTO = "filtrarVencimento";
	private final String FILTRO_DETALHAR_EXAMES = "filtrarDetalharExames";

	/**
	 * Static and reassigned by every constructor, so all instances share the last array built.
	 */
	protected static String []campos = null;

	/**
	 * Tipo de acesso no qual o relatório não detalha os exames(Padrão)
	 * @see RelatorioEvolucaoFaturamentoMedico#getModuloConfigurar(int)
	 */
	public static final int TIPO_NAO_DETALHAR = 0;

	/**
	 * Tipo de acesso no qual o relatório detalha os exames(Acesso diferenciado pois detalhar requer diferentes campos para configuração
	 * do relatório)
	 * @see RelatorioEvolucaoFaturamentoMedico#getModuloConfigurar(int)
	 */
	public static final int TIPO_DETALHAR = 1;

	private int acessoDetalharExames = TIPO_NAO_DETALHAR;

	/**
	 * Constrói o formulário para geração do relatório
	 * @param acessoDetalharExames Indica o tipo de acesso que se terá para utilizar o relatório detalhando os exames
	 * @see RelatorioEvolucaoFaturamentoMedico#TIPO_DETALHAR
	 */
	public RelatorioEvolucaoFaturamentoMedico(int acessoDetalharExames) {
		// Verifica como deve ser gerado o relatório
		this.acessoDetalharExames = acessoDetalharExames;

		// Configura os campos para o configurador do relatório
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String []{
				"crmMedico",
				"nomeMedico",
				"totalMateriais",
				"totalExames",
				"anoMes",
				"quantidadeRequisicoes",
				"quantidadeGeralRequisicoes", // Utilizado para detalhar exames
				"totalCH",
				"totalFatura",
				"quantidadeRequisicoesMes", // Utilizado para relatório por médico detalhando exames
				"quantidadeExames",
				"quantidadeRequisicoesMedico",
				"anoEmissao",
				"mesEmissao",
				"codigoAuxMed",
				"medicoUf",
				"codigoExame", //Detalhar exames
				"descricaoExame" //Detalhar exames
		});

		// Filial type "A" changes only the titles and image. The query is the same.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			montaBarraDescricao("Relatório de evolução de faturamento por coletador", "Evolução dos faturamentos realizados por coletador", "relatorios/rel_evolucao_fatura_coletador.jpg");
		}  else {
			montaBarraDescricao("Relatório de evolução de faturamento por médico", "Evolução dos faturamentos realizados por médico", "relatorios/rel_evolucao_fatura_medico.jpg");
		}

		// Informa a classe que será impressora do relatório
		adicionaRelatorioListener(this);

		// Informa os argumentos do formulário de filtro
		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[] {"med_conselho", "med_crm","med_uf","med_nome"},
				new String[] {"Conselho", "Número", "UF", "Nome"}, new int[] {70, 70, 40, 0}, false, new int[] {0,1,2});
		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"exa_codigo", "exa_descricao"},
				new String[] {"Código","Descrição"}, new int[] {70, 0});
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_VENCIMENTO, "Filtrar por vencimento", false);
		if (acessoDetalharExames == TIPO_DETALHAR) {
			adicionaFiltroCheck(FILTRO_DETALHAR_EXAMES, "Detalhar Exames", false);
		}

		JCheckBox checkDetalharExames = null;

		// The detail checkbox exists only for users who have access to the detail module. Without
		// it, both modules stay fixed on the non-detail codes.
		if (Acesso.getAcesso(getModuloAcesso(TIPO_DETALHAR))) {
			checkDetalharExames = adicionaRetornaFiltroCheck(FILTRO_DETALHAR_EXAMES, "Detalhar Exames", false);
		}

		if (checkDetalharExames != null) {
			// Alterna os módulos de acesso e configuração conforme a opção de detalhar exames
			checkDetalharExames.addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e){
					if (((JCheckBox) e.getSource()).isSelected()){
						// Access and layout module switch together, because the detailed layout
						// uses a different field set than the plain one.
						setModuloConfigurar(getModuloConfigurar(TIPO_DETALHAR));
						setModuloAcesso(getModuloAcesso(TIPO_DETALHAR));
					}
					else {
						setModuloConfigurar(getModuloConfigurar(TIPO_NAO_DETALHAR));
						setModuloAcesso(getModuloAcesso(TIPO_NAO_DETALHAR));

					}
				}
			});
		} else {
			setModuloConfigurar(getModuloConfigurar(TIPO_NAO_DETALHAR));
			setModuloAcesso(getModuloAcesso(TIPO_NAO_DETALHAR));
		}

		// Informa os campos dos dados do relatório para o configurador
		setCamposConfigurador(campos);

		// Carrega os últimos parâmetros escolhidos para o relatório
		String parametros = ParametrosUsuarios.getValor(PARAMETROS_EVOLUCAO_FATURAMENTO_MEDICO);
		if (!Funcoes.textoVazio(parametros)) {
			String tmp;
			tmp = StringUtil.getValor(parametros, "medicos");
			if (!Funcoes.textoVazio(tmp)) {
				String []medicos = StringUtil.getValores(tmp, "medico");
				Object []filtro = new Object [medicos.length];
				for (int i = 0; i < medicos.length; i++) {
					String valores = medicos [i];
					Object []aux = new Object [4];
					// Reads numbered tags "0", "1", and so on until the first empty one. The four
					// slots match the four columns of the médico filter.
					for (int j = 0; true; j++) {
						String valor = StringUtil.getValor(valores, String.valueOf(j));
						if (Funcoes.textoVazio(valor)) {
							break;
						}
						aux [j] = valor;
					}
					filtro [i] = aux;
				}
				setSelecionadosFiltroAvancado(FILTRO_MEDICO, filtro);
			}
			tmp = StringUtil.getValor(parametros, "exame");
			if (!Funcoes.textoVazio(tmp)) {
				// The exam list is saved comma-separated with spaces removed, so a plain split
				// restores it.
				setSelecionadosFiltro(FILTRO_EXAME, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "ordem");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCombo(FILTRO_ORDEM, tmp);
			}
			tmp = StringUtil.getValor(parametros, "datainicial");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_DATA_INICIAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "datafinal");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_DATA_FINAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "vencimento");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_VENCIMENTO, tmp.equalsIgnoreCase("true"));
			}

			tmp = StringUtil.getValor(parametros, "detalharexames");
			if (!Funcoes.textoVazio(tmp) && (checkDetalharExames != null)) {
				setFiltroCheck(FILTRO_DETALHAR_EXAMES, tmp.equalsIgnoreCase("true"));
			}
		}
	}

	/**
	 * Gera o relatório de acordo com os filtros selecionados
	 */
	@Override
	public void imprimirPressionado() {
		// Verifica se não se está tentando ordenar por qtd. requisições quando está marcado para detalhar exames
		if (getFiltroCheck(FILTRO_DETALHAR_EXAMES) && getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
			Funcoes.mensagem(this, "Tipo de ordem não pemitida para detalhar exames, mude a ordem ou desmarque a opção detalhar!", Funcoes.MENSAGEM_AVISO);
			// Generation is aborted, so the print button must be enabled again here, or the form
			// stays locked.
			habilitaBotaoImprimir(true);
			return;
		}

		// Coloca o cursor em modo de espera para indicar que está processando
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Obtém os statements da consulta principal e das consultas auxiliares
		Statement st = Conexao.getStatement();
		// A separate statement for the count queries, because executing on st would close the main
		// result set while it is still being read.
		Statement st2 = Conexao.getStatement();

		try {
			StringBuilder buf = new StringBuilder();
			StringBuilder bufQtdeReq = new StringBuilder();

			// Verifica se deve filtrar pelo vencimento da fatura ou pela emissão
			boolean filtrarVencimento = getFiltroCheck(FILTRO_VENCIMENTO);

			buf.append("select ");

			if (filtrarVencimento) {
				buf.append("extract(year from a.fat_dtvenc) as anoEmissao, extract(month from a.fat_dtvenc) as mesEmissao, ");
				// Month goes through to_char with '00', so 3 becomes "03". ltrim removes the
				// leading sign space that to_char adds. This keeps anoMes six characters long, so
				// it sorts as text in year-month order.
				buf.append("cast(extract(year from a.fat_dtvenc) as text) || ltrim(to_char(extract(month from a.fat_dtvenc),'00'),' ') as anoMes, ");
			}
			else {
				buf.append("extract(year from a.fat_dtemis) as anoEmissao, extract(month from a.fat_dtemis) as mesEmissao, ");
				buf.append("cast(extract(year from a.fat_dtemis) as text) || ltrim(to_char(extract(month from a.fat_dtemis),'00'),' ') as anoMes, ");
			}

			buf.append("sum(fer.fer_totalmateriais) as totalMateriais, ");
			buf.append("sum(fer.fer_total)          as totalExames, ");
			buf.append("sum(fer.fer_totalch)        as totalCH,");
			buf.append("sum(fer.fer_total + fer.fer_totalmateriais ) as totalFatura, ");
			// Counts joined rows, and with the fer join that means one per exam entry, not one per
			// fatura.
			buf.append("count(a.*) as quantidadeExames, ");

			if (getFiltroCheck(FILTRO_DETALHAR_EXAMES)) {
				buf.append("exa.exa_codigo as codigoExame, ");
				buf.append("exa.exa_descricao as descricaoExame, ");

				// With exam detail, each row is one exam, and counting requisitions per row would
				// split them by exam. The count goes to a separate query with the same from and
				// where, and no group by, so it yields one total for the whole filter.
				bufQtdeReq.append("select ");
				bufQtdeReq.append("count(distinct cast(req.fil_codigo as text)||'-'||a.fat_codigo||'-'||req.req_codigo) as quantidadeRequisicoes ");
			} else {
				// Without exam detail, rows are grouped only by médico and month, so the distinct
				// count of filial, fatura and requisição can stay in the main query.
				buf.append("count(distinct cast(req.fil_codigo as text)||'-'||a.fat_codigo||'-'||req.req_codigo) as quantidadeRequisicoes, ");
			}

			buf.append("med.med_conselho, ");
			buf.append("med.med_nome as nomeMedico, ");
			buf.append("med.med_crm as crmMedico, ");
			buf.append("med.med_uf as medicoUf, ");
			buf.append("med.med_conselho||med.med_crm||med.med_uf as codigoAuxMed, ");

			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

			// Estas são as tabelas que devem ser utilizadas nas duas consultas (geral + qtde. requisições)
			StringBuilder bufTables = new StringBuilder();
			bufTables.append("from fatura a ");
			bufTables.append("left join faturarequisicao fre on a.fil_codigo = fre.fil_codigo and a.fat_codigo = fre.fat_codigo ");
			bufTables.append("left join requisicao req on  fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo and not req.req_excluida ");
			bufTables.append("left join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");			
			bufTables.append("left join faturaexamerequisicao fer on fre.fil_kodigo = fer.fil_kodigo and fre.fil_codigo = fer.fil_codigo and fre.req_codigo = fer.req_codigo and a.fat_codigo = fer.fat_codigo ");

			if (getFiltroCheck(FILTRO_DETALHAR_EXAMES)) {
				bufTables.append("left join exames exa on fer.fil_codigo = exa.fil_codigo and fer.exa_codigo = exa.exa_codigo ");
			}

			bufTables.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
			bufTables.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			bufTables.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			// Adiciona as tabelas necessárias
			buf.append(bufTables.toString());
			bufQtdeReq.append(bufTables.toString());

			// Estes são os filtros que devem ser utilizados nas duas consultas (geral + qtde. requisições)
			StringBuilder bufWhere = new StringBuilder();

			// Every query is limited to the current default filial and excludes cancelled faturas.
			bufWhere.append("where a.fil_codigo = ");
			bufWhere.append(Variaveis.filialPadrao);
			bufWhere.append(" and a.fat_datacancelamento is null ");

			// Requisições que possuem médico devem ser adicionadas na consulta
			bufWhere.append(" and req.med_crm <> '' and req.med_crm is not null ");

			// Monta um filtro pelo filtro selecionado para indicar o médico pedinte
			String []conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			String []crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String []uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);

			// The médico filter is added only when the selection fits the configured maximum.
			// Above it, no médico restriction is applied at all.
			if ((crm != null) && (uf != null) && (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())) {
				bufWhere.append(" and (");
				for (int i = 0; i < crm.length; i++) {
					bufWhere.append("(med.med_conselho = '"); bufWhere.append(escapaAspas(conselho[i])); bufWhere.append("' and med.med_crm = '");
					bufWhere.append(escapaAspas(crm[i])); bufWhere.append("' and med.med_uf = '");
					bufWhere.append(escapaAspas(uf[i])); bufWhere.append("')");
					if (i < crm.length - 1)
						bufWhere.append(" or ");
				}
				bufWhere.append(")");
			}


			// Monta um filtro pelos exames selecionados, caso existam
			String []exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
			if (exame != null) {
				// Builds a quoted in-list: codes A and B become in ('A', 'B'). It is added only
				// when exams were chosen.
				bufWhere.append(" and fer.exa_codigo in ('");
				for (int i = 0; i < exame.length; i++) {
					bufWhere.append(escapaAspas(exame[i]));
					if (i < exame.length - 1) {
						bufWhere.append("'"); bufWhere.append(", "); bufWhere.append("'");
					}
				}
				bufWhere.append("')");
			}

			// Monta um filtro pela data inicial, caso exista
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
				// The date is sent as a month-first string literal. The column tested follows the
				// vencimento option, matching the grouping columns.
				bufWhere.append(" and a.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" >= '");
				bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
				bufWhere.append("'");
			}

			// Monta um filtro pela data final, caso exista
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
				bufWhere.append(" and a.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" <= '");
				bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
				bufWhere.append("'");
			}

			// Adiciona os filtros necessários
			buf.append(bufWhere.toString());
			bufQtdeReq.append(bufWhere.toString());

			//Define como será o agrupamento
			buf.append(" group by filial.fil_codigo, ");
			buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
			buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
			buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
			buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
			// The 3 here is the select position of anoMes, which is grouped by its ordinal rather
			// than repeated.
			buf.append("bairrofilial.bai_descricao, filial.fil_cnes, 3, ");
			if (getFiltroCheck(FILTRO_DETALHAR_EXAMES)) {
				buf.append("exa.exa_codigo, exa.exa_descricao, ");
			}
			buf.append("med.med_conselho, med.med_nome, med.med_crm, med.med_uf, med.med_conselho||med.med_crm||med.med_uf, ");
			if (filtrarVencimento) {
				buf.append("extract(year from a.fat_dtvenc), extract(month from a.fat_dtvenc), ");
				buf.append("cast(extract(year from a.fat_dtvenc) as text) || ltrim(to_char(extract(month from a.fat_dtvenc),'00'),' ') ");
			}
			else {
				buf.append("extract(year from a.fat_dtemis), extract(month from a.fat_dtemis), ");
				buf.append("cast(extract(year from a.fat_dtemis) as text) || ltrim(to_char(extract(month from a.fat_dtemis),'00'),' ') ");
			}

			// Inicia o order by
			buf.append(" order by ");

			//Verifica como o filtro deve ser ordenado
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
				buf.append("med.med_nome, ");
			} else {
				buf.append("med.med_crm, ");
			}

			// Caso esteja detalhando não existe ordenação pela quantidade de requisições em comum
			if (getFiltroCheck(FILTRO_DETALHAR_EXAMES)) {
				// When detailing, anoMes comes right after the médico, so a médico's months stay
				// together before the chosen order applies.
				buf.append("3, ");
			}

			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
				buf.append("1, 2 ");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
				// The numbers in this order by are positions in the select list: 1 and 2 are year
				// and month, 7 is totalFatura, 8 is quantidadeExames and 9 is
				// quantidadeRequisicoes. Position 9 holds that count only when exams are not
				// detailed. Detailing inserts codigoExame at 9, which is why that order is refused
				// up front. Adding or moving select columns before position 9 shifts every one of
				// these numbers.
				buf.append("9 ");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
				buf.append("8 ");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
				buf.append("7 ");
			} else {
				buf.append("1, 2 ");
			}

			// Executa a consulta
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// Verifica se a consulta trouxe algum resultado
			if (rs.next()){

				ModeloGridTable modelo = new ModeloGridTable(campos);

				/*
				 * A consulta não será executada toda hora para cada médico e também para cada mês, adota-se uma chave para informar
				 * qual foi o último médico e qual foi a última quantidade de requisições feitas no mês pelo médico, desta forma checamos
				 * a cada loop se a chave já foi feita.
				 */
				String qtdeReqMesChave = "";
				String qtdeReqMedChave = "";
				int qtdeReqMes = 0;
				int qtdeReqMed = 0;
				int qtdeGeralReq = 0;

				if (getFiltroCheck(FILTRO_DETALHAR_EXAMES)) {
					// This runs on st2 and is read right away. Every later helper query on st2
					// closes the previous result set of that statement.
					ResultSet rs2 = Conexao.executeQuery(st2, bufQtdeReq.toString());

					if (rs2.next()){
						qtdeGeralReq = rs2.getInt("quantidadeRequisicoes");
					}
				}

				// The cached keys only avoid repeat queries because rows arrive sorted by médico
				// and then, when detailing, by anoMes. That makes all rows of one médico and month
				// adjacent. If the order by changes, the counts stay right but the helpers run far
				// more often.
				do{
					Object[] o = new Object[campos.length];

					// Carrega os dados da linha do result set para o modelo da grid
					for (int i = 0; i < campos.length; i++) {
						// Fields present in the result set are copied as they are. The three
						// computed counts are filled only when detailing. Any other missing field
						// stays null in the row.
						if (RelatorioUtil.possuiColuna(rs,campos[i]) > 0) {
							// O campo que está sendo pesquisado está presente na consulta e portanto está no result set, basta obter
							// o seu valor e adicionar ao modelo para a grid
							o[i] = rs.getObject(campos[i]);
						} else if ((getFiltroCheck(FILTRO_DETALHAR_EXAMES)) && ((campos[i].equals("quantidadeRequisicoesMes")))) {
							// The month key joins year, month, conselho, CRM and UF. A new query
							// runs only when it differs from the previous row's key.
							if (!qtdeReqMesChave.equals(rs.getString("anoEmissao") + rs.getString("mesEmissao") + rs.getString("med_conselho") + rs.getString("crmMedico") + rs.getString("medicoUf"))) {/*
							 * Verifica se a chave que permite identificar a consulta da quantidade de requisições feitas no mês pelo médico
							 * é diferente da última utilizada, indicando que houve mudança de chave ao varrer a consulta principal
							 */
							qtdeReqMesChave = rs.getString("anoEmissao") + rs.getString("mesEmissao") + rs.getString("med_conselho") + rs.getString("crmMedico") + rs.getString("medicoUf");
							qtdeReqMes = getQuantidadeRequisicoesMes(st2, bufQtdeReq, rs.getInt("anoEmissao"), rs.getInt("mesEmissao"), rs.getString("med_conselho"), rs.getString("crmMedico"), rs.getString("medicoUf"), ((filtrarVencimento) ? "a.fat_dtvenc" : "a.fat_dtemis"));
						}
							// Adiciona o valor encontrado na pesquisa da quantidade de requisições feitas no mês pelo médico
							o[i] = qtdeReqMes;
						} else if ((getFiltroCheck(FILTRO_DETALHAR_EXAMES)) && ((campos[i].equals("quantidadeRequisicoesMedico")))) {
							// A médico's total is looked up once per change of conselho, CRM and
							// UF. It is then reused for every following row of the same médico.
							if (!qtdeReqMedChave.equals(rs.getString("med_conselho") + rs.getString("crmMedico") + rs.getString("medicoUf"))) {
								/*
								 * Verifica se a chave que permite identificar a consulta da quantidade de requisições feitas pelo médico
								 * é diferente da última utilizada, indicando que houve mudança de chave ao varrer a consulta principal
								 */
								qtdeReqMedChave = rs.getString("med_conselho") + rs.getString("crmMedico") + rs.getString("medicoUf");
								qtdeReqMed = getQuantidadeRequisicoesMedico(st2, bufQtdeReq, rs.getString("med_conselho"), rs.getString("crmMedico"), rs.getString("medicoUf"), ((filtrarVencimento) ? "a.fat_dtvenc" : "a.fat_dtemis"));
							}
							// Adiciona o valor encontrado na pesquisa da quantidade de requisições do médico
							o[i] = qtdeReqMed;
						} else if ((getFiltroCheck(FILTRO_DETALHAR_EXAMES)) && ((campos[i].equals("quantidadeGeralRequisicoes")))) {
							// Atribui ao campo a quantidade geral de requisições feitas no período
							o[i] = qtdeGeralReq;
						}
					}

					// Adiciona uma linha com os dados na GridTable
					modelo.addLine(o);
				}while (rs.next());

				// Obtém a configuração do relatório
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				// The layout XML is stored under the same code as the access module, so it follows
				// the detail choice.
				buf.append(getModuloAcesso(getFiltroCheck(FILTRO_DETALHAR_EXAMES) ? TIPO_DETALHAR : TIPO_NAO_DETALHAR));

				rs = Conexao.executeQuery(st, buf.toString());

				if (rs.next()) {
					// Inicia o gerador de relatórios
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					gerador.setAcaoFechar(new Runnable(){
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();

							// Closing the preview clears the panel and re-enables printing for the
							// next run.
							habilitaBotaoImprimir(true);
						}
					});

					// Carrega as variáveis utilizadas no relatório
					Map<String, Object> var = new HashMap<String, Object>();
					var.put("ordemRelatorio", getFiltroCombo(FILTRO_ORDEM));
					var.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
					var.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
					var.put("filtrarVencimento", (getFiltroCheck(FILTRO_VENCIMENTO)) ? "data de vencimento" : "data de emissão");

					// Salva o filtro atual para depois ser carregado na próxima vez que abrir este relatório
					StringBuilder p = new StringBuilder();
					p.append("<ordem>").append(getFiltroCombo(FILTRO_ORDEM)).append("</ordem>");
					p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
					p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
					p.append("<vencimento>").append(getFiltroCheck(FILTRO_VENCIMENTO)).append("</vencimento>");
					p.append("<detalharexames>").append(getFiltroCheck(FILTRO_DETALHAR_EXAMES)).append("</detalharexames>");

					buf.delete(0, buf.length());
					if (crm != null){
						p.append("<crm>");
						for (int i = 0; i < crm.length; i++) {
							buf.append(crm[i]);
							if (i < crm.length - 1)
								buf.append(", ");
						}
					}
					var.put("filtroMedico", buf.toString());
					// Spaces are stripped, so the saved lists are plain comma-separated values.
					p.append(buf.toString().replaceAll(" ", "")).append("</crm>");
					buf.delete(0, buf.length());
					if (conselho != null){
						p.append("<conselho>");
						for (int i = 0; i < conselho.length; i++) {
							buf.append(conselho[i]);
							if (i < conselho.length - 1)
								buf.append(", ");
						}
					}
					var.put("filtroMedico", buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</conselho>");
					buf.delete(0, buf.length());
					if (uf != null){
						p.append("<uf>");
						for (int i = 0; i < uf.length; i++) {
							buf.append(uf[i]);
							if (i < uf.length - 1)
								buf.append(", ");
						}
					}
					var.put("filtroMedico", buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</uf>");
					buf.delete(0, buf.length());
					if ((conselho != null) && (crm != null) && (uf != null)){
						for (int i = 0; i < crm.length; i++) {
							buf.append(conselho[i]).append(": ");
							buf.append(crm[i]);
							buf.append("(");
							buf.append(uf[i]);
							buf.append(")");
							if (i < crm.length - 1)
								buf.append(", ");
						}
					}
					// The report receives only this value for filtroMedico, since each put
					// replaces the previous one. Entries look like "conselho: crm(uf)".
					var.put("filtroMedico", buf.toString());
					buf.delete(0, buf.length());
					if (exame != null){
						p.append("<exame>");
						for (int i = 0; i < exame.length; i++){
							buf.append(exame[i]);
							if (i < exame.length - 1)
								buf.append(", ");
						}
					}
					var.put("filtroExame", buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</exame>");

					// Salva o filtro atual
					ParametrosUsuarios.setValor(PARAMETROS_EVOLUCAO_FATURAMENTO_MEDICO, p.toString());
					ParametrosUsuarios.salvarParametros(true);

					// Gera o relatório
					Relatorio rel = new Relatorio(modelo, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					rel.setConfiguracao(rs.getString("rel_xml"));
					gerador.executar(rs.getString("rel_xml"), modelo, var);

					// Atualiza a tela de modo que o relatório seja visualizado corretamente na pre-visualização
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else{
				Funcoes.mensagem(this,"Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
				// With no rows there is no preview to close, so printing is re-enabled here.
				habilitaBotaoImprimir(true);
			}
			// Fecha o resultset e libera a memória que ele consumia
			rs.close();
		} catch(Exception ex) {
			// The exception is not rethrown, so the statements below are always closed and the
			// cursor reset.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioEvolucaoFaturamento");
			habilitaBotaoImprimir(true);
		}

		// Fecha os statements
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Obtém a quantidade de requisições feitas pelo médico informado no mês informado
	 * @param st com o statement para consulta
	 * @param sql SQL com filtros obtidos inicialmente
	 * @param ano Ano para o qual a requisição deve ter ocorrido
	 * @param mes Mês para o qual a requisição deve ter ocorrido
	 * @param conselhoMedico Conselho do médico para o qual se está contando a quantidade de requisições
	 * @param crmMedico CRM do médico para o qual se está contando a quantidade de requisições
	 * @param ufMedico UF do conselho do médico para o qual se está contando a quantidade de requisições
	 * @param campoFiltro Campo da tabela pela qual deve ser filtrado
	 * @return Integer representando a quantidade de requisições feitas pelo médico
	 * @throws SQLException
	 */
	private Integer getQuantidadeRequisicoesMes(Statement st, StringBuilder sql, int ano, int mes, String conselhoMedico, String crmMedico, String ufMedico, String campoFiltro) throws SQLException {
		// Narrows the count query to one year and month, then reuses the médico filter.
		StringBuilder buf = new StringBuilder(sql.toString());

		/* Refaz a pesquisa já utilizada apenas aplicando o filtro pelo ano e mês necessários */
		buf.append(" and extract(year from ").append(campoFiltro).append(") = ").append(ano);
		buf.append(" and extract(month from ").append(campoFiltro).append(") = ").append(mes);

		// Aplica o filtro pelo médico e executa a consulta
		return getQuantidadeRequisicoesMedico(st, buf, conselhoMedico, crmMedico, ufMedico, campoFiltro);
	}

	/**
	 * Obtém a quantidade de requisições feitas pelo médico
	 * @param st com o statement para consulta
	 * @param sql SQL com filtros obtidos inicialmente
	 * @param conselhoMedico Conselho do médico para o qual se está contando a quantidade de requisições
	 * @param crmMedico CRM do médico para o qual se está contando a quantidade de requisições
	 * @param ufMedico UF do conselho do médico para o qual se está contando a quantidade de requisições
	 * @param campoFiltro Campo da tabela pela qual deve ser filtrado
	 * @return Integer representando a quantidade de requisições feitas pelo médico
	 * @throws SQLException
	 */
	private Integer getQuantidadeRequisicoesMedico(Statement st, StringBuilder sql, String conselhoMedico, String crmMedico, String ufMedico, String campoFiltro) throws SQLException {
		// The copy keeps the caller's builder unchanged, so each médico gets a fresh filter.
		// Appending "and ..." works only because the given SQL ends in its where clause, with no
		// group by or order by after it.
		StringBuilder buf = new StringBuilder(sql.toString());

		/* Refaz a pesquisa de contagem já utilizada acrescentando o filtro pelo médico */
		buf.append(" and med.med_conselho = '").append(escapaAspas(conselhoMedico)).append("'"); buf.append(" and med.med_crm = '").append(escapaAspas(crmMedico)).append("'");
		buf.append(" and med.med_uf = '").append(escapaAspas(ufMedico)).append("'");

		// Executa a consulta
		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		// Caso a consulta possua dados das requisições do médico, retorna a quantidade
		if (rs.next()) {
			return rs.getInt("quantidadeRequisicoes");
		}

		return 0;
	}

	/**
	 * Duplica as aspas simples do valor para uso dentro de um literal SQL
	 * @param valor Valor a ser escapado (pode ser nulo)
	 * @return O valor escapado, ou nulo caso o valor seja nulo
	 */
	private static String escapaAspas(String valor) {
		// Doubling quotes keeps a value inside its SQL literal: a'b becomes a''b. Null passes
		// through unchanged.
		return (valor == null) ? null : valor.replace("'", "''");
	}

	/**
	 * Obtém o módulo de acesso que deve ser verificado
	 * @param acessoDetalharExames Integer informando o tipo de acesso necessário. Valores possíveis:<br>
	 * {@link RelatorioEvolucaoFaturamentoMedico#TIPO_DETALHAR}<br>
	 * {@link RelatorioEvolucaoFaturamentoMedico#TIPO_NAO_DETALHAR}<br>
	 * @return long informando o código do acesso
	 */
	public static long getModuloAcesso(int acessoDetalharExames) {
		// Parsing to long drops the leading zero of these codes. Detail uses one code for both
		// access and layout, while non-detail has separate codes.
		return (TIPO_NAO_DETALHAR == acessoDetalharExames) ? Long.parseLong("0870101900") : Long.parseLong("0870101902");
	}

	/**
	 * Obtém o módulo do configurador que deve ser verificado
	 * @param acessoDetalharExames Integer informando o tipo de acesso necessário. Valores possíveis:<br>
	 * {@link RelatorioEvolucaoFaturamentoMedico#TIPO_DETALHAR}<br>
	 * {@link RelatorioEvolucaoFaturamentoMedico#TIPO_NAO_DETALHAR}<br>
	 * @return long informando o código do acesso
	 */
	public static long getModuloConfigurar(int acessoDetalharExames) {
		return (TIPO_NAO_DETALHAR == acessoDetalharExames) ? Long.parseLong("0870101901") : Long.parseLong("0870101902");
	}
}
