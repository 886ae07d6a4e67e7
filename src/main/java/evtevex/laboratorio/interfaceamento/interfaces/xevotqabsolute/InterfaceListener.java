/*
 * Imports result files from a directory. buscarResultados lists the .TXT files, waits for each
 * one's size to settle, queues its text on a background ThreadRecebimento and moves the file to an
 * importados subfolder. The thread takes queued texts one at a time, shows progress against
 * arquivosParaLer on a splash message and hands each text to parse. parse matches compound and
 * result lines, decodes the tube label into filial, request and tube codes, and updates the exam's
 * result and situation. enviarRequisicao only updates exam situations and always returns null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterfaceListener extends InterfaceArquivoListener {
		
	private String diretorioImportacao = "";
	
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	private int arquivosParaLer = 0;
	private int arquivosLidos = 0;
	
	/**
	 * The import directory is read once from the first configured equipment, so later changes to
	 * it are not seen by this instance.
	 */
	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		this.diretorioImportacao = c.getDiretorioImportacao();
	}
	
	/**
	 * The date range is ignored, and every call scans the whole directory.
	 */
	@Override
	public void buscarResultados(Date inicio, Date termino) {
		buscarResultados();
	}
		
	public void buscarResultados() {
		HashSet<String> hashExame = new HashSet<String>();
		
		// Matches names ending in .txt in any letter case.
		FilenameFilter filter = (diretorio, name) -> name.toUpperCase().endsWith(".TXT");
		//Retorna o conteúdo da pasta em forma de lista
        File file = new File(diretorioImportacao);
        File[] files = file.listFiles(filter);
		
        //Verifica se existem arquivos no diretorio determinado
		if (files == null || files.length <= 0) {
			// listFiles returns null when the directory does not exist or cannot be read, so that
			// case also lands here.
			fireMensagemEnviada("Sem arquivos para importar", 0, 10000);
			return;
		}
		
		//Realiza a leitura da pasta determinada
		arquivosParaLer = files.length;
		// Both counters are shared with the receiving thread, which compares them to hide the
		// splash once the last file is parsed.
		arquivosLidos = 0;
		for(File f : files) {
			//Verifica se o arquivo já foi escrito totalmente no diretório comparando o seu tamanho
			long tam = f.length();
			// A file counts as stable when its size is unchanged after a one-second pause. At most
			// two tries are made, so a file still growing after about two seconds, or an
			// interrupted wait, is left in place for a later call.
			boolean isStable = false;
			for (int cont = 1; cont < 3; cont++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				if (tam == f.length()) {
					isStable = true;
					break;
				}
				tam = f.length();
			}
			
			//Se o arquivo já terminou de ser escrito, então pode fazer a leitura
			if (isStable) {
				try {			
					//Recupera o objeto File referente ao arquivo
					String texto = StringUtil.lerArquivoTexto(f);
					// A text shorter than 21 characters throws here, before it is queued or moved,
					// and the catch below reports it.
					String text = texto.substring(0, 21);
					addListaRecebimento(texto);
					hashExame.add(text);
				
					//Deixa sempre com barra no final para não recriar a pasta caso ela exista
					String dir = diretorioImportacao.endsWith("/") ? 
							diretorioImportacao + "importados/" :
							diretorioImportacao + "/importados/";
							
					File pasta = new File(dir);
					if (!pasta.exists()) pasta.mkdir();
					
					// The timestamp prefix keeps repeated imports of the same file name apart in
					// the archive folder.
					File novoArquivo = new File(dir + Funcoes.formataData("yyyyMMdd_HHmmss", new Date()) + "_" + f.getName());
					// If the move fails the file is deleted, so the next scan cannot queue it a
					// second time.
					if (!f.renameTo(novoArquivo)) {
						f.delete();
					}
					
				} catch (Exception e) {
					Funcoes.mensagem(null, "Não foi possível importar os resultados, verifique o diretório de importação de resultados.\nMensagem: "+ e.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		}		
	}

	@Override
	public String parse(String message) {
		// Separa a mensagem em linhas
		String[] linhas = message.split(System.lineSeparator());
		// Holds the name from the latest Compound line, so each result line uses the compound
		// above it. It stays null for results that appear before any such line.
		String alternativo = null;
		Pattern patternCompound = Pattern.compile("Compound\\s+\\d+:\\s+(\\S+)");
		// A result line holds a number, the tube label with an optional R marking a repeat, and a
		// decimal value. For example, "7 0100012301R 3.45" gives tube "0100012301", repeat true
		// and value "3.45".
		Pattern patternLinha = Pattern.compile("^(\\d+)\\s+(\\d+R?)\\s+([\\d\\.]+)$");
		
		for(String linha : linhas) {
			linha = linha.trim();			
			
			Matcher matcherCompound = patternCompound.matcher(linha);
			if (matcherCompound.find()) {
				alternativo = matcherCompound.group(1);
			} else {
				Matcher matcherLinha = patternLinha.matcher(linha);
				if (matcherLinha.find()) {
					
					String tuboBruta = matcherLinha.group(2);
					boolean repeticao = tuboBruta.endsWith("R");
					String tubo = tuboBruta.replace("R", "");
					String resultado = matcherLinha.group(3);
					
					// The full label length is the sum of the filial, request and tube widths from
					// the general parameters.
					int digitosTuboRequisicao = 
							ParametrosGerais.getDigitosTuboFilial() + 
							ParametrosGerais.getDigitosTuboRequisicao() + 
							ParametrosGerais.getDigitosTuboTubo();
					
					//Se não for vazio, nem numérico e nem do tamanho de etiqueta
					if (!Funcoes.textoVazio(tubo) && !Funcoes.isNumeric(tubo) && tubo.length() != digitosTuboRequisicao) {
						// A rejected line is reported as an exception, and the rest of the message
						// is still parsed.
						fireExcecaoEncontrada("Requisição inválida: " + tubo);
						continue;
					}
					
					// Two statements are opened per result line, and the finally below closes
					// both, including when a continue skips the line.
					Statement st = Conexao.getStatement();
					Statement st2 = Conexao.getStatement();
					
					try {
						DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(tubo);
						
						if (descritorCodigoEtiqueta == null) {
							fireExcecaoEncontrada("Interfaceamento do exame " + alternativo + " não encontrado para etiqueta: " + tubo);
							continue;
						}
						
						// Each part of the decoded label is zero-padded to its configured width
						// before it is used as a key.
						String filCodigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
						String reqCodigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(),ParametrosGerais.getDigitosTuboRequisicao());
						String recCodigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
						
						String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, alternativo);
						if (intCodigo == null) {
							fireExcecaoEncontrada("Interfaceamento do exame " + alternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
							continue;
						}
						
						ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, alternativo);
						if (exame == null) {							
							fireExcecaoEncontrada("Código LIS do exame " + alternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
							continue;
						}
						
						// The decimal point becomes a comma, so "3.45" is stored as "3,45".
						resultado = resultado.replaceAll("\\.",  ","); 
						// Verifica se o exame possui repetição
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						
						// Only a line marked R whose exam is already in situation 3 or 4 counts as
						// a repeat; any other line is treated as a first result.
						boolean isRepeticao = (sit == 3 || sit == 4) && repeticao;
						
						String campo = !isRepeticao ? "resultado_quantitativo" : "repeticao_quantitativo";
						
						Map<String, Object> dados = new HashMap<String, Object>();
						dados.put(campo, resultado.replace(".", ","));
						
						atualizarResultadoExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
						exame.getCodigoMaterial(), intCodigo, resultado);
						
						// The situation changes only from 2 or 3: to 4 for a repeat and to 2
						// otherwise. Any other situation keeps its value, although the result is
						// still written.
						if (sit == 3 || sit == 2) {
							atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), 
									exame.getCodigoMaterial(), intCodigo, null, isRepeticao ? 4 : 2);
						}
						
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(null,ex.getMessage(), ex.getStackTrace());
						// Any failure stops the whole message and returns this error text, and
						// lines after it are not parsed.
						return "Erro ao realizar parse de dados recebidos do equipamento";
					} finally {
						Conexao.fecharStatement(st, st2);				
					}
				}				
			}	
		}
		
		return "Resultados recebidos com sucesso";
	}
	
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
			String prioridade, String filCodigo, String intCodigo, String reqCodigo, 
			String mcoCodigo, String recCodigo, String exames, String acao) {
		
		// Only action "N" changes anything; every other action returns null without touching the
		// database.
		if (acao.equals("N")) {

			Statement st = Conexao.getStatement();
			
			try {
				// The exam list is space-separated. Each exam below situation 2 becomes 1, and any
				// other becomes 3.
				for (String exame : exames.split(" ")) {					
					
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
	
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null,
							situacao < 2 ? 1 : 3);
				}
				// arquivaSQL is called only after every exam has been updated; a failure calls
				// anulaSQL instead and shows the error.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {}
				ErrorLogger.mostraMensagem(null,e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);				
			}

		}
		
		return null;
	}
	
	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}
	
	private void restartThreadRecebimento() {
		// A thread still draining its list picks up newly queued messages in its own loop.
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) 
			return;
		
		// A Thread can be started only once, so a finished thread is replaced by a new one that
		// takes over any texts still in the old list.
		if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {			
			List<String> lista = threadRecebimento.getListaRecebimento();
			
			threadRecebimento = new ThreadRecebimento();
			
			threadRecebimento.addListaRecebimentos(lista);
			
		}
		if (threadRecebimento != null)
			threadRecebimento.start();		
	}
	
	class ThreadRecebimento extends Thread {
		
		/**
		 * The field is read and changed only inside synchronized methods of this thread object.
		 */
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		/**
		 * Set once the list is found empty, which is how restartThreadRecebimento knows a new
		 * thread is needed.
		 */
		private boolean encerrada = false;

		public synchronized List<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public synchronized void addListaRecebimentos(List<String> messages) {
			listaRecebimento.addAll(messages);
		}
		
		private synchronized boolean isEncerrada() {
			return encerrada;
		}

		/**
		 * Because encerrada is set under the same lock as the empty check, any text added after
		 * this point sees the thread as finished and causes a new thread to start.
		 */
		private synchronized String proximaMensagem() {
			if (listaRecebimento.isEmpty()) {
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

		@Override
		public void run() {
			SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
			
			splash.mostrar("Importando resultados... Aguarde");
			try {
				String message;
				while((message = proximaMensagem()) != null) {
					arquivosLidos++;
					splash.setText("Importando resultados " + arquivosLidos + " de " + arquivosParaLer + " arquivos... Aguarde");
					
					parse(message);
					
					// The splash is hidden when the count reaches the total, and again in finally
					// in case the loop ends early.
					if (arquivosLidos == arquivosParaLer) {
						splash.apagar();						
					}
					
					Conexao.arquivaSQL();
					sleep(100);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				splash.apagar();
			}
		}
		
	}
	
}
