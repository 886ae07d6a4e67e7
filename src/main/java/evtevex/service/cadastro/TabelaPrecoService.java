/*
 * Records price-table changes as history entries and loads the exam lists used to update a table,
 * while plain inserts, updates, deletes and the full load go straight to TabelaPrecoDao. The
 * history flow reads the stored rows (buscaPorte, buscarPreco, buscarPrecoExame or
 * buscarTabelaPreco), compares them with the new values and writes one text entry per differing
 * field through inserirHistorico. Change entries only appear if they are written before the new
 * values are saved, while the "removido" porte entries need the deletion to have happened first.
 * Branch and user come from the shared static Variaveis.filialPadrao and Variaveis.login. Exam
 * lists come either from JDBC or from two HTTP GET endpoints whose JSON arrays are mapped into
 * value objects.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.laboratorio.cadastro.TabelaPreco;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.TabelaPrecoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.TabelaPrecoVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.model.vo.cadastro.tabelaPreco.TabelaPrecoExameUsuarioVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.ServidorAplicativoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabelaPrecoService extends AbstractThreadService {

	/**
	 * Single DAO that every DAO call on this instance goes through.
	 */
	TabelaPrecoDao dao = new TabelaPrecoDao();
	/**
	 * Written into history text in place of an empty or null old or new value.
	 */
	private final String NAO_INFORMADO = "Não informado";

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		dao.insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		dao.update(bean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		dao.delete(bean, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return dao.load(TabelaPreco.class);
	}

	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	public List<TabelaPrecoExameUsuarioVO> pesquisarHistorico(Integer codigoFilial, String dataInicio, String dataFinal, String usuario, String codigoTabela) throws SQLException {
		// Defaults to the last ten days only when both dates are blank; if just one is blank, both
		// are passed to the DAO unchanged.
		if (Funcoes.textoVazio(dataInicio) && Funcoes.textoVazio(dataFinal)) {
			dataInicio = Funcoes.formataData("yyyy-MM-dd", Funcoes.somaDias(new Date(), -10));
			dataFinal = Funcoes.formataData("yyyy-MM-dd", new Date());
		}
		return dao.pesquisarHistorico(codigoFilial, dataInicio, dataFinal, usuario, codigoTabela);
	}

	public List<PorteTabelaCBHPM> buscaPorte(String codigoFilial, String codigoTabela) throws SQLException {
		return dao.buscaPorte(codigoFilial, codigoTabela, "");
	}

	public void registrarHistoricoPorte(PorteTabelaCBHPM porte, String codigoFilial, String codigoTabela) throws SQLException {
		// Stored rows for this porte only; an empty list means the porte is new, so a creation
		// entry is written instead of a change entry.
		List<PorteTabelaCBHPM> listaPorte = dao.buscaPorte(codigoFilial, codigoTabela, porte.getPorte());
		if (listaPorte.isEmpty()) {
			StringBuilder buf = new StringBuilder();
			buf.append("Cadastro realizado Porte ");
			buf.append(porte.getPorte());
			// Example: porte 1A with value 12.5 gives "Cadastro realizado Porte 1A com valor de
			// 12.50", formatted to two decimals.
			buf.append(" com valor de ").append(Funcoes.formataDecimal("0.00", porte.getValor()));
			// Written through a fresh service instance, so the entry goes through that instance's
			// own DAO rather than this one's.
			new TabelaPrecoService().inserirHistorico(buf.toString(), codigoTabela);
		}
		for (PorteTabelaCBHPM porteTabelaCBHPM : listaPorte) {
			// One entry per stored row of the same porte whose value differs, giving "de <old>
			// para <new>".
			if (porteAlterado(porte, porteTabelaCBHPM)) {
				StringBuilder buf = new StringBuilder();
				buf.append("Cadastro alterado Porte ");
				buf.append(porte.getPorte()).append(" de ");
				buf.append(Funcoes.formataDecimal("0.00", porteTabelaCBHPM.getValor()));
				buf.append(" para ").append(Funcoes.formataDecimal("0.00", porte.getValor()));
				new TabelaPrecoService().inserirHistorico(buf.toString(), codigoTabela);
			}
		}
	}

	/**
	 * Each porte in the list that no longer has a stored row is logged as removed; a null list
	 * writes nothing.
	 */
	public void registrarHistoricoPorte(List<PorteTabelaCBHPM> listaPorte, String codigoFilial, String codigoTabela) throws SQLException {
		if (listaPorte != null) {
			for (PorteTabelaCBHPM porteTabelaCBHPM : listaPorte) {
				List<PorteTabelaCBHPM> portes = dao.buscaPorte(codigoFilial, codigoTabela, porteTabelaCBHPM.getPorte());
				if (portes.isEmpty()) {
					StringBuilder buf = new StringBuilder();
					buf.append("Cadastro removido Porte ");
					buf.append(porteTabelaCBHPM.getPorte());
					new TabelaPrecoService().inserirHistorico(buf.toString(), codigoTabela);
				}
			}
		}
	}

	private boolean porteAlterado(PorteTabelaCBHPM porte, PorteTabelaCBHPM porteTabelaCBHPM) {
		// Requiring equal porte codes keeps a stored row of another porte from producing a change
		// entry.
		return porte.getPorte().equals(porteTabelaCBHPM.getPorte()) && porte.getValor() != porteTabelaCBHPM.getValor();
	}

	public void registraHistoricoExameCodigoAMB(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			List<DetalheTabelaPrecoMetodologiaVO> listaDtp) throws NumberFormatException, SQLException {
		// Stops at the first row that matches the exam and has a different AMB code, so at most
		// one AMB entry is written per call.
		for (DetalheTabelaPrecoMetodologiaVO detalheTabelaPrecoVO : listaDtp) {
			if (exameEncontrado(detalheTabelaPrecoVO, precosAlterados)) {
				if (campoAlterado(precosAlterados.getCodigoAMB(), detalheTabelaPrecoVO.getCodigoAmb())) {
					registraHistoricoExameCodigoAMB(precosAlterados, codigoTabela, precoMetodologia, detalheTabelaPrecoVO);
					break;
				}
			}
		}
	}

	public void registraHistoricoExameCodigoAMB(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			DetalheTabelaPrecoMetodologiaVO detalhesExame) throws NumberFormatException, SQLException {
		// The match and the AMB difference are checked again here, since this overload can also be
		// called directly with a single row.
		if (detalhesExame != null && exameEncontrado(detalhesExame, precosAlterados)) {
			if (campoAlterado(precosAlterados.getCodigoAMB(), detalhesExame.getCodigoAmb())) {
				StringBuilder buf = new StringBuilder();
				// Builds the prefix "Exame <exam> (<material>) alterado " that every exam entry of
				// this overload starts with.
				buf.append("Exame ").append(precosAlterados.getCodigoExame() + " (")
						.append(precosAlterados.getMaterial().getCodigo())
						.append(") alterado ");
				String texto = buf.toString();
				buf = new StringBuilder();
				buf.append(texto);
				buf.append("Código AMB de ");
				buf.append(Funcoes.textoVazio(detalhesExame.getCodigoAmb()) ? NAO_INFORMADO : detalhesExame.getCodigoAmb());
				// Example: exam GLI, material 3, AMB going from empty to 40302040 gives "Exame GLI
				// (3) alterado Código AMB de Não informado para 40302040".
				buf.append(" para ").append(Funcoes.textoVazio(precosAlterados.getCodigoAMB()) ? NAO_INFORMADO : precosAlterados.getCodigoAMB());
				inserirHistorico(buf.toString(), codigoTabela);
			}
		}
	}

	public List<DetalheTabelaPrecoMetodologiaVO> buscarPreco(Statement st, Integer filial, String codigoTabela,
			boolean precoMetodologia) throws NumberFormatException, SQLException {
		List<DetalheTabelaPrecoMetodologiaVO> listaDtp = null;
		// precoMetodologia picks the per-methodology price rows; both branches query the global
		// default branch.
		if (precoMetodologia) {
			listaDtp = dao.buscarPrecosMetodologia(st, Integer.valueOf(Variaveis.filialPadrao), codigoTabela);
		} else {
			listaDtp = dao.buscarPrecos(st, Integer.valueOf(Variaveis.filialPadrao), codigoTabela);
		}
		return listaDtp;
	}

	public DetalheTabelaPrecoMetodologiaVO buscarPrecoExame(Statement st, Integer filial, String codigoTabela, String codigoExame, int codigoMaterial, int codigoMetodologia, boolean precoMetodologia) throws NumberFormatException, SQLException {
		DetalheTabelaPrecoMetodologiaVO dtp = null;
		// With precoMetodologia the row is keyed also by codigoMetodologia; otherwise by exam and
		// material in the global default branch.
		if (precoMetodologia) {
			dtp = dao.buscarPrecoMetodologia(st, filial, codigoTabela, codigoExame, codigoMaterial, codigoMetodologia);
		} else {
			dtp = dao.buscarPreco(st, Integer.valueOf(Variaveis.filialPadrao), codigoTabela, codigoExame, codigoMaterial);
		}
		return dtp;
	}

	public void registrarHistoricoExame(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			List<DetalheTabelaPrecoMetodologiaVO> listaDtp) throws NumberFormatException, SQLException {
		// Runs the AMB, porte/proibido and value checks in that order; each writes its own
		// entries, so one edited exam can produce several history rows.
		registraHistoricoExameCodigoAMB(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
		registrarHistoricoExamePorteProibido(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
		registrarHistoricoExameValores(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
	}

	public void registrarHistoricoExame(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			DetalheTabelaPrecoMetodologiaVO dtp) throws NumberFormatException, SQLException {
		// Same three checks against one already fetched row; a null row writes nothing.
		registraHistoricoExameCodigoAMB(precosAlterados, codigoTabela, precoMetodologia, dtp);
		registrarHistoricoExamePorteProibido(precosAlterados, codigoTabela, precoMetodologia, dtp);
		registrarHistoricoExameValores(precosAlterados, codigoTabela, precoMetodologia, dtp);
	}

	public void registrarHistoricoExamePorteProibido(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			List<DetalheTabelaPrecoMetodologiaVO> listaDtp) throws NumberFormatException, SQLException {
		// Unlike the AMB check, this delegates for the first matching row even without a known
		// change, because the single-row overload compares porte and proibido itself.
		for (DetalheTabelaPrecoMetodologiaVO detalheTabelaPrecoVO : listaDtp) {
			if (exameEncontrado(detalheTabelaPrecoVO, precosAlterados)) {
				registrarHistoricoExamePorteProibido(precosAlterados, codigoTabela, precoMetodologia, detalheTabelaPrecoVO);
				break;
			}
		}
	}

	public void registrarHistoricoExamePorteProibido(PrecosAlterados precosAlterados, String codigoTabela,
			boolean precoMetodologia, DetalheTabelaPrecoMetodologiaVO detalhesExame) throws NumberFormatException, SQLException {
		if (detalhesExame != null && exameEncontrado(detalhesExame, precosAlterados)) {
			StringBuilder buf = new StringBuilder();
			buf.append("Exame ")
					.append(precosAlterados.getCodigoExame() + " (")
					.append(precosAlterados.getMaterial().getCodigo())
					.append(") alterado ");
			String texto = buf.toString();
			// The stored row must have a porte object; a null porte code there counts as empty and
			// shows as "Não informado".
			if (campoAlterado(precosAlterados.getPorte(), detalhesExame.getPorte().getCodigo())) {
				buf = new StringBuilder();
				buf.append(texto);
				buf.append("Porte de ");
				buf.append(Funcoes.textoVazio(detalhesExame.getPorte().getCodigo()) ? NAO_INFORMADO : detalhesExame.getPorte().getCodigo());
				buf.append(" para ").append(precosAlterados.getPorte());
				inserirHistorico(buf.toString(), codigoTabela);
			}
			// Old and new proibido flags are written as "True" or "False".
			if (booleanoAlterado(precosAlterados.isProibido(), detalhesExame.getProibido())) {
				buf = new StringBuilder();
				buf.append(texto);
				buf.append("Proibido de ");
				buf.append(detalhesExame.getProibido() ? "True" : "False");
				buf.append(" para ").append(precosAlterados.isProibido() ? "True" : "False");
				inserirHistorico(buf.toString(), codigoTabela);
			}
		}
	}

	public void detalhesExame(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			List<DetalheTabelaPrecoMetodologiaVO> listaDtp) throws NumberFormatException, SQLException {
		// Same three checks, in the same order, as the list overload of registrarHistoricoExame.
		registraHistoricoExameCodigoAMB(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
		registrarHistoricoExamePorteProibido(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
		registrarHistoricoExameValores(precosAlterados, codigoTabela, precoMetodologia, listaDtp);
	}

	public void registrarHistoricoExameValores(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			List<DetalheTabelaPrecoMetodologiaVO> listaDtp) throws NumberFormatException, SQLException {
		// Only the first row matching exam, material and methodology is compared.
		for (DetalheTabelaPrecoMetodologiaVO detalheTabelaPrecoVO : listaDtp) {
			if (exameEncontrado(detalheTabelaPrecoVO, precosAlterados)) {
				registrarHistoricoExameValores(precosAlterados, codigoTabela, precoMetodologia, detalheTabelaPrecoVO);
				break;
			}
		}
	}

	public void registrarHistoricoExameValores(PrecosAlterados precosAlterados, String codigoTabela, boolean precoMetodologia,
			DetalheTabelaPrecoMetodologiaVO detalhesExame) throws NumberFormatException, SQLException {
		if (detalhesExame != null && exameEncontrado(detalhesExame, precosAlterados)) {
			StringBuilder buf = new StringBuilder();
			buf.append("Exame ")
					.append(precosAlterados.getCodigoExame() + " (")
					.append(precosAlterados.getMaterial().getCodigo())
					.append(") alterado ");
			String texto = buf.toString();
			String formatoValor = "0.00";
			// Three decimals when either the stored row or the change has a porte code, two
			// otherwise; for example 1.5 becomes 1.500 with a porte and 1.50 without one.
			if (!Funcoes.objectIsNull(detalhesExame.getPorte().getCodigo()) || !Funcoes.objectIsNull(precosAlterados.getPorte())) {
				formatoValor = "0.000";
			}
			// The new cost value is compared with the stored CH value of the row, and both are
			// printed in the chosen format.
			if (doubleAlterado(precosAlterados.getValorCusto(), detalhesExame.getValorCh())) {
				buf = new StringBuilder();
				buf.append(texto);
				buf.append("Valor de ");
				buf.append(Funcoes.formataDecimal(formatoValor, detalhesExame.getValorCh()));
				buf.append(" para ");
				buf.append(Funcoes.formataDecimal(formatoValor, precosAlterados.getValorCusto()));
				inserirHistorico(buf.toString(), codigoTabela);
			}
			// Percentages are always printed with three decimals, whatever the porte.
			if (doubleAlterado(precosAlterados.getPercentual(), detalhesExame.getPercentual())) {
				buf = new StringBuilder();
				buf.append(texto);
				buf.append("Percentual de ");
				buf.append(Funcoes.formataDecimal("0.000", detalhesExame.getPercentual()));
				buf.append(" para ").append(Funcoes.formataDecimal("0.000", precosAlterados.getPercentual()));
				inserirHistorico(buf.toString(), codigoTabela);
			}
		}
	}

	/**
	 * Every history entry ends here; codigoTabela must be numeric, since Integer.valueOf throws
	 * NumberFormatException otherwise.
	 */
	public void inserirHistorico(String texto, String codigoTabela) throws SQLException {
		TabelaPrecoExameUsuarioVO tpeu = new TabelaPrecoExameUsuarioVO();
		// Stamps the entry with the global default branch, the logged-in user and the current
		// time.
		tpeu.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));
		tpeu.setCodigoTabelaPreco(Integer.valueOf(codigoTabela));
		tpeu.setCodigoUsuario(Variaveis.login);
		tpeu.setDataHoraAlteracao(new Date());
		tpeu.setAlteracao(texto);
		dao.inserirHistorico(tpeu);
	}

	public void registrarHistorico(TabelaPrecoVO tabelaPrecoVO) throws NumberFormatException, SQLException {
		// Reads the stored table rows for the default branch; when none come back, nothing is
		// logged.
		List<TabelaPrecoVO> listaDtp = dao.buscarTabelaPreco(Integer.valueOf(Variaveis.filialPadrao), tabelaPrecoVO.getCodigo());
		for (TabelaPrecoVO tp : listaDtp) {
			// tabelaAlterado is true when the codes are equal, so this selects the stored row of
			// the same table, and the break stops after the first one.
			if (tabelaAlterado(tp.getCodigo(), tabelaPrecoVO.getCodigo())) {
				String texto = "Cadastro alterado";
				if (campoAlterado(tp.getDescricao(), tabelaPrecoVO.getDescricao())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" descrição de ").append(Funcoes.textoVazio(tp.getDescricao()) ? NAO_INFORMADO : tp.getDescricao());
					buf.append(" para ").append(Funcoes.textoVazio(tabelaPrecoVO.getDescricao()) ? NAO_INFORMADO : tabelaPrecoVO.getDescricao());
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				if (campoAlterado(tp.getMoeda(), tabelaPrecoVO.getMoeda())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" moeda de ").append(Funcoes.textoVazio(tp.getMoeda()) ? NAO_INFORMADO : tp.getMoeda());
					buf.append(" para ").append(Funcoes.textoVazio(tabelaPrecoVO.getMoeda()) ? NAO_INFORMADO : tabelaPrecoVO.getMoeda());
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				// UCO is printed with two decimals, CH below with five, so small CH changes stay
				// visible in the text.
				if (!tp.getValorUco().equals(tabelaPrecoVO.getValorUco())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" Valor UCO de ").append(Funcoes.formataDecimal("0.00", tp.getValorUco()));
					buf.append(" para ").append(Funcoes.formataDecimal("0.00", tabelaPrecoVO.getValorUco()));
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				if (!tp.getValorCh().equals(tabelaPrecoVO.getValorCh())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" Valor CH de ").append(Funcoes.formataDecimal("0.00000", tp.getValorCh()));
					buf.append(" para ").append(Funcoes.formataDecimal("0.00000", tabelaPrecoVO.getValorCh()));
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				if (campoAlterado(tp.getTabelaANS(), tabelaPrecoVO.getTabelaANS())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" Padrão ANS ").append(Funcoes.textoVazio(tp.getTabelaANS()) ? NAO_INFORMADO : tp.getTabelaANS());
					buf.append(" para ").append(Funcoes.textoVazio(tabelaPrecoVO.getTabelaANS()) ? NAO_INFORMADO : tabelaPrecoVO.getTabelaANS());
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				// The CBHPM flag is written as "True" or "False" on both sides.
				if (booleanoAlterado(tp.isTipoCbhpm(), tabelaPrecoVO.isTipoCbhpm())) {
					StringBuilder buf = new StringBuilder();
					buf.append(texto);
					buf.append(" Tabela CBHPM ").append(tp.isTipoCbhpm() ? "True" : "False");
					buf.append(" para ").append(tabelaPrecoVO.isTipoCbhpm() ? "True" : "False");
					inserirHistorico(buf.toString(), tabelaPrecoVO.getCodigo().toString());
				}
				break;
			}
		}
	}

	private boolean doubleAlterado(double percentual, Double datalheTabelaPrecoVOPercentual) {
		// The stored Double is unboxed, so a null there throws NullPointerException; the
		// comparison is exact, so any tiny difference counts as a change.
		return percentual != datalheTabelaPrecoVOPercentual;
	}

	/**
	 * A row matches only when the exam code and the collection material code are equal and, when
	 * the row and the change both have a methodology, its code is equal too. API rows with no
	 * methodology code carry 0 here.
	 */
	private boolean exameEncontrado(DetalheTabelaPrecoMetodologiaVO detalheTabelaPrecoVO, PrecosAlterados precosAlterados) {
		// A row with no collection material never matches, and the row's exam must not be null.
		return detalheTabelaPrecoVO.getExame().getCodigo().equals(precosAlterados.getCodigoExame())
				&& (detalheTabelaPrecoVO.getMatColeta() != null
						&& detalheTabelaPrecoVO.getMatColeta().getCodigo().intValue() == precosAlterados.getMaterial().getCodigo())
				&& (detalheTabelaPrecoVO.getMetodologia() == null || precosAlterados.getCodigoMetodologia() == null
						|| detalheTabelaPrecoVO.getMetodologia().getCodigo().equals(precosAlterados.getCodigoMetodologia()));
	}

	private boolean booleanoAlterado(boolean tipoCbhpmAlterado, boolean tipoCbhpm) {
		return tipoCbhpmAlterado != tipoCbhpm;
	}

	private boolean campoAlterado(String descricaoAlterada, String descricao) {
		// Null and empty are treated as the same value, so null to "" is no change, while case and
		// spaces still count, as in "ABC" against "abc".
		if (Funcoes.objectIsNull(descricaoAlterada)) {
			descricaoAlterada = "";
		} 
		if (Funcoes.objectIsNull(descricao)) {
			descricao = "";
		} 
		return !descricaoAlterada.equals(descricao);
	}

	private boolean tabelaAlterado(Integer codigoAlterado, Integer codigo) {
		// Objects.equals makes two null codes count as equal.
		return Objects.equals(codigoAlterado, codigo);
	}

	public ArrayList<ExameMatColetaVO> carregarListaExamesJDBC(String filial) throws Exception {
		return dao.carregarListaExamesJDBC(filial);
	}

	public ArrayList<DetalheTabelaPrecoMetodologiaVO> carregarListaExamesMetodologiaJDBC(String filial) throws Exception {
		return dao.carregarListaExamesMetodologiaJDBC(filial);
	}

	/**
	 * Each JSON item becomes one exam and material pair, in the order the API returns them.
	 */
	public ArrayList<ExameMatColetaVO> carregarListaExamesAPI(String filial) throws Exception {
		ArrayList<ExameMatColetaVO> retorno = new ArrayList<ExameMatColetaVO>();
		JSONArray json = consultarExamesAPI(Integer.parseInt(filial));
		for(int i = 0; i < json.length(); i++ ) {
			JSONObject item = json.getJSONObject(i);
			MaterialColetaVO material = new MaterialColetaVO();
			// Material code and description, exam code and description are required, so getInt or
			// getString throws JSONException when one is missing; only the abbreviation defaults
			// to "".
			material.setCodigo(item.getJSONObject("material").getInt("codigo"));
			material.setDescricao(item.getJSONObject("material").getString("descricao"));
			material.setAbreviatura(item.getJSONObject("material").optString("abreviatura", ""));
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(item.getString("codigoExame"));
			exameVO.setDescricao(item.getString("descricaoExame"));
			ExameMatColetaVO exame = new ExameMatColetaVO();
			exame.setExame(exameVO);
			exame.setMaterial(material);
			retorno.add(exame);
		}
		return retorno;
	}

	private JSONArray consultarExamesAPI(int filial) throws Exception {
		// GET request to the application server with the branch code as the "filial" query
		// parameter.
		HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/examesparaatualizartabela")).newBuilder()
		    .addQueryParameter("filial", String.valueOf(filial))
		    .build();
		// The request carries the logged-in user and the module access of TabelaPreco.
		Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login, TabelaPreco.getModuloAcesso());
		try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {

			// Any non-2xx status fails with an IOException carrying the status code and message.
			if (!response.isSuccessful()) {
				throw new IOException("Falha na requisição HTTP: " + response.code() + " - " + response.message());
			}
			ResponseBody body = response.body();
			// OkHttp reports -1 for an unknown length, so only a missing body or an explicit zero
			// length is rejected here; an empty array body still parses.
			if (body == null || body.contentLength() == 0) {
				throw new IOException("Resposta sem corpo (body nulo)");
			}
			// The body is read fully before the try-with-resources closes the response.
			String jsonString = body.string();
			JSONArray json = new JSONArray(jsonString);
			return json;
		} catch (Exception e) {
			throw e;
		}
	}

	public ArrayList<DetalheTabelaPrecoMetodologiaVO> carregarListaExamesMetodologiaAPI(String filial) throws Exception {
		ArrayList<DetalheTabelaPrecoMetodologiaVO> retorno = new ArrayList<DetalheTabelaPrecoMetodologiaVO>();
		JSONArray json = consultarExamesMetodologiaAPI(Integer.parseInt(filial));
		for(int i = 0; i < json.length(); i++ ) {
			JSONObject item = json.getJSONObject(i);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(item.getJSONObject("material").getInt("codigo"));
			material.setDescricao(item.getJSONObject("material").getString("descricao"));
			material.setAbreviatura(item.getJSONObject("material").optString("abreviatura", ""));
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(item.getString("codigoExame"));
			exameVO.setDescricao(item.getString("descricaoExame"));
			MetodologiaVO metodologiaVO = new MetodologiaVO();
			// The "metodologia" object must be present, but a missing code becomes 0 and a missing
			// description "".
			metodologiaVO.setCodigo(item.getJSONObject("metodologia").optInt("codigo", 0));
			metodologiaVO.setDescricao(item.getJSONObject("metodologia").optString("descricao", ""));
			DetalheTabelaPrecoMetodologiaVO exame = new DetalheTabelaPrecoMetodologiaVO();
			exame.setExame(exameVO);
			exame.setMatColeta(material);
			exame.setMetodologia(metodologiaVO);
			retorno.add(exame);
		}
		return retorno;
	}

	private JSONArray consultarExamesMetodologiaAPI(int filial) throws Exception {
		// Same request and error handling as consultarExamesAPI, against the methodology endpoint.
		HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/examesparaatualizartabelametodologia")).newBuilder()
		    .addQueryParameter("filial", String.valueOf(filial))
		    .build();
		Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login, TabelaPreco.getModuloAcesso());
		try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {

			if (!response.isSuccessful()) {
				throw new IOException("Falha na requisição HTTP: " + response.code() + " - " + response.message());
			}
			ResponseBody body = response.body();
			// As in consultarExamesAPI, a length of -1 passes and only zero length is rejected.
			if (body == null || body.contentLength() == 0) {
				throw new IOException("Resposta sem corpo (body nulo)");
			}
			String jsonString = body.string();
			JSONArray json = new JSONArray(jsonString);
			return json;
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean verificarPorteUsadoPrecoDiferenciado(String codigoFilial, String codigoTabela, String porte) {
		try {
			// A database failure is logged and reported as true, so the porte is then treated as
			// in use.
			return dao.verificarPorteUsadoPrecoDiferenciado(codigoFilial, codigoTabela, porte);
		} catch (SQLException e) {
			ErrorLogger.gravarLog("Falha ao validar o porte no convênio diferenciado" + "\n" + e.getMessage(), e.getStackTrace(), "TabelaPrecoService");
			return true;
		}
	}
}
