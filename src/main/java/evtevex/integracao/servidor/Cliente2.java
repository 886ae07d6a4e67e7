package evtevex.integracao.servidor;

import static evtevex.integracao.servidor.Servidor2.*;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.mensagens.VerificaMensagens;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Client side of the branch integration. Each call to integrar runs one whole conversation over
 * one socket.
 */
public class Cliente2 {

	private final static int TIMEOUT = 30000;
	
	private Socket sock = null;	
	private String codigoFilial = null;
	private DadosIntegracaoFilial dados = null;	
	private String mensagemRetorno = null;
	private ArrayList<String> listaArquivosIntegrados = null;
	private ExportacaoMonitor exportacaoMonitor = null;
	private Date tempoIteracaoAnterior = null;
	private long mediaTempoIteracoes = 0;
	
	/**
	 * Used when an IP entry has no ":porta" suffix.
	 */
	private final int PORTA = 4446;
	
	/**
	 * Read once when the object is created. Later changes to the parameter do not affect this
	 * instance.
	 */
	private final String charset = ParametrosLocais.getParametro("codificacaoIntegracaoOffline");


	
	public Cliente2(String codigoFilial, ExportacaoMonitor exportacaoMonitor) {
		super();
		this.codigoFilial = codigoFilial;
		this.exportacaoMonitor = exportacaoMonitor;
		// exportacaoMonitor is used here, so it must not be null, even though setHint checks for
		// null.
		exportacaoMonitor.addExportacaoListener(Laboratorio.getJanelaMonitoramentoIntegracaoOffLine());
	}
	
	

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	/**
	 * ips is a ';'-separated list and the first reachable entry is used. path is joined directly
	 * to the file names, so it must end with a separator. Returns false on any error, and
	 * getMensagemRetorno then holds the message.
	 */
	public boolean integrar(String ips, String path, ArrayList<String> arquivosParaEnviar){

		boolean erro = false;

		try{		
			
			if (debug) {
				System.out.println("Validando dados da filial.");
			}
			
			// VALIDA SE A FILIAL ESTA DEFINIDA
			if (codigoFilial == null || Funcoes.textoVazio(codigoFilial) || !Funcoes.isNumeric(codigoFilial)){
				throw new Exception("A filial da estação não foi definida.");
			}

			// VALIDA DADOS DA FILIAL
			validarDadosFilial();

			// CONECTA
			if (debug) {
				System.out.println("Conectando...");
			}
			setHint("Conectando ao servidor...");

			int contadorIPs = 0;
			StringBuilder excIPs = new StringBuilder();

			ArrayList<String> listaIP = StringUtil.explode(ips, ";");
			String ipAtual = "";
			int porta = PORTA;

			// TENTA FAZER A CONEXAO, COM BASE NA LISTA DE IP QUE O USUARIO COLOCOU
			for (String ip : listaIP) {
				try {

					ipAtual = ip;

					// VERIFICA SE ESTA UTILIZANDO UMA PORTA INFORMADA PELO USUARIO
					String[] ipPorta = ip.split(":");
					if (ipPorta.length > 1) {
						ipAtual = ipPorta[0];
						// porta is not reset for each entry, so an entry without its own port uses
						// the last port given earlier in the list.
						porta = Integer.parseInt(ipPorta[1]);
					}

					// VERIFICA SE AQUELE IP ESTA NO AR
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(ipAtual, porta), 5000);
					if (socket.isConnected()) {
						socket.close();
					} else {
						continue;
					}

					// DA SEQUENCIA A CONEXAO COM O IP SELECIONADO
					sock = new Socket(ipAtual, porta);
					sock.setKeepAlive(true);
					// Every read on this socket blocks for at most TIMEOUT ms and then throws,
					// which surfaces as an integration error.
					sock.setSoTimeout(TIMEOUT);
					break;
				} catch (Exception e) {
					// GUARDA OS ERROS ENCONTRADOS DURANTE A CONEXAO
					excIPs.append(ipAtual).append(": ").append(e.getMessage()).append("\n");
					contadorIPs++;
					continue;
				}
			}

			// VALIDA SE A CONEXAO FOI BEM SUCEDIDA
			if (sock == null || sock == null || !sock.isConnected() && contadorIPs == listaIP.size()) {
				throw new Exception("Erro ao conectar: \"" + excIPs + "\".");
			}

			if (debug) {
				System.out.println("Conectado.");
			}

			InputStream input = sock.getInputStream();
			if (input == null){
				throw new Exception(Erros.FLUXO_ENTRADA_NULO.toString());
			}

			// PEGAR OS DADOS DE ENTRADA DO SERVIDOR
			BufferedInputStream sis = new BufferedInputStream(input);


			// REQUISITA A CONEXÃO
			setHint("Negociando conexão com o servidor.");
			// The branch code goes in the request as 2 bytes. A numeric code too large for an int
			// makes parseInt throw here.
			if (requisitaConexao(sis, sock.getLocalAddress().getHostAddress().getBytes(),
					Integer.parseInt(codigoFilial), dados.getUltimaIntegracaoRecebida(),
					dados.getUltimoLogIntegracaoRecebido())){

				if (debug) {
					System.out.println("Requisição de conexão aceita");
				}

				// DELETA ARQUIVOS ANTIGOS, SE FOR O CASO.
				setHint("Enviado pedido de remoção de arquivos antigos já integrados.");
				// The steps must run in this order because each one is a request and reply on the
				// same socket: remove old files, ask for the last processed number, send, wait for
				// processing, receive, then finish.
				removeArquivosAntigos(sis, path);

				// PEGA O ULTIMO NUMERO DE ARQUIVO QUE A MATRIZ JA PROCESSOU DA FILIAL
				long ultimoArquivoProcessadoMatriz = requisitaUltimoArquivoProcessadoMatriz(sis);
				
				setHint("Enviando arquivos para o servidor.");
				enviaArquivos(sis, path, arquivosParaEnviar, ultimoArquivoProcessadoMatriz);

				setHint("Aguardando servidor processar os arquivos.");
				processaArquivos(sis, path);

				setHint("Recebendo arquivos do servidor.");
				recebeArquivos(sis, path, dados.getUltimaIntegracaoRecebida());
				
				// Runs only after every exchange above succeeded. Any earlier exception skips it,
				// so the files stay in place for the next attempt.
				moveRenomeiaArquivosEnviados(path, arquivosParaEnviar);

				if (debug) {
					System.out.println("========================================================================");
					System.out.println("Finalizando conexao.");
					System.out.println("========================================================================");
				}
				setHint("Finalizando conexão.");
				encerraConexao();

			}else{
				throw new Exception(Erros.CONEXAO_RECUSADA_SERVIDOR.toString());
			}

		}catch(Exception e){
			erro = true;
			if (debug) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			// Null messages and the unexpected-server-message error go only to the status hint.
			// All other errors open an error dialog. mensagemRetorno is set in both cases.
			if (e.getMessage() != null && !e.getMessage().equalsIgnoreCase(Erros.RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_INESPERADA.toString())) {
				VerificaMensagens.mostraErro(Laboratorio.getInstancia(), e.getMessage());
			} else {
				setHint(e.getMessage());
				if (debug) {
					System.out.println("========================================================================");
					System.out.println(e.getMessage());
					System.out.println("========================================================================");
				}
			}
			mensagemRetorno = e.getMessage();

		}finally{
			try {
				if (debug) {
					System.out.println("fechando socket");
				}
				// The socket is closed whether or not ENCERRA_CONEXAO was sent.
				if (sock != null){
					sock.close();
				}
			}catch (IOException e){
				if (debug) {
					System.out.println("Erro ao fechar socket.\n" + e.getMessage());
				}
			}

		}
		
