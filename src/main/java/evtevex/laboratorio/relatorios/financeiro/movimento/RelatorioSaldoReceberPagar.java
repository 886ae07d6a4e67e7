/*
 * Builds and shows a balance report of receivable and payable titles for the chosen convênios,
 * entidades or pacientes. The constructor registers the filter widgets on the FrmRelPadrao form
 * and registers the form as its own print listener. imprimirPressionado reads the filters and
 * builds two SQL texts that share the filial, client and document-number fragments: an aggregate
 * "previous balance" query for the period before the start date, and the listing itself. It fills
 * a ModeloGridTable row by row, using setDadosCadastro for the counterparty columns and
 * setValoresModelo to stamp the accumulated totals on every row. It then loads the report XML by
 * the getModuloAcesso code and hands the model and a filter map to Gerador.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The form is also its own ImprimirRelatorioListener, so pressing print calls back into
 * imprimirPressionado on this same instance, which reads the filters registered in the
 * constructor.
 */
public class RelatorioSaldoReceberPagar extends FrmRelPadrao implements ImprimirRelatorioListener
{


	/**
	 * Sort labels. Indexes 1 to 4 are compared by text in the order-by chain; index 0 ("Código")
	 * matches no branch and falls into the else, which sorts by rpg_codigo.
	 */
	private final String[] ordem = {"Código", "Data + Hora", "Usuário", "Vencimento", "Docto"};

	/**
	 * Situation combo labels, matched by text against these indexes when the query is built. Index
	 * 0 ("Todas") becomes IN ('A','Q','V','T','S'). Index 3 joins the A and Q labels with " e "
	 * and becomes IN ('A','Q'). Indexes 1, 2, 4, 5 and 6 map to A, Q, V, T and S. If two labels
	 * were equal, the earlier index would win.
	 */
	private final String[] situacao = {"Todas", Tipos.tipoSituacaoReceberPagar("A"), Tipos.tipoSituacaoReceberPagar("Q"), Tipos.tipoSituacaoReceberPagar("A") + " e " + Tipos.tipoSituacaoReceberPagar("Q"), Tipos.tipoSituacaoReceberPagar("V"), Tipos.tipoSituacaoReceberPagar("T"), Tipos.tipoSituacaoReceberPagar("S")};

