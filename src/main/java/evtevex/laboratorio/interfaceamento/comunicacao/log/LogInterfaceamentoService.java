/*
 * Keeps a raw communication log in logDadosBrutos.txt in the user's home folder and later moves it
 * into the database. escreverArquivo appends one entry to the file. salvarArquivo stores the
 * file's whole text once per interface code and then deletes the file. criarArquivo saves an
 * existing file that way and then starts a new one. Each public operation first checks
 * isPermitirGravarLog and does nothing when it is false, and file errors are rethrown as
 * LogInterfaceamentoException.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.log;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogComunicacaoInterface;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.Arquivo;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.util.Funcoes;

import java.util.Date;

import javax.swing.JOptionPane;

public class LogInterfaceamentoService {

	private final static String CAMINHO = System.getProperty("user.home").toString() + "/logDadosBrutos.txt";
	private final LogInterfaceamentoDao dao = new LogInterfaceamentoDao();
	private final Arquivo arquivo = new Arquivo(CAMINHO);

	public void escreverArquivo(LogComunicacaoInterface log) throws LogInterfaceamentoException {
		try {
			if (isPermitirGravarLog()) {
				// criarMensagem runs before the existence check. So when there is no file the
				// message is "", and the newly created file is then written empty.
				String mensagem = criarMensagem(log.getLog());
				if (!arquivo.existe()) {
					this.arquivo.criar("");
				}
				mensagem = removerLinhaVazia(mensagem);
				// escrever replaces the whole file, so the new contents are the previous text
				// followed by the new entry.
				this.arquivo.escrever(mensagem);
			}
		}
		catch (final ArquivoException e) {
			throw new LogInterfaceamentoException(e);
		}
	}

	public void salvarArquivo(final Integer filial, final Integer[] codigoInterfaceamento)
			throws LogInterfaceamentoException {
		try {
			if(isPermitirGravarLog()) {
				if(this.arquivo.existe()) {
					String operacao = this.arquivo.ler();
					if (!Funcoes.textoVazio(operacao)) {
						final char[] listaComparacao = {};
						for (final char valor : listaComparacao) {
							if (operacao.contains(String.valueOf(valor))) {
								operacao = operacao.replace(String.valueOf(valor),
										Variaveis.equip.parseMessage(String.valueOf(valor)));
							}
						}
						salvar(filial, codigoInterfaceamento, operacao);

					}

					// The file is deleted even when its text was empty and nothing was saved.
					this.arquivo.excluir();

				}
				else {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi encontrado o arquivo de comunicação do equipamento.", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		catch (final ArquivoException e) {
			throw new LogInterfaceamentoException(e);
		}
	}

	private void salvar(final Integer filial, final Integer[] codigoInterfaceamentos, final String operacao)
			throws LogInterfaceamentoException {
		final Integer codigo = -1;
		// Every code in the array gets its own row with the same text and time of creation.
		for (final Integer codInterfaceamento : codigoInterfaceamentos) {
			final LogInterfaceamento log = new LogInterfaceamento(codigo, filial, codInterfaceamento, new Date(),
					operacao);
			this.dao.save(log);
		}
	}

	private String criarMensagem(final String log) throws ArquivoException {
		if(this.arquivo.existe()) {
			StringBuilder mensagem = new StringBuilder(this.arquivo.ler());
			mensagem.append(log + "\n");
			return mensagem.toString();
		}
		return "";
	}

	public void criarArquivo(LogArquivoInterface log) throws LogInterfaceamentoException {
		try {
			if (isPermitirGravarLog()) {
				if(this.arquivo.existe()) {
					// salvarArquivo deletes the file after saving, so criar then starts it again
					// with one empty line.
					salvarArquivo(log.getFilial(), log.getInterface());
				}
				this.arquivo.criar("");
			}
		}
		catch (final ArquivoException e) {
			throw new LogInterfaceamentoException(e);
		}
	}

	/**
	 * Drops one trailing character while the last three are newlines, leaving at most two:
	 * "ab\n\n\n\n" becomes "ab\n\n". Messages of three characters or fewer are returned unchanged.
	 */
	private String removerLinhaVazia(String mensagem) {
		if (contemQuantidadeMinima(mensagem)) {
			int tamanho = mensagem.length();
			for (int x = 0; x < tamanho; x++) {
				if (contemLinhaVazia(mensagem, tamanho)) {
					mensagem = mensagem.substring(0, tamanho - 1);
					tamanho = mensagem.length();
				}
			}
		}
		return mensagem;
	}

	private boolean contemQuantidadeMinima(String mensagem) {
		return !Funcoes.textoVazio(mensagem) && mensagem.length() > 3;
	}

	private boolean contemLinhaVazia(String mensagem, int tamanho) {
		return mensagem.substring(tamanho-3, tamanho).contains("\n\n\n");
	}

	/**
	 * Only the first entry of Variaveis.equipamentos is consulted. One of its EquipamentoFilial
	 * allowing logging is enough, and an empty list gives false.
	 */
	public boolean isPermitirGravarLog() {
		boolean permitirGravarLog = false;
		// basta um equipamento permitir para gravar o log
		if (!Variaveis.equipamentos.isEmpty()) {
			for (final EquipamentoFilial equipamentoFilial : Variaveis.equipamentos.get(0).getEquipamentos()) {
				permitirGravarLog = permitirGravarLog || equipamentoFilial.isPermitirGravarLog();
			}
		}
		return permitirGravarLog;
	}

}