		if (erro) {
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * Asks the matrix for the number of the last branch file it processed. Files up to that number
	 * are not sent again.
	 */
	private long requisitaUltimoArquivoProcessadoMatriz(BufferedInputStream bis) throws Exception {		

		mensagemLog("Requisitando ultimo arquivo recebido pela matriz.", false, null);

		OutputStream output = sock.getOutputStream();

		byte[] mensagem = {TipoMensagem.REQUISITA_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ.codigo};

		output.write(mensagem);
		output.flush();

		byte[] resposta = new byte[TipoMensagem.getTamanhoMaximo()];

		try{

			mensagemLog("Mensagem de requisicao de ultimo arquivo recebido pela matriz enviada", false, null);

			// Only one read is made, so the reply must arrive within it. read returns -1 at end of
			// stream, and the buffer is trimmed only when the count is not negative.
			int controle = bis.read(resposta);

			mensagemLog("Mensagem recebida", false, null);

			// VERIFICA QUANTOS BYTES FORAM LIDOS
			if (controle >= 0){
				resposta = subArrayByte(resposta, 0, controle);
			}

			mensagemLog("Controle = " + controle, false, null);

			// An empty reply is treated as a missing message type.
			if (resposta.length < 1){	
				mensagemLog("Tamanho da mensagem incorreto", false, null);
				throw new Exception(Erros.TIPO_NAO_INFORMADO.toString());					
			}

			// CONVERTE A RESPOSTA NO NUMERO DO ULTIMO ARQUIVO PROCESSADO
			long numeroArquivo = converteArrayByteNumero(resposta, 8);

			mensagemLog("Ultimo arquivo processado pela matriz = " + numeroArquivo, false, null);

			return numeroArquivo;

		}catch(Exception e){
			throw new Exception(Erros.ERRO_AO_REQUISITAR_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ.toString() + ".\n"
					+ e.getMessage() + "\nTamanho da mensagem = " + resposta.length + ".");
		}
	}


	private void processaArquivos(BufferedInputStream sis, String path) throws Exception{

		// ENVIA E INTEGRA OS ARQUIVOS RECEBIDOS
		Statement st = null;

		try{

			st = ConexaoTemporaria.getStatement();

			enviaIntegraArquivosRecebidos(this, sis, sock.getOutputStream(), String.valueOf(dados.getCodigo()), path, st, StringUtil.getCharsetIntegracao(charset));

		}finally{
			if (st != null){
				ConexaoTemporaria.fecharStatement(st);
			}
		}
	}

	private void removeArquivosAntigos(BufferedInputStream bis, String path) throws Exception {

		// PEGA O FLUXO DE SAIDA DE DADOS
		OutputStream output = sock.getOutputStream();

		if (debug) {
			System.out.println("ULTIMA INTEGRADA = " + dados.getUltimaIntegracaoRecebida());
		}

		// ENVIA PEDIDO DE REMOCAO DE ARQUIVOS
		enviaPedidoRemocaoArquivo(bis, output, dados.getUltimaIntegracaoRecebida(), dados.getUltimoLogIntegracaoRecebido());

		byte[] mensagem = new byte[TipoMensagem.getTamanhoMaximo()];

		try{

			if (debug) {
				System.out.println("Mensagem enviada");
			}

			int controle = bis.read(mensagem);

			// VERIFICA QUANTOS BYTES FORAM LIDOS
			if (controle >= 0){
				mensagem = subArrayByte(mensagem, 0, controle);
			}

			// VERIFICA SE A POSICAO 1 DA MENSAGEM DE RESPOSTA SEJA UM CODIGO DE MENSAGEM VALIDO
			if (mensagem.length < 1){
				throw new Exception(Erros.TIPO_NAO_INFORMADO.toString());
			}

			byte codigoTipoMensagem = mensagem[0];

			// VERIFICA SE A MENSAGEM ENVIADA EH UM REMOVE_ARQUIVOS_ANTIGOS
			if (codigoTipoMensagem == TipoMensagem.REMOVE_ARQUIVOS_ANTIGOS.codigo){

				if (debug) {
					System.out.println("Mensagem de remoção de arquivos recebida.");
				}

				if (debug) {
					System.out.println("ULTIMA GERADA = " + dados.getUltimaIntegracaoGerada());
				}

				// TRATA A MENSAGEM DE REMOCAO DE ARQUIVOS RECEBIDA DO SERVIDOR
				processaRemocaoArquivo(mensagem, bis, output, path, codigoFilial, dados.getUltimaIntegracaoRecebida(), false);

			}
			else{
				if (debug) {
					System.out.println("Mensagem de remoção de arquivos não recebida.");
				}
			}

		}catch(Exception e){
			throw new Exception(Erros.PROCESSANDO_MENSAGENS_ENTRADA_SAIDA.toString() + ".\n"
					+ e.getMessage() + "\nTamanho da mensagem = " + mensagem.length + ".");
		}
	}

	private void validarDadosFilial() throws Exception{

		Statement st = ConexaoTemporaria.getStatement();

		try{
			// BUSCA OS DADOS DA FILIAL
			dados = IntegracaoUtil.buscaDadosFilial(st, String.valueOf(Variaveis.estacaoFilialIntegracao));

		}finally{
			ConexaoTemporaria.fecharStatement(st);
		}


	}


	private boolean requisitaConexao(BufferedInputStream input, byte[] ip, Integer codigoFilial,
			long ultimoArquivoProcessado, long ultimoLogProcessado) throws Exception {

		OutputStream output = sock.getOutputStream();

		byte[] mensagem = concatenarVariosArraysByte(
				new byte[]{TipoMensagem.REQUISITA_CONEXAO.codigo},
				new byte[]{CARAC_ESCAPE},
				converteNumeroArrayByte(codigoFilial.intValue(), 2),
				new byte[]{CARAC_ESCAPE},
				StringUtil.getCharsetIntegracao(charset).getBytes());
		if (debug) {
			System.out.println("tamanho: " + mensagem.length);
		}
		output.write(mensagem);
		output.flush();

		if (debug) {
			System.out.println("Mensagem enviada");
		}

		// Accepted only when the server replies with the REQUISITA_CONEXAO success code.
		return (recebeMensagem(input, Sucessos.REQUISITA_CONEXAO, null, null, null) == 0);
	}

	private void enviaArquivos(BufferedInputStream input, String path, ArrayList<String> arquivosParaEnviar,
			long ultimoArquivoProcessadoMatriz) throws Exception {

		mensagemLog("Processo de envio de arquivos", false, null);

		if (arquivosParaEnviar != null){

			mensagemLog("Há arquivos para enviar", false, null);

			int i;
			// At most 10 files are handled per call. The rest are reported as still pending after
			// the loop.
			for(i = 0; i < arquivosParaEnviar.size() && i < 10; i++){

				// PEGA TODOS OS CARACTERES QUE COMECAM NA POSICAO 5 E VAI ATE A POSICAO 12
				// PARA PEGAR APENAS SEQUENCIA DO NOME DO ARQUIVO
				String numeroArquivo = arquivosParaEnviar.get(i).substring(4, 12);
				
				exportacaoMonitor.setLogAtual(i+1);

				mensagemLog("Verificando se o arquivo já foi enviado -> " + numeroArquivo + " -> Ultimo = " + ultimoArquivoProcessadoMatriz, false, null);

				// Files numbered at or below the matrix's last processed number are skipped and
				// never resent.
				if (Integer.parseInt(numeroArquivo) <= ultimoArquivoProcessadoMatriz){
					
					mensagemLog("O arquivo já foi enviado, indo para a próxima iteracao.", false, null);
					
				}
				else{
				
					atualizaTempoEntreIteracoes();
					
					mensagemLog("Abrindo arquivo para envio", false, null);

					String caminho = path + arquivosParaEnviar.get(i);

					File arquivo = new File(caminho);

					OutputStream output = null;

					try{

						if (!arquivo.exists()){
							throw new Exception(Erros.TRANSFERENCIA_ARQUIVO_NAO_LOCALIZADO.toString());
						}

						mensagemLog("Requisita envio de arquivo", false, null);

						// CALCULA O MD5 DO ARQUIVO
						byte[] md5 = getMD5Arquivo(arquivo);

						mensagemLog("Imprimindo MD5 do arquivo:", false, null);
						imprimeArrayBytes(md5);

						String encoding = StringUtil.getCharsetIntegracao(charset);

						if (Funcoes.textoVazio(encoding)){
							encoding = "P";
						}


						output = this.sock.getOutputStream();

						// ENVIA A MENSAGEM DE REQUISICAO DE ENVIO DO ARQUIVO
						// concatenarVariosArraysByte -> concatena os byte[] em uma unica posicao de um novo byte[].
						byte[] mensagem = concatenarVariosArraysByte(new byte[]{TipoMensagem.ENVIA_ARQUIVO.codigo}, new byte[]{CARAC_ESCAPE}, 
								md5, new byte[]{CARAC_ESCAPE}, arquivosParaEnviar.get(i).getBytes());

						mensagemLog("Imprimindo mensagem de envio de arquivo:", false, null);
						imprimeArrayBytes(mensagem);

						output.write(mensagem);

						output.flush();

						if (debug) {
							System.out.println("Requisição enviada");
						}

						// 0 means the server will accept the content, and 2 means it already has
						// the file.
						int resposta = recebeMensagem(input, Sucessos.ENVIA_ARQUIVO, null, Sucessos.ARQUIVO_JA_EXISTE, null);

						// VALIDA RESPOSTA DO SERVIDOR
						// ACEITA ENVIAR O ARQUIVO
						if (resposta == 0){

							// ENVIA O CONTEUDO DO ARQUIVO PARA O SERVIDOR
							enviaArquivo(this, arquivo, input, output, null);

							// RECEBE MENSAGEM DE FIM DE RECEBIMENTOD DO ARQUIVO
							if (recebeMensagem(input, Sucessos.FIM_RECEBIMENTO_ARQUIVO, null, null, null) != 0){
								throw new Exception(Erros.ENVIA_ARQUIVO_NAO_CONFIRMOU.toString());
							}
						}
						// O SERVIDOR JA POSSUI O ARQUIVO, APENAS CONTINUA O LOOP
						else if (resposta == 2){
							if (debug) {
								System.out.println("O arquivo já existe no outro lado.");
							}
						}
						// O SERVIDOR RECUSOU A REQUISICAO
						else{
							throw new Exception(Erros.ENVIA_ARQUIVO_RECUSADO.toString());
						}
					}catch(Exception e){
						System.out.println(e.getMessage() + ". Path = \"" + caminho + "\".");
						throw new Exception("Erro ao enviar arquivos: \"" + e.getMessage() + "\".");
					}
				}
			}
			
			// Here i is the number of files handled, so with 15 files this reports 5 still to
			// send. When the list has 10 or fewer files it reports 0.
			exportacaoMonitor.setQuantidadeParaEnviar(arquivosParaEnviar.size()-i);
			exportacaoMonitor.setLogAtual(0);
			
			atualizaTempoEntreIteracoes();
			
		}else{
			
			mensagemLog("Não há arquivos para enviar.", false, null);

		}

	}
	
	private void recebeArquivos(BufferedInputStream input, String path, long ultimoArquivo) throws Exception {

		OutputStream output = this.sock.getOutputStream();

		// ENVIA MENSAGEM DE REQUISICAO DE ENVIO DE ARQUIVOS PARA O SERVIDOR
		byte[] mensagem = concatenarVariosArraysByte(
				new byte[]{TipoMensagem.REQUISITA_ARQUIVO.codigo},
				new byte[]{CARAC_ESCAPE},
				converteNumeroArrayByte(Integer.valueOf(codigoFilial).intValue(), 2),
				new byte[]{CARAC_ESCAPE},
				converteNumeroArrayByte(ultimoArquivo, 4));

		if (debug) {
			System.out.println("Enviando requisita arquivo.");
		}
		output.write(mensagem);
		output.flush();

		// RECEBE HEARTBEAT ENQUANTO AGUARDA PREPARO DE ENVIO DE ARQUIVOS PELO SERVIDOR
		if (debug) {
			System.out.println("Aguardando início de HEARTBEAT do servidor enquanto os arquivos são gerados.");
		}
		// If the server does not start a heartbeat, the client goes straight to waiting for files.
		if (recebeMensagem(input, Sucessos.INICIA_HEARTBEAT, null, null, null) == 0){

			// RETORNA SUCESSO PARA O SERVIDOR
			retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, null);

			long tempoInicio = System.currentTimeMillis();

			// AGUARDA RECEBIMENTO DE HEARTBEAT ENQUANTO O SERVIDOR GERA OS ARQUIVOS que devem ser transferidos		
			while (recebeMensagem(input, Sucessos.HEARTBEAT, Sucessos.FINALIZA_HEARTBEAT, null, null) == 0){

				if (debug) {
					System.out.println("**HEARTBEAT**");
				}

				// REENVIA HEARTBEAT PARA O SERVIDOR QUE PAROU ENQUANTO A GERACAO ACONTECE
				retornaMensagem(null, Sucessos.HEARTBEAT, output, null);

				// ATENDE AO LIMITE DE TEMPO PARA RECEBIMENTO DE MENSAGEM
				if (System.currentTimeMillis() - tempoInicio > 5*60*1000){
					retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
					throw new Exception(Erros.HEARTBEAT_LIMITE_TEMPO.toString());
				}				
			}

			// RETORNA SUCESSO PARA O SERVIDOR
			retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, null);

			if (debug) {
				System.out.println("Finalizando HEARTBEAT do servidor enquanto os arquivos são gerados.");
			}
		}