	/**
	 * Index 0 adds no type condition. Only index 1 is tested explicitly and yields 'P'; any other
	 * label yields 'R'.
	 */
	private final String[] tipo = {"Todos", Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R")};

	/**
	 * Index 0 leaves the cadastro type unfiltered. Indexes 1 to 6 map, in this order, to the codes
	 * U, F, C, R, P and O in the where clause.
	 */
	private final String[] tipoCadastro = {"Todos", Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O")};

	private final String[] tipoDocumento = {"Todos", Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A")};

	/**
	 * These keys identify the filter widgets in the base form. Several are also reused as keys of
	 * the parameter map given to Gerador, so changing a value changes the parameter name the
	 * report layout sees.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";

	private final String FILTRO_USUARIO = "filtroUsuario";

	private final String FILTRO_SERIE = "filtroSerie";

	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

	private final String FILTRO_DATA_FINAL = "filtroDataFinal";

	private final String FILTRO_CAMPO_DATA = "filtroCampoData";

	private final String FILTRO_SITUACAO = "filtroSituacao";

	private final String FILTRO_TIPO_CADASTRO = "filtroTipoCadastro";

	/**
	 * The value "ordemRelatorio" is also written literally as a map key when the report is
	 * generated, so the constant and that literal must stay equal.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";

	private final String FILTRO_TIPO = "filtroTipo";

	private final String FILTRO_TIPO_DOCUMENTO = "filtroTipoDocumento";

	private final String FILTRO_NUMERO_DOCUMENTO = "filtroNumeroDocumento";

	private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";

	private final String FILTRO_VALOR_FINAL = "filtroValorFinal";

	private final String FILTRO_CONVENIO = "filtroConvenio";

	private final String FILTRO_ENTIDADE = "filtroEntidade";

	private final String FILTRO_PACIENTE = "filtroPaciente";

	/**
	 * Labels of the date-column combo. "Competência" filters on rpg_competencia and "Vencimento"
	 * on rpg_vencimento; "Cadastro", or any other label, filters on rpg_datahora. The selected
	 * index is also read back into this array for the report parameter.
	 */
	private final String[] CAMPOS_DATA = {"Competência", "Vencimento", "Cadastro"};

	/**
	 * Counterparty columns filled by setDadosCadastro. Under JDBC, ResultSet.findColumn throws
	 * SQLException for an unknown label, so each name here must be an alias in all three of that
	 * method's queries.
	 */
	private static final String[] camposCadastros = {"codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro", "tipoLogradouroCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro"};

	/**
	 * Report columns. Every name not filled explicitly in the row loop (the previous-balance
	 * fields and the aux* totals are) is read with rs.getObject by name, so it must exist as an
	 * alias of the listing select.
	 */
	private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {"codigoReceberPagar", "dataHoraReceberPagar", "dataVencimentoReceberPagar", "valorReceberPagar", "tipoJurosReceberPagar", "tipoReceberPagar", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar", "taxaReceberPagar", "numeroParcelaReceberPagar", "codigoDocumentoReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "observacaoReceberPagar", "tipoCadastroReceberPagar", "codigoUsuarioReceberPagar", "nomeUsuarioReceberPagar", "codigoUsuarioCancelamentoReceberPagar", "nomeUsuarioCancelamentoReceberPagar", "dataCancelamentoReceberPagar", "situacaoReceberPagar", "valorJuroReceberPagar", "valorMultaReceberPagar",
			"valorComTaxaReceberPagar", "valorAcrescimoReceberPagar", "valorDescontoReceberPagar", "percentualMultaReceberPagar", "percentualJuroReceberPagar", "percentualAcrescimoReceberPagar", "percentualAcrescimoReceberPagar", "codigoSerie", "descricaoSerie",

			// Campos de imposto utilizados no relatório
			"valorIrrfReceberPagar", "percentualIrrfReceberPagar", "valorIssReceberPagar", "percentualIssReceberPagar", "valorPisReceberPagar", "percentualPisReceberPagar", "valorCsllReceberPagar", "percentualCsllReceberPagar", "valorCofinsReceberPagar", "percentualCofinsReceberPagar", "valorInssReceberPagar", "percentualInssReceberPagar",

			"totalReceber", "saldoCredor", "totalPagar", "saldoDevedor", "auxSaldoCredor", "auxSaldoDevedor", "valorImpostos", "dataCompetenciaReceberPagar", "auxImpostosTaxasReceber", "auxImpostosTaxasPagar", "auxValorReceber", "auxValorPagar", "auxDescontoReceber", "auxDescontoPagar", "auxTotalReceber", "auxTotalPagar", "auxImpostosTaxas", "auxValor", "auxDesconto", "auxTotal", "valorTotalReceberPagar" });

	/**
	 * Column order of the model: report fields first, then counterparty fields. Row arrays are
	 * sized to the sum of both arrays, but values are placed by modelo.findColumn, not by
	 * position.
	 */
	protected final static String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);

	public RelatorioSaldoReceberPagar()
	{
		montaBarraDescricao("Relatório de Saldo Receber/Pagar", "Listagem da movimentação de contas a receber/pagar de clientes", "relatorios/saldo_rec_pag.jpg");

		// Registering this instance is what makes the base form call imprimirPressionado when
		// printing is requested.
		adicionaRelatorioListener(this);

		// Lookup filters. Later calls use getSelecionadosFiltro(key, 0), and the values they
		// return are written into the SQL as codes of the matching table.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[] {"usr_codigo", "usr_nome"}, new String[] {"Código", "Nome"}, new int[] {70, 0});

		// Convênio and entidade lookups list only rows of Variaveis.filialPadrao; the entidade
		// lookup also hides inactive rows.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Nome Fantasia"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false", 1, new String[] {"ent_codigo", "ent_razaosocial"}, new String[] {"Código", "Razão Social"}, new int[] {70, 0});

		// The paciente lookup shows the nome social column unless the default filial type is "A"
		// or "V". In both cases the code stays the first column, which is the one read at print
		// time.
		if (!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
		{
			adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[] {"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[] {"Código", "Nome", "Nome Social"}, new int[] {70, 0, 0}, false, new int[] {70, 0, 0});
		}
		else
		{
			adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[] {"pac_codigo", "pac_nome"}, new String[] {"Código", "Nome"}, new int[] {70, 0}, false, new int[] {70, 0});
		}

		adicionaItemFiltro(FILTRO_SERIE, "Série", "series", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"ser_codigo", "ser_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		// Defaults to index 0, so a fresh form filters dates on competência.
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data", CAMPOS_DATA, 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "Número Doc:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);

		adicionaFiltroCombo(FILTRO_TIPO_CADASTRO, "Cadastro:", tipoCadastro, 0);
		adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
		adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacao, 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCombo(FILTRO_TIPO_DOCUMENTO, "Tipo Doc:", tipoDocumento, 0);

		// The leading zero is dropped by parsing, giving 851000101, one more than the access code
		// returned by getModuloAcesso.
		setModuloConfigurar(Long.parseLong("0851000101"));

		// The same code selects the layout row in relatoriosistema when printing.
		setModuloAcesso(getModuloAcesso());

		// Campos que serão passados para o relatório
		setCamposConfigurador(campos);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.comum.padroes.ImprimirRelatorioListener#imprimirPressionado()
	 */
	@Override
	public void imprimirPressionado()
	{
		// st runs the previous-balance query, the listing and the layout lookup in turn. st2 is
		// kept for the per-row counterparty lookups, because a new query on st would close the
		// listing ResultSet while it is still being iterated.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		// Float is immutable, so each accumulator gets a new object on every sum. Sharing the
		// initial zero instance between them is therefore harmless.
		Float f = 0F;
		Float auxTotalPagar = f;
		Float auxTotalReceber = f;
		Float auxDescontoPagar = f;
		Float auxDescontoReceber = f;
		Float auxValorPagar = f;
		Float auxValorReceber = f;
		Float auxImpostosTaxasPagar = f;
		Float auxImpostosTaxasReceber = f;
		try
		{
			// cliente only tests whether any of convênio, entidade or paciente is selected; the
			// SQL re-reads each filter separately. For example, with no convênio, entidade {3} and
			// paciente {10, 11}, cliente becomes {3, 10, 11}.
			String[] cliente = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (cliente == null)
			{
				cliente = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
			}
			else if (getSelecionadosFiltro(FILTRO_ENTIDADE, 0) != null)
			{
				cliente = ArraysUtil.concatenar(cliente, getSelecionadosFiltro(FILTRO_ENTIDADE, 0));
			}
			if (cliente == null)
			{
				cliente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
			}
			else if (getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0) != null)
			{
				cliente = ArraysUtil.concatenar(cliente, getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0));
			}

			String[] filiais = getSelecionadosFiltro(this.FILTRO_FILIAL, 0);

			// Validação - filtrar por cliente
			if (cliente == null)
			{
				Funcoes.mensagem(this, "Selecione um(a) paciente/convenio/entidade.", Funcoes.MENSAGEM_AVISO);
				// Each exit path, including these early returns, calls habilitaBotaoImprimir(true)
				// so the user can try again.
				habilitaBotaoImprimir(true);
				return;
			}

			// Valida a seleção de apenas uma filial.
			if (filiais != null && filiais.length > 1)
			{
				Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}


			// The wait cursor is set only after validation passes; it is restored after the
			// finally block.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			StringBuilder buf = new StringBuilder();
			// Saldo anterior do cliente
			StringBuilder selectSaldoAnt = new StringBuilder();
			// A single aggregate row with no group by. totalReceber sums all 'R' titles and
			// saldoDevedor only 'R' titles in situation 'A'. totalPagar and saldoCredor do the
			// same for 'P'.
			selectSaldoAnt.append(" select SUM(case when a.rpg_tipo = 'R' then "); // Receber
			selectSaldoAnt.append("                 a.rpg_valortotal ");
			selectSaldoAnt.append("            end) as totalReceber ");
			selectSaldoAnt.append("       ,SUM(case when a.rpg_situacao = 'A' then ");
			selectSaldoAnt.append("                 case when a.rpg_tipo = 'R' then ");
			selectSaldoAnt.append("                      a.rpg_valortotal ");
			selectSaldoAnt.append("                 end ");
			selectSaldoAnt.append("            end) as saldoDevedor ");
			selectSaldoAnt.append("       ,SUM(case when a.rpg_tipo = 'P' then "); // Pagar
			selectSaldoAnt.append("                 a.rpg_valortotal ");
			selectSaldoAnt.append("            end) as totalPagar ");
			selectSaldoAnt.append("       ,SUM(case when a.rpg_situacao = 'A' then ");
			selectSaldoAnt.append("                 case when a.rpg_tipo = 'P' then ");
			selectSaldoAnt.append("                      a.rpg_valortotal ");
			selectSaldoAnt.append("                 end ");
			selectSaldoAnt.append("            end) as saldoCredor ");
			selectSaldoAnt.append("  from receberpagar a ");
			// Fixed situation list, independent of the situation combo, which affects only the
			// listing.
			selectSaldoAnt.append(" where a.rpg_situacao IN ('").append("A").append("', '");
			selectSaldoAnt.append("Q").append("', '");
			selectSaldoAnt.append("V").append("', '");
			selectSaldoAnt.append("T").append("', '");
			selectSaldoAnt.append("S").append("') ");

			StringBuilder auxSelect = new StringBuilder();

			// The first two sum open in-period balances row by row. The other four receive the
			// previous-balance values from the aggregate query.
			float auxSaldoDevedor = 0F;
			float auxSaldoCredor = 0F;
			float saldoCredor = 0F;
			float totalPagar = 0F;
			float saldoDevedor = 0F;
			float totalReceber = 0F;



			buf.append("select ");

			// Recupera os campos do relatório
			buf.append("a.rpg_codigo as codigoReceberPagar, a.rpg_datahora as dataHoraReceberPagar, a.rpg_vencimento as dataVencimentoReceberPagar, a.rpg_competencia as dataCompetenciaReceberPagar, ");
			buf.append("a.rpg_valor as valorReceberPagar, a.rpg_tipojuros as tipoJurosReceberPagar, a.rpg_tipo as tipoReceberPagar, ");
			buf.append("a.rpg_tipodocumento as tipoDocumentoReceberPagar, a.rpg_numerodocumento as numeroDocumentoReceberPagar, a.rpg_taxa as taxaReceberPagar, ");
			buf.append("a.rpg_parcela as numeroParcelaReceberPagar, a.rpg_codigodocumento as codigoDocumentoReceberPagar, a.rpg_datadocumento as dataDocumentoReceberPagar, ");
			buf.append("a.rpg_dataprocessamento as dataProcessamentoReceberPagar, a.rpg_obs as observacaoReceberPagar, a.rpg_tipocadastro as tipoCadastroReceberPagar, ");

			buf.append("usrrecpag.usr_codigo as codigoUsuarioReceberPagar, usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
			buf.append("usuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, usuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");

			buf.append("a.rpg_datacancelado as dataCancelamentoReceberPagar, a.rpg_situacao as situacaoReceberPagar, ");
			// Computed in SQL as value plus fee; it is only displayed and is not summed.
			buf.append("a.rpg_valor + a.rpg_taxa as valorComTaxaReceberPagar, ");
			buf.append("a.rpg_valorjuro as valorJuroReceberPagar, a.rpg_valormulta as valorMultaReceberPagar, ");
			buf.append("a.rpg_valoracrescimo as valorAcrescimoReceberPagar, a.rpg_valordesconto as valorDescontoReceberPagar, ");
			buf.append("a.rpg_percentualmulta as percentualMultaReceberPagar, a.rpg_percentualjuro as percentualJuroReceberPagar, ");
			buf.append("a.rpg_percentualacrescimo as percentualAcrescimoReceberPagar, a.rpg_percentualdesconto as percentualDescontoReceberPagar, ");

			// Campos de imposto utilizados no relatório
			buf.append("a.rpg_irrfvalor as valorIrrfReceberPagar, a.rpg_irrfpercentual as percentualIrrfReceberPagar, ");
			buf.append("a.rpg_issvalor as valorIssReceberPagar, a.rpg_isspercentual as percentualIssReceberPagar, ");
			buf.append("a.rpg_pisvalor as valorPisReceberPagar, a.rpg_pispercentual as percentualPisReceberPagar, ");
			buf.append("a.rpg_csllvalor as valorCsllReceberPagar, a.rpg_csllpercentual as percentualCsllReceberPagar, ");
			buf.append("a.rpg_cofinsvalor as valorCofinsReceberPagar, a.rpg_cofinspercentual as percentualCofinsReceberPagar, ");
			buf.append("a.rpg_inssvalor as valorInssReceberPagar, a.rpg_insspercentual as percentualInssReceberPagar, "	);

			buf.append("a.rpg_valortotal as valorTotalReceberPagar, ");

			buf.append("a.ser_codigo as codigoSerie, s.ser_descricao as descricaoSerie, ");

			// Somatório dos impostos da nota fiscal associada ao título, se houver
			buf.append("case when nfi.valorImpostos is null then 0 else nfi.valorImpostos end as valorImpostos, ");

			// Chooses which code identifies the counterparty. 'O' uses con_codigo and 'P' uses
			// pac_codigo; every other type, including NULL, uses ent_codigo. setDadosCadastro
			// applies the same split when it picks its table.
			auxSelect.append("case ");
			auxSelect.append("  when a.rpg_tipocadastro = 'O' then a.con_codigo ");
			auxSelect.append("  when a.rpg_tipocadastro = 'P' then a.pac_codigo ");
			auxSelect.append("  when a.rpg_tipocadastro = 'U' then a.ent_codigo ");
			auxSelect.append("  when a.rpg_tipocadastro = 'F' then a.ent_codigo ");
			auxSelect.append("  when a.rpg_tipocadastro = 'C' then a.ent_codigo ");
			auxSelect.append("  when a.rpg_tipocadastro = 'R' then a.ent_codigo ");
			auxSelect.append("  else a.ent_codigo ");
			auxSelect.append("end as codigoCadastro ");
			buf.append(auxSelect);

			// codigoFilial is read back with rs.getInt for the counterparty lookup, which is
			// scoped by filial.
			buf.append(", filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

			buf.append("from receberpagar a ");

			// Left joins keep titles that have no cancelling user, no série, no invoice or no
			// filial details, leaving those columns NULL.
			buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
			buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
			buf.append("left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo ");

			// Somatório dos impostos por nota fiscal
			buf.append("left outer join (select SUM(COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0)    + COALESCE(nfi.nfi_pisvalor, 0) + ");
			buf.append("                            COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0)) as valorimpostos ");
			buf.append("                       ,nfi.nfi_codigo ");
			buf.append("                       ,nfi.fil_codigo ");
			buf.append("                   from notafiscal nfi ");
			buf.append("                  group by nfi.nfi_codigo ");
			buf.append("                          ,nfi.fil_codigo) nfi on (a.nfi_codigo = nfi.nfi_codigo and a.fil_codigo = nfi.fil_codigo) ");

			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			// auxSelect is reused as scratch space and emptied before each fragment; the filial
			// fragment goes into both queries.
			buf.append("where a.fil_codigo ");
			selectSaldoAnt.append(" and a.fil_codigo ");
			auxSelect.delete(0, auxSelect.length());
			// With no filial selected, the default filial is used. Otherwise an IN list is built,
			// which has one element because more than one is rejected earlier; for example {"2"}
			// gives " in (2)".
			if (filiais == null || filiais.length == 0)
			{
				auxSelect.append(" = " + Variaveis.filialPadrao);
			}
			else
			{
				auxSelect.append(" in (");
				for (int i = 0; i < filiais.length; i++)
				{
					auxSelect.append(filiais[i]);
					if (i < filiais.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}
			buf.append(auxSelect);
			selectSaldoAnt.append(auxSelect);

			// User, série, end date, type, situation, cadastro type, document type and value
			// limits go only into the listing. The previous balance is restricted only by filial,
			// client, start date and document number.
			String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
			auxSelect.delete(0, auxSelect.length());
			if (usuario != null)
			{
				auxSelect.append(" and a.usr_codigo in (");
				for (int i = 0; i < usuario.length; i++)
				{
					auxSelect.append("'");
					auxSelect.append(usuario[i]);
					auxSelect.append("'");

					if (i < usuario.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}
			buf.append(auxSelect);


			// Convênio, entidade and paciente conditions are joined with "or" and later wrapped as
			// " and ( ... )". Because a client selection is required earlier, the parentheses are
			// never empty. For example, convênio {5} and paciente {9} give " and ( a.con_codigo in
			// ('5') or  a.pac_codigo in (9))".
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			auxSelect.delete(0, auxSelect.length());
			if (convenio != null)
			{
				auxSelect.append(" a.con_codigo in (");
				for (int i = 0; i < convenio.length; i++)
				{
					auxSelect.append("'");
					auxSelect.append(convenio[i]);
					auxSelect.append("'");

					if (i < convenio.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}

			String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
			if (entidade != null)
			{
				if (convenio != null)
				{
					auxSelect.append(" or ");
				}
				auxSelect.append(" a.ent_codigo in (");

				for (int i = 0; i < entidade.length; i++)
				{
					auxSelect.append("'");
					auxSelect.append(entidade[i]);
					auxSelect.append("'");

					if (i < entidade.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}

			String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
			if (paciente != null)
			{
				if (convenio != null || entidade != null)
				{
					auxSelect.append(" or ");
				}
				auxSelect.append(" a.pac_codigo in (");

				for (int i = 0; i < paciente.length; i++)
				{
					auxSelect.append(paciente[i]);
					if (i < paciente.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}


			// The wrapped client condition is appended to both queries, so the previous balance
			// covers the same clients as the listing.
			auxSelect.insert(0, " and (");
			auxSelect.append(")");
			selectSaldoAnt.append(auxSelect);
			buf.append(auxSelect);

			String[] serie = getSelecionadosFiltro(FILTRO_SERIE, 0);
			auxSelect.delete(0, auxSelect.length());
			if (serie != null)
			{
				auxSelect.append(" and a.ser_codigo in (");
				for (int i = 0; i < serie.length; i++)
				{
					auxSelect.append("'");
					auxSelect.append(serie[i]);
					auxSelect.append("'");

					if (i < serie.length - 1)
					{
						auxSelect.append(", ");
					}
				}
				auxSelect.append(")");
			}
			buf.append(auxSelect);


			// The start-date comparison column follows the date-column combo label; the date is
			// formatted as yyyy-MM-dd inside quotes.
			auxSelect.delete(0, auxSelect.length());
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
			{
				if ("Competência".equals(getFiltroCombo(FILTRO_CAMPO_DATA)))
				{
					auxSelect.append(" and cast(a.rpg_competencia as date) >= '");
				}
				else if ("Vencimento".equals(getFiltroCombo(FILTRO_CAMPO_DATA)))
				{
					auxSelect.append(" and cast(a.rpg_vencimento as date) >= '");
				}
				else
				{
					auxSelect.append(" and cast(a.rpg_datahora as date) >= '");
				}
				auxSelect.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				auxSelect.append("'");
			}
			buf.append(auxSelect);

			// O saldo anterior considera apenas o período antes da data inicial
			if (auxSelect.length() != 0)
			{
				// buf has already copied the fragment, so mutating auxSelect here affects only the
				// balance query. It replaces the three characters ">= " with "<", turning "... as
				// date) >= 'yyyy-MM-dd'" into "... as date) <'yyyy-MM-dd'".
				selectSaldoAnt.append(auxSelect.replace(auxSelect.indexOf(">="), auxSelect.indexOf(">=")+3, "<"));
			}
			else
			{
				// Without a start date, "1=-1" matches no row. The sums come back NULL and are
				// read as 0, so there is no previous balance.
				selectSaldoAnt.append(" and 1=-1 ");
			}

			// The end date limits only the listing; the previous balance is already bounded by the
			// start date.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
			{
				if ("Competência".equals(getFiltroCombo(FILTRO_CAMPO_DATA)))
				{
					buf.append(" and cast(a.rpg_competencia as date) <= '");
				}
				else if ("Vencimento".equals(getFiltroCombo(FILTRO_CAMPO_DATA)))
				{
					buf.append(" and cast(a.rpg_vencimento as date) <= '");
				}
				else
				{
					buf.append(" and cast(a.rpg_datahora as date) <= '");
				}
				buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				buf.append("'");
			}

			auxSelect.delete(0, auxSelect.length());
			if (!getFiltroCombo(FILTRO_TIPO).equals(tipo[0]))
			{
				if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1]))
				{
					auxSelect.append(" and a.rpg_tipo = 'P' ");
				}
				else
				{
					auxSelect.append(" and a.rpg_tipo = 'R' ");
				}
			}
			buf.append(auxSelect);

			auxSelect.delete(0, auxSelect.length());
			// "Todas" here repeats the fixed five-situation list. A label matching no index adds
			// no situation condition.
			if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[0]))
			{
				auxSelect.append(" and a.rpg_situacao IN ('").append("A").append("', '");
				auxSelect.append("Q").append("', '");
				auxSelect.append("V").append("', '");
				auxSelect.append("T").append("', '");
				auxSelect.append("S").append("') ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[1]))
			{
				auxSelect.append(" and a.rpg_situacao = '").append("A").append("' ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[2]))
			{
				auxSelect.append(" and a.rpg_situacao = '").append("Q").append("' ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[3]))
			{
				auxSelect.append(" and a.rpg_situacao IN ('").append("A").append("', '");
				auxSelect.append("Q").append("') ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[4]))
			{
				auxSelect.append(" and a.rpg_situacao = '").append("V").append("' ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[5]))
			{
				auxSelect.append(" and a.rpg_situacao = '").append("T").append("' ");
			}
			else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[6]))
			{
				auxSelect.append(" and a.rpg_situacao = '").append("S").append("' ");
			}
			buf.append(auxSelect);

			auxSelect.delete(0, auxSelect.length());
			if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[1]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'U' ");
			}
			else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[2]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'F' ");
			}
			else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[3]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'C' ");
			}
			else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[4]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'R' ");
			}
			else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[5]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'P' ");
			}
			else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(tipoCadastro[6]))
			{
				auxSelect.append(" and a.rpg_tipocadastro = 'O' ");
			}
			buf.append(auxSelect);


			auxSelect.delete(0, auxSelect.length());
			if (!getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[0]))
			{
				if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[1]))
				{
					auxSelect.append(" and a.rpg_tipodocumento = 'B' ");
				}
				else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[2]))
				{
					auxSelect.append(" and a.rpg_tipodocumento = 'D' ");
				}
				else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[4]))
				{
					auxSelect.append(" and a.rpg_tipodocumento = 'A' ");
				}
				else
				{
					auxSelect.append(" and a.rpg_tipodocumento = 'C' ");
				}
			}
			buf.append(auxSelect);

			auxSelect.delete(0, auxSelect.length());
			// Case-insensitive substring match using PostgreSQL ILIKE, with single quotes doubled;
			// for example ab'c becomes '%ab''c%'. It applies to both queries.
			if (!getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).isEmpty())
			{
				auxSelect.append(" and a.rpg_numerodocumento ILIKE '%" + getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).replace("'", "''") + "%' ");
				buf.append(auxSelect);
				selectSaldoAnt.append(auxSelect);
			}

			auxSelect.delete(0, auxSelect.length());
			// Value limits compare rpg_valor, not rpg_valortotal, and are applied only to the
			// listing.
			if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL)))
			{
				auxSelect.append(" and a.rpg_valor >= " + getFiltroTexto(FILTRO_VALOR_INICIAL) + " ");
				buf.append(auxSelect);
			}

