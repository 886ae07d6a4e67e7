/*
 * Builds and previews a management report that compares, per insurance agreement (convenio), exam
 * counts, requisition counts and money totals across two non-overlapping date periods. The
 * constructor registers the filter widgets and the list of report fields. When print is pressed,
 * imprimirPressionado validates both periods, assembles one SQL query whose aggregate columns are
 * split by period through CASE conditions, and binds the selected filter codes as parameters. It
 * then turns the rows into a grid model, adds the branch (filial) details, loads the report layout
 * XML and hands model and filter parameters to the report generator. adicionaValores keeps
 * placeholder order in step with the bound values.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as its own print listener, so the base form calls imprimirPressionado when the
 * user asks to print.
 */
public class RelatorioAcumuladoComparativoConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * The combo labels double as sort keys: imprimirPressionado compares the chosen label against
	 * indexes 1 to 3, and any other choice, including index 0, sorts by agreement code.
	 */
	private final String[] ordem = {"Código", "Razão Social", "Fantasia", "Valor"};

	/**
	 * Keys that identify each filter widget; the same strings are reused as parameter names handed
	 * to the report layout.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_GRUPO = "filtroGrupo";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_DATA_INICIAL2 = "filtroDataInicial2";
	private final String FILTRO_DATA_FINAL2 = "filtroDataFinal2";
	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * Static, so it is reassigned each time an instance is built and shared by all instances; its
	 * order defines the column order of the grid model.
	 */
	protected static String[] campos;

	public RelatorioAcumuladoComparativoConvenio() {

		// Branch fields come first, followed by report fields whose names must match the SQL
		// column aliases, because rows are filled by looking each name up in the result set.
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
									   new String[]{"codigoConvenio","razaoSocialConvenio","fantasiaConvenio",
									   "valorExame1","valorMaterial1","valorCH1","valorTotalExame1","quantidadeExames1","quantidadeRequisicoes1",
									   "valorExame2","valorExameRealizados1","valorTotalExameRealizados1","valorMaterialRealizados1","quantidadeExamesRealizados1",
									   "valorExameRealizados2","valorTotalExameRealizados2","valorMaterialRealizados2","quantidadeExamesRealizados2","valorMaterial2",
									   "valorCH2","valorTotalExame2","quantidadeExames2","quantidadeRequisicoes2","valorTotalCrescimento",
									   "valorCH1Original","valorCH2Original","valorCustoSimplesExameHistorico1","valorCustoSimplesExameAtual1",
									   "valorCustoSimplesExameHistorico2","valorCustoSimplesExameAtual2"});

		montaBarraDescricao("Relatório comparativo de evolução",
						    "Listagem de quantidade de exames e requisições solicitados, comparando dois períodos",
						    "relatorios/rel_ger_analitico_comparativo_evolucao.jpg");

		adicionaRelatorioListener(this);

		// Branch filter lists every entry of filiais_postocoleta, while the filters below are
		// restricted to the default branch through their where clause.
		adicionaItemFiltro(FILTRO_FILIAL,"Filial","filiais_postocoleta","",1,
				new String[]{"fil_codigo","fil_descricao"},new String[]{"Código","Descrição"},
				new int[]{70,0});
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo","con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo","col_descricao"}, new String[]{"Código", "Descrição"},new int[]{70, 0});
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo","des_descricao"}, new String[]{"Código", "Descrição"},new int[]{70, 0});
		adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"grp_codigo","grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo","set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});		
		// Two date pairs: the first pair bounds period 1 (suffix 1 in field names) and the second
		// bounds period 2 (suffix 2).
		adicionaFiltroData(FILTRO_DATA_INICIAL, "1ª data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "1ª data final:");		
		adicionaFiltroData(FILTRO_DATA_INICIAL2, "2ª data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL2, "2ª data final:");		
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

		// Module codes feed both the field configurator and access control; getModuloAcesso is
		// also the rel_codigo used later to fetch the layout XML.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);

	}

	public static long getModuloConfigurar() {
		return 880400401;
	}

	public static long getModuloAcesso() {
		// Parsing the zero-padded text yields 880400400.
		return Long.parseLong("0880400400");
	}

	/**
	 * Runs the whole print flow on the calling thread; every early exit re-enables the print
	 * button so the user can try again.
	 */
	@Override
	public void imprimirPressionado() {
		// Period 1 is accepted only when both dates are valid and the start is not after the end;
		// an equal start and end is allowed.
		if(!(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))
				&& Funcoes.comparaData(getFiltroData(FILTRO_DATA_INICIAL), getFiltroData(FILTRO_DATA_FINAL)) <= 0)){
			
			Funcoes.mensagem(this, "A data inicial e final do primeiro período deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;		
		}		
		// Rejects a period 2 start that is equal to or before the period 1 end, so the periods
		// never overlap and each requisition date can fall in at most one of them.
		if(Funcoes.comparaData(getFiltroData(FILTRO_DATA_FINAL), getFiltroData(FILTRO_DATA_INICIAL2)) >= 0){
			
			Funcoes.mensagem(this, "A data inicial do segundo período deve ser maior que a data final do primeiro período.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;		
		}		
		if(!(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL2)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL2))
				&& Funcoes.comparaData(getFiltroData(FILTRO_DATA_INICIAL2), getFiltroData(FILTRO_DATA_FINAL2)) <= 0)){
			
			Funcoes.mensagem(this, "A data inicial e final do segundo período deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;		
		}
		// The cursor is reset to the default at the end, after the catch.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The statement is closed after the try block whether the query succeeds or fails; ps is
		// declared here so it can be closed there as well.
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		try {
			// Condição do período de datas
			StringBuilder bufPeriodo1 = geraCondicaoPeriodo(FILTRO_DATA_INICIAL, FILTRO_DATA_FINAL, "b");
			StringBuilder bufPeriodo2 = geraCondicaoPeriodo(FILTRO_DATA_INICIAL2, FILTRO_DATA_FINAL2, "b2");
			
			// Condição de caluclo do valor final do exame dos exames
			String bufValorExame1 = geraFuncaoCalculoExame("b", "calculaprecototalexamerequisicao");
			String bufValorExame2 = geraFuncaoCalculoExame("b2", "calculaprecototalexamerequisicao");
			
			String valorTotalExame1 = geraFuncaoCalculoTotalExame("b","calculaprecototalexamerequisicao");
			String valorTotalExame2 = geraFuncaoCalculoTotalExame("b2", "calculaprecototalexamerequisicao");
			
			// Yields " and a.exr_situacao IN ('P', 'L', 'C', 'I', 'E') ", appended after a period
			// condition so the realized columns count only rows in those five situations.
			StringBuilder situacoesExamesRealizados = new StringBuilder();
			situacoesExamesRealizados.append(" and a.exr_situacao IN ('"); 
			situacoesExamesRealizados.append("P").append("', '");
			situacoesExamesRealizados.append("L").append("', '");
			situacoesExamesRealizados.append("C").append("', '");
			situacoesExamesRealizados.append("I").append("', '");
			situacoesExamesRealizados.append("E").append("'");
			situacoesExamesRealizados.append(") ");
			
			// Montagem do sql
			StringBuilder buf = new StringBuilder("select ");
			// Each aggregate counts or sums a row only when its requisition date lies in the
			// matching period; count ignores the null branch and sum adds 0, so a row outside the
			// period contributes nothing.
			buf.append("count(case when ").append(bufPeriodo1).append(" then 1 else null end ) as quantidadeExames1, ");
			buf.append("count(case when ").append(bufPeriodo2).append(" then 1 else null end ) as quantidadeExames2, ");
			buf.append("sum(case when ").append(bufPeriodo1).append(" then ").append(bufValorExame1).append(" else 0 end ) as valorExame1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then ").append(bufValorExame2).append(" else 0 end ) as valorExame2, ");			
			buf.append("sum(case when ").append(bufPeriodo1).append(" then ").append(valorTotalExame1).append(" else 0 end ) as valorTotalExame1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then ").append(valorTotalExame2).append(" else 0 end ) as valorTotalExame2, ");
			buf.append("sum(case when ").append(bufPeriodo1).append(" then a.exr_vlrmaterial else 0 end ) as valorMaterial1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then a.exr_vlrmaterial else 0 end ) as valorMaterial2, ");
			
			// Valores dos exames realizados
			buf.append("count(case when ").append(bufPeriodo1).append(situacoesExamesRealizados).append(" then 1 else null end ) as quantidadeExamesRealizados1, ");
			buf.append("count(case when ").append(bufPeriodo2).append(situacoesExamesRealizados).append(" then 1 else null end ) as quantidadeExamesRealizados2, ");			
			buf.append("sum(case when ").append(bufPeriodo1).append(situacoesExamesRealizados).append(" then ").append(bufValorExame1).append(" else 0 end ) as valorExameRealizados1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(situacoesExamesRealizados).append(" then ").append(bufValorExame2).append(" else 0 end ) as valorExameRealizados2, ");			
			buf.append("sum(case when ").append(bufPeriodo1).append(situacoesExamesRealizados).append(" then ").append(valorTotalExame1).append(" else 0 end ) as valorTotalExameRealizados1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(situacoesExamesRealizados).append(" then ").append(valorTotalExame2).append(" else 0 end ) as valorTotalExameRealizados2, ");
			buf.append("sum(case when ").append(bufPeriodo1).append(situacoesExamesRealizados).append(" then a.exr_vlrmaterial else 0 end ) as valorMaterialRealizados1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(situacoesExamesRealizados).append(" then a.exr_vlrmaterial else 0 end ) as valorMaterialRealizados2, ");

			// Original columns sum the stored exr_vlrchexame, while valorCH1 and valorCH2
			// recompute it through calculachexamerequisicao for comparison.
			buf.append("sum(case when ").append(bufPeriodo1).append(" then a.exr_vlrchexame else 0 end ) as valorCH1Original, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then a.exr_vlrchexame else 0 end ) as valorCH2Original, ");
			buf.append("sum(case when ").append(bufPeriodo1).append(" then calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo) else 0 end ) as valorCH1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then calculachexamerequisicao(b2.fil_codigo, b2.con_codigo, b2.req_codigo, a.exa_codigo, a.mco_codigo) else 0 end ) as valorCH2, ");

			// Distinct requisition codes, so a requisition with several exams in the period counts
			// once.
			buf.append("count(distinct case when ").append(bufPeriodo1).append(" then a.req_codigo else null end ) as quantidadeRequisicoes1, ");
			buf.append("count(distinct case when ").append(bufPeriodo2).append(" then a.req_codigo else null end ) as quantidadeRequisicoes2, ");

			// Calculo da diferenca entre os periodos
			buf.append("sum(case when ").append(bufPeriodo2).append(" then ").append(valorTotalExame2).append(" else 0 end ) - ");
			buf.append("sum(case when ").append(bufPeriodo1).append(" then ").append(valorTotalExame1).append(" else 0 end ) as valorTotalCrescimento, ");
			// Custo simples
			buf.append("sum(case when ").append(bufPeriodo1).append(" then a.exr_custosimples else 0 end ) as valorCustoSimplesExameHistorico1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then a.exr_custosimples else 0 end ) as valorCustoSimplesExameHistorico2, ");
			
			buf.append("sum(case when ").append(bufPeriodo1).append(" then h.emc_custosimples else 0 end ) as valorCustoSimplesExameAtual1, ");
			buf.append("sum(case when ").append(bufPeriodo2).append(" then h.emc_custosimples else 0 end ) as valorCustoSimplesExameAtual2, ");
			

			
			// Detalhe
			buf.append("d.con_fantasia as fantasiaConvenio, ");
			buf.append("d.con_codigo as codigoConvenio, ");
			buf.append("d.con_razao as razaoSocialConvenio ");

			// Branch detail columns are selected only when zero or one branch is chosen; with
			// several branches their rows merge per agreement and no branch columns exist, so the
			// matching group by and join below use the same test.
			if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
				buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			}

			// Tabelas
			buf.append("from examerequisicao a ");
			// b and b2 join the same requisition on identical keys, so they alias one row; only
			// the period conditions applied to each alias separate the two sets of totals.
			buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append("join requisicao b2 on a.fil_codigo = b2.fil_codigo and a.req_codigo = b2.req_codigo ");
			buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
			// Matches the agreement through either alias; since both point at the same
			// requisition, each exam row finds its requisition's agreement.
			buf.append("left join convenios d on (a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo) or (a.fil_codigo = d.fil_codigo and b2.con_codigo = d.con_codigo) ");
			buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
			buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
			buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
			buf.append("left join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");
			if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}

			// Where padrão do select
			StringBuilder bufWhere = new StringBuilder();
			List<Object> valoresFiltro = new ArrayList<Object>();

			// No branch selected means the default branch, so the where clause always has at least
			// one code.
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) {
				filiais = new String[]{Variaveis.filialPadrao};
			}

			// Placeholders are appended in the same order values go into valoresFiltro, which is
			// the order they are bound below; branch codes come first.
			bufWhere.append(" where a.fil_codigo in (");
			adicionaValores(bufWhere, filiais, valoresFiltro, true);
			bufWhere.append(") ");

			// Filtro convênio
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			// The agreement list is added twice, once per alias, so it contributes twice its
			// length in parameters; for example 2 branches and 2 agreements give 6 bound values.
			if (convenio != null) {
				bufWhere.append(" and (b.con_codigo in (");
				adicionaValores(bufWhere, convenio, valoresFiltro, true);
				bufWhere.append(") or b2.con_codigo in (");

				adicionaValores(bufWhere, convenio, valoresFiltro, true);
				bufWhere.append("))");
			}

			// Filtro grupo
			String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
			// Group codes are bound as strings, while branch, agreement and sector codes are
			// parsed to Long.
			if (grupos != null) {
				bufWhere.append(" and g.grp_codigo in (");
				adicionaValores(bufWhere, grupos, valoresFiltro, false);
				bufWhere.append(")");
			}

			// Filtro coleta
			String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
			if (coletas != null) {
				bufWhere.append(" and (b.col_codigo in (");
				adicionaValores(bufWhere, coletas, valoresFiltro, false);
				bufWhere.append(") or b2.col_codigo in (");
				
				adicionaValores(bufWhere, coletas, valoresFiltro, false);
				bufWhere.append("))");
			}

			// Filtro destino
			String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
			if (destinos != null) {
				bufWhere.append(" and (b.des_codigo in (");
				adicionaValores(bufWhere, destinos, valoresFiltro, false);
				bufWhere.append(") or b2.des_codigo in (");

				adicionaValores(bufWhere, destinos, valoresFiltro, false);
				bufWhere.append("))");
			}


			// Filtro setor
			String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
			if (setor != null) {
				bufWhere.append(" and e.set_codigo in (");
				adicionaValores(bufWhere, setor, valoresFiltro, true);
				bufWhere.append(")");
			}

			// Período
			bufWhere.append(" and ( ").append(bufPeriodo1).append(" or ").append(bufPeriodo2).append(" )");
			
			// Requisições Não excluídas
			bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");			

			//agrupamento e montagem do sql geral
			buf.append(bufWhere.toString());
			buf.append(" group by ");
			
			// Must mirror the branch column selection above, or the database would reject the
			// non-aggregated branch columns.
			if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
				buf.append("filial.fil_codigo, ");
				buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
				buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
				buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
				buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
				buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
			}

			buf.append("d.con_fantasia, d.con_codigo, d.con_razao ");

			// Ordem
			buf.append(" order by ");
			// Sort choice is matched by label text against the ordem array.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
				buf.append("d.con_razao");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
				buf.append("d.con_fantasia");
			} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
				// Sorts by select position 13, which in the column order above is
				// valorTotalExameRealizados1, ascending.
				buf.append("13");
			} else {
				buf.append("d.con_codigo ");
			}

			// The where clause holds the only placeholders, so index i + 1 matches the i-th
			// appended value.
			ps = st.getConnection().prepareStatement(buf.toString());
			for (int i = 0; i < valoresFiltro.size(); i++) {
				ps.setObject(i + 1, valoresFiltro.get(i));
			}
			ResultSet rs = ps.executeQuery();
			// An empty result goes straight to the no-data message; otherwise a do-while is used
			// because rs.next() already advanced to the first row.
			if (rs.next()){
				ModeloGridTable modelo = new ModeloGridTable(campos);
				
				do{
					// Skips agreements with no exams in either period, which can leave the model
					// empty and lead to the no-data branch below.
					if(rs.getInt("quantidadeExames1") > 0 || rs.getInt("quantidadeExames2") > 0){
						Object[] o = new Object[campos.length];
						// Four money fields are rounded through getValorExameRealizado; every
						// other field is copied as is when the result set has a column of that
						// name, and otherwise its slot stays null.
						for (int i = 0; i < campos.length; i++){
							if(campos[i].equals("valorExameRealizados1")){					
								o[i] = getValorExameRealizado(rs.getBigDecimal("valorExameRealizados1"));							
							}else{
								if(campos[i].equals("valorExameRealizados2")){
									o[i] = getValorExameRealizado(rs.getBigDecimal("valorExameRealizados2"));									
								}else{
									if(campos[i].equals("valorExame1")){									
										o[i] = getValorExameRealizado(rs.getBigDecimal("valorExame1"));										
									}else{
										if(campos[i].equals("valorExame2")){										
											o[i] = getValorExameRealizado(rs.getBigDecimal("valorExame2"));										
										}else{
											if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1){
									    		o[i] = rs.getObject(campos[i]);
									    	}
										}
									}
								}
							}							
						}
						modelo.addLine(o);
					}
				}while(rs.next());
				
				// Any branch fields left null above are filled from the branch record once, for
				// the whole model.
				if (modelo.getRowCount() > 0){

					// Se a filial estiver vazia usa a filial logada
					String codigoFilial = Variaveis.filialPadrao;
					// With exactly one branch selected its data is shown; with none or several,
					// the default branch is used for the header.
					if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && (getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1)) {
						codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
					}

					// Busca os dados da filial e atualiza o modelo
					Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
					RelatorioUtil.preencheDadosFilial(regFilial, modelo);

					buf.delete(0, buf.length());
					// The layout is stored per report under the access module code; if no row
					// exists the button is re-enabled and nothing is shown.
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					buf.append(getModuloAcesso());
					rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next()){
						
						// The preview is drawn inside panelCentro at half zoom; the print button
						// stays disabled until the close action clears the panel and re-enables
						// it.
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

						//parametros
						Map<String, Object> parametros = new HashMap<String, Object>();
						parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
						parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
						parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
						parametros.put(FILTRO_DATA_INICIAL2, getFiltroData(FILTRO_DATA_INICIAL2));
						parametros.put(FILTRO_DATA_FINAL2, getFiltroData(FILTRO_DATA_FINAL2));
						
						buf.delete(0, buf.length());
						// filiais was defaulted to the default branch earlier, so this entry is
						// never empty even when the user chose no branch.
						if (filiais != null) {
							for (int i = 0; i< filiais.length; i++) {
								buf.append(filiais[i]);
								if (i < filiais.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_FILIAL, buf.toString());
						
						buf.delete(0, buf.length());
						if (convenio != null) {
							for (int i = 0; i< convenio.length; i++) {
								buf.append(convenio[i]);
								if (i < convenio.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_CONVENIO, buf.toString());
						
						buf.delete(0, buf.length());
						if (grupos != null) {
							for (int i = 0; i< grupos.length; i++) {
								buf.append(grupos[i]);
								if (i < grupos.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_GRUPO, buf.toString());
						
						buf.delete(0, buf.length());
						if (setor != null) {
							for (int i = 0; i< setor.length; i++) {
								buf.append(setor[i]);
								if (i < setor.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_SETOR, buf.toString());				
						
						buf.delete(0, buf.length());
						if (coletas != null) {
							for (int i = 0; i< coletas.length; i++) {
								buf.append(coletas[i]);
								if (i < coletas.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_COLETA, buf.toString());				

						buf.delete(0, buf.length());
						if (destinos != null) {
							for (int i = 0; i< destinos.length; i++) {
								buf.append(destinos[i]);
								if (i < destinos.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_DESTINO, buf.toString());					
						
						// Renders the preview from the layout XML, the filled model and the
						// parameter map.
						gerador.executar(rs.getString("rel_xml"), modelo, parametros);
						panelCentro.revalidate();
					} else {
						habilitaBotaoImprimir(true);
					}

				} else {
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

			rs.close();

		} catch (Exception ex) {
			// Any failure, including a non-numeric code rejected by Long.valueOf in
			// adicionaValores, lands here, is shown to the user and re-enables the button.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoComparativoConvenio");
			habilitaBotaoImprimir(true);
		}

		// Runs after both success and failure, since the catch does not return.
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		Conexao.fecharStatement(st);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Acrescenta um marcador por valor na lista do sql e guarda os valores na ordem
	 */
	private void adicionaValores(StringBuilder sql, String[] valores, List<Object> destino, boolean numerico) {
		// For each value appends one "?" and records the value, with ", " between placeholders;
		// for example {" 3", "5"} with numerico true appends "?, ?" and adds 3L and 5L, and the
		// trim allows surrounding spaces only in the numeric case.
		for (int i = 0; i < valores.length; i++) {
			sql.append("?");
			destino.add(numerico ? (Object) Long.valueOf(valores[i].trim()) : valores[i]);
			if (i < valores.length - 1) {
				sql.append(", ");
			}
		}
	}

	/**
	 * Monta a condição sql do período de datas da requisição para a tabela informada
	 */
	private StringBuilder geraCondicaoPeriodo(String filtroDataInicial, String filtroDataFinal, String tabelaRelacionada) {
		
		// Builds " (alias.req_data >= 'start' and alias.req_data <= 'end' )" with dates in
		// MM/dd/yyyy form; the opening parenthesis comes from the start part and the closing one
		// from the end part, so a well-formed condition relies on both dates being valid, which
		// imprimirPressionado checks first.
		StringBuilder bufPeriodo = new StringBuilder();
		if(Funcoes.verificaData(getFiltroData(filtroDataInicial))){
			bufPeriodo.append(" (").append(tabelaRelacionada).append(".req_data >= '");
			bufPeriodo.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(filtroDataInicial)));
			bufPeriodo.append("'");
		}
		if(Funcoes.verificaData(getFiltroData(filtroDataFinal))){
			bufPeriodo.append(" and ").append(tabelaRelacionada).append(".req_data <= '");
			bufPeriodo.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(filtroDataFinal)));
			bufPeriodo.append("' )");
		}
		return bufPeriodo;
	}
	
	/**
	 * Builds the SQL call text for one period alias: requisition keys from that alias, exam fields
	 * from a, agreement pricing fields from d, then the configured price decimal places, the
	 * rounding mode's ordinal and the methodology price flag as literals.
	 */
	private String geraFuncaoCalculoExame(String tabelaRelacionada, String funcao){
		
		return new String(funcao.concat("(").concat(tabelaRelacionada).concat(".fil_codigo, ").concat(tabelaRelacionada).concat(".con_codigo, ").concat(tabelaRelacionada).concat(".req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").concat(ParametrosGerais.getCasasPrecoExame() + "").concat(", ").concat(ParametrosGerais.getArredondamentoPrecoExame().ordinal() + "").concat(", ").concat(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").concat(", a.met_codigo").concat(")"));
	}
	
	/**
	 * Same argument list as geraFuncaoCalculoExame except the eighth argument is true instead of
	 * false.
	 */
	private String geraFuncaoCalculoTotalExame(String tabelaRelacionada, String funcao){
		
		return new String(funcao.concat("(").concat(tabelaRelacionada).concat(".fil_codigo, ").concat(tabelaRelacionada).concat(".con_codigo, ").concat(tabelaRelacionada).concat(".req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").concat(ParametrosGerais.getCasasPrecoExame() + "").concat(", ").concat(ParametrosGerais.getArredondamentoPrecoExame().ordinal() + "").concat(", ").concat(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").concat(", a.met_codigo").concat(")"));
	}	
	
	/**
	 * Arredonda o valor para duas casas decimais
	 */
	private BigDecimal getValorExameRealizado(BigDecimal valor) {
		
		// Adding the value to zero and setting scale 2 with HALF_UP rounds half away from zero;
		// for example 12.345 becomes 12.35 and 12.344 becomes 12.34.
		BigDecimal valorExameRealizados = new BigDecimal(0);
		return valorExameRealizados.add(valor).setScale(2, RoundingMode.HALF_UP);
	}


}