		while(true){

			if (debug) {
				System.out.println("Aguardando ENVIA_ARQUIVO DO SERVIDOR.");
			}

			// PRIMEIRO VERIFICA SE EH O MULTI CODE ENVIA_ARQUIVOS
			if (recebeMensagem(input, Sucessos.ENVIA_ARQUIVO, Sucessos.TODOS_ARQUIVOS_ENVIADOS, Sucessos.ARQUIVO_JA_EXISTE, null) == 0){

				if (debug) {
					System.out.println("ENVIA_ARQUIVO recebido do servidor.");
				}

				// CASO RECEBA O MULTI CODE ENVIA_ARQUIVOS ENTAO ELE AGUARDA POR
				// MD5 + NOME DO ARQUIVO

				if (debug) {
					System.out.println("Aguardando nome do arquivo");
				}

				byte[] mensagemNomeArquivo = new byte[TipoMensagem.ENVIA_ARQUIVO.tamanhoMensagem];
				int controle = input.read(mensagemNomeArquivo, 0, TipoMensagem.ENVIA_ARQUIVO.tamanhoMensagem);

				// VERIFICA QUANTOS BYTES FORAM LIDOS
				mensagemNomeArquivo = subArrayByte(mensagemNomeArquivo, 0, controle);

				// VERIFICA SE A MENSAGEM EH INCORRETA OU VAZIA
				if (mensagem.length < 1){

					if (debug) {
						System.out.println("Erro ao receber nome do arquivo");
					}

					retornaMensagem(Erros.TIPO_NAO_INFORMADO, null, output, null);
					throw new Exception(Erros.TIPO_NAO_INFORMADO.toString());
				}

				if (debug) {
					System.out.println("Nome do arquivo recebido");
				}

				// Reply layout: byte 0 is the type, byte 1 an escape, bytes 2 to 17 the 16-byte
				// MD5, byte 18 an escape, and the file name starts at byte 19 and runs up to 256
				// bytes.
				byte[] escape1 = subArrayByte(mensagemNomeArquivo, 1, 1);
				byte[] md5 = subArrayByte(mensagemNomeArquivo, 2, 16);
				byte[] escape2 = subArrayByte(mensagemNomeArquivo, 18, 1);
				byte[] nomeArquivoAux = subArrayByte(mensagemNomeArquivo, 19, 256);

				if (debug) {
					System.out.println("ESCAPE1 = " + (escape1 == null ? "null" : escape1.toString()));
					System.out.println("NOMEARQUIVO = " + (nomeArquivoAux == null ? "null" : converteArrayByteString(nomeArquivoAux)));
					System.out.println("ESCAPE2 = " + (escape2 == null ? "null" : escape2.toString()));
					System.out.println("MD5 = " + (md5 == null ? "null" : md5.toString()));
				}

				// ESCAPE DA PRIMEIRA POSICAO
				if (escape1 != null){

					if (CARAC_ESCAPE.compareTo(escape1[0]) == 0){

						// ESCAPE DEPOIS DO MD5
						if (escape2 != null && CARAC_ESCAPE.compareTo(escape2[0]) != 0){

							if (debug) {
								System.out.println("Sem caracter de escape (2)");
							}

							retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_ESCAPE, null, output, null);

						}
						else{

							// VERIFICA SE NOME DO ARQUIVO EH VALIDO
							String nomeArquivo = converteArrayByteString(nomeArquivoAux);

							// An invalid name is answered with an error and the loop keeps waiting
							// for the next file instead of failing.
							if (!verificaNomeArquivo(path, nomeArquivo)){

								if (debug) {
									System.out.println("Nome do arquivo incorreto. " + Erros.ENVIA_ARQUIVO_INCORRETA_NOME_ARQUIVO.toString() + " - \"" + path + nomeArquivo + "\".");
								}

								retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_NOME_ARQUIVO, null, output, null);

							}
							else{

								if (debug) {
									System.out.println("Nome do arquivo OK.");
								}


								// VERIFICA SE O ARQUIVO JA EXISTE E COMPARA ENTRE OS MD5s PARA ACHAR AQUIVOS IGUAIS
								if (debug) {
									System.out.println("Retornando mensagem ENVIA ARQUIVO");
								}

								File arquivoAux = null;

								// LIBERA A REFERENCIA DO OBJETO ARQUIVO ASSIM QUE TERMINAR DE USAR
								try{
									arquivoAux = new File(path + nomeArquivo);
									if (arquivoAux.exists()){

										byte[] md5Aux = getMD5Arquivo(arquivoAux);

										// VERIFICA APENAS MD5
										if (comparaMD5(md5, md5Aux)){	

											retornaMensagem(null, Sucessos.ARQUIVO_JA_EXISTE, output, null);

											arquivoAux = null;

											// The file on disk already matches. The client skips
											// the download and waits for the next ENVIA_ARQUIVO.
											// The finally block still runs.
											continue;
										}
										else{
											if (debug) {
												System.out.println("Arquivo diferente.");
											}
										}
									}

									arquivoAux = null;
								}
								finally{
									arquivoAux = null;
								}

								retornaMensagem(null, Sucessos.ENVIA_ARQUIVO, output, null);

								if (debug) {
									System.out.println("Recebendo arquivo");
								}

								// CHAMA O RECEBIMENTO DE ARQUIVO
								recebeArquivo(input, output, path, nomeArquivo, null, null, StringUtil.getCharsetIntegracao(charset));
							}
						}
					}
					else{
						if (debug) {
							System.out.println("Sem caracter de escape (1)");
						}

						retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_ESCAPE, null, output, null);
					}
				}
			}
			// CASO RECEBA O MULTI CODE TODOS_ARQUIVOS_ENVIADOS ENTAO ELE SAI DO LOOP
			// E COMECA O PROCESSO DE INTEGRACAO.
			else{

				if (debug) {
					System.out.println("Recebida mensagem TODOS OS ARQUIVOS ENVIADOS");
				}

				mensagem = new byte[TipoMensagem.getTamanhoMaximo()];
				int controle = input.read(mensagem);

				// VERIFICA QUANTOS BYTES FORAM LIDOS
				if (controle >= 0){
					mensagem = subArrayByte(mensagem, 0, controle);
				}

				Statement st = null;
				try{
					st = ConexaoTemporaria.getStatement();

					if (debug) {
						System.out.println("Processando arquivos recebidos da matriz");
					}
					setHint("Processando arquivos recebidos da matriz.");

					integraArquivosRecebidos(st, input, output, codigoFilial, path, false, StringUtil.getCharsetIntegracao(charset));

				}finally{
					if (st != null){
						ConexaoTemporaria.fecharStatement(st);
					}
				}

				break;
			}
		}

	}
			
	/**
	 * Sends one byte and does not wait for a reply. The socket is closed in integrar.
	 */
	private void encerraConexao() throws IOException{
		if (debug) {
			System.out.println("finalizando conexão");
		}
		OutputStream output = this.sock.getOutputStream();
		byte[] mensagem = {TipoMensagem.ENCERRA_CONEXAO.codigo};
		output.write(mensagem);
		output.flush();
		if (debug) {
			System.out.println("finalização enviada");
		}
	}

	private void setHint(String hint){
		Laboratorio.setHintEstacao(hint);
		if(exportacaoMonitor != null){
			exportacaoMonitor.setOperacaoAtual(hint);
		}
	}

	
	/**
	 * The first call only records the start time. Each later call folds the interval since the
	 * previous call into the average shown by the monitor.
	 */
	private void atualizaTempoEntreIteracoes() {
		if(tempoIteracaoAnterior != null){
			Calendar calAnterior = Calendar.getInstance();
			calAnterior.setTime(tempoIteracaoAnterior);	
			Calendar calAtual = Calendar.getInstance();
			calAtual.setTime(new Date());
			
			long qtde = calAtual.getTimeInMillis() - calAnterior.getTimeInMillis();
			
			// MEDIA PONDERADA
			mediaTempoIteracoes = (mediaTempoIteracoes*4 + qtde*3) / 7;
			
			exportacaoMonitor.setTempoEntreIteracoes(mediaTempoIteracoes);
			tempoIteracaoAnterior = calAtual.getTime();
			
		}else{	
			tempoIteracaoAnterior = new Date();
		}
		
	}
}
