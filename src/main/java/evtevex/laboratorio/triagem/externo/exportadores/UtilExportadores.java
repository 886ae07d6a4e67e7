package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.CriaLoteExportacao;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.externo.jalisws.LoteEvtevexWSDao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.utils.ThreadDaoException;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Rotinas comuns aos exportadores de laboratório externo.
 */
public class UtilExportadores {

	/**
	 * Acumula a mensagem no retorno, por laboratório. Mensagens do mesmo laboratório ficam uma por
	 * linha.
	 */
	public static void adicionarMensagemRetorno(String mensagem, String laboratorio, RetornoImpressaoEtiquetas retorno) {
		if (retorno == null || Funcoes.textoVazio(mensagem)) {
			return;
		}
		Map<String, String> mensagens = retorno.getMensagensRetornoLabExterno();
		String anterior = mensagens.get(laboratorio);
		mensagens.put(laboratorio, Funcoes.textoVazio(anterior) ? mensagem : anterior + "\n" + mensagem);
	}

	/**
	 * Testa o endereço do web service. imprimiu do retorno indica se respondeu HTTP 200; o motivo
	 * da falha vai nas mensagens do retorno (e na tela, fora do Coleta Web).
	 */
	public static RetornoImpressaoEtiquetas comunicacaoOk(String enderecoWebService, boolean isColetaWeb, String laboratorio) {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		String mensagem;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(enderecoWebService).openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
			urlConnection.connect();

			int codigoResposta = urlConnection.getResponseCode();
			if (codigoResposta == HttpURLConnection.HTTP_OK) {
				retorno.setImprimiu(true);
				return retorno;
			}
			if (codigoResposta == HttpURLConnection.HTTP_NOT_FOUND) {
				mensagem = "Endereço do WebService inválido.";
			} else if (codigoResposta == HttpURLConnection.HTTP_UNAUTHORIZED) {
				mensagem = "Não autorizado.";
			} else if (codigoResposta == HttpURLConnection.HTTP_UNAVAILABLE) {
				mensagem = "Serviço indisponível.";
			} else {
				mensagem = urlConnection.getResponseMessage();
			}
		} catch (IOException | RuntimeException e) {
			mensagem = "Não foi possível conectar ao WebService " + enderecoWebService + ".\n" + e.getMessage();
		}
		if (!isColetaWeb) {
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, JOptionPane.WARNING_MESSAGE);
		}
		adicionarMensagemRetorno(mensagem, laboratorio, retorno);
		retorno.setImprimiu(false);
		return retorno;
	}

	/**
	 * Chave da requisição na tela: filial e requisição com zeros à esquerda.
	 */
	public static String getChave(Registro reg, int digitosTuboFilial, int digitosTuboRequisicao) {
		return Funcoes.preencheZero(reg.getInt("fil_codigo"), digitosTuboFilial)
				.concat(Funcoes.preencheZero(reg.getInt("req_codigo"), digitosTuboRequisicao));
	}

	/**
	 * Configuração (xml) do laboratório externo na filial, ou vazio se não existir.
	 */
	public static String getXMLConfiguracaoProtocolo(Statement st, int laeCodigo, String filial) throws SQLException {
		try (PreparedStatement ps = st.getConnection()
				.prepareStatement("select lae_configuracao from labexterno where fil_codigo = ? and lae_codigo = ?")) {
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, laeCodigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next() && rs.getString("lae_configuracao") != null) {
				return rs.getString("lae_configuracao");
			}
		}
		return "";
	}

	/**
	 * Conteúdo do arquivo do lote, devolvido ao Coleta Web.
	 */
	public static String getXMLParaColetaWeb(File arquivo) throws IOException {
		return new String(Files.readAllBytes(arquivo.toPath()));
	}

	/**
	 * Conteúdo do arquivo do lote gravado na codificação informada, devolvido ao Coleta Web.
	 */
	public static String getXMLParaColetaWeb(File arquivo, String codificacao) throws IOException {
		return new String(Files.readAllBytes(arquivo.toPath()), codificacao);
	}

	/**
	 * True se algum laboratório H. Pardini ativo da filial imprime as etiquetas pelo HP Direct.
	 */
	public static boolean isEnvioHpDirect(Statement st, String filial, boolean isColetaWeb) {
		for (LaboratorioExterno lab : LaboratorioExterno.getDescricoes(st, false, filial)) {
			if (lab.protocolo == Protocolo.HPardini && StringUtil.getBoolean(lab.configuracao, "enviarEtiquetaHpDirect")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True se algum laboratório H. Pardini ativo da filial envia a requisição pelo web service
	 * (envio automático). No apoio web a requisição vai sempre pelo web service.
	 */
	public static boolean isEnvioRequisicaoHP(Statement st, String filial, boolean isColetaWeb, boolean isApoioWeb) {
		for (LaboratorioExterno lab : LaboratorioExterno.getDescricoes(st, false, filial)) {
			if (lab.protocolo == Protocolo.HPardini
					&& (isApoioWeb || StringUtil.getBoolean(lab.configuracao, "envioAutomatico"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Primeiro laboratório Álvaro ativo da filial, ou null.
	 */
	public static LaboratorioExterno localizaLabExterno(String filial, Statement st) throws SQLException, ThreadDaoException {
		return localizaLabExterno(filial, st, Protocolo.Alvaro, false);
	}

	/**
	 * Primeiro laboratório Evtevex WS ativo da filial, ou null.
	 */
	public static LaboratorioExterno localizaLabExternoEvtevexWS(String filial, Statement st) throws SQLException, ThreadDaoException {
		return localizaLabExterno(filial, st, Protocolo.EvtevexWS, false);
	}

	/**
	 * Primeiro laboratório H. Pardini ativo da filial com envio da requisição pelo web service, ou
	 * null.
	 */
	public static LaboratorioExterno localizaLabExternoPardiniEnvioRequisicao(String filial, Statement st) throws SQLException, ThreadDaoException {
		return localizaLabExterno(filial, st, Protocolo.HPardini, true);
	}

	private static LaboratorioExterno localizaLabExterno(String filial, Statement st, Protocolo protocolo, boolean somenteEnvioAutomatico) {
		for (LaboratorioExterno lab : LaboratorioExterno.getDescricoes(st, false, filial)) {
			if (lab.protocolo == protocolo
					&& (!somenteEnvioAutomatico || StringUtil.getBoolean(lab.configuracao, "envioAutomatico"))) {
				return lab;
			}
		}
		return null;
	}

	/**
	 * False quando a requisição (ou uma guia do seu grupo) está num lote externo não estornado.
	 */
	public static boolean podeExcluirRequisicaoLoteExternoAlvaro(String requisicao, String filial, Statement st, Statement st2,
			boolean agruparGuiasInterface, String filialPadrao) throws SQLException {
		Integer[] guias = agruparGuiasInterface ? RecepcaoUtil.verificaMultiGuias(st2, filial, requisicao, true)
				: new Integer[] { Integer.valueOf(requisicao.trim()) };

		StringBuilder sql = new StringBuilder("select 1 from loteexternorequisicao ");
		sql.append(" where fil_codigo = ? and fil_kodigo = ? ");
		sql.append("   and req_codigo = any (?) ");
		sql.append("   and leq_dataestorno is null ");
		try (PreparedStatement ps = st2.getConnection().prepareStatement(sql.toString())) {
			ps.setInt(1, Integer.parseInt(filialPadrao.trim()));
			ps.setInt(2, Integer.parseInt(filial.trim()));
			ps.setArray(3, st2.getConnection().createArrayOf("integer", guias));
			return !ps.executeQuery().next();
		}
	}

	/**
	 * Recipientes (rec_kodigo) de cada exame da requisição gravados no lote.
	 */
	public static List<Registro> pegaExamesRequisicaoRecipiente(Statement st, int laeCodigo, String requisicao, String filial,
			String lote, String filialPadrao) throws SQLException {
		List<Registro> retorno = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_kodigo as fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo as rec_kodigo ");
		sql.append("  from loteexternoexamerequisicaorecip ");
		sql.append(" where fil_codigo = ? and fil_kodigo = ? and lae_codigo = ? and req_codigo = ? and lex_codigo = ? ");
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			ps.setInt(1, Integer.parseInt(filialPadrao.trim()));
			ps.setInt(2, Integer.parseInt(filial.trim()));
			ps.setInt(3, laeCodigo);
			ps.setInt(4, Integer.parseInt(requisicao.trim()));
			ps.setInt(5, Integer.parseInt(lote.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				retorno.add(new Registro(rs));
			}
		}
		return retorno;
	}

	/**
	 * Recarrega os exames desmembrados de cada exame da lista da requisição.
	 */
	public static void processaDesm(Registro req, List<Registro> exames, LaboratorioExterno labSelecionado, Statement st) throws SQLException {
		if (exames == null) {
			return;
		}
		Set<String> chaves = new HashSet<String>();
		for (Registro exa : exames) {
			List<Registro> desm = IntegracaoLabExterno.getExamesDesmembrados(req.getString("fil_codigo"), exa,
					labSelecionado.codigoLab, chaves, st);
			exa.setValor("listaexames", desm);
		}
	}

	/**
	 * Quantidade de tubos (recipientes) do exame na requisição.
	 */
	public static int quantidadeTuboRecipiente(Registro exa, Statement st) {
		return CriaLoteExportacao.quantidadeTuboRecipiente(exa, st);
	}

	/**
	 * Retorno do web service gravado para a requisição no lote informado, ou no último lote não
	 * estornado quando lote é nulo. Vazio se não houver.
	 */
	public static String retornoWs(Registro reg, String codLabExterno, String lote, Statement st, String filialPadrao) throws SQLException {
		StringBuilder sql = new StringBuilder("select leq_retornows from loteexternorequisicao ");
		sql.append(" where fil_codigo = ? and fil_kodigo = ? and req_codigo = ? and lae_codigo = ? ");
		sql.append("   and leq_retornows is not null ");
		if (Funcoes.textoVazio(lote)) {
			sql.append(" and leq_dataestorno is null ");
		} else {
			sql.append(" and lex_codigo = ? ");
		}
		sql.append(" order by lex_codigo desc ");
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			ps.setInt(1, Integer.parseInt(filialPadrao.trim()));
			ps.setInt(2, reg.getInt("fil_codigo"));
			ps.setInt(3, reg.getInt("req_codigo"));
			ps.setInt(4, Integer.parseInt(codLabExterno.trim()));
			if (!Funcoes.textoVazio(lote)) {
				ps.setInt(5, Integer.parseInt(lote.trim()));
			}
			ResultSet rs = ps.executeQuery();
			if (rs.next() && rs.getString("leq_retornows") != null) {
				return rs.getString("leq_retornows");
			}
		}
		return "";
	}

	/**
	 * Exames da requisição (com seus recipientes) configurados para o laboratório externo.
	 */
	public static ResultSet selecionaExames(String filial, String requisicao, String codRecipiente, Statement st,
			LaboratorioExterno labExterno, boolean somenteConfigurados) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, b.exa_descricao, a.exr_situacao, ");
		sql.append("  (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ");
		sql.append("        ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) AS exr_codigoapoiado, ");
		sql.append("  f.rec_kodigo, rec.rec_descricao, g.ele_xmllabexterno ");
		sql.append("  from examerequisicao a ");
		sql.append("  left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		sql.append("  left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.req_codigo = f.req_codigo ");
		sql.append("       and a.exa_codigo = f.exa_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = 'C' ");
		sql.append("  left join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = f.rec_kodigo ");
		sql.append("  join examematcoletalabexterno g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo ");
		sql.append("       and a.mco_codigo = g.mco_codigo and g.lae_codigo = ? ");
		sql.append(" where a.fil_codigo = ? ");
		sql.append("   and a.req_codigo = ? ");
		sql.append("   and a.exr_excluido = false ");
		sql.append("   and coalesce(g.ele_bloqueado, false) = false ");
		if (!Funcoes.textoVazio(codRecipiente)) {
			sql.append(" and f.rec_kodigo = ? ");
		}
		if (somenteConfigurados) {
			sql.append(" and length(coalesce(g.ele_xmllabexterno, '')) > 0 ");
		}
		sql.append(" order by a.exa_codigo, a.mco_codigo ");
		PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
		ps.setInt(1, Integer.parseInt(labExterno.codigoLab.trim()));
		ps.setInt(2, Integer.parseInt(filial.trim()));
		ps.setInt(3, Integer.parseInt(requisicao.trim()));
		if (!Funcoes.textoVazio(codRecipiente)) {
			ps.setInt(4, Integer.parseInt(codRecipiente.trim()));
		}
		return ps.executeQuery();
	}

	/**
	 * True quando o lote do registro (lex_codigo) foi estornado para a requisição.
	 */
	public static boolean verificaEstornoLote(Registro reg, Statement st) throws SQLException {
		if (Funcoes.textoVazio(reg.getString("lex_codigo"))) {
			return false;
		}
		StringBuilder sql = new StringBuilder("select 1 from loteexternorequisicao ");
		sql.append(" where fil_kodigo = ? and req_codigo = ? and lex_codigo = ? and leq_dataestorno is not null ");
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			ps.setInt(1, reg.getInt("fil_codigo"));
			ps.setInt(2, reg.getInt("req_codigo"));
			ps.setInt(3, reg.getInt("lex_codigo"));
			return ps.executeQuery().next();
		}
	}

	/**
	 * Exames (codigoexame, codigomaterial) da requisição, ou do seu grupo de guias, que já estão
	 * num lote externo ativo com retorno do web service.
	 */
	public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais,
			int agruparInterface, Statement st) {
		return LoteEvtevexWSDao.verificaExamesComLote(filial, requisicao, exames, materiais, st, agruparInterface);
	}
}
