package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.estoque.NotaFiscalMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notas are keyed by filial plus nfi_codigo, or by filial, série and número. Single-result lookups
 * return null both when nothing matches and when more than one row matches.
 */
public class NotaFiscalDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
	/**
	 * Método que retorna através da filial e número da nota fiscal de servico o
	 * bean referente à nota.
	 * 
	 * @param filial
	 *            a filial de emissão do documento.
	 * @param codigo
	 *            o código da nota na filial.
	 * @return o bean.
	 */
	public AbstractThreadBean getBean(final String filial, final String codigo) throws Exception {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(filial) + " and nfi_codigo = " + Integer.parseInt(codigo);
		// parseInt rejects empty or non-numeric filial and codigo with NumberFormatException
		// before any query runs.
		Set notas = this.load(NotaFiscalBean.class, where);
		// A missing nota and an ambiguous match both give null. Serviços, parcelas, faturas and
		// materiais are attached only when exactly one nota matches.
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// pega a nota fiscal
		NotaFiscalBean nota = (NotaFiscalBean) notas.toArray()[0];
		// carrega os servicos
		this.loadServicos(nota);
		// carrega as contas a receber/pagar
		this.loadParcelas(nota);
		// carrega as faturas
		this.loadFaturas(nota);
		// carrega os materiais/medicamentos
		this.loadMateriais(nota);
		// retorna a nota fiscal
		return nota;
	}

	/**
	 * Método que retorna através da filial, série e número da nota fiscal o set
	 * de beans referente à nota.
	 * 
	 * @param filial
	 *            a filial de emissão do documento.
	 * @param serie
	 *            a série da nota fiscal.
	 * @param numero
	 *            o número da nota na filial.
	 * @return o set com o bean.
	 */
	public Set getSetBeans(final String filial, final String serie, final String numero) throws Exception {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(filial) + " and ser_codigo = upper('" + StringUtil.textoDB(serie) + "') and nfi_numero = " + Integer.parseInt(numero);

		// Several notas can share filial, série and número, so all of them are returned. The série
		// is compared with upper() applied to the typed value.
		Set notas = this.load(NotaFiscalBean.class, where);

		if ((notas == null) || (notas.size() == 0)) {
			return null;
		}

		// This cast requires load to return a HashSet, and any other Set type throws
		// ClassCastException here. Materiais are not loaded for these notas, unlike in
		// getBean(filial, codigo).
		Iterator<NotaFiscalBean> it = ((HashSet) notas).iterator();
		while (it.hasNext()) {
			// pega a nota fiscal
			NotaFiscalBean nota = it.next();
			// carrega os servicos
			this.loadServicos(nota);
			// carrega as contas a receber/pagar
			this.loadParcelas(nota);
			// carrega as faturas
			this.loadFaturas(nota);
		}

		// retorna o set de notas fiscais
		return notas;
	}

	/**
	 * Não faz nada.
	 * 
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
		// This always returns null, because a code alone does not identify a nota without its
		// filial.
		return null;
	}

	/**
	 * Método que retorna o vo através dos dados da nota fiscal.
	 * 
	 * @param filial
	 *            a filial.
	 * @param serie
	 *            a série.
	 * @param numero
	 *            o número da nota fiscal na série.
	 * @return o vo da nota fiscal.
	 * @throws ThreadDaoException
	 */
	public AbstractThreadVO getVO(final String filial, final String serie, final String numero) throws ThreadDaoException {
		// This uses the same match as getSetBeans, but returns null when more than one nota shares
		// the série and número.
		String where = " where fil_codigo = " + Integer.parseInt(filial) + " and ser_codigo = upper('" + StringUtil.textoDB(serie) + "') and nfi_numero = " + Integer.parseInt(numero);
		Set notas = this.loadVO(NotaFiscalVO.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// retorna o vo da nota fiscal
		return (AbstractThreadVO) notas.toArray()[0];
	}

	/**
	 * Método que retorna a nota fiscal com as parcelas (contas a
	 * receber/pagar).
	 * 
	 * @param filial
	 *            a filial da nota.
	 * @param serie
	 *            a série na filial.
	 * @param numero
	 *            o número da série.
	 * @param codigoFornecedor
	 *            o código do fornecedor.
	 * @return o bean correspondente.
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getNotaEntradaFornecedorBean(final String filial, final String serie, final String numero, final String codigoFornecedor) throws ThreadDaoException {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(filial);
		where += " and ser_codigo = upper('" + StringUtil.textoDB(serie) + "') ";
		where += " and nfi_numero = " + Integer.parseInt(numero);
		where += " and ent_codigo = " + Integer.parseInt(codigoFornecedor);
		// nota fiscal de entrada
		where += " and nfi_tipo = 'E' ";
		// This lookup is limited to the given ent_codigo and nfi_tipo 'E'. Only parcelas and
		// materiais are attached, not serviços or faturas.
		Set notas = this.load(NotaFiscalBean.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// pega a nota fiscal
		NotaFiscalBean nota = (NotaFiscalBean) notas.toArray()[0];
		// carrega as contas a receber/pagar
		this.loadParcelas(nota);
		// carrega os itens da nota
		this.loadMateriais(nota);
		// retorna a nota fiscal
		return nota;
	}

	/**
	 * Método que retorna através da filial e código da nota fiscal o vo
	 * referente à nota.
	 * 
	 * @param filial
	 *            a filial de emissão do documento.
	 * @param codigo
	 *            o código da nota na filial.
	 * @return o vo.
	 */
	public AbstractThreadVO getVOCodigo(final String filial, final String codigo) throws ThreadDaoException {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(filial) + " and nfi_codigo = " + Integer.parseInt(codigo);
		Set notas = this.loadVO(NotaFiscalVO.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// pega a nota fiscal
		return (AbstractThreadVO) notas.toArray()[0];
	}

	/**
	 * Método que retorna através do código da nota fiscal na filial padrão o
	 * vo referente à nota.
	 * 
	 * @param codigo
	 *            o código da nota na filial padrão.
	 * @return o vo.
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(Variaveis.filialPadrao) + " and nfi_codigo = " + Integer.parseInt(codigo);
		// The filial comes from Variaveis.filialPadrao, so only notas of that filial are found,
		// and parseInt fails if it is not numeric.
		Set notas = this.loadVO(NotaFiscalVO.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// pega a nota fiscal
		return (AbstractThreadVO) notas.toArray()[0];
	}

	/**
	 * Método que carrega as faturas da nota fiscal de serviço.
	 * 
	 * @param nota
	 *            a nota fiscal atual.
	 * @throws ThreadDaoException
	 */
	private void loadFaturas(final NotaFiscalBean nota) throws ThreadDaoException {
		// The nota's faturas are replaced with whatever load returns for the same filial and
		// nfi_codigo.
		FaturaNotaFiscalDao dao = new FaturaNotaFiscalDao();
		String where = " where fil_codigo = " + nota.getFilial().getCodigo() + " and nfi_codigo = " + nota.getCodigo();
		nota.setFaturasNotaFiscal(dao.load(FaturaNotaFiscalBean.class, where));
	}

	/**
	 * Método que carrega as parcelas da nota fiscal.
	 * 
	 * @param nota
	 *            a nota fiscal.
	 * @throws ThreadDaoException
	 */
	private void loadParcelas(final NotaFiscalBean nota) throws ThreadDaoException {
		// Only rows with origem 'N' and one of the six listed situações are attached.
		// getReceberPagarNotaFiscal uses an exclusion list and no origem filter, so the two can
		// return different parcelas for the same nota.
		ReceberPagarDao dao = new ReceberPagarDao();
		StringBuilder where = new StringBuilder(" where receberpagar.fil_codigo = ").append(nota.getFilial().getCodigo());
		where.append(" and receberpagar.nfi_codigo = ").append(nota.getCodigo());
		where.append(" and receberpagar.rpg_situacao IN ('").append("A").append("', '");
		where.append("Q").append("', '");
		where.append("T").append("', '");
		where.append("S").append("', '");
		where.append("V").append("', '");
		where.append("P").append("') ");
		where.append(" and receberpagar.rpg_origem = '").append("N").append("' ");
		// carrega as parcelas
		nota.setParcelas(dao.getBeans(where.toString()));
	}

	/**
	 * Método que carrega os serviços da nota fiscal de serviço.
	 * 
	 * @param nota
	 *            a nota fiscal atual.
	 * @throws Exception
	 */
	private void loadServicos(final NotaFiscalBean nota) throws Exception {
		// Only the first service row is kept, and the set's iteration order decides which one when
		// several exist. When there is none, the nota's servico is left untouched.
		NotaFiscalServicoDao dao = new NotaFiscalServicoDao();
		String where = " where fil_codigo = " + nota.getFilial().getCodigo() + " and nfi_codigo = " + nota.getCodigo();
		Set lista = dao.load(NotaFiscalServicoBean.class, where);
		Iterator it = lista.iterator();
		if (it.hasNext()) {
			nota.setServico((NotaFiscalServicoBean) it.next());
		}
	}

	/**
	 * Metodo que carrega os itens de uma nota fiscal.
	 * 
	 * @param nota
	 * @throws ThreadDaoException
	 */
	private void loadMateriais(NotaFiscalBean nota) throws ThreadDaoException {
		// The rows are ordered by nfm_ordem and copied into an ArrayList, so the nota's materiais
		// keep item order.
		NotaFiscalMaterialDao dao = new NotaFiscalMaterialDao();
		StringBuilder buf = new StringBuilder();
		buf.append(" where fil_codigo = ");
		buf.append(nota.getFilial().getCodigo());
		buf.append(" and nfi_codigo = ");
		buf.append(nota.getCodigo());
		buf.append(" order by nfm_ordem asc");
		nota.setMateriais(new ArrayList<NotaFiscalMaterialBean>((Set) dao.loadOrdenado(NotaFiscalMaterialBean.class, buf.toString())));
	}

	/**
	 * Método que retorna um bean a partir de uma lista de chaves.
	 * 
	 * @param chaves
	 *            a lista de chaves para a consulta.
	 * @return o bean resultante.
	 * @throws ThreadDaoException
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// where
		List<String> wheres = new ArrayList<>();
		// monta o where
		for (String chave : chaves.keySet()) {
			// Each key goes in unchanged as a column name and each value is formatted by
			// getValorParaBanco, with the terms joined by and. No child data is loaded.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		// monta o where
		String where = " where " + StringUtil.implode(wheres, " and ");
		// carrega a lista de beans
		Set notas = this.load(NotaFiscalBean.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// retorna bean
		return (NotaFiscalBean) notas.toArray()[0];
	}

	/**
	 * Método que retorna o VO a partir de uma lista de chaves.
	 * 
	 * @param chaves
	 *            a lista de chaves para a consulta.
	 * @return o vo resultante.
	 * @throws ThreadDaoException
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		// where
		List<String> wheres = new ArrayList<>();
		// monta o where
		for (String chave : chaves.keySet()) {
			// The key rules are the same as in getBean(Map), with null returned unless exactly one
			// row matches.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		// monta o where
		String where = " where " + StringUtil.implode(wheres, " and ");
		// carrega a lista de vos
		Set notas = this.load(NotaFiscalVO.class, where);
		if (notas == null || notas.size() == 0 || notas.size() > 1) {
			return null;
		}
		// retorna vo
		return (NotaFiscalVO) notas.toArray()[0];
	}

	/**
	 * Método que busca as parcelas da nota fiscal em aberto ou não baixadas(em
	 * aberto, faturadas, quitadas,...) com base na filial e na nota informada.
	 * 
	 * @param filial
	 *            a filial da nota fiscal
	 * @param codigo
	 *            o código da nota fiscal
	 * @return uma lista de <code>ReceberPagarBean</code> com as parcelas
	 *         pertencentes à nota fiscal informada.
	 * @throws Exception
	 */
	public ArrayList<ReceberPagarBean> getReceberPagarNotaFiscal(final String filial, final String codigo) throws Exception {
		// Rows are excluded by situação instead of being listed, and rpg_origem is not filtered,
		// so every origem is included. parseInt throws NumberFormatException when filial or codigo
		// is not numeric.
		StringBuilder where = new StringBuilder();
		where.append(" WHERE receberpagar.fil_codigo = ").append(Integer.parseInt(filial));
		where.append("   AND receberpagar.nfi_codigo = ").append(Integer.parseInt(codigo));
		// situacao
		where.append("   AND receberpagar.rpg_situacao NOT IN ('");
		where.append("R").append("', '");
		where.append("C").append("', '");
		where.append("E").append("', '");
		where.append("X").append("', '");
		where.append("N").append("') ");
		// busca da conta
		return new ArrayList<ReceberPagarBean>(new ReceberPagarService().load(where.toString()));
	}

	/**
	 * Metodo responsavel em recuperar os registros referentes ao valor a pagar
	 * de uma nota para o vendedor.
	 * 
	 * @param filial
	 *            filial da nota.
	 * @param codigo
	 *            codigo da nota.
	 * @return uma lista contendo todas as comissoes referentes à nota fiscal
	 *         recuperada.
	 * @throws Exception
	 */
	public ArrayList<ReceberPagarBean> getPagarComissaoNotaFiscal(final String filial, final String codigo) throws Exception {
		StringBuilder where = new StringBuilder();
		where.append(" WHERE receberpagar.fil_codigo = ").append(Integer.parseInt(filial));
		where.append("   AND receberpagar.nfi_codigo = ").append(Integer.parseInt(codigo));
		where.append("   AND receberpagar.rpg_origem = '").append("C").append("' ");
		where.append("   AND receberpagar.rpg_tipo = '").append("P").append("' ");
		// busca da conta
		return new ArrayList<ReceberPagarBean>(new ReceberPagarService().load(where.toString()));
	}

	/**
	 * Metodo responsavel em excluir a relacao entre o servicos realizados e a
	 * nota fiscal.
	 * 
	 * @param filial
	 *            filial da nota.
	 * @param codigoNota
	 *            codigo da nota.
	 * @throws SQLException
	 */
	public void removerServicosNota(String filial, String codigoNota) throws SQLException {
		// Every notafiscalservico row of the nota is deleted. The filial is passed to
		// executeUpdate as well as placed in the where clause.
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from notafiscalservico ");
		buf.append("  where fil_codigo = ").append(Integer.parseInt(filial));
		buf.append("    and nfi_codigo = ").append(Integer.parseInt(codigoNota));
		Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
	}

	/**
	 * Metodo responsavel por verificar se na filial, foi gerada alguma nota
	 * fiscal eletronica.
	 * 
	 * @param filial
	 *            codigo que identifica a filial.
	 * @return true / false se foi gerada alguma nota fiscal eletronica
	 * @throws SQLException
	 *             caso ocorra algum tipo de erro ao acessar o banco de dados.
	 */
	public boolean haNotaFiscalEletronicaGerada(final String filial) throws SQLException {
		// A nota counts as electronic once nfi_numerorps is set. COUNT yields one row, so the
		// final false only covers an empty result set.
		StringBuilder buf = new StringBuilder();
		buf.append(" select COUNT(1) as qtde ");
		buf.append("   from notafiscal ");
		buf.append("  where fil_codigo = ").append(Integer.parseInt(filial));
		buf.append("    and nfi_numerorps IS NOT NULL ");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return rs.getInt("qtde") > 0;
		}
		return false;
	}

	/**
	 * Método que retorna as notas fiscais do fornecedor pela filial, série e
	 * número.
	 * 
	 * @param filial
	 * @param serie
	 * @param numero
	 * @param codigoFornecedor
	 * @return a lista de notas fiscais ou null se nada for encontrado.
	 * @throws ThreadDaoException
	 */
	public ArrayList<NotaFiscalBean> getNotasFiscaisFornecedor(String filial, String serie, String numero, String codigoFornecedor) throws ThreadDaoException {
		// Unlike getNotaEntradaFornecedorBean, the série is compared without upper() and nfi_tipo
		// is not filtered, so the série must match the stored case. No child data is loaded.
		StringBuilder buf = new StringBuilder();
		buf.append(" where fil_codigo = ").append(Integer.parseInt(filial));
		buf.append("   and ser_codigo = '").append(StringUtil.textoDB(serie)).append("' ");
		buf.append("   and nfi_numero = ").append(Integer.parseInt(numero));
		buf.append("   and ent_codigo = ").append(Integer.parseInt(codigoFornecedor));
		Set notas = this.load(NotaFiscalBean.class, buf.toString());
		return !(notas == null || notas.size() == 0) ? new ArrayList<NotaFiscalBean>(notas) : null;
	}

	/**
	 * Metodo recuperar uma lista de notas fiscais. Os parametros para consulta
	 * s&atilde;o a filial e o CPF/CNPJ. O CPF/CNPJ pode ser de entidade, de
	 * paciente ou do convenio, pois &eacute; feita uma busca nas tr&ecirc;s
	 * possibilidades, dando v&aacute;rios valores de retorno v&aacute;lidos.
	 * 
	 * @param filial
	 *            codigo da filial.
	 * @param cpfCnpj
	 *            CPF/CNPJ do entidade, paciente ou conv&ecirc;nio.
	 * @return lista de notas referentes aos dados informados.
	 * @throws ThreadDaoException
	 */
	public ArrayList<NotaFiscalBean> getNotasFiscaisPendentes(Integer filial, String cpfCnpj) throws ThreadDaoException {
		// A null filial or an empty cpfCnpj returns null without any query. No matches also
		// returns null, never an empty list.
		if ((filial == null) || (Funcoes.textoVazio(cpfCnpj))) {
			return null;
		}
		// inicializa a lista de beans
		ArrayList<NotaFiscalBean> lista = new ArrayList<NotaFiscalBean>();
		// monta o comando sql
		StringBuilder buf = new StringBuilder();
		// The left joins let a nota match through whichever of convênio, entidade or paciente it
		// has. A missing party contributes NULL, which never matches in the IN list.
		buf.append(" select nota.nfi_codigo, nota.fil_codigo ");
		buf.append(" \tfrom notafiscal nota ");
		buf.append(" \tleft join entidade ent ");
		buf.append(" \t    on nota.fil_codigo = ent.fil_codigo ");
		buf.append(" \t   and nota.ent_codigo = ent.ent_codigo ");
		buf.append(" \tleft join paciente pac ");
		buf.append(" \t    on nota.fil_codigo = pac.fil_codigo ");
		buf.append(" \t   and nota.pac_codigo = pac.pac_codigo ");
		buf.append(" \tleft join convenios con ");
		buf.append(" \t    on nota.fil_codigo = con.fil_codigo ");
		buf.append(" \t   and nota.con_codigo = con.con_codigo ");
		buf.append(" \twhere nota.fil_codigo = ").append(filial);
		// Together with the nfi_numero test below, this keeps only notas that have no number yet,
		// meaning a null or a value below 1.
		buf.append("    and nfi_situacao not in ('").append("A").append("','").append("C").append("') ");
		// desconsidera as notas fiscais que já foram enviadas e recebidas pela
		// prefeitura
		buf.append("    and (nfi_numero is null or nfi_numero < 1)");
		buf.append("    and '");
		// Separators are stripped on both sides so formatted and bare documents compare equal, for
		// example "123.456.789-00" and "12345678900". The Java side also strips commas, which the
		// SQL side leaves in place.
		buf.append(StringUtil.textoDB(StringUtil.limpaString(cpfCnpj, new String[] {"/", ",", ".", "-"})));
		buf.append("' in (replace(replace(replace(con.con_cnpjcpf,'/', ''),'.', ''),'-', ''), ");
		buf.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\treplace(replace(replace(ent.ent_cpfcnpj,'/', ''),'.', ''),'-', ''),");
		buf.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\treplace(replace(replace(pac.pac_cpf,'/', ''),'.', ''),'-', '')) ");
		// abre o statement
		Statement st = Conexao.getStatement();
		// Any exception, including one thrown by getBean for a single row, drops the rows read so
		// far and returns null. The statement is closed in finally on every path.
		try {
			// realiza a consulta
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// varre o resultset
			if (rs.next()) {
				// Each row reloads the whole nota through getBean(filial, codigo), which runs one
				// query for the nota and one for each child set.
				do {
					// recupera o bean
					NotaFiscalBean bean = (NotaFiscalBean) this.getBean(rs.getString("fil_codigo"), rs.getString("nfi_codigo"));
					// adiciona a lista de beans
					lista.add(bean);
				} while (rs.next());
				// fecha o result set
				rs.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
		// retorna lista se vazia retorna null
		return lista == null ? null : (!lista.isEmpty() ? lista : null);
	}

	/**
	 * Metodo responsavel em recuperar o vinculo entre a nota fiscal de entrada
	 * e a conferencia.
	 * 
	 * @param filial
	 *            filial da conferencia.
	 * @param nota
	 *            nota fiscal que deseja-se recuperar o vinculo.
	 * @return conferencia vinculada a nota fiscal informada.
	 * @throws Exception
	 */
	public ConferenciaEntradaBean getConferenciaEntradaNotaFiscalEntrada(final String filial, final String nota) throws Exception {
		// inicializa a busca simples
		StringBuilder buf = new StringBuilder();
		// Conferências with usr_codcancelamento set are ignored. When several remain, the first
		// row the database returns is used, because the query has no ordering.
		buf.append(" select cen_codigo as codigo ");
		buf.append("   from conferenciaentrada ");
		buf.append("  where fil_codigo = ").append(Integer.parseInt(filial));
		buf.append("    and nfi_codigo = ").append(Integer.parseInt(nota));
		buf.append("    and usr_codcancelamento IS NULL ");
		// realiza a busca
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// verifica se retorna algo
			if (rs.next()) {
				// retorna o bean da conferencia.
				return (ConferenciaEntradaBean) new ConferenciaEntradaService().get(filial, rs.getString("codigo"));
			}
		} finally {
			// fecha o statement
			Conexao.fecharStatement(st);
		}
		// se nada localiza, nao retorna nada.
		return null;
	}

	/***
	 * Metodo responsavel em recuperar a lista de notas fiscais que estao
	 * vinculadas a uma requisicao informada. Os titulos encontrados a partir do
	 * codigo da requisicao informada, serao considerados com esta requisicao.
	 * 
	 * @param filial
	 *            codigo da filial do sistema.
	 * @param requisicao
	 *            numero da requisicao que deve ser analisada.
	 * @return lista de notas fiscais encontradas.
	 * @throws Exception
	 */
	public ArrayList<NotaFiscalBean> getNotasFiscaisRequisicao(String filial, String requisicao) throws Exception {
		// lista das notas fiscais encontradas
		ArrayList<NotaFiscalBean> listaNotas = new ArrayList<NotaFiscalBean>();
		// Both queries share one statement. Running the second query on st closes the first
		// ResultSet under JDBC rules, which is harmless because the first loop has already read
		// every row.
		Statement st = Conexao.getStatement();
		try {
			// SQL DO VINCULO COM O LANCTOCAIXA E TITULO (PARCELAS)
			StringBuilder buf = new StringBuilder();
			// This first path goes from the requisição through uncancelled lançamentos, baixas and
			// receberpagar rows, both with situação 'Q', to notas of tipo 'F'.
			buf.append(" select nfi.fil_codigo as filial ");
			buf.append("       ,nfi.nfi_codigo as codigo ");
			buf.append("   from requisicaolanctocaixa rlc ");
			buf.append("   join lanctocaixa lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo and lcx.lcx_datacancelado IS NULL ");
			buf.append("   join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
			buf.append("   join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa_situacao = '").append("Q").append("' ");
			buf.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
			buf.append("   join receberpagar rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and rpg_situacao = '").append("Q")
					.append("' ");
			buf.append("   join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo ");
			buf.append("  where rlc.fil_codigo = ").append(Integer.parseInt(filial));
			buf.append("    and rlc.req_codigo = ").append(Integer.parseInt(requisicao));
			buf.append("    and upper(nfi_tipo) = upper('").append("F").append("') ");
			// So devera adicionar a lista de notas, se as notas geradas nao
			// estejam com estado=Cancelada;NFE. Agora ha duas checagens, tanto
			// para condicao antiga (nfi_situacao), quanto para a nova
			// condicao(nfi_numerorps: este indica se foi cancelado sua nota
			// fiscal eletronica.
			buf.append("    and ( (nfi_numerorps IS NULL and nfi_situacao NOT IN (upper('").append("C").append("'), upper('").append("E")
					.append("'))) ");
			buf.append("    or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao <> upper('").append("C").append("')) ) ");
			// executa o sql
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// varre o resultset e adiciona os beans a lista
			while (rs.next()) {
				// A nota reached through several baixas or parcelas comes back once per row, so
				// the list can hold the same nota more than once. getBean returns null when filial
				// and codigo match no single nota, and that null is added as it is.
				listaNotas.add((NotaFiscalBean) this.getBean(rs.getString("filial"), rs.getString("codigo")));
			}
			// SQL DO VINCULO COM A Fatura
			buf.setLength(0);
			// This second path goes from the requisição through uncancelled faturas to notas of
			// tipo 'S'. Its results are appended after the first path's, so a nota found by both
			// paths appears twice.
			buf.append(" select nfi.fil_codigo as filial ");
			buf.append("       ,nfi.nfi_codigo as codigo ");
			buf.append("   from faturarequisicao fre ");
			buf.append("   join fatura fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento IS NULL ");
			buf.append("   join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo ");
			buf.append("   join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo ");
			buf.append("  where fre.fil_codigo = ").append(Integer.parseInt(filial));
			buf.append("    and fre.req_codigo = ").append(Integer.parseInt(requisicao));
			buf.append("    and upper(nfi_tipo) = upper('").append("S").append("') ");
			// So devera adicionar a lista de notas, se as notas geradas nao
			// estejam com estado=Cancelada;NFE. Agora ha duas checagens, tanto
			// para condicao antiga (nfi_situacao), quanto para a nova
			// condicao(nfi_numerorps: este indica se foi cancelado sua nota
			// fiscal eletronica.
			buf.append("    and ( (nfi_numerorps IS NULL and nfi_situacao NOT IN (upper('").append("C").append("'), upper('").append("E")
					.append("'))) ");
			buf.append("    or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao <> upper('").append("C").append("')) ) ");

			// executa o sql
			rs = Conexao.executeQuery(st, buf.toString());
			// varre o resultset e adiciona os beans a lista
			while (rs.next()) {
				listaNotas.add((NotaFiscalBean) this.getBean(rs.getString("filial"), rs.getString("codigo")));
			}
		} finally {
			// fecha o statement
			Conexao.fecharStatement(st);
		}
		// An empty list is returned, not null, when neither path finds a nota.
		return listaNotas;
	}

	/**
	 * This is the same lookup as getVOCodigo.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		// monta where
		String where = " where fil_codigo = " + Integer.parseInt(filial) + " and nfi_codigo = " + Integer.parseInt(codigo);
		Set notas = this.loadVO(NotaFiscalVO.class, where);
		if ((notas == null) || (notas.size() == 0) || (notas.size() > 1)) {
			return null;
		}
		// pega a nota fiscal
		return (AbstractThreadVO) notas.toArray()[0];
	}

	/**
	 * True when codigo is the highest nfi_codigo among the filial's notas that contain the
	 * material and have no usr_codcancelada. The max compares codes, not emission dates.
	 */
	public boolean isUltimaNota(Integer codigo, FilialVO filial, Integer matCodigo) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select max(nf.nfi_codigo) as codigo from notafiscalmaterial nfm");
		buf.append(" inner join notafiscal nf on (nfm.fil_codigo = nf.fil_codigo and nfm.nfi_codigo = nf.nfi_codigo)");
		buf.append(" where nfm.fil_codigo = ").append(filial.getCodigo());
		buf.append(" and nfm.mat_codigo = ").append(matCodigo);
		buf.append(" and nf.usr_codcancelada is null ");
		Statement st = Conexao.getStatement();
		// When no non-cancelled nota holds the material, max returns SQL NULL and getInt turns it
		// into 0, so a codigo of 0 compares equal and yields true. A null codigo always yields
		// false.
		Integer codigoNota = 0;
		try {
			ResultSet rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				codigoNota = rs.getInt("codigo");
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return codigoNota.equals(codigo);
	}

}
