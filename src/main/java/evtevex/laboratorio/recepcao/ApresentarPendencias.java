package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * All work runs in the constructor, so creating an instance queries the database and may show the
 * alert at once.
 */
public class ApresentarPendencias {

	/** título da mensagem ao paciente. */ 
	private static final String TITULO = "Alerta";
	/** opções da mensagem quando há pendências. */
	private String[] opcoesPendencia = { "OK", "Ver pendências" };
	private String[] opcoesObservacao = { "OK" };
	/** atalhos das opções. */
	private static final char[] ATALHO = new char[] { 'O', 'V' };

	// Valores das opções
	private static final int OPCAO_VER_PENDENCIAS = 1;

	/** requisição sendo atendida. */
	private String requisicaoPesquisando;
	/** paciente. */
	private String paciente;

	/** laboratório. */
	private String filial;
	/** statement. */
	private Statement st;
	/** requisições do paciente. */
	private Integer multiguias[];
	/** flag para avaliar se deve ser apresentado mensagem sobre observação da multiguia. */
	private boolean apresentarMultiguias;

	/**
	 * @param filial
	 * @param paciente
	 * @param st
	 * @throws SQLException
	 */
	public ApresentarPendencias(String filial, String paciente, Statement st) throws SQLException {
		// Passes a null requisição and false, so multiguia observations are never looked up.
		this(null, filial, paciente, st, false);
	}

	/**
	 * Verifica se será necessario apresentar uma mensagem para o usuário avisando sobre pendências do paciente
	 * e/ou observação do paciente ou da multiguia.
	 * @param requisicao
	 * @param filial
	 * @param paciente
	 * @param st
	 * @param apresentarMultiguias
	 * @throws SQLException
	 */
	public ApresentarPendencias(String requisicao, String filial, String paciente, Statement st, Boolean apresentarMultiguias) throws SQLException {
		this.requisicaoPesquisando = requisicao;
		this.filial = filial;
		this.paciente = paciente;
		this.st = st;
		// Unboxed here, so a null Boolean throws NullPointerException.
		this.apresentarMultiguias = apresentarMultiguias;
		this.multiguias = RecepcaoUtil.verificaMultiGuias(filial, requisicao);
		apresentaTelaPendencias();
	}

	/**
	 * Busca a mensagem informando se o paciente possui pendências, caso o parâmetro esteja correto.
	 * @return texto com a pendência
	 * @throws SQLException
	 */
	private String buscaMensagemPendencia() throws SQLException {
		// Pendências are shown for parameter values 2 and 3, and observações for 1 and 3. Value 3
		// enables both, and any other value shows nothing.
		if (ParametrosGerais.getPendenciaPaciente() == 2 ||
				ParametrosGerais.getPendenciaPaciente() == 3  ) {
			return RecepcaoUtil.getMensagemPendenciaPaciente(st, filial, paciente, requisicaoPesquisando);
		} else {
			return "";
		}
	}

	/**
	 * Busca a observação do paciente, caso o parâmetro esteja correto.
	 * @return texto com observação
	 * @throws SQLException
	 */
	private String buscaMensagemObservacao() throws SQLException {
		if (ParametrosGerais.getPendenciaPaciente() == 1 ||
				ParametrosGerais.getPendenciaPaciente() == 3  ) {
			String obsPaciente = RecepcaoUtil.getMensagemObservacaoPaciente(st, filial, paciente);
			String obsRequisicao = Funcoes.textoVazio(requisicaoPesquisando) ? "" : buscaMensagensMultiguias();
			// trim drops the separator when one part is empty. For example, "" joined with "X"
			// gives "\nX", which becomes "X".
			return String.join("\n", obsPaciente, obsRequisicao).trim(); 
		} else {
			return "";
		}
	}

	/**
	 * Verifica se existe observação a ser apresentada para multiguia.
	 * @return observação
	 * @throws SQLException
	 */
	private String buscaMensagensMultiguias() throws SQLException {
		// obtem a observação da requisição sendo pesquisada
		String obsRequisicao = RecepcaoUtil.getMensagemObservacaoRequisicao(st, filial, requisicaoPesquisando);
		ArrayList<String> observacoes = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		// adiciona a observação primeiro para evitar que seja exibida duas vezes, quando não tiver multiguias ou outra requisições possuirem a mesma observação
		observacoes.add(obsRequisicao);
		if (apresentarMultiguias) {
			if (multiguias != null) {
				// Codes come from Integer values, so the IN list holds only numbers, for example
				// {12, 15} gives "in (12, 15)".
				sql.append("select req_obs from requisicao where req_codigo in (");
				sql.append(String.join(", ", 
					Arrays.asList(multiguias).stream().map(String::valueOf).collect(Collectors.toList())
				)).append(")");		
				ResultSet rs = st.executeQuery(sql.toString());
				// itera sobre os resultados evitando registros com mesma mensagem
				while (rs.next()) {
					String obs = rs.getString("req_obs");
					// Skips blank observations and any already listed, including the requisição's
					// own.
					if (!(observacoes.contains(obs) || Funcoes.textoVazio(obs)))
						observacoes.add(obs);
				}
			}
		}
		return String.join("\n", observacoes).trim(); 
	}

	/**
	 * Apresenta a mensagem de pendências e/ou observações, quando houver, e abre as pendências do paciente se solicitado.
	 * @throws SQLException
	 */
	private void apresentaTelaPendencias() throws SQLException {
		String pendencia = buscaMensagemPendencia();
		String observacao = buscaMensagemObservacao();
		String mensagem = String.join("\n", pendencia, observacao).trim();
		if (!Funcoes.textoVazio(mensagem)) {
			Integer opcao = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), TITULO, mensagem, 
				pendencia.isEmpty() ? opcoesObservacao : opcoesPendencia, ATALHO, JOptionPane.WARNING_MESSAGE);
			if (OPCAO_VER_PENDENCIAS == opcao) { // Ver pendências
				PendenciasPaciente pendenciasPaciente = PendenciasPaciente.novaInstancia(this);
				if (!Funcoes.objectIsNull(pendenciasPaciente)) {
					pendenciasPaciente.carregaRequisicoes(filial, paciente.trim(), requisicaoPesquisando);
					pendenciasPaciente.setVisible(true);
				}
			}
		}
	}
}
