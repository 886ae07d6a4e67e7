package evtevex.laboratorio.interfaceamento.interfaces.cobasc111;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    
	/**
	 * Construtor
	 */
	public InterfaceListener() {
        // The parser is linked back to this listener before being handed to the superclass, so
        // parsed records reach this instance.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
        //Nome do equipamento usado no ASTM
        INSTRUMENT_NAME = "c111";
	}

	/**
	 * Evento de conexão - recepção de dados.
	 */
	public void dataChanged() {
		String message = "";
		try {
			//Le os dados que vieram da porta
			message = getPortaCOM().getInputString();
			//checa se foi uma solicitação de reenvio de ENQ (04 05 em hexadecimal)
			if (message.length() == 2) {
				// EOT followed immediately by ENQ arrives as a two-character read and is
				// acknowledged at once. The input is still consumed below.
				if (message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
					//envia ACK
					getPortaCOM().write(String.valueOf((char) 6));
				}
			}
			//remove os dados até o msgEnd e salva na mensagem com os terminadores
			message = getPortaCOM().removeInputString(getMsgEnd());
			//se a mensagem está vazia, aguarda mais dados
			if (!message.equals("")) {
				addListaRecebimento(message);
				restartThreadRecebimento();
			} else if (isRX()) {
				// Caso o reconhecimento de próximo bloco seja nulo, e exista
				// dados recebidos pelo analisador
				aguardarProximoFrame();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
			//desfaz quaisquer transacoes ocorridas no banco
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * Os dados que chegam sao processados chama o ASTMRecordParser que trata
	 * do padrão ASTM 1394 e após processamento, fica aguardando recebimento de mais dados
     * para ser finalizado com o EOT conforme padrão ASTM 1381
	 */
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			
            int stx_index = message.indexOf(getMsgStart());
            // A block shorter than six characters cannot hold STX, frame number, end character,
            // two checksum characters and CR LF, so it is rejected before the substring arithmetic
            // below can fail.
            if (stx_index < 0 || message.length() <= 5) {
            	return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index > 0)
            	message = message.substring(stx_index);
            else if (stx_index < 0){
            	return "Erro no bloco enviado pelo equipamento";
            }
			
			//Packet ID ([1-7])^Message Text<ETX|EndChar><CRC_HI><CRC_LOW><IDLE|<CR><LF>
			message = message.substring(1, message.length() - 2);
			//monta o checksum
			checksum = message.substring(message.length() - 2);
			//pega o end char
			termination = message.substring(message.length() - 3, message.length() - 2);
			//remove os demais terminadores
			message = message.substring(0, message.length() - 2);

			//se o checksum calculado está correto
			if (checkCRC(message, checksum)) {
				//<STX><FNO><Text><ETX><CHKSUM_HI><CHKSUM_LOW><CR><LF>
				middleFrame = false;
				
				
				// inclui o bloco na lista de recebimento de dados
				System.out.println("tam rx = " + rx_list.size());
				rx_list.add(message);
				System.out.println("tam rx at = " + rx_list.size());
				//se existem dados recebidos e nao eh o bloco final
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				} else {
					//remove da lista de recebimentos os itens repetidos
					rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);

					//processa os dados recebidos
					while (!rx_list.isEmpty()) {
						String s = rx_list.remove(0);
						recordParser.recordFound(s);
					}
					
					// The transaction is committed only after every record of the message has been
					// parsed. A failure in any record falls into the catch, which rolls everything
					// back.
					Conexao.arquivaSQL();
                    // Atualiza a tabela usando um timer
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					
				}
				return "";
			} else {
				// A checksum mismatch discards every frame collected so far, including earlier
				// intermediate frames. The returned text starts with "Erro", so the receiving
				// thread answers with NAK.
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (Exception ex) {
			// The incoming list is cleared, the timer is stopped, the state returns to idle and
			// the transaction is rolled back. The "Erro" prefix of the returned text makes the
			// sender NAK the block.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	/**
	 * Esta função recebe uma resposta de consulta, e interpretar a requisição
	 * que será enviada ao analisador. Os dados básicos para requisição, código de
	 * filial, código de requisição e tubo, são informados.
	 * Essa informação será salva para quando um EOT for recebido, um envio 
	 * será disparado ao analisador
	 */
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			// Remove o sinal de identificação do analisador
			starting_range = starting_range.substring(1);
			// Compara o tamanho total da requisição
			if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial()+
					ParametrosGerais.getDigitosTuboRequisicao()+
					ParametrosGerais.getDigitosTuboTubo())) {
				fireExcecaoEncontrada(String.format("Requisição solicitada fora do padrão %s", starting_range));
				return;
			}
			// Retira o código da filial
			host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
			starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
			// Retira o código da requisição
			host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			// Retira o tubo
			host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
			// The reply is not sent here. It is sent from tratarEndOfTX, once the analyzer has
			// finished its own transmission.
			hostQuery = true;
			hostQueryVazio = false;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C111: Host Query Response");
		}
	}

	/**
	 * Quando uma transmissão é concluida o fim da transação ASTM é chamado.
	 * A função então verifica se há uma consulta do analisador pendente.
	 * Se positivo, a resposta será enviada
	 */
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery) {
			responseHostQuery();
		}
	}

	public void responseHostQuery() {
		try {

			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null; 
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "A";
			//tenta encontrar na primeira aba
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			if (req != null) {
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			}
			// Se não encontrou, procura na segunda aba
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) {
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}
			String situacao = null;
			//se ainda não encontrou, procura na terceira aba, usando apenas os exames
			//com situação maior que 2
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				if(req!=null){
					aba = equipamento.getTab(2);
				
					if (req != null) {
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
						for (Object[] r : reqs) {
							// Only rows whose Sit parses to a number above 2 are sent. situacao
							// keeps the value of the last such row.
							if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2){
								situacao = (String) r[aba.getColIndice("Sit")];
								pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
							}
						}
					}
				}
			}
			if (req != null) {
				//Preenchendo diversos Dados
				pac_nome = (aba.getColIndice("Paciente") >= 0) ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo = (aba.getColIndice("S") >= 0) ?  (String) req[aba.getColIndice("S")] : null;
				data = (aba.getColIndice("Data") >= 0) ? (String) req[aba.getColIndice("Data")] : null;
				hora = (aba.getColIndice("Hora") >= 0) ? (String) req[aba.getColIndice("Hora")] : null;
				rack = (aba.getColIndice("Rack") >= 0) ? (String) req[aba.getColIndice("Rack")] : null;
				int_codigo = (aba.getColIndice("Interface") >= 0) ? (String) req[aba.getColIndice("Interface")] : null;
				mco_codigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
				String rec_codigoPai = (aba.getColIndice("Tubo") >= 0) ? (String) req[aba.getColIndice("Tubo")] : null;
				if(Funcoes.textoVazio(pac_exames.toString())){
					String exameTmp = (aba.getColIndice("Exame") >= 0) ? (String) req[aba.getColIndice("Exame")] :"";
					pac_exames.append(exameTmp);
				}
				
				// substitui os exames de curva pelos seus exames filhos
				String tmp = pac_exames.toString();
				pac_exames.setLength(0);
				// Curve exams are replaced by their child exams, and all other exams pass through
				// unchanged. The list is space-separated, so exam names must not contain spaces.
				for(String exa : tmp.trim().split(" ")){
					boolean isCurvaExame = BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo);
					if(isCurvaExame){
						BDExame[] t = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa, mco_codigo, rec_codigoPai, rec_codigo);
						for(BDExame x: t){
							pac_exames.append(x.getExame()).append(" ");
						}
					}
					else{
						pac_exames.append(exa).append(" ");
					}
				}
                if (situacao == null) {
                    situacao = (aba.getColIndice("Sit") >= 0) ? (String) req[aba.getColIndice("Sit")] : null;
                }
                hostQueryVazio = false;
				enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);			
			} else {
				hostQueryVazio = true;
				fireExcecaoEncontrada(String.format("Requisição não interfaceada %s %s %s", host_fil_codigo, host_req_codigo, host_rec_codigo));
			}
			// The query codes are cleared after each attempt, whether or not a requisition was
			// found.
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
		}
	}

	/**
	 * Não esta sendo usado nesta interface
	 */
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	//===========================
	// UTILITÁRIOS
	//===========================

	public synchronized void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    /**
     * A Thread can be started only once. A running worker is left alone and will take the new
     * message from its list. A finished worker is replaced, and its unprocessed messages are
     * carried over to the new one.
     */
    public synchronized void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.finalizada)
            return;

        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.finalizada)) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

	class ThreadRecebimento extends Thread {
		
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean finalizada = false;

		public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

		public void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

		public void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        public void run() {
            try {
                // Blocks are handled strictly in arrival order, one at a time, with a 450 ms pause
                // between them. The table refresh is fired only once the queue is empty.
                while (true) {
                    String message;
                    synchronized (InterfaceListener.this) {
                        if (listaRecebimento.isEmpty()) {
                            finalizada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }

                    String resultado = parse(message);

                    // Any parse result starting with "Erro" is answered with NAK (21). Everything
                    // else, including the empty string for intermediate frames, is answered with
                    // ACK (6).
                    getPortaCOM().write(resultado.startsWith("Erro") ? String.valueOf((char) 21) : String.valueOf((char) 6));

                    //Caso o reconhecimento de próximo bloco seja nulo, e exista
                    //dados recebidos pelo analisador
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }

                    // Pausa de 450 ms
                    Thread.sleep(450);
                }
                fireAtualizarTabela();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
	     // mapaParametros is not used, and the call delegates to the version without it.
	     return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
	}
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
			// Montar frame de envio arquivo
			if (tx_list == null)
				tx_list = new MemoryList<>();
			if (rx_list == null)
				rx_list = new MemoryList<>();
			// Any partially received blocks are discarded together with the previous outgoing
			// list.
			tx_list.clear();
			rx_list.clear();
						
			// Coloca como os valores como parâmetros a serem futuramente usados no EOT
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<>();
			Statement st = Conexao.getStatement();

			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;

			//retira os acentos do nome do paciente
			String short_name = StringUtil.removerAcentos(pac_nome);
			// Cria um nome com o tamanho máximo, cortando o resto
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			// preenche os códigos com Zeros
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			// The sample type is taken from the first exam only and is used for every order
			// record.
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);			
			
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
			// Curve exams are moved into exa_listaCurva. When null comes back, the alternatives
			// are built from the curve list instead.
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
			

			
			if (exa_lista != null) {
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			} else {
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
				if(hostQuery){
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);			
				}
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray((new ExameMaterial[exa_listaCurva.size()])));
			}

			// pega os alternativos dos exames desmembrados
			alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);
			if (!exa_listaCurva.isEmpty()) {
				// When curve exams exist, a single remaining non-curve alternative is dropped and
				// no plain order record is written for it.
				if(alternativos != null && alternativos.length == 1 ){
					alternativos = null;
				}
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
			}
			Conexao.fecharStatement(st);
			ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
			// Duplicates are removed with equals, and the first-seen order is kept.
			if(alternativos != null){
				for (ExameMaterial e: alternativos){
					if (!temporario.contains(e)){
						temporario.add(e);
					}
				}
			}
			alternativos = new ExameMaterial[temporario.size()];
			for (int i=0; i<temporario.size(); i++){
				alternativos[i] = temporario.get(i);
			}
			
			//Prepara o nome na forma curta para envio
			String nome = short_name;
			String sobrenome = null;

			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// CABEÇALHO DO FRAME
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
					INSTRUMENT_NAME, null));
			// Verifica se o sistema conseguiu montar o registro de header
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o cabeçalho de envio");

			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// PACIENTE DO FRAME
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			String patient_id = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			//cria o registro do paciente
			tx_list.add(ASTMStandard.getDefaultPatientRecord(1, "", patient_id, "", "", ""));
			// Verifica se o sistema conseguiu montar o registro do paciente
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível  montar o registro do paciente");

			// REQUISICAO DO FRAME
			int seq = 0;
			
			if (alternativos != null && alternativos.length > 0)
				tx_list.add(getOrderRecord(++seq, codigo.toString(), alternativos, null, "R", acao, tipo_amostra, "O"));
			
            // Each curve collection gets its own order record. Its sample id is filial+requisição
            // plus the zero-padded collection key, with one sequence number per record.
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                // Quando existe lista curva, é enviado um sample_id exclusivo
                // para cada coleta, com um registro de requisição por coleta
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    tx_list.add(getOrderRecord(++seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, "R", acao, tipo_amostra, "O"));
                }
           }
            
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o registro da requisicao");
			
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// TERMINATION DO FRAME
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
			// Verifica se o sistema conseguiu montar o registro de fim de texto da
			// transação
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o rodapé de envio");

			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// FRAGMENTANDO ARQUIVO ENVIANDO AO EQUIPAMENTO
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			// chama a funcao que separa em blocos a requisição
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			this.setTX(TIME_TX);
			tx_counter = 0;
			//envia ENQ para iniciar a transmissão
			getPortaCOM().write(String.valueOf((char) 5));
			// The query flag is reset on both success and failure, so the next EOT does not
			// resend.
			hostQuery = false;
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			hostQuery = false;
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			//desfaz quaisquer transacoes ocorridas no banco
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}

	}

    /**
     * Monta o registro de pedido (Order) ASTM
     * 
     * @param order_sequence
     *            Number The sequential number of the order.
     * @param sample_id
     *            Identifies the patient sample within an order. In the first
     *            message, this information is required to define the patient
     *            sample. In subsequent messages, the sample_id is used to
     *            indicate the patient sample to which additional information is
     *            being added.
     * @param test_item_numbers
     *            Identifies the test(s) ordered. These numbers are defined at
     *            the host for the LIS query program
     * @param dilution
     *            this data field is used with a sample diluter; it specifies
     *            the amount of diluent.
     * @param priority
     *            Specifies the priority of the order. When not invoked, the
     *            order assumes a routine priority. The valid values are:
     *            Situation Code Text S Stat A ASAP R Routine
     * @param action_code
     *            Identifies the action to be taken for the Order record values.
     *            It is recommended that info be downloaded to all systems:
     *            Action Code Text N New A Add Order(s) X Cancel Order(s)
     * @param sample_type
     *            Defines the type of sample being worked on: Sample Type Code
     *            Text S Serum P Plasma B Blood U Urine SA Saliva
     * @param report_type
     *            Defines the status of the results being transmitted: Report
     *            Type Code Text O Original Order F Buffered Final C
     *            Correction Q Response to Query X Order Canceled
     */
    private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers, String dilution, String priority, String action_code, String sample_type, String report_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("||");
        // The first test is written as "^^^name", and each further test is joined by "^\^^^" ('\'
        // being the ASTM repeat delimiter). Tests A and B become "^^^A^\^^^B". If the first entry
        // is null, no tests are written.
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append((dilution == null) ? "" : "^" + dilution);
            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("^\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append((dilution == null) ? "" : "^" + dilution);
                }
            }
        }
        // The fixed runs of empty fields keep the values at their ASTM order-record positions:
        // priority in field 6, action code in 12, sample type in 16 and report type in 26.
        record.append("|");
        record.append((priority == null) ? "" : priority);
        record.append("||||||");
        record.append((action_code == null) ? "" : action_code);
        record.append("||||");
        record.append((sample_type == null) ? "" : sample_type);
        record.append("||||||||||");
        record.append((report_type == null) ? "" : report_type);
        record.append("|");
        // The record ends with CR, the ASTM record terminator.
        record.append('\r');
        return record.toString();
    }

    @Override
    public void teste() {
        // Simulates receiving an ACK from the analyzer.
        handShakeCharReceived((char) 6);
    }

}
