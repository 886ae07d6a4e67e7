/*
 * Exchanges work lists and results with the analyzer through plain text files. enviarRequisicao
 * turns each request into a RequisicaoArquivo with its exams and child entries, and only queues it
 * in requisicoesArquivos. enviarArquivo later writes the whole queue to import.txt in the export
 * directory, marks the exams with situation 1 and empties the queue. buscarResultados scans the
 * import directory for .txt files, hands each file whose size has settled to parse, which stores
 * one result per tab-separated line, and then moves the file into an importados subfolder. The
 * static counters track parse progress, and an optional background thread repeats buscarResultados
 * on a timer.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceArquivoListener {

	private InterfaceConfiguracao configuracao;
	/**
	 * Both directories are copied from the first equipment entry: the export directory receives
	 * import.txt and the import directory is scanned for result files.
	 */
	private String DIRETORIO_EXPORTACAO = "";
	private String DIRETORIO_IMPORTACAO = "";

	/**
	 * Filled by enviarRequisicao and drained by enviarArquivo, which clears it only after the file
	 * is written without an exception.
	 */
	private List<RequisicaoArquivo> requisicoesArquivos;

	private ThreadBuscaResultados threadBuscaResultados;

	private ThreadMostraProgressoImportacao threadMostraProgressoImportacao;
	
	private boolean curva = false;
	
	/**
	 * parse sets totalRegistros to the line count and advances registroAtual once per line, and
	 * buscarResultados zeroes both after each file; they are public static so code outside the
	 * instance can read the progress.
	 */
	public static int registroAtual = 0, totalRegistros = 0;


	
	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
		configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
		DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();

		requisicoesArquivos = new ArrayList<RequisicaoArquivo>();

		// Automatic polling exists only when the configuration enables it, and its thread starts
		// here in the constructor.
		if (configuracao.getBuscaAutomaticaResultados()) {
			threadBuscaResultados = new ThreadBuscaResultados(
					configuracao.getTempoBuscaResultados());
			threadBuscaResultados.start();
		}

	}

	@Override
	public void buscarResultados(Date inicio, Date termino) {
		// The date range is ignored; thread=false means a manual call, which may show the import
		// progress window.
		this.buscarResultados(inicio, termino, false);
	}
	
	/**
	 * When thread is true (the timer thread), no progress window is created or initialized, but
	 * one left over from an earlier manual import is still finalized at the end.
	 */
	public void buscarResultados(Date inicio, Date termino, boolean thread) {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The extension check ignores case, so both "res.txt" and "RES.TXT" are picked up.
				return name.toUpperCase().endsWith(".txt".toUpperCase());
			}
		};

		File file = new File(DIRETORIO_IMPORTACAO);
		// listFiles returns null when the directory is missing or unreadable, and the loop is then
		// skipped.
		File[] files = file.listFiles(filter);
		String texto;
		if (files != null) {
			for (File f : files) {
				if ((Funcoes.objectIsNull(threadMostraProgressoImportacao))&& ! thread) {
					threadMostraProgressoImportacao = new ThreadMostraProgressoImportacao();
					threadMostraProgressoImportacao.start();
				}
				if ((!Funcoes.objectIsNull(threadMostraProgressoImportacao))&& ! thread) {
					threadMostraProgressoImportacao.inicializar();
				}

				// Aguarda o tamanho do arquivo estabilizar antes de importar
				int cont =1;
				long tam = f.length();
				// tam is read once before the loop, and each pass sleeps 2.5 s and compares the
				// current length with that first value. If they match, the file is imported; after
				// two passes that differ, cont reaches 3 and the file is skipped. For example,
				// 1000 bytes at start, then 1500, then 1500 gives two differences from 1000, so
				// the file is skipped.
				while ( cont<3 ) {

					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						// An interrupted sleep only shows a message; the size comparison still
						// runs on that pass.
						Funcoes.mensagem(null,
								"Não foi possível iniciar a importação de resultados.\nMensagem: "
										+ e.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
					File  fTemp = new File(f.getAbsolutePath()); 
					if (tam != fTemp.length() )
						cont ++;
					else
					{
						fTemp =null;
						break;
					}
					fTemp =null;
				}
				// A skipped file stays in the import directory and is retried on the next scan.
				if (cont== 3)
				continue;
				
				try {
					texto = StringUtil.lerArquivoTexto(f);
					// parse returns its error text rather than throwing, and that value is not
					// checked, so the file is archived whichever message parse returns.
					this.parse(texto);

					registroAtual = 0;
					totalRegistros = 0;

					// Adds exactly one separator, e.g. "/dados/a25" and "/dados/a25/" both become
					// ".../a25/importados/".
					String dir = DIRETORIO_IMPORTACAO;
					if (!dir.endsWith("/"))
						dir += ("/" + "importados" + "/");
					else
						dir += ("importados" + "/");

					File pasta = new File(dir);
					if (!pasta.exists())
						pasta.mkdir();

					// The copy and the renamed file each call new Date() separately, so their
					// yyyyMMdd_HHmmss prefixes can differ by a second.
					File novoArquivo = new File(dir
							+ Funcoes.formataData("yyyyMMdd_HHmmss",
									new Date()) + "_" + f.getName());

					StringUtil.escreverArquivoTexto(dir
							+ Funcoes.formataData("yyyyMMdd_HHmmss",
									new Date()) + "_copia_" + f.getName(), texto);
					// The "_copia_" file is written first, so if the rename fails and the original
					// is deleted, the content still survives in that copy.
					if (!f.renameTo(novoArquivo))
						f.delete();

				} catch (Exception e) {
					Funcoes
							.mensagem(
									null,
									"Não foi possível importar os resultados, verifique o diretório de importação de resultados.\nMensagem: "
											+ e.getMessage(), Funcoes.MENSAGEM_ERRO);

				}
			}
		}
		
		if (!Funcoes.objectIsNull(threadMostraProgressoImportacao)) {
			threadMostraProgressoImportacao.finalizar();
		}

	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
				rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
				mco_codigo, rec_codigo, exames, acao, null);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao, HashMap<String, String> parametros) {

		// Forwards with an empty tuboFilho, so the request's own rec_codigo is used as the tube.
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
				rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
				mco_codigo, rec_codigo, exames, acao, parametros, "");
	}

	
	/**
	 * Every path returns null; the caller sees its effect only in requisicoesArquivos. An exam
	 * without an alternative code returns early, and the whole request, including exams already
	 * built, is then dropped instead of queued.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao, HashMap<String, String> parametros, String tuboFilho) {   
		
		List<String> examesFilho = new ArrayList<String>();
		// Action "C", in either case, queues nothing.
		if (acao.equalsIgnoreCase("C")) {
			return null;
		}

		Statement st = Conexao.getStatement();

		try {

			List<ExameMaterial> examesMateriais = new ArrayList<ExameMaterial>();
			ExameMaterial[] exa_lista;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
			ExameMaterial[] alternativos;
			// exa_listaCurva and examesFilho are created once for all exams and emptied at the
			// start of each exam, so only an exam with curve entries takes the curve branch.
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
		    DescritorCodigoEtiqueta descritorCodigoEtiqueta = null;
			
			RequisicaoArquivo requisicaoArquivo = null;
			
			// With a codigoApoiado parameter, the label descriptor identifies the request;
			// otherwise a non-empty tuboFilho replaces rec_codigo as the tube.
			if (parametros != null && ! Funcoes.textoVazio(parametros.get("codigoApoiado"))) {
				descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(parametros.get("codigoApoiado"));
				requisicaoArquivo = new RequisicaoArquivo(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo , descritorCodigoEtiqueta);
			} else {
				requisicaoArquivo = new RequisicaoArquivo(fil_codigo, req_codigo, (!Funcoes.textoVazio(tuboFilho) ? tuboFilho : rec_codigo), mco_codigo, int_codigo);
			}
			
			// Exams arrive as one space-separated string. new Integer fails on a non-numeric
			// mco_codigo with a NumberFormatException, which is not caught here and reaches the
			// caller after the finally closes the statement.
			for ( String exame : exames.split(" ",0) ) {
				examesMateriais.add(new ExameMaterial(exame,new Integer(mco_codigo) ));
			}
			
			for (ExameMaterial exame : examesMateriais) {
					exa_listaCurva.clear();
					examesFilho.clear();
					ExameRequisicaoArquivo exameaArquivo = new ExameRequisicaoArquivo(exame
							.getNomeExame());
					String exms[] = exame.getString().toString().split(" ");

					exa_lista = ExamesUtil.anexarCodigoMaterial(
							exms, mco_codigo);

					// separaExamesCurva moves curve exams into exa_listaCurva and returns the
					// rest.
					exa_lista = ExamesUtil.separaExamesCurva(fil_codigo,int_codigo, mco_codigo,
							exa_lista, exa_listaCurva);

					if (!exa_listaCurva.isEmpty()) {
						// getAlternativosCurva fills examesFilho, which selects the curve branch
						// below; each map key is later passed in the tube position of the child
						// entry.
						alternativosCurva = ExamesUtil.getAlternativosCurva(
								fil_codigo, int_codigo, req_codigo, mco_codigo,
								rec_codigo, st, exa_listaCurva, null, false,
								examesFilho);
					}
					if ((examesFilho != null && (examesFilho
							.size() > 0))) {

						StringBuilder listaCodigos = new StringBuilder();
						curva = true;
						int rec_Filho = 0;
						if ( ! Funcoes.textoVazio(tuboFilho ))
							rec_Filho = Integer.valueOf(tuboFilho );
						
						for (String key : alternativosCurva.keySet()) {

							// Only the first ExameMaterial of each key's list is used.
							ExameMaterial exameMatCurva = alternativosCurva
									.get(key).get(0);

							ExameMaterial exameFilho[] = BDUtil.getExamesLIS(fil_codigo,
									int_codigo, exameMatCurva.getString());

							String material = BDUtil.getExmEquipamentoMaterial(
									fil_codigo, exameFilho[0].getNomeExame(),
									mco_codigo, int_codigo);

							ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(
									exameMatCurva.getString(), material, key);
							exameaArquivo.addExameFilho(exameFilhoArquivo);
						}

					} else {
						// A split exam becomes one child entry per child exam, each with its own
						// alternative code, material and tube.
						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo)) {
							ExameMaterial[] exameMaterialFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo);
							for (ExameMaterial exameFilho : exameMaterialFilhos) {
								
								ExameRequisicaoFilhoArquivo exameFilhoArquivo = null;
								
								if (ParametrosGerais.isAgruparGuiasInterface()) {
									// With grouped guides, every requisition of the group is
									// checked, and exameFilhoArquivo keeps the last match; if none
									// matches, it stays null and the check below reports the exam.
									List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
									for (String req : requisicoes) {
										if ( BDUtil.existeExame(fil_codigo,  int_codigo, req, exame.getString(),  exame.getCodigoMaterial(), rec_codigo)) {
											
											String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
											if (Funcoes.textoVazio(codigoAlternativo)) {
												fireExcecaoEncontrada(fil_codigo + req + rec_codigo + " - Nenhum exame enviado pois os exames não se encontram configurados.");
												return null; 
											}
											
											String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho.getNomeExame(),	exameFilho.getCodigoMaterial(), int_codigo);
											String rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req, rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
											
											exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, rec_kodigo);
										}
									}
								} else {

									String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
									if (Funcoes.textoVazio(codigoAlternativo)) {
										fireExcecaoEncontrada(exameFilho.getNomeExame() + " - Nenhum exame enviado pois os exames não se encontram configurados.");
										return null; 
									}
									
									String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho.getNomeExame(),	exameFilho.getCodigoMaterial(), int_codigo);
									String rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									
									exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, rec_kodigo);

								}
								// A child is queued only when a tube was resolved; otherwise it is
								// reported and skipped, and the other children still go through.
								if ( exameFilhoArquivo != null && exameFilhoArquivo.getTubo() != null ) 
									exameaArquivo.addExameFilho(exameFilhoArquivo);
								else
									fireExcecaoEncontrada(String.format("Requisição com algum exame configurado incorretamente verifique %s %s %s [%s] ", fil_codigo, req_codigo, rec_codigo, exameFilho.getNomeExame()));
							}
							
						} else {
							String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
							if (Funcoes.textoVazio(codigoAlternativo)) {
								fireExcecaoEncontrada(exame.getNomeExame() + " - Nenhum exame enviado pois os exames não se encontram configurados.");
								return null; 
							}
							
							String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
							
							// A plain exam has a single child whose tube is tuboFilho when given,
							// else rec_codigo.
							ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, (Funcoes.textoVazio(tuboFilho) ? rec_codigo : tuboFilho));
							
							exameaArquivo.addExameFilho(exameFilhoArquivo);
						}
					}
					
					requisicaoArquivo.addExame(exameaArquivo);
				}
			
				// Reached only when every exam was built without an early return or SQLException.
				requisicoesArquivos.add(requisicaoArquivo);
			
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, ex.toString()
					+ "\n" + ex.getMessage(), ex.getStackTrace());
		} finally {
			// Also runs on the early null returns, so the statement is always released.
			Conexao.fecharStatement(st);
		}

		return null;
	}

	public List<RequisicaoArquivo> getRequisicoesArquivos() {
		return requisicoesArquivos;
	}

	public String enviarArquivo() {
		try {
			// An empty queue returns "" without creating import.txt.
			if (requisicoesArquivos.isEmpty())
				return "";

			Statement st = Conexao.getStatement();

			String arquivo = "import.txt";
			arquivo = DIRETORIO_EXPORTACAO + "/" + arquivo;
			PortaFILE p = ((PortaFILE) getPortaCOM());
			p.createFile(arquivo, true);

			for (RequisicaoArquivo requisicaoArquivo : requisicoesArquivos) {
				String fil_codigo = requisicaoArquivo.getFilCodigo();
				String req_codigo = requisicaoArquivo.getReqCodigo();

				String mco_codigo = requisicaoArquivo.getMcoCodigo();
				String rec_codigo = requisicaoArquivo.getRecCodigo();
				String int_codigo = requisicaoArquivo.getIntCodigo();
				
				// A request's text is followed by the port's line ending only when it is
				// non-empty.
				p.write( ! Funcoes.textoVazio(requisicaoArquivo.getTexto()) ? requisicaoArquivo.getTexto() + p.LINE : requisicaoArquivo.getTexto());

				for (ExameRequisicaoArquivo exame : requisicaoArquivo
						.getExames()) {
					String exaCodigo = exame.getExaCodigo();

					if (!exame.getExamesFilhos().isEmpty()) {
						// Exams with children are updated per child tube for every requisition
						// returned by getReqMultiGuias; exams without children use the request's
						// own tube.
						for (ExameRequisicaoFilhoArquivo exameReqFilho : exame.getExamesFilhos()) {
							List<String> requisicoes = BDUtil.getReqMultiGuias( fil_codigo,	req_codigo );
							for (String req : requisicoes) {
							atualizarSituacaoExame(st, fil_codigo, req, exameReqFilho.getTubo(), exaCodigo, mco_codigo, int_codigo, null, 1);
							}
						}
					} else
						atualizarSituacaoExame(st, fil_codigo, req_codigo,
								rec_codigo, exaCodigo, mco_codigo, int_codigo, null, 1);

				}
			}
			
			p.closeFile();

			// Cleared only after closeFile, so if any earlier step throws, the requests stay
			// queued for the next call.
			requisicoesArquivos.clear();

			Conexao.arquivaSQL();
			super.fireMensagemEnviada("Pedido(s) enviado(s) com sucesso", 0,
					10 * 1000);
			fireAtualizarTabela();
			return "Arquivo criado com sucesso";
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.toString()
					+ "\n" + e.getMessage(), e.getStackTrace());
			return "Erro ao criar arquivo";
		}
	}

	@Override
	public String parse(String message) {

		// Each line is one result: column 0 is the label, column 1 the exam's alternative code and
		// column 3 the value; column 2 is not read.
		final String[] linhas = message.split("\n");
		totalRegistros = linhas.length;
		for (final String s : linhas) {

			registroAtual++;

			final String[] linha = s.split("\t");
			String req_codigo = linha[0];
			String emi_alternativo=  "";

			if (linha.length > 1 )
			 	emi_alternativo = linha[1];
			
			// Short labels are filled with '0' up to the sum of the three digit settings, e.g. a
			// 7-character label becomes 10 characters when the settings add up to 10.
			if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
				req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0',1);
			}
			
			try {
				// Serves only as a numeric check; a label that does not parse as a Long is
				// reported and the line is skipped.
				new Long(req_codigo);
			}
				catch (Exception ex) {
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(req_codigo);
					fireExcecaoEncontrada(msg.toString());
					continue;
				}
			
			// A continue inside the try below still passes through finally, so both statements are
			// closed on every line.
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();

		    try {
		    	DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
			   
		    	if (descritorCodigoEtiqueta == null) {
		    		fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para etiqueta: " + req_codigo);
					continue;
		    	}
		    	
				String fil_codigo = Funcoes.preencheZero( descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial() );
				req_codigo = Funcoes.preencheZero( descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao() );
				String rec_codigo = Funcoes.preencheZero( descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo() );
				
				String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo );
				if ( (int_codigo) == null) {
					fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
					continue;
				}
				
				ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo); 
				
				if ( exame == null ) {
					fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				}
				else {
					// A line with fewer than four columns throws here, and the generic catch then
					// ends the whole parse, leaving the remaining lines unprocessed.
					String resultado =  linha[3];
					
						// The decimal comma becomes a point for rounding and is turned back
						// afterwards, e.g. "12,345" goes to "12.345", is rounded, and is returned
						// with a comma.
						resultado = resultado.replaceAll(",", "\\."); 
						resultado = arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo  );
						
						resultado = resultado.replaceAll("\\.", ","); 
						
					atualizarResultadoExame(st, st2 ,fil_codigo, req_codigo,
							rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo,
							resultado);

					// arquivaSQL runs after each stored line, so earlier lines are kept when a
					// later one fails; on SQLException, anulaSQL is called instead and parsing
					// stops.
					Conexao.arquivaSQL();
				    super.fireAtualizarTabela();
				}
			} catch (SQLException ex) {
				
				ErrorLogger.mostraMensagem(null,
						ex.getMessage(), ex.getStackTrace());
				try
				{
					Conexao.anulaSQL();
				}
				catch (Exception e) {
				}
				
				if (!Funcoes.objectIsNull(threadMostraProgressoImportacao)) {
				threadMostraProgressoImportacao.finalizar();
			}
			return "Erro ao realizar parse de dados recebidos do equipamento";
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(null,
						ex.getMessage(), ex.getStackTrace());
				if (!Funcoes.objectIsNull(threadMostraProgressoImportacao)) {
					threadMostraProgressoImportacao.finalizar();
				}
				return "Erro ao realizar parse de dados recebidos do equipamento";
			}
			finally
			{
				Conexao.fecharStatement(st , st2);
			}

		}
		
		// Runs only after every line was processed; the error paths above finalize the progress
		// window instead.
		if (! Funcoes.objectIsNull(threadMostraProgressoImportacao)) {
			threadMostraProgressoImportacao.resetaRegistroExibido();
		}

		return "Resultados recebidos com sucesso";
	}

	/**
	 * Sleeps before each scan, so the first automatic import happens one full interval after
	 * start. The int product tempo*60000 means 5 minutes is 300000 ms. The loop never ends, and
	 * any exception is printed before the next cycle.
	 */
	class ThreadBuscaResultados extends Thread {
		private int tempo;

		public ThreadBuscaResultados(int tempo) {
			this.tempo = tempo;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(tempo*60000);
					System.out.println("Buscando...");
					buscarResultados(null, null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

}