			auxSelect.delete(0, auxSelect.length());
			if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL)))
			{
				auxSelect.append(" and a.rpg_valor <= " + getFiltroTexto(FILTRO_VALOR_FINAL) + " ");
				buf.append(auxSelect);
			}

			// Rows are always grouped by filial and title type first; the chosen sort only orders
			// within those groups.
			buf.append(" order by a.fil_codigo, a.rpg_tipo, ");
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
			{
				buf.append("a.rpg_datahora");
			}
			else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))
			{
				buf.append("a.usr_codigo");
			}
			else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3]))
			{
				buf.append("a.rpg_vencimento");
			}
			else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4]))
			{
				buf.append("a.rpg_numerodocumento");
			}
			else
			{
				buf.append("a.rpg_codigo ");
			}



			// Saldo anterior consultado separadamente da listagem
			ResultSet rsSaldo = Conexao.executeQuery(st, selectSaldoAnt);
			// An aggregate without group by always yields one row. JDBC getFloat returns 0 for SQL
			// NULL, so empty sums become 0.
			if (rsSaldo.next())
			{
				totalReceber = rsSaldo.getFloat("totalReceber");
				saldoDevedor = rsSaldo.getFloat("saldoDevedor");
				totalPagar = rsSaldo.getFloat("totalPagar");
				saldoCredor = rsSaldo.getFloat("saldoCredor");
			}

			// Running the listing on st closes rsSaldo, which is fine because its four values were
			// already copied.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next())
			{
				// The model is created only when the listing has rows. The do-while is needed
				// because the first rs.next() already positioned on the first row.
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do
				{
					Object[] o = new Object[camposRelatorio.length + camposCadastros.length];

					for (int i = 0; i < camposRelatorio.length; i++)
					{
						if (camposRelatorio[i].equals("tipoReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i])).toUpperCase();
						}
						else if (camposRelatorio[i].equals("valorTotalReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = rs.getDouble(camposRelatorio[i]);

							// Open balances count situations A, V, T and S, but not Q; totals
							// count every listed row. For example, 'R' rows of 100 (A) and 50 (Q)
							// give auxSaldoDevedor 100 and auxTotalReceber 150.
							if (rs.getString("situacaoReceberPagar").equals("A") || rs.getString("situacaoReceberPagar").equals("V") || rs.getString("situacaoReceberPagar").equals("T") || rs.getString("situacaoReceberPagar").equals("S"))
							{
								if (rs.getString("tipoReceberPagar").equals("R"))
								{
									auxSaldoDevedor = auxSaldoDevedor + rs.getFloat(camposRelatorio[i]);
								}
								else
								{
									auxSaldoCredor = auxSaldoCredor + rs.getFloat(camposRelatorio[i]);
								}
							}
							if (rs.getString("tipoReceberPagar").equals("R"))
							{
								auxTotalReceber = auxTotalReceber + rs.getFloat(camposRelatorio[i]);
							}
							else
							{
								auxTotalPagar = auxTotalPagar + rs.getFloat(camposRelatorio[i]);
							}
						}
						else if (camposRelatorio[i].equals("valorReceberPagar"))
						{
							// rpg_valor sums are kept per type, for example two 'R' rows of 30 and
							// 20 give auxValorReceber 50.
							o[modelo.findColumn(camposRelatorio[i])] = rs.getFloat(camposRelatorio[i]);

							if (rs.getString("tipoReceberPagar").equals("R"))
							{
								auxValorReceber = auxValorReceber + rs.getFloat(camposRelatorio[i]);
							}
							else
							{
								auxValorPagar = auxValorPagar + rs.getFloat(camposRelatorio[i]);
							}
						}
						// Impostos e taxas
						else if (camposRelatorio[i].equals("valorAcrescimoReceberPagar") || camposRelatorio[i].equals("valorCofinsReceberPagar") || camposRelatorio[i].equals("valorCsllReceberPagar")
						      || camposRelatorio[i].equals("valorImpostos") || camposRelatorio[i].equals("valorInssReceberPagar") || camposRelatorio[i].equals("valorJuroReceberPagar")
						      || camposRelatorio[i].equals("valorMultaReceberPagar")|| camposRelatorio[i].equals("valorPisReceberPagar") )
						{
							// Only the fields in this condition enter the taxes-and-charges sums.
							// The IRRF and ISS value columns fall to the generic branch and are
							// shown without being summed.
							o[modelo.findColumn(camposRelatorio[i])] = rs.getDouble(camposRelatorio[i]);
							if (rs.getString("tipoReceberPagar").equals("R"))
							{
								auxImpostosTaxasReceber = auxImpostosTaxasReceber + rs.getFloat(camposRelatorio[i]);
							}
							else
							{
								auxImpostosTaxasPagar = auxImpostosTaxasPagar + rs.getFloat(camposRelatorio[i]);
							}
						}
						else if (camposRelatorio[i].equals("valorDescontoReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = rs.getDouble(camposRelatorio[i]);
							if (rs.getString("tipoReceberPagar").equals("R"))
							{
								auxDescontoReceber = auxDescontoReceber + rs.getFloat(camposRelatorio[i]);
							}
							else
							{
								auxDescontoPagar = auxDescontoPagar + rs.getFloat(camposRelatorio[i]);
							}
						}
						else if (camposRelatorio[i].equals("valorComTaxaReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = rs.getDouble(camposRelatorio[i]);
						}
						else if (camposRelatorio[i].equals("tipoDocumentoReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDocumento(rs.getString(camposRelatorio[i]));
						}
						else if (camposRelatorio[i].equals("situacaoReceberPagar"))
						{
							// Only the first three characters of the situation label are shown, so
							// that label must have at least three characters or substring throws
							// and the catch block handles it.
							o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i])).substring(0, 3);
						}
						else if (camposRelatorio[i].equals("tipoCadastroReceberPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCadastro(rs.getString(camposRelatorio[i]));
						}
						else if (camposRelatorio[i].equals("totalReceber"))
						{
							// The four previous-balance values are copied into every row, so the
							// layout can read them from any row.
							o[modelo.findColumn(camposRelatorio[i])] = totalReceber;
						}
						else if (camposRelatorio[i].equals("saldoDevedor"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = saldoDevedor;
						}
						else if (camposRelatorio[i].equals("totalPagar"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = totalPagar;
						}
						else if (camposRelatorio[i].equals("saldoCredor"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = saldoCredor;
						}
						else if (!camposRelatorio[i].equals("auxSaldoCredor")
								&& !camposRelatorio[i].equals("auxSaldoDevedor")
								&& !camposRelatorio[i].equals("auxImpostosTaxasReceber")
								&& !camposRelatorio[i].equals("auxImpostosTaxasPagar")
								&& !camposRelatorio[i].equals("auxValorReceber")
								&& !camposRelatorio[i].equals("auxValorPagar")
								&& !camposRelatorio[i].equals("auxDescontoReceber")
								&& !camposRelatorio[i].equals("auxDescontoPagar")
								&& !camposRelatorio[i].equals("auxTotalReceber")
								&& !camposRelatorio[i].equals("auxTotalPagar")
								&& !camposRelatorio[i].equals("auxImpostosTaxas")
								&& !camposRelatorio[i].equals("auxValor")
								&& !camposRelatorio[i].equals("auxDesconto")
								&& !camposRelatorio[i].equals("auxTotal"))
						{
							o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
						}
					}
					// Counterparty columns are filled through st2 so the listing cursor on st
					// stays open. If codigoCadastro is SQL NULL, getInt yields 0 and the lookup
					// searches for code 0.
					setDadosCadastro(st2, o, modelo, rs.getString("tipoCadastroReceberPagar"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
					modelo.addLine(o);
				} while (rs.next());

				// Totals are known only after the last row, so they are written afterwards into
				// every row. The net columns subtract payable from receivable; for example
				// auxTotalReceber 150 and auxTotalPagar 40 give auxTotal 110.
				setValoresModelo(modelo, auxSaldoCredor,"auxSaldoCredor");
				setValoresModelo(modelo, auxSaldoDevedor,"auxSaldoDevedor");
				setValoresModelo(modelo, auxImpostosTaxasReceber,"auxImpostosTaxasReceber");
				setValoresModelo(modelo, auxImpostosTaxasPagar,"auxImpostosTaxasPagar");
				setValoresModelo(modelo, auxValorReceber,"auxValorReceber");
				setValoresModelo(modelo, auxValorPagar,"auxValorPagar");
				setValoresModelo(modelo, auxDescontoReceber,"auxDescontoReceber");
				setValoresModelo(modelo, auxDescontoPagar,"auxDescontoPagar");
				setValoresModelo(modelo, auxTotalReceber,"auxTotalReceber");
				setValoresModelo(modelo, auxTotalPagar,"auxTotalPagar");
				setValoresModelo(modelo, auxImpostosTaxasReceber - auxImpostosTaxasPagar,"auxImpostosTaxas");
				setValoresModelo(modelo, auxValorReceber - auxValorPagar,"auxValor");
				setValoresModelo(modelo, auxDescontoReceber - auxDescontoPagar,"auxDesconto");
				setValoresModelo(modelo, auxTotalReceber - auxTotalPagar,"auxTotal");

				// Reusing st closes the listing ResultSet, which has been fully read by this
				// point.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next())
				{
					// The report is previewed at 50% zoom inside panelCentro, using the printer
					// configured in the local parameters.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5F);
					// On success the button is re-enabled only when the preview is closed; this
					// callback also clears the panel.
					gerador.setAcaoFechar(new Runnable()
					{
						@Override
						public void run()
						{
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Filter values passed to the layout as parameters, keyed mostly by the filter
					// constants.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put("ordemRelatorio", getFiltroCombo(FILTRO_ORDEM));
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_NUMERO_DOCUMENTO, getFiltroTexto(FILTRO_NUMERO_DOCUMENTO));
					var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
					var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
					var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
					var.put(FILTRO_TIPO_DOCUMENTO, getFiltroCombo(FILTRO_TIPO_DOCUMENTO));
					var.put(FILTRO_TIPO_CADASTRO, getFiltroCombo(FILTRO_TIPO_CADASTRO));
					var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));

					// Selected codes are joined with ", " and no quotes; a filter with nothing
					// selected gives an empty string.
					buf.delete(0, buf.length());
					if (convenio != null)
					{
						for (int i = 0; i < convenio.length; i++)
						{

							buf.append(convenio[i]);

							if (i < convenio.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					var.put("filtroConvenio", buf.toString());

					buf.delete(0, buf.length());
					if (paciente != null)
					{
						for (int i = 0; i < paciente.length; i++)
						{

							buf.append(paciente[i]);

							if (i < paciente.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					var.put("filtroPaciente", buf.toString());

					buf.delete(0, buf.length());
					if (entidade != null)
					{
						for (int i = 0; i < entidade.length; i++)
						{
							buf.append(entidade[i]);

							if (i < entidade.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					var.put("filtroEntidade", buf.toString());

					buf.delete(0, buf.length());
					if (serie != null)
					{
						for (int i = 0; i < serie.length; i++)
						{
							buf.append(serie[i]);

							if (i < serie.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					var.put("filtroSerie", buf.toString());

					buf.delete(0, buf.length());
					if (filiais != null)
					{
						for (int i = 0; i < filiais.length; i++)
						{
							buf.append(filiais[i]);

							if (i < filiais.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					// Sem filial selecionada, vale a filial padrão
					if (filiais == null || filiais.length == 0)
					{
						buf.append(Variaveis.filialPadrao);
					}
					var.put("filtroFilial", buf.toString());

					buf.delete(0, buf.length());
					if (usuario != null)
					{
						for (int i = 0; i < usuario.length; i++)
						{
							buf.append(usuario[i]);

							if (i < usuario.length - 1)
							{
								buf.append(", ");
							}
						}
					}
					var.put("filtroUsuario", buf.toString());

					// The combo is built from CAMPOS_DATA, so its selected index indexes back into
					// the same array.
					String campoData = CAMPOS_DATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)];
					var.put(FILTRO_CAMPO_DATA, campoData != null ? campoData : "");

					gerador.executar(rs.getString("rel_xml"), modelo, var);

					panelCentro.revalidate();
				}
				else
				{
					// With no layout row for this code, nothing is shown and only the button is
					// re-enabled.
					habilitaBotaoImprimir(true);
				}
			}
			else
			{
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		}
		catch (Exception ex)
		{
			// Any SQL or runtime failure while building, querying or generating is shown to the
			// user, and the button is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		finally
		{
			// Runs on every path, including the validation returns, so both statements are always
			// closed.
			Conexao.fecharStatement(st, st2);
		}
		// Runs after the finally block on every normal path; after the early returns it simply
		// restores a cursor that was never changed.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Looks up one title's counterparty and writes the camposCadastros values into that row's
	 * array at the model's column positions. 'P' reads paciente, 'O' reads convenios, and every
	 * other type reads entidade, matching the codigoCadastro CASE in the listing. Each query is
	 * scoped by filial and code, so the array keeps nulls when no row matches.
	 */
	private void setDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException
	{
		if (tipo == null)
		{
			return; // sem tipo nenhum campo será retornado
		}
		StringBuilder buf = new StringBuilder();
		if (tipo.equalsIgnoreCase("P"))
		{
			buf.append("select ");
			// For pacientes the name fills both the fantasia and razão social fields.
			buf.append("	pac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
			buf.append("	pac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	pac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
			buf.append("	pac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
			buf.append("from paciente pac ");
			buf.append("	left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
			buf.append("where pac.fil_codigo = ").append(filial);
			buf.append(" and pac.pac_codigo = ").append(codigo);
		}
		else if (tipo.equalsIgnoreCase("O"))
		{
			buf.append("select ");
			// The empty nomeSocialPaciente alias keeps the column set identical across the three
			// queries, as the findColumn loop requires.
			buf.append("	con.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro,'' as nomeSocialPaciente, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
			buf.append("	con.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	con.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
			buf.append("	con.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");
			buf.append("from convenios con ");
			buf.append("	left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
			buf.append("where con.fil_codigo = ").append(filial);
			buf.append(" and con.con_codigo = ").append(codigo);
		}
		else
		{
			buf.append("select ");
			buf.append("	ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, '' as nomeSocialPaciente, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
			buf.append("	ent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
			buf.append("	ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");
			buf.append("from entidade ent ");
			buf.append("	left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
			buf.append("where ent.fil_codigo = ").append(filial);
			buf.append(" and ent.ent_codigo = ").append(codigo);
		}

		// Runs on the caller's second statement, which closes the previous row's lookup result.
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next())
		{
			int pos = -1;
			for (String s : camposCadastros)
			{
				// JDBC column indexes start at 1, so a positive findColumn means the alias is
				// present. The model check skips any name the model lacks.
				if (rs.findColumn(s) > 0 && modelo.findColumn(s) > -1)
				{
					pos = modelo.findColumn(s);
					// The logradouro type code is translated into its description; every other
					// field is copied as returned.
					if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro"))
					{
						array[pos] = Tipos.tipoLogradouroDescricao(rs.getString(s));
					}
					else
					{
						array[pos] = rs.getObject(s);
					}
				}
			}
		}
	}

	/**
	 * Writes the same value into the named column of every current row, so it must run after all
	 * rows are added. On an empty model it does nothing.
	 */
	private void setValoresModelo(ModeloGridTable modelo, float valor, String campo)
	{
		for (int i=0; i < modelo.getRowCount(); i++)
		{
			modelo.setValueAt(valor, i, modelo.findColumn(campo));
		}
	}

	/**
	 * Método estático para retornar o código do módulo
	 * 
	 * @return Código do relatório
	 */
	public static long getModuloAcesso()
	{
		// Parsing drops the leading zero, giving 851000100. This is static so the constructor can
		// call it, and it is the code used to find the layout in relatoriosistema.
		return Long.parseLong("0851000100");
	}

}
